import java.util.Hashtable;

import org.junit.Test;
import static org.junit.Assert.*;

/** The start: splash, the login screen when no login is stored, and a connect with a stored one. */
public class StartTest {

    @Test
    public void firstStartAsksForLoginSecondStartConnectsWithWhatWasSaved() throws Exception {
        Phone.start();
        assertTrue(Phone.waitForScreen(10000, LoginScreen.class) instanceof LoginScreen);
        assertEquals("Talk", Talk.instance.getAppProperty("MIDlet-Name"));

        Settings.login = Accounts.register("starter", "pw1");
        Settings.password = "pw1";
        Settings.accountType = "Jabber";
        ContactRecord room = new ContactRecord();
        room.room = "lobby";
        room.server = "conference.localhost";
        room.nick = "starter";
        room.description = "The lobby; caf\u00e9";
        room.autoJoin = true;
        Settings.conferences.put("lobby@conference.localhost", room);
        Settings.save();

        // what a new start holds before Settings.load
        Settings.login = "";
        Settings.password = "";
        Settings.conferences = new Hashtable();

        Phone.start();
        assertTrue(Phone.waitFor(10000, new Phone.Condition() {
            public boolean holds() { return "starter@localhost".equals(Settings.login); } }));
        assertEquals("pw1", Settings.password);
        ContactRecord loaded = (ContactRecord) Settings.conferences.get("lobby@conference.localhost");
        assertEquals("The lobby; caf\u00e9", loaded.description);
        assertTrue(loaded.autoJoin);
        assertFalse(loaded.notifyMessages);

        // the stored login builds the main form and connects (after the 3 s splash notice)
        assertTrue(Phone.waitFor(20000, new Phone.Condition() {
            public boolean holds() throws Exception {
                MainForm form = Talk.mainForm;
                ConnectionManager connection = form == null ? null : (ConnectionManager) Phone.field(form, "connection");
                return connection != null && connection.getConnectionState() == 2;
            } }));
    }
}
