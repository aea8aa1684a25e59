/*
 * Client side of an XMPP session carried over HTTP POST bodies in the httpbind namespace. open
 * creates the session on slot 0 and stores the sid and the offered login mechanisms. send,
 * terminate and readResponse each work on one of two slots, and each slot has its own HTTP
 * connection, UTF-8 reader and chunk buffer; slot 0 has the larger buffers. Each request opens a
 * fresh connection for its slot, and its reply is read from the same slot.
 */
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class XmppHttpSession {
    /**
     * Request id shared by both slots. send and terminate raise it by one before use, so if open
     * used 500, the following requests use 501, 502 and so on.
     */
    private long rid;
    private String url;
    private String sid;
    private Utf8Reader[] bufferedInputs = new Utf8Reader[2];
    private HttpConnection[] connections = new HttpConnection[2];
    private ReaderBuffer[] parsers = new ReaderBuffer[2];
    private Vector mechanisms = new Vector();

    public final int open(String server, String routeHost, String routePort, String url) {
        try {
            this.url = url;
            this.rid = Util.randomNumber(10);
            writeRequest(new StringBuffer().append("<body to='").append(server).append("' hold='1' wait='").append(30).append("' rid='").append(this.rid).append("' xml:lang='en' route='xmpp:").append(routeHost).append(":").append(routePort).append("' xmlns='http://jabber.org/protocol/httpbind'/>").toString(), 0);
            XmlParser node = readResponse(0);
            // A root element other than body returns -1 and leaves sid as it was.
            if (!node.readTagName().equals("body")) {
                return -1;
            }
            this.sid = node.readAttribute("sid");
            if (node.findChild("xn0:features").readTagName().equals("xn0:features")) {
                XmlParser mech = node.findChild("xn0:features").findChild("mechanisms");
                XmlParser item;
                // Each element that nextSibling yields from the mechanisms node adds its
                // readEndTagName text to the list.
                while ((item = mech.nextSibling()) != null) {
                    this.mechanisms.addElement(item.readEndTagName());
                }
            } else {
                // No features advertised: pick the mechanism by server
                if (routeHost.equals("talk.google.com")) {
                    this.mechanisms.addElement("X-GOOGLE-TOKEN");
                } else {
                    this.mechanisms.addElement("DIGEST-MD5");
                }
            }
            return 0;
        } catch (SecurityException ex) {
            Util.logError(ex, "FastXmppHttpConnection::open::1");
            return -3;
        } catch (IOException ex2) {
            Util.logError(ex2, "FastXmppHttpConnection::open::2");
            return -4;
        } catch (Throwable ex3) {
            Util.logError(ex3, "FastXmppHttpConnection::open::3");
            return -1;
        }
    }

    public final void terminate(int idx) {
        try {
            // Sends unavailable presence inside a terminate body. The reply is never read, and all
            // errors are dropped.
            StringBuffer append = new StringBuffer().append("<body rid='");
            long j = this.rid + 1;
            this.rid = j;
            writeRequest(new StringBuffer().append(append.append(j).append("' sid='").append(this.sid).append("' type='terminate' xmlns='http://jabber.org/protocol/httpbind'>").append("<presence type='unavailable' xmlns='jabber:client'/></body>").toString()).toString(), idx);
        } catch (Throwable re) {
        }
    }

    public final void close() {
        // Both reader chains are dropped and both connections closed, with each close failure
        // ignored separately.
        this.parsers = null;
        this.bufferedInputs = null;
        try {
            if (this.connections[0] != null) {
                this.connections[0].close();
            }
        } catch (Throwable th) {
        }
        this.connections[0] = null;
        try {
            if (this.connections[1] != null) {
                this.connections[1].close();
            }
        } catch (Throwable th2) {
        }
        this.connections[1] = null;
    }

    public final String getSid() {
        return this.sid;
    }

    public final boolean hasFeature(String feature) {
        // Names such as DIGEST-MD5 must match exactly, including case.
        return this.mechanisms.contains(feature);
    }

    public final XmlParser readResponse(int idx) throws IOException {
        // A slot with no request written yet has nothing to read, so this throws EOFException.
        if (this.connections[idx] == null) {
            EOFException e = new EOFException();
            Util.logError(e, "FastXmppHttpConnection::read::1");
            throw e;
        }
        InputStream is = null;
        try {
            is = this.connections[idx].openInputStream();
            // The reader and buffer are created once per slot and then pointed at each new
            // response stream.
            if (this.bufferedInputs[idx] == null) {
                this.bufferedInputs[idx] = new Utf8Reader(is, idx == 0 ? 8192 : 1024);
            } else {
                this.bufferedInputs[idx].setInputStream(is);
            }
            if (this.parsers[idx] == null) {
                this.parsers[idx] = new ReaderBuffer(this.bufferedInputs[idx], idx == 0 ? 32768 : 1024);
            } else {
                this.parsers[idx].setInput(this.bufferedInputs[idx]);
            }
            XmlParser node;
            // Polls every 100 ms until a complete chunk is parsed. Reaching end of input with no
            // chunk throws EOFException.
            while ((node = this.parsers[idx].nextChunk()) == null) {
                if (this.parsers[idx].isEndOfInput()) {
                    EOFException e = new EOFException();
                    Util.logError(e, "FastXmppHttpConnection::read::2");
                    throw e;
                }
                try {
                    Thread.sleep(100);
                } catch (Throwable th) {
                }
            }
            return node;
        } finally {
            // Only the input stream is closed here; the connection stays open until the next
            // request on this slot replaces it.
            if (is != null) {
                try {
                    is.close();
                } catch (Throwable th) {
                }
            }
        }
    }

    public final void send(String data, int idx) throws IOException {
        StringBuffer append = new StringBuffer().append("<body rid='");
        long j = this.rid + 1;
        this.rid = j;
        writeRequest(new StringBuffer().append(append.append(j).append("' sid='").append(this.sid).append("' xmlns='http://jabber.org/protocol/httpbind'>").append(data).append("</body>").toString()).toString(), idx);
    }

    private void writeRequest(String data, int idx) throws IOException {
        new StringBuffer().append("FastXmppHttpConnection::write idx=").append(idx).append(", data=").append(data).toString();
        OutputStream os = null;
        try {
            // Any earlier connection in this slot is closed and replaced, so each request is its
            // own POST.
            if (this.connections[idx] != null) {
                try {
                    this.connections[idx].close();
                } catch (Throwable th4) {
                }
            }
            this.connections[idx] = (HttpConnection) Connector.open(this.url);
            this.connections[idx].setRequestMethod("POST");
            this.connections[idx].setRequestProperty("Content-type", "text/xml; charset=utf-8");
            os = this.connections[idx].openOutputStream();
            os.write(Util.toUtf8(data));
        } catch (Throwable th2) {
            if (os != null) {
                try {
                    os.close();
                } catch (Throwable th3) {
                }
            }
            // The stream is closed on failure too, and the error is then rethrown to the caller.
            throw th2;
        }
        if (os != null) {
            try {
                os.close();
            } catch (Throwable th) {
            }
        }
    }
}
