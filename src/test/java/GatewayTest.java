import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import static org.junit.Assert.*;

/** Callback calls, SMS and legacy IM through the gateway service, with stubs/GatewayStandIn.java on Prosody. */
public class GatewayTest {

    /**
     * Destroyed after all tests, which ends the reader thread's stream.
     */
    static Process standIn;
    /**
     * Vector's methods are synchronized, so the reader thread can append while a test thread calls
     * toString.
     */
    static final Vector heard = new Vector();    // the stand-in's output lines
    static MainForm form;

    @BeforeClass
    public static void startStandInAndSignIn() throws Exception {
        standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/GatewayStandIn.java")
            .redirectErrorStream(true).start();
        new Thread(() -> {
            try {
                BufferedReader r = new BufferedReader(new InputStreamReader(standIn.getInputStream(), "UTF-8"));
                // readLine returns null once the process exits, ending the loop. A read failure
                // just ends the thread.
                for (String line; (line = r.readLine()) != null; ) heard.addElement(line);
            } catch (Exception e) { }
        }).start();
        // The failure message carries everything heard so far.
        if (!heard("connected as gateway.example")) fail("the stand-in did not connect: " + heard);
        form = ConnectionTest.signIn("i12user", "pw12");
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.destroy();
    }

    static boolean heard(String text) throws Exception {
        // Searches the whole joined history, so a line printed during an earlier test also
        // satisfies a later check.
        return Phone.waitFor(20000, () -> heard.toString().indexOf(text) != -1);
    }

    /** Adds a phone contact as MainForm does; the stand-in accepts the subscription and reports it online. */
    static ContactInfo phoneContact() throws Exception {
        form.handleCommand(16);                       // back to the list
        final ConnectionManager c = ConnectionTest.connectionOf(form);
        c.addContact("15550123@gateway.example", "Bob", "");
        assertTrue(Phone.waitFor(20000, () -> {
            ContactInfo bob = (ContactInfo) c.getRoster().get("15550123@gateway.example");
            return bob != null && bob.show > 0 && bob.subscription >= 2; }));
        // Looked up again because the lambda's local is not visible here.
        ContactInfo bob = (ContactInfo) c.getRoster().get("15550123@gateway.example");
        ((ContactList) Phone.field(form, "contactList")).select(bob);
        return bob;
    }

    @Test
    public void callbackReachesTheServiceAndChargedTimeClosesTheCallForm() throws Exception {
        assertTrue(heard("setmobile 15550100 "));    // the first connect, with the JAD's MobileNumber
        assertTrue(Phone.waitFor(10000, () -> ConnectionTest.connectionOf(form).getRoster().containsKey("service@gateway.example")));
        phoneContact();
        // The test expects this command to show the private callbackForm.
        form.handleCommand(131);
        final TimedAlert call = (TimedAlert) Phone.field(form, "callbackForm");
        assertTrue(Phone.waitFor(5000, () -> Phone.current() == call));
        assertTrue(heard("service@gateway.example: callback phone:15550100 phone:15550123 empty  "));
        assertTrue(Phone.waitFor(20000, () -> ((TextItem) Phone.field(call, "messageItem")).getText2().startsWith("Call ended\nCost: 1 credits\nCharged time: ")));
        assertTrue(Phone.waitFor(15000, () -> Phone.current() == form));   // 7 s later the form closes
        assertTrue(heard(": hangup"));
    }

    @Test
    public void smsThroughSendReachesTheServiceAndThankYouShowsInTheChat() throws Exception {
        ContactInfo bob = phoneContact();
        // Opens the SMS form held in the private smsForm field.
        form.handleCommand(18);
        TextPromptForm sms = (TextPromptForm) Phone.field(form, "smsForm");
        ((MultiTapTextField) Phone.field(sms, "inputField")).setString("see you at 8");
        // Fires the form's private OK command directly, as a key press on it would.
        sms.commandAction((Command) Phone.field(sms, "okCommand"), sms);
        assertTrue(heard("service@gateway.example: sms 15550123 see you at 8"));
        assertTrue(Phone.waitFor(10000, () -> {
            // Chat views are kept per ContactInfo, so the lookup uses the same object phoneContact
            // returned.
            ChatList chat = (ChatList) ((Hashtable) Phone.field(form, "chatViews")).get(bob);
            return chat != null && chat.getItemCount() > 0
                && ((BaseItem) chat.getItem(chat.getItemCount() - 1)).getText().equals("Me: SMS sent: see you at 8"); }));
        assertTrue(Phone.waitFor(5000, () -> Phone.current() == form));   // the SMS form closed
    }

    @Test
    public void refusedSmsKeepsTheFormOpenWithTheReason() throws Exception {
        // a mobile contact (type 7) that never sent "setmobile": the service refuses the SMS
        ContactInfo bob = phoneContact();
        ContactInfo ann = rosterContact("i12nobody@im.example", "Ann", 7);
        ContactList list = (ContactList) Phone.field(form, "contactList");
        assertTrue(list.indexOfJid(ann.jid) < list.indexOfJid(bob.jid));   // both online: by name
        // rosterContact selected Ann last, so the SMS goes to her jid.
        form.handleCommand(18);
        final TextPromptForm sms = (TextPromptForm) Phone.field(form, "smsForm");
        ((MultiTapTextField) Phone.field(sms, "inputField")).setString("hello");
        sms.commandAction((Command) Phone.field(sms, "okCommand"), sms);
        assertTrue(heard("i12nobody@im.example has not provided"));
        // MainForm turns that reply into a hint naming the contact, and the form stays current.
        assertTrue(Phone.waitFor(10000, () -> ((TextItem) Phone.field(sms, "hintItem")).getText2().equals("SMS not sent: Ann has not allowed SMS")));
        assertSame(sms, Phone.current());
    }

    /** The roster callback, as the connection fires it for a subscribed, online contact; selects it in the list. */
    static ContactInfo rosterContact(String jid, String name, int type) throws Exception {
        form.handleCommand(16);
        ContactInfo c = new ContactInfo();
        c.jid = jid;
        c.name = name;
        c.type = (byte) type;
        c.show = 1;
        c.subscription = 3;
        // addContacts takes a table keyed by jid, the same shape as the connection's roster.
        Hashtable roster = new Hashtable();
        roster.put(jid, c);
        form.addContacts(roster);
        ((ContactList) Phone.field(form, "contactList")).select(c);
        return c;
    }

    @Test
    public void msnContactAddedThroughTheFormIsAnsweredAndMessagesGoToTheServiceAsIm() throws Exception {
        form.handleCommand(16);
        // The MSN address is turned into a jid on the MSN transport's domain.
        ContactEditTest.addThroughForm("MSN/Live Messenger", "joe@hotmail.com", "Joe");
        final ContactList list = (ContactList) Phone.field(form, "contactList");
        // In that jid the address's '@' is replaced by '%'.
        assertTrue(Phone.waitFor(20000, () -> list.indexOfJid("joe%hotmail.com@msn.gateway.example") >= 0));
        list.select(list.getContact(list.indexOfJid("joe%hotmail.com@msn.gateway.example")));
        form.handleCommand(134);                      // opens the chat
        form.getCurrentTextItem().setString("hi Joe");
        form.handleCommand(62);
        assertTrue(heard("service@gateway.example: IM msn:joe@hotmail.com hi Joe"));
    }
}
