/*
 * Drives LoginScreen and MainForm through key presses and soft-key touches, and checks that these
 * reach handleCommand, open the menu, move the list selection and fire the list's bound search.
 * press sends a key down followed by the matching key up, as a phone does. showContacts starts the
 * phone and gives MainForm a made-up roster of online, subscribed contacts, so the list tests need
 * no server.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import static org.junit.Assert.*;

/** Main's int commands, menus, item events and lists on the joined CF framework. */
public class FrameworkTest {

    static void press(CanvasForm c, int keyCode) {
        c.keyPressed(keyCode);
        c.keyReleased(keyCode);
    }

    @Test
    public void softKeyAndMenuRowReachHandleCommand() throws Exception {
        Phone.start();
        LoginScreen login = (LoginScreen) Phone.waitForScreen(10000, LoginScreen.class);
        assertEquals(255, login.softKeyBar.getCommand(2));   // addCommand(255, 43, 1): the menu
        assertEquals(252, login.softKeyBar.getCommand(3));   // addCommand(252, 109, 2): sign in
        // Pressing on one soft key and releasing on another runs neither, which the false menuOpen
        // below confirms.
        login.softKeyBar.pressAt(login.softKeyBar.width - 1, 1);   // down on sign in, up on the menu key
        login.softKeyBar.releaseAt(1, 1);
        assertFalse(login.menuOpen);
        // Key code -6 reaches the menu command, as the next assertion shows.
        press(login, -6);
        assertTrue(login.menuOpen);                          // handleCommand(255) opened it
        press(login, login.getKeyCode(Canvas.FIRE));         // its first row: 246, about
        assertTrue(Phone.waitForScreen(5000, AboutForm.class) instanceof AboutForm);
        // The login screen is shown again directly, so the menu can be reopened for the shortcut
        // check.
        Talk.display.setCurrent(login);
        Phone.waitForScreen(5000, LoginScreen.class);
        press(login, -6);
        press(login, '5');                                   // about's shortcut selects its row and runs it
        assertTrue(Phone.waitForScreen(5000, AboutForm.class) instanceof AboutForm);
        assertEquals(2, login.menuPanel.getItemCount());     // about and exit both stay in the menu
    }

    static ContainerItem showContacts(int count) throws Exception {
        Phone.start();
        Phone.waitForScreen(10000, LoginScreen.class);
        Hashtable roster = new Hashtable();
        for (int i = 0; i < count; i++) {
            ContactInfo c = new ContactInfo();
            // Contacts are named c00, c01 and so on, with a leading zero below 10, and the last is
            // dave; for a count of 12 that gives c00 to c10 and dave, so typing d matches only
            // one.
            c.jid = (i < count - 1 ? "c" + (i < 10 ? "0" : "") + i : "dave") + "@localhost";
            // The display name is the local part of the jid, such as c05 or dave.
            c.name = Utils.getLocalPart(c.jid);
            c.show = 1;
            c.subscription = 3;
            roster.put(c.jid, c);
        }
        // addContacts fills the list straight from this table, with no connection involved.
        Talk.mainForm.addContacts(roster);
        Talk.display.setCurrent(Talk.mainForm);
        Phone.waitForScreen(5000, MainForm.class);
        return (ContainerItem) Phone.field(Talk.mainForm, "contactList");
    }

    @Test
    public void listSelectionFollowsTheKeysAndScrollsIntoView() throws Exception {
        ContainerItem list = showContacts(30);
        assertEquals(30, list.getItemCount());
        assertEquals(0, list.scrollOffset);
        int down = Talk.mainForm.getKeyCode(Canvas.DOWN);
        for (int i = 0; i < 30; i++) press(Talk.mainForm, down);   // the first press selects row 0
        assertEquals(29, list.getSelectedIndex());
        assertTrue(list.scrollOffset > 0);
        // The list has scrolled far enough that the end of its content, less the bottom margin,
        // lies inside the view.
        assertTrue(list.scrollOffset + list.getViewLength() >= list.contentLength - list.marginBottom);
        int up = Talk.mainForm.getKeyCode(Canvas.UP);
        for (int i = 0; i < 29; i++) press(Talk.mainForm, up);
        assertEquals(0, list.getSelectedIndex());
        // Back on the first row, the list has scrolled to the top again.
        assertEquals(0, list.scrollOffset);
    }

    @Test
    public void typingInTheListFiresItsBoundChangeEvent() throws Exception {
        ContainerItem list = showContacts(12);
        press(Talk.mainForm, '3');      // "d": the edit box's change event (12) is bound to 155, the search
        assertTrue(Phone.waitFor(3000, new Phone.Condition() { public boolean holds() throws Exception {
            ContactInfo selected = ((ContactList) Phone.field(Talk.mainForm, "contactList")).getSelectedContact();
            // The selection is polled for up to 3 s, because it may change after the key press has
            // returned.
            return selected != null && selected.jid.equals("dave@localhost"); } }));
    }
}
