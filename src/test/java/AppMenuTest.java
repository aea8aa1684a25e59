/*
 * Signs one account in for the whole class, then sends MainForm the about, minimize and exit
 * command codes and checks the screen or connection state that follows each. Name-ascending order
 * makes exit run last, because it ends the MIDlet and closes the connection the other tests use.
 * The minimize test swaps MainForm's private display through reflection so that it can see what
 * the command leaves shown.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.BackgroundDisplay;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import static org.junit.Assert.*;

/** The application menu of the contact list: about (12), minimize (15), exit (14). Exit runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppMenuTest {

    @BeforeClass
    public static void signIn() throws Exception {
        // The account is registered first if it is new, so the class also runs on an empty server.
        ConnectionTest.signIn("i13menu", "pw13");
    }

    @Test
    public void aboutShowsTheMidletVersionAndBackReturns() throws Exception {
        Talk.mainForm.handleCommand(12);
        AboutForm about = (AboutForm) Phone.waitForScreen(5000, AboutForm.class);
        BaseItem label = (BaseItem) about.contentArea.getItem(0);
        assertTrue(label.getText().indexOf("1.0.0") != -1);
        assertTrue(label.getContentHeight() >= 3 * about.getFont().getHeight());   // all its lines show
        FrameworkTest.press(about, -7);                     // the right soft key: back
        assertTrue(Phone.waitForScreen(5000, MainForm.class) instanceof MainForm);
    }

    @Test
    public void minimizeLeavesNoScreenOfTheProgramShown() throws Exception {
        // Through reflection, the form's display becomes a BackgroundDisplay, so the effect of
        // minimize can be read without the real phone display.
        Field display = CanvasForm.class.getDeclaredField("display");
        display.setAccessible(true);
        BackgroundDisplay phone = new BackgroundDisplay(Talk.mainForm);
        display.set(Talk.mainForm, phone);
        Talk.mainForm.handleCommand(15);
        // The real display goes back before the assertion, so a failed check does not leave the
        // background display in place for the next test.
        display.set(Talk.mainForm, Talk.display);
        assertNull(phone.getCurrent());
    }

    @Test
    public void thenExitEndsTheMidletAndClosesTheConnection() throws Exception {
        ConnectionManager connection = ConnectionTest.connectionOf(Talk.mainForm);
        // The socket object is taken before exit, so its input field can still be checked once the
        // connection is closed.
        Object socket = Phone.field(connection, "connection");
        Talk.mainForm.handleCommand(14);
        assertEquals(-2, connection.getConnectionState());
        assertNull(Phone.field(socket, "input"));
        // A null context from the emulator bridge shows that the MIDlet itself was destroyed, not
        // just its form.
        assertNull(org.microemu.MIDletBridge.getMIDletContext(Talk.instance));
    }
}
