-- XMPP server config for the app's chat: Debian's Prosody standing in for the company's Openfire (see start.sh).
-- ENV_XMPP_DIR is this folder, ENV_XMPP_DATA a data folder that user prosody may write, ENV_XMPP_PORT the c2s port.
pidfile = ENV_XMPP_DATA .. "/prosody.pid"
data_path = ENV_XMPP_DATA
plugin_paths = { ENV_XMPP_DIR }
c2s_ports = { tonumber(ENV_XMPP_PORT) or 5222 }
c2s_interfaces = { "127.0.0.1" }
s2s_ports = {}
interfaces = { "127.0.0.1" }
daemonize = false
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
certificates = ENV_XMPP_DATA
log = { info = ENV_XMPP_DATA .. "/prosody.log" }
modules_enabled = { "roster", "saslauth", "legacyauth", "disco", "vcard_legacy", "private", "presence", "message",
	"iq", "offline", "ping", "community" }

VirtualHost "127.0.0.1"

Component "conference.127.0.0.1" "muc"
	modules_enabled = { "community" }
	muc_room_default_persistent = true
	muc_room_default_public_jids = true

Component "search.127.0.0.1" "community"
