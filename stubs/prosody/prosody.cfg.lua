-- Configuration for Debian's prosody, the XMPP server that stands in for the school's chat server.
-- Started by stubs/run-stubs.sh; data and log live under CLOVER_STUB_DIR (default /tmp/clover-stubs).
local dir = os.getenv("CLOVER_STUB_DIR") or "/tmp/clover-stubs"
data_path = dir .. "/prosody-data"
log = { info = dir .. "/prosody.log"; error = dir .. "/prosody.err" }
daemonize = false
run_as_root = true
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
admins = { }
certificates = dir
modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; "offline"; "presence"; "message"; "iq" }
modules_disabled = { "s2s"; "tls" }
authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
-- The service names the code uses (UrlConfig.DEFAULT_XMPP_SERVERNAME, production and test).
VirtualHost "schoolcloud.example"
VirtualHost "testjxt.stagingsite.example"
