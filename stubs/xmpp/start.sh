#!/bin/sh
# Starts Prosody (the app's XMPP server here) in the foreground from this folder's config:
# start.sh [port]; XMPP_DATA is its data folder (default target/xmpp-data), made over to user prosody.
dir=$(cd "$(dirname "$0")" && pwd)
: "${XMPP_DATA:=$dir/../../target/xmpp-data}"
mkdir -p "$XMPP_DATA"; chown -R prosody:prosody "$XMPP_DATA" 2>/dev/null
export XMPP_DIR="$dir" XMPP_DATA XMPP_PORT="${1:-5222}"
[ "$(id -u)" = 0 ] && exec runuser -u prosody -- env XMPP_DIR="$dir" XMPP_DATA="$XMPP_DATA" XMPP_PORT="$XMPP_PORT" prosody --config "$dir/prosody.cfg.lua"
exec prosody --config "$dir/prosody.cfg.lua"
