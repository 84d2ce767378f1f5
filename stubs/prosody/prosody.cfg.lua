-- Stand-in for the push service's XMPP server: Debian's prosody, on 127.0.0.1:5222 only,
-- plain (no TLS), accounts by in-band registration from loopback. StubServers starts it in the
-- foreground (prosody -F --config this file) with STUB_PROSODY_DIR set to its data folder
-- (default /tmp/stub-prosody), which also holds the pid file and the log.
local dir = ENV_STUB_PROSODY_DIR or "/tmp/stub-prosody"

run_as_root = true
certificates = dir
pidfile = dir .. "/prosody.pid"
data_path = dir
log = { info = dir .. "/prosody.log" }

interfaces = { "127.0.0.1" }
c2s_interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_require_encryption = false
s2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"

modules_enabled = { "roster", "saslauth", "disco", "ping", "register", "offline", "posix" }
modules_disabled = { "s2s", "s2s_auth_certs", "tls" }
allow_registration = true
allowlist_registration_only = true
registration_allowlist = { "127.0.0.1", "::1" }

VirtualHost "localhost"
