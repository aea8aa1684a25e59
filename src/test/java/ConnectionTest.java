import org.junit.Test;
import static org.junit.Assert.*;

/** Sign-in through ConnectionManager as MainForm creates it, against Prosody; SASL DIGEST-MD5. */
public class ConnectionTest {

    static ConnectionManager connectionOf(MainForm form) throws Exception {
        return (ConnectionManager) Phone.field(form, "connection");
    }

    /** Online, and onConnected has shown the main form (a dialog opened before that would be replaced). */
    static boolean online() throws Exception {
        MainForm form = Talk.mainForm;
        ConnectionManager connection = form == null ? null : connectionOf(form);
        return connection != null && connection.getConnectionState() == 2 && Phone.current() == form;
    }

    /** Starts the phone and signs user@localhost (registered here) in, as LoginScreen's sign-in does. */
    static MainForm signIn(String user, String password) throws Exception {
        Phone.start();
        Phone.waitForScreen(10000, LoginScreen.class);
        Settings.login = Accounts.register(user, password);
        Settings.password = password;
        Settings.accountType = "Jabber";
        Talk.showMainForm();
        assertTrue(Phone.waitFor(20000, new Phone.Condition() { public boolean holds() throws Exception { return online(); } }));
        return Talk.mainForm;
    }

    @Test
    public void registeredUserSignsInAndGetsItsRosterFromTheServer() throws Exception {
        signIn("netuser", "pw2");
        assertTrue(connectionOf(Talk.mainForm).addContact("friend@localhost", "Friend", "Mates"));

        // a new MainForm and connection, as a reconnect builds them: the roster comes from the server
        final MainForm first = Talk.mainForm;
        Talk.showMainForm();
        assertTrue(Phone.waitFor(20000, new Phone.Condition() {
            public boolean holds() throws Exception {
                return Talk.mainForm != first && online()
                    && connectionOf(Talk.mainForm).getRoster().containsKey("friend@localhost"); } }));
        ContactInfo friend = (ContactInfo) connectionOf(Talk.mainForm).getRoster().get("friend@localhost");
        assertEquals("Friend", friend.name);
        assertEquals("Mates", friend.group);
    }

    @Test
    public void digestMd5ResponseOfTheRfc2831Example() {
        assertEquals("d388dad90d4bbd760a152321f2143af7", DigestMd5Sasl.buildDigestResponse("chris",
            "elwood.innosoft.com", "secret", "OA6MG9tEQGm2hh", "OA6MHXh6VqTrRk", "auth",
            "imap/elwood.innosoft.com", "00000001"));
    }
}
