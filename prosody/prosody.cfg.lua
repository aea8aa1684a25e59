-- Prosody 0.12 test server for the messenger: loopback only, plain c2s with PLAIN,
-- in-band registration and conference (MUC) components. Started by start.sh, which
-- sets PROSODY_RUN_DIR (data, pid file and log live there).

local run_dir = ENV_PROSODY_RUN_DIR or "/tmp/prosody-run"

run_as_root = true
pidfile = run_dir .. "/prosody.pid"
data_path = run_dir .. "/data"
certificates = run_dir .. "/certs"
log = { info = run_dir .. "/prosody.log" }

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
component_ports = { 5347 }
component_interfaces = { "127.0.0.1" }

modules_enabled = {
	"roster"; "saslauth"; "disco"; "ping"; "register"; "posix";
	"private"; "time"; "version";
}
-- No federation: remote domains (gateway subdomains, other servers) fail at once
modules_disabled = { "s2s"; "s2s_auth_certs"; "tls" }

-- The client has no STARTTLS and uses SASL PLAIN on the plain stream
c2s_require_encryption = false
s2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"

-- In-band registration (XEP-0077), for "Register new ..." accounts and tests
allow_registration = true
min_seconds_between_registrations = 0

-- Conference rooms open on first join: the client sends no room configuration form
muc_room_locking = false

-- "Jabber" accounts: user@localhost with server 127.0.0.1
VirtualHost "localhost"

-- The program's own service domain, logged into by its built-in account types
VirtualHost "im.example"

-- "Google Talk" accounts: the code fixes their domain to gmail.com (host talk.google.com), after
-- the token sign-in stand-in (stubs/TokenSignIn.java) has checked them against this server
VirtualHost "gmail.com"

-- "Gizmo Project" accounts and contacts: the code fixes their domain to chat.gizmoproject.com
VirtualHost "chat.gizmoproject.com"

Component "conference.localhost" "muc"
Component "conference.im.example" "muc"
-- The default room host that the program names (Talk.conferenceHost)
Component "conference.jabber.ru" "muc"

-- The gateway service (service@gateway.example) and its MSN and Yahoo transports are external
-- components (stubs/GatewayStandIn.java serves all three)
Component "gateway.example"
	component_secret = "gateway-secret"
Component "msn.gateway.example"
	component_secret = "gateway-secret"
Component "yahoo.gateway.example"
	component_secret = "gateway-secret"
