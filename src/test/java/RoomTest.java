import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.junit.Test;
import static org.junit.Assert.*;

/** Conference rooms through MainForm against Prosody's MUC, with a second account (a raw client) in the room. */
public class RoomTest {

    /** A second account: a bare XMPP client that keeps all it reads. */
    static final class Peer {
        final StringBuffer got = new StringBuffer();
        final OutputStream out;

        Peer(String user) throws Exception {
            Accounts.register(user, "pw");
            final Socket s = new Socket("127.0.0.1", 5222);
            out = s.getOutputStream();
            final InputStream in = s.getInputStream();
            Thread t = new Thread(() -> {
                byte[] b = new byte[4096];
                try { for (int n; (n = in.read(b)) > 0; ) synchronized (got) { got.append(new String(b, 0, n, "UTF-8")); } }
                catch (Exception e) { }
            });
            t.setDaemon(true);
            t.start();
            String head = "<stream:stream to='localhost' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>";
            send(head);
            await("</stream:features>");
            send("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>"
                + java.util.Base64.getEncoder().encodeToString(("\0" + user + "\0pw").getBytes("UTF-8")) + "</auth>");
            await("<success");
            send(head);
            await("urn:ietf:params:xml:ns:xmpp-bind");
            send("<iq type='set' id='b'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/></iq>");
            await("</jid>");
        }

        void send(String xml) throws Exception { out.write(xml.getBytes("UTF-8")); out.flush(); }

        void await(String text) throws Exception {
            assertTrue("peer never got " + text, Phone.waitFor(10000, () -> got.toString().indexOf(text) != -1));
        }
    }

    static MainForm signIn(String user) throws Exception {
        Phone.start();
        Phone.waitForScreen(10000, LoginScreen.class);
        Settings.login = Accounts.register(user, "pw");
        Settings.password = "pw";
        Settings.accountType = "Jabber";
        Talk.showMainForm();
        assertTrue(Phone.waitFor(20000, ConnectionTest::online));
        return Talk.mainForm;
    }

    /** Action 29 opens the room editor; its OK command (81) saves the room and joins it (autoJoin). */
    static ContactInfo createRoom(MainForm form, String room) throws Exception {
        form.handleCommand(29);
        JoinRoomForm editor = (JoinRoomForm) Phone.field(form, "accountForm");
        editor.setRoomName(room);
        editor.setHostName("conference.localhost");
        ((CheckBoxItem) Phone.field(editor, "encryptCheck")).onKeyPressed(8);   // FIRE ticks "Join automatically"
        editor.commandAction((javax.microedition.lcdui.Command) Phone.field(editor, "cancelCommand"), editor);
        return (ContactInfo) ConnectionTest.connectionOf(form).getRoster().get(room + "@conference.localhost");
    }

    /** Opens the room's chat as a person does: the row selected, then activated (134). */
    static ChatList open(MainForm form, ContactInfo room) throws Exception {
        ((ContactList) Phone.field(form, "contactList")).select(room);
        form.handleCommand(134);
        return (ChatList) Phone.field(form, "chatView");
    }

    @Test
    public void roomMadeThroughTheEditorIsJoinedAndItsMessagesReachTheOthers() throws Exception {
        MainForm form = signIn("i11alice");
        ContactInfo room = createRoom(form, "i11one");
        assertEquals(1, room.type);
        Peer bob = new Peer("i11bob");
        bob.send("<presence to='i11one@conference.localhost/bob'><x xmlns='http://jabber.org/protocol/muc'/></presence>");
        bob.await("i11one@conference.localhost/i11alice");   // alice is in the room
        ChatList chat = open(form, room);
        chat.getMenu().setString("hello room");
        form.handleCommand(62);
        bob.await("<body>hello room</body>");
    }

    @Test
    public void messageFromAnotherMemberShowsWithItsNick() throws Exception {
        MainForm form = signIn("i11carol");
        ContactInfo room = createRoom(form, "i11two");
        ChatList chat = open(form, room);
        Peer dave = new Peer("i11dave");
        dave.send("<presence to='i11two@conference.localhost/dave'><x xmlns='http://jabber.org/protocol/muc'/></presence>");
        dave.await("i11two@conference.localhost/i11carol");
        dave.send("<message to='i11two@conference.localhost' type='groupchat'><body>hi carol</body></message>");
        assertTrue(Phone.waitFor(10000, () -> {
            for (int i = 0; i < chat.getItemCount(); i++)
                if (((BaseItem) chat.getItem(i)).getText().equals("<dave> hi carol")) return true;
            return false; }));
    }

    @Test
    public void takenNickShowsInTheRoomsStatusLine() throws Exception {
        Peer gina = new Peer("i11gina");
        gina.send("<presence to='i11four@conference.localhost/i11hank'><x xmlns='http://jabber.org/protocol/muc'/></presence>");
        gina.await("code='110'");
        MainForm form = signIn("i11hank");
        ContactInfo room = createRoom(form, "i11four");   // Prosody answers <conflict/> with no legacy code
        ChatList chat = open(form, room);
        ContactRecord record = (ContactRecord) Settings.conferences.get("i11four@conference.localhost");
        assertTrue(Phone.waitFor(10000, () -> record.error.equals(Lang.getString(235))));
        assertEquals(0, chat.getItemCount());
    }

    @Test
    public void topicSetThroughTheInputDialogReachesTheRoom() throws Exception {
        MainForm form = signIn("i11erin");
        ContactInfo room = createRoom(form, "i11three");
        open(form, room);
        Peer frank = new Peer("i11frank");
        frank.send("<presence to='i11three@conference.localhost/frank'><x xmlns='http://jabber.org/protocol/muc'/></presence>");
        frank.await("i11three@conference.localhost/i11erin");
        form.handleCommand(32);
        InputTextBox topic = (InputTextBox) Phone.waitForScreen(5000, InputTextBox.class);
        topic.setString("i11 news");
        topic.commandAction(IdCommand.of(85, "", 4), topic);   // the box's OK command
        frank.await("<subject>i11 news</subject>");
    }
}
