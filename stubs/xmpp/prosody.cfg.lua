-- Local XMPP server for the app's chat (Debian's prosody): plain c2s on 127.0.0.1:5222, domain
-- "domainname", in-band registration, blocklist, MUC on conference.domainname.
-- start.sh replaces @DIR@ with the data folder before starting prosody.
pidfile = "@DIR@/prosody.pid"
data_path = "@DIR@/data"
daemonize = false
run_as_root = true
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
allow_registration = true
min_seconds_between_registrations = 0
log = { info = "@DIR@/prosody.log" }
modules_enabled = { "roster", "saslauth", "disco", "register", "ping", "blocklist", "presence", "private" }
VirtualHost "domainname"
Component "conference.domainname" "muc"
