/*
 * Uses the HTTP sign-in service that TokenSignInTest starts before the class and stops after it.
 * After a token sign-in, three POSTs with a wrong password for the same account make the next
 * reply ask for a captcha. The test then checks that CaptchaScreen opens with a title and an
 * image.
 */
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import static org.junit.Assert.*;

/** The sign-in service asks for a captcha (after 3 bad passwords): the captcha screen opens. */
public class CaptchaTest {

    @BeforeClass
    public static void startStandIn() throws Exception { TokenSignInTest.startStandIn(); }

    @AfterClass
    public static void stopStandIn() throws Exception { TokenSignInTest.stopStandIn(); }

    @Test
    public void captchaReplyOpensTheCaptchaScreen() throws Exception {
        // The account goes on the gmail.com domain, the same address the POSTs below send.
        Accounts.register("i13cap", "pw13", "gmail.com");
        TokenSignInTest.signIn("i13cap", "pw13");
        for (int i = 0; i < 3; i++)
            HttpHelper.request("http://www.im.example:80/ClientLogin.cgi", "Email=i13cap%40gmail.com&Passwd=bad", "POST");
        CaptchaScreen captcha = (CaptchaScreen) Phone.waitForScreen(30000, CaptchaScreen.class);
        assertTrue(captcha.getTitle().length() > 0);                  // the login token
        assertNotNull(((ImagePanel) captcha.contentArea.getItem(0)).image);
    }
}
