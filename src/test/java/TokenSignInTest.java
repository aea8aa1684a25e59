import java.io.File;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import static org.junit.Assert.*;

/** A "Google Talk" sign-in: the token from the sign-in stand-in (stubs/), then SASL on Prosody's gmail.com. */
public class TokenSignInTest {
    static Process standIn;

    /** Starts stubs/TokenSignIn.java on port 80 (unless one answers there already). */
    @BeforeClass
    public static void startStandIn() throws Exception {
        standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/TokenSignIn.java")
            .redirectOutput(new File("target/token-sign-in.log")).redirectErrorStream(true).start();
        assertTrue(Phone.waitFor(30000, new Phone.Condition() {
            public boolean holds() { try { new Socket("127.0.0.1", 80).close(); return true; } catch (Exception e) { return false; } } }));
    }

    @AfterClass
    public static void stopStandIn() throws Exception {
        standIn.destroy();
        standIn.waitFor();
    }

    /** Signs in user@gmail.com as a "Google Talk" account from the login screen's settings. */
    static void signIn(String user, String password) throws Exception {
        Phone.start();
        Phone.waitForScreen(10000, LoginScreen.class);
        Settings.login = user + "@gmail.com";
        Settings.password = password;
        Settings.accountType = "Google Talk";
        Talk.showMainForm();
    }

    @Test
    public void tokenSignInStoresTheTokenAndGoesOnline() throws Exception {
        Accounts.register("i13gt", "pw13", "gmail.com");
        signIn("i13gt", "pw13");
        assertTrue(Phone.waitFor(30000, new Phone.Condition() {
            public boolean holds() throws Exception { return ConnectionTest.online(); } }));
        assertTrue(Settings.authToken.length() >= 40);
        Settings.authToken = "";
        Settings.load();
        assertTrue(Settings.authToken.length() >= 40);   // setAuthToken saved it
    }
}
