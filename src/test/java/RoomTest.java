/*
 * Drives MainForm's room features against Prosody's MUC. Other members are Buddy clients that send
 * raw XMPP stanzas and wait for text. createRoom fills the room editor and fires its command, then
 * reads the room back from the roster. open selects the room and activates it to get the chat
 * view. Checks cover the other side, which waits for stanzas, and the phone side, which polls chat
 * items or the stored room record.
 */
import org.junit.Test;
import static org.junit.Assert.*;

/** Conference rooms through MainForm against Prosody's MUC, with a second account (a raw client) in the room. */
public class RoomTest {

    /** Action 29 opens the room editor; its OK command (81) saves the room and joins it (autoJoin). */
    static ContactInfo createRoom(MainForm form, String room) throws Exception {
        form.handleCommand(29);
        // The editor is held in the form's accountForm field.
        JoinRoomForm editor = (JoinRoomForm) Phone.field(form, "accountForm");
        editor.setRoomName(room);
        editor.setHostName("conference.localhost");
        ((CheckBoxItem) Phone.field(editor, "encryptCheck")).onKeyPressed(8);   // FIRE ticks "Join automatically"
        // The command object in the editor's cancelCommand field is the one fired here, and the
        // test expects it to save and join the room.
        editor.commandAction((javax.microedition.lcdui.Command) Phone.field(editor, "cancelCommand"), editor);
        // Null if the room never reached the roster.
        return (ContactInfo) ConnectionTest.connectionOf(form).getRoster().get(room + "@conference.localhost");
    }

    /** Opens the room's chat as a person does: the row selected, then activated (134). */
    static ChatList open(MainForm form, ContactInfo room) throws Exception {
        ((ContactList) Phone.field(form, "contactList")).select(room);
        form.handleCommand(134);
        // The opened chat is held in the private chatView field.
        return (ChatList) Phone.field(form, "chatView");
    }

    @Test
    public void roomMadeThroughTheEditorIsJoinedAndItsMessagesReachTheOthers() throws Exception {
        MainForm form = ConnectionTest.signIn("i11alice", "pw");
        ContactInfo room = createRoom(form, "i11one");
        assertEquals(1, room.type);
        Buddy bob = new Buddy("i11bob", "pw");
        // A presence to room/nick with the MUC namespace joins Bob under the nick "bob".
        bob.send("<presence to='i11one@conference.localhost/bob'><x xmlns='http://jabber.org/protocol/muc'/></presence>");
        assertTrue(bob.waitFor("i11one@conference.localhost/i11alice"));   // alice is in the room
        ChatList chat = open(form, room);
        chat.getMenu().setString("hello room");
        // The same send command used for one-to-one chats.
        form.handleCommand(62);
        assertTrue(bob.waitFor("<body>hello room</body>"));
    }

    @Test
    public void messageFromAnotherMemberShowsWithItsNick() throws Exception {
        MainForm form = ConnectionTest.signIn("i11carol", "pw");
        ContactInfo room = createRoom(form, "i11two");
        ChatList chat = open(form, room);
        Buddy dave = new Buddy("i11dave", "pw");
        dave.send("<presence to='i11two@conference.localhost/dave'><x xmlns='http://jabber.org/protocol/muc'/></presence>");
        assertTrue(dave.waitFor("i11two@conference.localhost/i11carol"));
        dave.send("<message to='i11two@conference.localhost' type='groupchat'><body>hi carol</body></message>");
        // Every item is scanned because presence lines may come before the message. Another
        // member's message shows as "<dave> text".
        assertTrue(Phone.waitFor(10000, () -> {
            for (int i = 0; i < chat.getItemCount(); i++)
                if (((BaseItem) chat.getItem(i)).getText().equals("<dave> hi carol")) return true;
            return false; }));
    }

    @Test
    public void takenNickShowsInTheRoomsStatusLine() throws Exception {
        Buddy gina = new Buddy("i11gina", "pw");
        // Gina joins first under the nick i11hank, so Hank's own later join collides with it.
        gina.send("<presence to='i11four@conference.localhost/i11hank'><x xmlns='http://jabber.org/protocol/muc'/></presence>");
        // Status code 110 marks the room's presence for the sender itself, so Gina is in the room.
        assertTrue(gina.waitFor("code='110'"));
        MainForm form = ConnectionTest.signIn("i11hank", "pw");
        ContactInfo room = createRoom(form, "i11four");   // Prosody answers <conflict/> with no legacy code
        ((ContactList) Phone.field(form, "contactList")).select(room);
        // The stored room record gets string 235 as its error.
        ContactRecord record = (ContactRecord) Settings.conferences.get("i11four@conference.localhost");
        assertTrue(Phone.waitFor(10000, () -> record.error.equals(Lang.getString(235))));
        assertNull(Phone.field(form, "currentContact"));   // seen from the list, the list stays shown
        ChatList chat = open(form, room);
        // The failed join leaves the chat empty.
        assertEquals(0, chat.getItemCount());
    }

    @Test
    public void topicSetThroughTheInputDialogReachesTheRoom() throws Exception {
        MainForm form = ConnectionTest.signIn("i11erin", "pw");
        ContactInfo room = createRoom(form, "i11three");
        open(form, room);
        Buddy frank = new Buddy("i11frank", "pw");
        frank.send("<presence to='i11three@conference.localhost/frank'><x xmlns='http://jabber.org/protocol/muc'/></presence>");
        assertTrue(frank.waitFor("i11three@conference.localhost/i11erin"));
        // The test expects this command to show an InputTextBox for the room's topic.
        form.handleCommand(32);
        InputTextBox topic = (InputTextBox) Phone.waitForScreen(5000, InputTextBox.class);
        topic.setString("i11 news");
        topic.commandAction(IdCommand.of(85, "", 4), topic);   // the box's OK command
        assertTrue(frank.waitFor("<subject>i11 news</subject>"));
    }

    @Test
    public void editorWithAnEmptyRoomNameStaysOpenAndSavesNothing() throws Exception {
        MainForm form = ConnectionTest.signIn("i11kim", "pw");
        form.handleCommand(29);
        JoinRoomForm editor = (JoinRoomForm) Phone.waitForScreen(5000, JoinRoomForm.class);
        // An empty name would be stored under the key "@conference.localhost", which the assertion
        // checks is absent.
        editor.setRoomName("");
        editor.setHostName("conference.localhost");
        editor.commandAction((javax.microedition.lcdui.Command) Phone.field(editor, "cancelCommand"), editor);
        assertFalse(Settings.conferences.containsKey("@conference.localhost"));
        assertSame(editor, Phone.current());
    }
}
