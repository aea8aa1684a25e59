/*
 * Each test signs an account in on the emulated phone and uses Buddy raw clients as the other
 * person, then polls the contact list, the chat view or the text the pal has read. signInWithPal
 * sets up a mutual subscription and a named roster item through two raw sessions before the phone
 * signs in, so the list is filled from the server roster. The static pal is closed after every
 * test. The helpers read MainForm's private fields on each call, because a new sign-in replaces
 * the form.
 */
import org.junit.After;
import org.junit.Test;
import static org.junit.Assert.*;

/** Contact list, chat, own status and subscription requests, with a raw client (Buddy) as the other person. */
public class ChatJobsTest {

    static Buddy pal;

    @After
    public void palLeaves() throws Exception {
        if (pal != null) pal.close();
        // Cleared so that a later test that makes no pal does not close this session a second
        // time.
        pal = null;
    }

    static ConnectionManager connection() throws Exception {
        return (ConnectionManager) Phone.field(Talk.mainForm, "connection");
    }

    static ContactList list() throws Exception {
        return (ContactList) Phone.field(Talk.mainForm, "contactList");
    }

    /** The row of jid in the contact list, or null. */
    static ContactInfo row(String jid) throws Exception {
        int index = list().indexOfJid(jid);
        return index < 0 ? null : list().getContact(index);
    }

    /** i9me and i9pal in each other's rosters (both), set up by two raw clients; then i9me signs in on the phone. */
    static Buddy signInWithPal() throws Exception {
        Buddy me = new Buddy("i9me", "pw9");
        pal = new Buddy("i9pal", "pw9");
        // Both directions: each side asks and the other approves, so each roster ends with
        // subscription both.
        for (Buddy[] p : new Buddy[][] { { me, pal }, { pal, me } }) {
            p[0].send("<presence to='" + p[1].jid + "' type='subscribe'/>");
            p[1].send("<presence to='" + p[0].jid + "' type='subscribed'/>");
        }
        // The pal gets the roster name Pal, which the notice-row text is checked against later.
        me.send("<iq type='set' id='n'><query xmlns='jabber:iq:roster'><item jid='" + pal.jid + "' name='Pal'/></query></iq>");
        me.send("<iq type='get' id='r'><query xmlns='jabber:iq:roster'/></iq>");
        // Waiting for the roster reply means the server has settled both subscriptions before the
        // raw session closes and the phone signs in as the same account.
        assertTrue(me.waitFor("subscription='both'"));
        me.close();
        ConnectionTest.signIn("i9me", "pw9");
        return pal;
    }

    @Test
    public void theListShowsAContactComingOnlineWithItsStatusText() throws Exception {
        Buddy pal = signInWithPal();
        final String jid = pal.jid;
        assertTrue(Phone.waitFor(10000, new Phone.Condition() { public boolean holds() throws Exception {
            return row(jid) != null; } }));
        assertEquals(0, row(jid).show);     // Settings.showOffline: listed while offline
        pal.send("<presence><show>away</show><status>out for lunch</status></presence>");
        assertTrue(Phone.waitFor(10000, new Phone.Condition() { public boolean holds() throws Exception {
            return row(jid) != null && row(jid).show == 3; } }));
        // the row is rebuilt by the network thread after the contact changes
        assertTrue(Phone.waitFor(5000, () -> ((BaseItem) list().getItem(list().indexOfJid(jid))).getText().indexOf("out for lunch") != -1));
    }

    @Test
    public void aMessageFromThePalAppearsInTheChatAndOneFromTheChatReachesThePal() throws Exception {
        final Buddy pal = signInWithPal();
        pal.send("<presence/>");
        final String jid = pal.jid;
        assertTrue(Phone.waitFor(10000, new Phone.Condition() { public boolean holds() throws Exception {
            return row(jid) != null && row(jid).show == 1; } }));
        // The roster entry itself is kept, so its pending flag can be polled directly rather than
        // through the list row.
        final ContactInfo palRow = (ContactInfo) ConnectionTest.connectionOf(Talk.mainForm).getRoster().get(jid);
        pal.send("<message to='i9me@localhost' type='chat'><body>hello from pal</body></message>");
        assertTrue(Phone.waitFor(10000, new Phone.Condition() { public boolean holds() throws Exception {
            return palRow.pending; } }));                          // marked unread in the list
        assertTrue(Phone.waitFor(5000, () -> {                     // the notice row, titled with the name
            for (int i = 0; i < list().getItemCount(); i++)
                if (list().getItem(i) instanceof PopupMessageItem) return ((BaseItem) list().getItem(i)).getText().equals("Pal - hello from pal");
            return false; }));

        // Command 2 acts on the selected contact, so the pal's entry is selected first.
        list().select(palRow);
        Talk.mainForm.handleCommand(2);                            // open the chat
        ChatList chat = (ChatList) Phone.field(Talk.mainForm, "chatView");
        assertNotNull(chat);
        // The received message is the first item of the chat that opens.
        assertTrue(((BaseItem) chat.getItem(0)).getText().indexOf("hello from pal") != -1);

        Talk.mainForm.handleCommand(63);                           // the full editor: composing goes out
        assertTrue(pal.waitFor("composing"));
        ((InputTextBox) Phone.field(Talk.mainForm, "actionForm")).setString("hi pal");
        Talk.mainForm.handleCommand(64);                           // send: paused, then the message
        assertTrue(pal.waitFor("paused"));
        assertTrue(pal.waitFor("<body>hi pal</body>"));
        // The sent text is appended as the last item of the same chat view.
        assertTrue(((BaseItem) chat.getItem(chat.getItemCount() - 1)).getText().indexOf("hi pal") != -1);
    }

    @Test
    public void aStatusSetThrough162ReachesThePal() throws Exception {
        Buddy pal = signInWithPal();
        pal.send("<presence/>");
        // Command 1 opens the account settings form, whose private choice and text fields are
        // filled below.
        Talk.mainForm.handleCommand(1);
        SettingsForm2 form = (SettingsForm2) Phone.field(Talk.mainForm, "accountSettingsForm");
        ((DropdownField) Phone.field(form, "choice")).selectByLabel("5");
        ((MultiTapTextField) Phone.field(form, "textField")).setString("gone fishing");
        Talk.mainForm.handleCommand(162);
        // The pal receives the chosen status as show xa with the typed text, and the header bar
        // shows the same text.
        assertTrue(pal.waitFor("<show>xa</show><status>gone fishing</status>"));
        assertEquals("gone fishing", Talk.mainForm.headerBar.getText2());
    }

    @Test
    public void aSubscriptionRequestAcceptedThrough65LeavesBothRostersSubscribed() throws Exception {
        ConnectionTest.signIn("i9me", "pw9");
        // A time-based suffix gives a new account on each run, so no earlier run's roster already
        // holds this request as settled.
        final Buddy asker = new Buddy("i9ask" + System.currentTimeMillis() % 1000000, "pw9");
        // Both presences go out in one write: first online, then the request.
        asker.send("<presence/><presence to='i9me@localhost' type='subscribe'/>");
        assertTrue(Phone.waitFor(10000, new Phone.Condition() { public boolean holds() throws Exception {
            return row(asker.jid) != null && row(asker.jid).subscriptionRequest; } }));
        assertSame(Icons.get(5), ((BaseItem) list().getItem(list().indexOfJid(asker.jid))).icon);   // marked
        list().select(row(asker.jid));
        Talk.mainForm.handleCommand(2);
        assertTrue(Phone.waitForScreen(5000, AddressForm.class) instanceof AddressForm);
        Talk.mainForm.handleCommand(65);
        // Accepting also sends the phone's own subscribe request back, which the asker then
        // approves.
        assertTrue(asker.waitFor("type='subscribe'"));
        asker.send("<presence to='i9me@localhost' type='subscribed'/>");
        assertTrue(Phone.waitFor(10000, new Phone.Condition() { public boolean holds() throws Exception {
            // The phone's roster entry is polled until the server's push after the approval has
            // updated it.
            return ((ContactInfo) connection().getRoster().get(asker.jid)).subscription == 3; } }));
        asker.send("<iq type='get' id='r'><query xmlns='jabber:iq:roster'/></iq>");
        // The asker's own roster confirms, from the server side, that both directions hold.
        assertTrue(asker.waitFor("subscription='both'"));
    }
}
