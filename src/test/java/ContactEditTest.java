/*
 * Signs i10alice in once, after a raw session has removed contacts that an earlier run may have
 * left in the server roster. The tests then add, rename, hide and remove contacts through MainForm
 * commands. Most results are checked both in the phone's ContactList and in the server roster,
 * which a fresh raw session fetches each time. Both checks are polled, because either one can
 * change after the command returns. listed adds a user, has it approve alice's request and selects
 * it, so the rename and remove commands act on that contact.
 */
import org.junit.BeforeClass;
import org.junit.Test;
import static org.junit.Assert.*;

/** Add (19/77), rename (6/67), remove (7/69) and show/hide offline (28) through MainForm; the server roster is read raw. */
public class ContactEditTest {

    @BeforeClass
    public static void signIn() throws Exception {
        Buddy s = new Buddy("i10alice", "pw");   // a roster left by an earlier run on the same server is cleared
        for (String user : new String[] { "i10friend", "i10bob", "i10carol", "i10dave" })
            s.send("<iq type='set' id='" + user + "'><query xmlns='jabber:iq:roster'><item jid='" + user
                + "@localhost' subscription='remove'/></query></iq>");
        s.waitFor("id='i10carol'");
        s.close();
        ConnectionTest.signIn("i10alice", "pw");
    }

    @Test
    public void jabberContactAddedThroughTheFormIsInTheServerRoster() throws Exception {
        addThroughForm("Google Talk/Jabber", "i10friend@localhost", "Friend");
        assertTrue(Phone.waitFor(5000, new Phone.Condition() { public boolean holds() throws Exception {
            return roster("i10alice").indexOf("i10friend@localhost") != -1; } }));
        // item cuts out the one roster element, so the name and group checks cannot match another
        // contact's attributes.
        String item = item(roster("i10alice"), "i10friend@localhost");
        assertTrue(item, item.indexOf("name='Friend'") != -1);
        assertTrue(item, item.indexOf("<group") == -1);   // no groups are offered: no group
    }

    /** Fills the add-contact form (19) as its user does and sends it (77). */
    static void addThroughForm(String network, String address, String name) throws Exception {
        // Command 19 opens the add form; the test waits until that form is the current screen.
        Talk.mainForm.handleCommand(19);
        AccountEditForm2 form = (AccountEditForm2) Phone.waitForScreen(5000, AccountEditForm2.class);
        ((DropdownField) Phone.field(form, "accountTypeChoice")).setText(network);
        // The change-type command is fired once the network is set, as the form's own handler
        // receives it, and before the fields are filled.
        form.commandAction((javax.microedition.lcdui.Command) Phone.field(form, "changeTypeCommand"), form);
        ((MultiTapTextField) Phone.field(form, "accountIdField")).setString(address);
        ((MultiTapTextField) Phone.field(form, "statusField")).setString(name);
        form.commandAction((javax.microedition.lcdui.Command) Phone.field(form, "okCommand"), form);   // -> 77
    }

    @Test
    public void renameThroughTheBoxChangesTheRosterName() throws Exception {
        // listed leaves Bob selected, so command 6 renames that contact.
        ContactInfo bob = listed("i10bob", "Bob");
        Talk.mainForm.handleCommand(6);
        InputTextBox box = (InputTextBox) Phone.waitForScreen(5000, InputTextBox.class);
        assertEquals(Lang.getString(188), box.getTitle());
        assertEquals("Bob", box.getString());
        box.setString("Robert");
        Talk.mainForm.handleCommand(67);
        // The contact's name changes as soon as the command returns, but the server roster and the
        // list row are polled, because they follow later.
        assertEquals("Robert", bob.name);
        assertTrue(Phone.waitFor(5000, new Phone.Condition() { public boolean holds() throws Exception {
            return item(roster("i10alice"), "i10bob@localhost").indexOf("name='Robert'") != -1; } }));
        final ContactList list = (ContactList) Phone.field(Talk.mainForm, "contactList");
        assertTrue(Phone.waitFor(5000, () -> ((ContactItem) list.getItem(list.indexOfJid("i10bob@localhost"))).getText().startsWith("Robert")));
    }

    @Test
    public void showHideOfflineTakesAnOfflineContactOutOfTheListAndBack() throws Exception {
        final ContactInfo dave = listed("i10dave", "Dave");   // its raw session has closed: offline
        final ContactList list = (ContactList) Phone.field(Talk.mainForm, "contactList");
        // The test waits until the phone has seen Dave go offline while still listing him, so the
        // hide has a row to take out.
        assertTrue(Phone.waitFor(5000, () -> dave.show <= 0 && list.indexOfJid(dave.jid) >= 0));
        Talk.mainForm.handleCommand(28);
        // its presences may still be on the way: the list holds it until the last one has come
        assertTrue(Phone.waitFor(5000, () -> list.indexOfJid(dave.jid) == -1));
        // Showing offline contacts again is checked with no wait, so the row must be back as soon
        // as the command returns.
        Talk.mainForm.handleCommand(28);
        assertTrue(list.indexOfJid(dave.jid) >= 0);
    }

    @Test
    public void removeThroughTheDialogTakesItOutOfTheRoster() throws Exception {
        // Carol is left selected, so command 7 asks to remove her.
        listed("i10carol", "Carol");
        Talk.mainForm.handleCommand(7);
        CommandForm form = (CommandForm) Phone.waitForScreen(5000, CommandForm.class);
        form.commandAction((javax.microedition.lcdui.Command) Phone.field(form, "okCommand"), form);   // -> 69
        assertTrue(Phone.waitFor(5000, new Phone.Condition() { public boolean holds() throws Exception {
            return roster("i10alice").indexOf("i10carol@localhost") == -1; } }));
        final ContactList list = (ContactList) Phone.field(Talk.mainForm, "contactList");
        assertTrue(Phone.waitFor(5000, new Phone.Condition() { public boolean holds() {   // the push may come after
            return list.indexOfJid("i10carol@localhost") == -1; } }));
    }

    @Test
    public void removingARoomDropsItFromTheListAndTheStoredRooms() throws Exception {
        final String room = "lobby@conference.jabber.ru";   // from /conferences.txt
        final ContactList list = (ContactList) Phone.field(Talk.mainForm, "contactList");
        // The room comes from the bundled list and is checked first, so a missing room fails here
        // rather than during the removal.
        assertTrue(Settings.conferences.containsKey(room));
        assertTrue(Phone.waitFor(5000, new Phone.Condition() { public boolean holds() { return list.indexOfJid(room) >= 0; } }));
        // A room is selected like a contact, through its row in the list.
        list.select(list.getContact(list.indexOfJid(room)));
        Talk.mainForm.handleCommand(7);
        CommandForm form = (CommandForm) Phone.waitForScreen(5000, CommandForm.class);
        form.commandAction((javax.microedition.lcdui.Command) Phone.field(form, "okCommand"), form);   // -> 69
        // Checked at once with no polling, unlike the contact removal: the stored rooms and the
        // list must change as soon as OK is handled.
        assertFalse(Settings.conferences.containsKey(room));
        assertEquals(-1, list.indexOfJid(room));
    }

    /** user is added, approves alice's request over a raw session, and is selected in alice's list. */
    static ContactInfo listed(String user, String name) throws Exception {
        // Registered first, because the raw session below signs in to this account.
        final String jid = Accounts.register(user, "pw");
        final ConnectionManager connection = ConnectionTest.connectionOf(Talk.mainForm);
        Buddy s = new Buddy(user, "pw");
        try {
            // The user goes online so that it receives alice's subscription request.
            s.send("<presence/>");
            assertTrue(connection.addContact(jid, name, ""));
            // addContact sends alice's subscribe request, and the user's session must see it
            // before approving.
            assertTrue(s.waitFor("type='subscribe'"));
            s.send("<presence to='i10alice@localhost' type='subscribed'/>");
            final ContactList list = (ContactList) Phone.field(Talk.mainForm, "contactList");
            assertTrue(Phone.waitFor(10000, new Phone.Condition() { public boolean holds() throws Exception {
                return list.indexOfJid(jid) >= 0; } }));
            ContactInfo contact = (ContactInfo) connection.getRoster().get(jid);
            list.select(contact);
            return contact;
        } finally {
            // Closed in finally, so the session does not stay open when a wait or assertion fails.
            s.close();
        }
    }

    /** The roster result of a fresh raw session of user. */
    static String roster(String user) throws Exception {
        final Buddy b = new Buddy(user, "pw");
        try {
            b.send("<iq type='get' id='q'><query xmlns='jabber:iq:roster'/></iq>");
            // The wait needs both the reply id and a closing </iq> after it, so a reply that
            // arrives over several reads is taken only once it is complete.
            assertTrue(Phone.waitFor(10000, () -> {
                String t = b.text();
                return t.indexOf("id='q'") != -1 && t.indexOf("</iq>", t.indexOf("id='q'")) != -1; }));
            // The text is cut at the reply id, which drops the stream and bind data read before
            // it.
            return b.text().substring(b.text().indexOf("id='q'"));
        } finally {
            b.close();
        }
    }

    /**
     * Finds the jid attribute, steps back to the start of its <item and ends at </item>, or just
     * after "/>" when the item has no children; for "<item jid='a@localhost' name='A'/>" the whole
     * element, with "/>", is returned.
     */
    static String item(String roster, String jid) {
        int at = roster.indexOf("jid='" + jid + "'");
        // The whole roster is the failure message, so a missing item shows what the server sent.
        assertTrue(roster, at != -1);
        int end = roster.indexOf("</item>", at);
        return roster.substring(roster.lastIndexOf("<item", at), end == -1 ? roster.indexOf("/>", at) + 2 : end);
    }
}
