/*
 * Carries XMPP over BOSH, the httpbind protocol. Each request opens a new HTTP POST to the same
 * URL, carrying a body element with the request id and session id, and the reply is read back from
 * that same connection. Two slots, 0 and 1, each keep their own connection, UTF-8 reader and token
 * reader, so two requests can be outstanding at once; slot 0 uses 8192-sized buffers and slot 1
 * uses 1024. open must be called first, because it sets the URL, the starting request id and the
 * session id that send and terminate use.
 */
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class XmppHttpConnection {

    /**
     * Set by open; every post connects to this URL.
     */
    private String url;

    /**
     * HTTP connections
     */
    private HttpConnection nioConnection[] = new HttpConnection[2];

    /**
     * Current request id
     */
    private long rid;

    /**
     * Session id returned by httpbind after first login
     */
    private String sessionId;

    /**
     * Special reader for XMPP
     */
    private BufferedTokenReader[] reader = new BufferedTokenReader[2];

    /**
     * Reader packet buffers
     */
    private Utf8Reader buffer[] = new Utf8Reader[2];

    /**
     * SASL mechanisms
     */
    private Vector mechanisms = new Vector();

    /**
     * Total UTF-8 bytes written by post since creation or the last resetCounters.
     */
    private int bytesSent;


    /**
     * Open connection and stream
     */
    public final int open(String jid, String xmppServer,
                          String xmppPort, String url) {
        // Returns 0 on success. Returns -1 when the reply is not a body element or on any
        // unexpected error, -3 on a SecurityException such as a refused network permission, and -4
        // on an I/O error.
        int result = 0;
        try {
            this.url = url;
            String data;

            // Starts the request id at a random ten-digit value. send and terminate add one before
            // each later request, so the id rises by exactly one per request.
            this.rid = Utils.randomDigits(10);

            /*
                     Open the stream
                     */
            data =
                    new StringBuffer().append("<body to='").append(jid).append("' hold='").append(1).append(
                            "' wait='").append(10L).append("' rid='")
                            .append(rid).append("' xml:lang='en' route='xmpp:").append(xmppServer).
                            append(":").append(xmppPort).append(
                            "' xmlns='http://jabber.org/protocol/httpbind'/>").toString();

            post(data, 0);

            // Reads the reply on slot 0, where the request was just posted; the session id comes
            // from its sid attribute.
            XmlParser body = readResponse(0);
            if (!body.readName().equals("body")) {
                result = -1;
            } else {
                this.sessionId = body.findAttribute("sid");
                // Uses the server's advertised SASL mechanisms when the reply has a features
                // element. Otherwise it assumes a token mechanism for one specific host and
                // DIGEST-MD5 for any other server.
                if (body.findChild("xn0:features").readName().
                        equals("xn0:features")) {
                    XmlParser mechanismsNode = body.findChild(
                            "xn0:features").findChild("mechanisms");
                    XmlParser mechanism = null;
                    while ((mechanism = mechanismsNode.nextChild()) != null) {
                        mechanisms.addElement(mechanism.readElementText());
                    }
                } else {
                    if (xmppServer.equals("talk.google.com")) {
                        mechanisms.addElement("X-GOOGLE-TOKEN");
                    } else {
                        mechanisms.addElement("DIGEST-MD5");
                    }
                }
            }
        } catch (SecurityException e) {
            result = -3;
            Utils.logError(e, "FastXmppHttpConnection::open::1");
        } catch (IOException e) {
            result = -4;
            Utils.logError(e, "FastXmppHttpConnection::open::2");
        } catch (Throwable e) {
            result = -1;
            Utils.logError(e, "FastXmppHttpConnection::open::3");
        }
        return result;
    }

    /**
     * Terminates session
     */
    public final void terminate(int connection) {
        try {
            // Advances the request id the same way send does, then posts a terminate body that
            // also sets presence to unavailable; any failure is swallowed.
            rid++;
            String data =
                    new StringBuffer().append("<body rid='").append(rid).append("' sid='").append(
                            sessionId).
                            append(
                                    "' type='terminate' xmlns='http://jabber.org/protocol/httpbind'><presence type='unavailable' xmlns='jabber:client'/></body>").toString();
            post(data, connection);
        } catch (Throwable e) {
        }
    }

    /**
     * Closes HTTP connections
     */
    public final void close2()
    {
        // Dropping the per-slot readers also drops their read counters. readResponse recreates the
        // arrays on its next call, so countAvailable reports 0 until then.
        reader = null;
        buffer = null;
        try {
            // Each slot is closed on its own and set to null even if close throws.
            if (nioConnection[0] != null) {
                nioConnection[0].close();
            }
        } catch (Throwable e) {
        }
        nioConnection[0] = null;

        try {
            if (nioConnection[1] != null) {
                nioConnection[1].close();
            }
        } catch (Throwable e) {
        }
        nioConnection[1] = null;

    }

    /**
     * Returns httpbind session id
     */
    public final String getSessionId() {
        return sessionId;
    }

    /**
     * Does the sever support mechanism
     */
    public final boolean supportsMechanism(String mechanism) {
        return mechanisms.contains(mechanism);
    }

    /**
     * Returns XML token read from input stream
     */
    public final XmlParser readResponse(int connection) throws IOException {
        XmlParser token = null;
        // A slot must have been posted on first; otherwise an EOFException is logged and thrown.
        if (nioConnection[connection] == null) {
            EOFException e = new EOFException();
            Utils.logError(e, "FastXmppHttpConnection::read::1");
            throw e;
        }
        // Recreated here after close2 has cleared them.
        if (buffer == null) {
            buffer = new Utf8Reader[2];
        }
        if (reader == null) {
            reader = new BufferedTokenReader[2];
        }
        InputStream inputStream = null;
        try {
            inputStream = nioConnection[connection].openInputStream();

            // Readers are created once per slot and then pointed at each new response stream,
            // which keeps their byte counters running across requests.
            if (buffer[connection] == null) {
                buffer[connection] = new Utf8Reader(inputStream,
                        connection == 0 ? 8192
                                : 1024);
            } else {
                buffer[connection].setInput(inputStream);
            }
            if (reader[connection] == null) {
                reader[connection] = new BufferedTokenReader(buffer[connection],
                        connection == 0 ? 8192
                                : 1024);
            } else {
                reader[connection].setReader(buffer[connection]);
            }
            token = null;
            // Polls every 100 ms until the token reader yields a complete token, throwing
            // EOFException if the input ends first.
            while ((token =
                    reader[connection].readToken()) == null) {
                if (reader[connection].isEndOfInput()) {
                    EOFException e = new EOFException();
                    Utils.logError(e, "FastXmppHttpConnection::read::2");
                    throw e;
                }

                try {
                    Thread.sleep(100);
                } catch (Throwable e) {

                }
            }

        } finally {
            // Only the response stream is closed here; the connection stays open until the next
            // post on this slot or close2.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable e) {
                }
            }
        }

        return token;
    }


    /**
     * Sends data wrapped into an httpbind body
     */
    public final void send(String data, int connection) throws IOException {
        // Wraps the stanzas in a body element with the next request id and the session id. The
        // reply must be read with readResponse on the same slot.
        rid++;
        post(new StringBuffer().append("<body rid='").append(rid).append("' sid='").append(
                sessionId).append(
                "' xmlns='http://jabber.org/protocol/httpbind'>").append(data).
                append("</body>").toString(), connection);
    }

    /**
     * Opens the connection and posts the content
     */
    private void post(String content, int connection) throws IOException {
        OutputStream outputStream = null;
        try {
            // Only one connection is kept per slot, so any previous one is closed, ignoring
            // errors, before the new one is opened.
            if (nioConnection[connection] != null) {
                try {
                    nioConnection[connection].close();
                } catch (Throwable e) {
                }
            }
            nioConnection[connection] =
                    (HttpConnection) Connector.open(url);
            nioConnection[connection].setRequestMethod("POST");
            nioConnection[connection].setRequestProperty("Content-type",
                    "text/xml; charset=utf-8");

            // Uses the configured user agent and profile when they are non-empty, and fixed
            // default headers otherwise.
            if (Talk.userAgent.length() > 0) {
                nioConnection[connection].setRequestProperty("User-Agent",
                        Talk.userAgent);
            } else {
                nioConnection[connection].setRequestProperty("User-Agent",
                        "Nokia6230i/2.0 (03.25) Profile/MIDP-2.0 Configuration/CLDC-1.1");
            }

            if (Talk.wapProfile.length() > 0) {
                nioConnection[connection].setRequestProperty("x-wap-profile",
                        Talk.wapProfile);
            } else {
                nioConnection[connection].setRequestProperty("x-wap-profile",
                        "http://nds1.nds.nokia.com/uaprof/N6230ir200.xml");
            }

            outputStream = nioConnection[connection].openOutputStream();
            // Counts encoded bytes, not characters, so non-ASCII text adds more than its length.
            byte[] send = Utils.toUtf8Bytes(content);
            outputStream.write(send);
            bytesSent += send.length;

        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Throwable e) {
                }
            }
        }
    }

    /**
     * Returns bytes available from packets poller and other readers
     */
    public final int getAvailable() {
        // Returns the same value as countAvailable, which is the number of bytes read so far.
        return countAvailable();
    }

    /**
     * Returns total sent bytes
     */
    public final int getSentBytes() {
        return getTotalSent();
    }


    /**
     * Returns the number of bytes read by both buffers
     */
    public final int countAvailable() {
        // Sums the bytes-read counters of both slots' UTF-8 readers. A slot without a reader adds
        // 0, and after close2 the result is 0.
        int result = 0;
        if (buffer != null) {
            int nio = 0;
            int poll = 0;
            if (buffer[0] != null) {
                nio = buffer[0].getBytesRead();
            }
            if (buffer[1] != null) {
                poll = buffer[1].getBytesRead();
            }
            result = nio + poll;
        }
        return result;
    }

    /**
     * Returns total amount of bytes sent to server
     */
    public final int getTotalSent() {
        return bytesSent;
    }

    /**
     * Resets sent and read counters
     */
    public final void resetCounters() {
        // Zeroes both read counters where their readers exist, then the sent counter.
        if (buffer != null) {
            if (buffer[0] != null) {
                buffer[0].setBytesRead(0);
            }

            if (buffer[1] != null) {
                buffer[1].setBytesRead(0);
            }
        }
        bytesSent = 0;
    }
}
