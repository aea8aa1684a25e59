/*
 * Drives LoginScreen as a user would: it writes its private fields by reflection, then fires the
 * account-choice change (250) and the sign-in command (252). Each test then polls for the
 * resulting screen or connection state. After each test, forget shuts down any main form and saves
 * an empty login and port. A later Phone.start in the same JVM therefore finds no stored login.
 */
import java.util.Collections;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Test;
import static org.junit.Assert.*;

/** LoginScreen's sign-in (252) through Talk.showMainForm and MainForm's connection callbacks, against Prosody. */
public class LoginTest {

    /**
     * Kept so the wrong-password test can tell a newly shown LoginScreen from this one.
     */
    static LoginScreen login;

    /**
     * The same password goes into the confirm field, which the register account type also reads.
     */
    static void signIn(String type, String address, String password) throws Exception {
        ((DropdownField) Phone.field(login, "accountChoice")).setText(type);
        login.handleCommand(250);   // the choice's change event
        ((MultiTapTextField) Phone.field(login, "emailField")).setString(address);
        ((MultiTapTextField) Phone.field(login, "passwordField")).setString(password);
        ((MultiTapTextField) Phone.field(login, "confirmField")).setString(password);
        ((MultiTapTextField) Phone.field(login, "serverField")).setString("5550108");
        login.handleCommand(252);
    }

    static ConnectionManager connection() throws Exception {
        // MainForm keeps its connection in a private field.
        return (ConnectionManager) Phone.field(Talk.mainForm, "connection");
    }

    static void start() throws Exception {
        Phone.start();
        login = (LoginScreen) Phone.waitForScreen(10000, LoginScreen.class);
    }

    @After
    public void forget() throws Exception {
        if (Talk.mainForm != null) Talk.mainForm.shutdown();
        Settings.login = "";
        Settings.port = "";
        Settings.save();
    }

    @Test
    public void registerTypeCreatesTheAccountAndLandsOnlineWithAnEmptyRoster() throws Exception {
        start();
        // The current time makes the name unique, so reruns against the same Prosody register a
        // new account.
        signIn("Register new Bridano account", "i8r" + System.currentTimeMillis(), "pw8");
        assertTrue(Phone.waitFor(20000, new Phone.Condition() { public boolean holds() throws Exception {
            return Phone.current() instanceof MainForm && connection().getConnectionState() == 2
                && connection().getRoster().containsKey("service@gateway.example"); } }));   // onConnected adds it
        assertEquals("Bridano", Settings.accountType);   // finishRegistration
        // A clone, so removing the rooms does not change the live roster.
        Hashtable roster = (Hashtable) connection().getRoster().clone();
        // Stored conference rooms also appear in the roster, so they are removed before the
        // comparison.
        for (Object room : Settings.conferences.keySet()) roster.remove(room);
        assertEquals(Collections.singleton("service@gateway.example"), roster.keySet());
    }

    @Test
    public void wrongPasswordComesBackToTheLoginScreenWithItsError() throws Exception {
        start();
        signIn("Jabber", Accounts.register("i8wrong", "right"), "wrong");
        assertTrue(Phone.waitFor(20000, new Phone.Condition() { public boolean holds() {
            // A second LoginScreen instance, not the one the test started with.
            return Phone.current() instanceof LoginScreen && Phone.current() != login; } }));
        // The new screen's title carries string 212.
        assertEquals(Lang.getString(212), ((TextItem) Phone.field(Phone.current(), "titleLabel")).getText2());
    }

    @Test
    public void stoppedServerEndsInTheConnectionFailedScreenAfterTheRetries() throws Exception {
        start();
        Settings.port = "5299";     // a Jabber account's port: nothing listens there
        signIn("Jabber", "i8gone@localhost", "pw");
        assertTrue(Phone.waitForScreen(20000, ConnectionFailedScreen.class) instanceof ConnectionFailedScreen);
    }
}
