#!/bin/sh
# Creates or updates the Prosody account of a UUMS account: register.sh userAccount password phone nickName
# (run by the UUMS replacement as -Duums.xmppRegister; XMPP_DATA as for start.sh). Also keeps the user directory
# (userAccount, phone, nickname) that mod_community searches.
dir=$(cd "$(dirname "$0")" && pwd)
: "${XMPP_DATA:=$dir/../../target/xmpp-data}"
mkdir -p "$XMPP_DATA"; chown prosody:prosody "$XMPP_DATA" 2>/dev/null
export XMPP_DIR="$dir" XMPP_DATA
prosodyctl --config "$dir/prosody.cfg.lua" deluser "$1@127.0.0.1" >/dev/null 2>&1
prosodyctl --config "$dir/prosody.cfg.lua" register "$1" 127.0.0.1 "$2" >/dev/null 2>&1
touch "$XMPP_DATA/directory.tsv"
grep -v "^$1	" "$XMPP_DATA/directory.tsv" > "$XMPP_DATA/directory.new"
printf '%s\t%s\t%s\n' "$1" "$3" "$4" >> "$XMPP_DATA/directory.new"
mv "$XMPP_DATA/directory.new" "$XMPP_DATA/directory.tsv"; chmod 644 "$XMPP_DATA/directory.tsv"
