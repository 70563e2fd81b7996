-- The live chat server for tests and the start: Debian's prosody on loopback, with the host,
-- room service and account the app names (xmpp/XMPPManager, service/XMPPService).
-- Started by stubs/prosody/start.sh; its state lives under /tmp/dorbedor-prosody.
run_as_root = true
daemonize = false
pidfile = "/tmp/dorbedor-prosody/prosody.pid"
data_path = "/tmp/dorbedor-prosody/data"
log = { info = "/tmp/dorbedor-prosody/prosody.log" }
interfaces = { "127.0.0.1" }
c2s_interfaces = { "127.0.0.1" }
-- only the core loads by itself: sign-in, roster, discovery and ping are modules; tls offers
-- STARTTLS with the certificate start.sh makes for the host (certificates below)
modules_enabled = { "saslauth"; "roster"; "disco"; "ping"; "tls" }
modules_disabled = { "s2s" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
certificates = "/tmp/dorbedor-prosody"

VirtualHost "test-xmpp.chat.example"

Component "live.chat.example" "muc"
    -- rooms are open at once, so others can enter a room that the app created
    muc_room_locking = false
