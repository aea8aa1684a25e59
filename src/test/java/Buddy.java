import java.io.InputStream;
import java.net.Socket;

/** The other person in a test: a raw XMPP client on Prosody (SASL PLAIN, bind); it keeps all it reads. */
final class Buddy {
    final String jid;
    private final Socket socket;
    private final StringBuffer got = new StringBuffer();

    Buddy(String user, String password) throws Exception {
        jid = Accounts.register(user, password);
        socket = new Socket("127.0.0.1", 5222);
        final InputStream in = socket.getInputStream();
        Thread reader = new Thread() { public void run() {
            byte[] b = new byte[4096];
            try { for (int n; (n = in.read(b)) > 0; ) got.append(new String(b, 0, n, "UTF-8")); }
            catch (Exception e) { }
        } };
        reader.setDaemon(true);
        reader.start();
        String open = "<?xml version='1.0'?><stream:stream to='localhost' xmlns='jabber:client'"
            + " xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>";
        send(open);
        waitFor("</stream:features>");
        send("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>" + java.util.Base64.getEncoder()
            .encodeToString(("\0" + user + "\0" + password).getBytes("UTF-8")) + "</auth>");
        waitFor("<success");
        got.setLength(0);
        send(open);
        waitFor("</stream:features>");
        send("<iq type='set' id='b1'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/></iq>");
        waitFor("</bind>");
    }

    void send(String xml) throws Exception {
        socket.getOutputStream().write(xml.getBytes("UTF-8"));
        socket.getOutputStream().flush();
    }

    /** Waits up to 10 s until what was read holds text; true when it does. */
    boolean waitFor(final String text) throws Exception {
        return Phone.waitFor(10000, new Phone.Condition() {
            public boolean holds() { return got.indexOf(text) != -1; } });
    }

    /** All read since the session was bound. */
    String text() { return got.toString(); }

    void close() throws Exception {
        send("</stream:stream>");
        socket.close();
    }
}
