import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/** Test accounts on the Prosody that .ci/run (or the README) starts: in-band registration (XEP-0077). */
final class Accounts {

    /** Registers user@localhost, or finds it already there; returns the bare JID. */
    static String register(String user, String password) throws Exception {
        return register(user, password, "localhost");
    }

    /** The same on another of the server's domains (user@domain). */
    static String register(String user, String password, String domain) throws Exception {
        Socket s = new Socket("127.0.0.1", 5222);
        try {
            s.setSoTimeout(10000);
            OutputStream out = s.getOutputStream();
            out.write(("<?xml version='1.0'?><stream:stream to='" + domain + "' xmlns='jabber:client'"
                + " xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>").getBytes("UTF-8"));
            String got = readUntil(s.getInputStream(), "</stream:features>");
            out.write(("<iq type='set' id='r1'><query xmlns='jabber:iq:register'><username>" + user
                + "</username><password>" + password + "</password></query></iq>").getBytes("UTF-8"));
            got = readUntil(s.getInputStream(), "<iq");
            if (got.indexOf("type='result'") == -1 && got.indexOf("conflict") == -1)
                throw new IllegalStateException("registration refused: " + got);
            out.write("</stream:stream>".getBytes("UTF-8"));
        } finally {
            s.close();
        }
        return user + "@" + domain;
    }

    private static String readUntil(InputStream in, String end) throws Exception {
        StringBuffer sb = new StringBuffer();
        byte[] b = new byte[4096];
        // until the element named by end is complete (its closing tag, or "/>")
        while (sb.toString().indexOf(end) == -1 || !(sb.toString().trim().endsWith(">")
                && (end.startsWith("</") || sb.toString().indexOf("/>", sb.toString().indexOf(end)) != -1
                    || sb.toString().indexOf("</iq>") != -1))) {
            int n = in.read(b);
            if (n < 0) break;
            sb.append(new String(b, 0, n, "UTF-8"));
        }
        return sb.toString();
    }
}
