/*
 * Runs one XMPP client session on its own thread and reports outcomes to a MainForm. open stores
 * the account, server and port and sets state to 1. run polls every second and, on state 1, calls
 * mainLoop, which may first fetch a Google login token over HTTP, then connects, authenticates,
 * binds, reads the roster and feeds stanzas to the subclass's handleStanza while state stays 2.
 * The state field is shared by this thread, the ping timer and callers of writeSafe and shutdown.
 * Failures become negative codes, which dispatchError maps to listener actions.
 */
import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Image;

abstract class XmppEngine extends Thread implements SelectionListener
{
    /**
     * Values: 0 idle or failed (set by run, writeSafe and the ping timeout), 1 connect requested
     * (open), 2 connected (mainLoop after connect succeeds), -2 shut down (shutdown), which also
     * ends run.
     */
    protected int state = 0;

    protected String jid;

    protected String user;

    protected String password;

    protected String authToken;

    protected String domain;

    protected String host;

    protected String port;

    protected boolean useSsl;

    protected boolean online;

    protected XmppSocketConnection connection;

    protected boolean skipRoster;

    /**
     * Captcha token cut from a CaptchaRequired reply; it is handed to the listener with
     * captchaImage, and the one passed to the next open is sent back with the typed answer.
     */
    protected String loginToken;

    protected String loginCaptcha;

    /**
     * Reset to false by open; while true, write, readStanza and connect skip all socket I/O.
     */
    protected boolean closed;

    protected Image captchaImage;

    protected Timer pingTimer;

    /**
     * Ping states used by onSelect: 0 means a stanza was read since the last tick, 1 means quiet,
     * 3 means an iq ping was sent and nothing has been read since.
     */
    protected int pingState;

    /**
     * True only for the registration choice; it makes connect send an in-band registration before
     * authenticating.
     */
    protected boolean registering;

    /**
     * Counter behind nextId; it is never reset, so ids keep rising across reconnects.
     */
    protected int idSequence;

    protected MainForm listener;

    /*-------------------------------------------------------------------*\
    | Constructors
    \*-------------------------------------------------------------------*/

    //### Constructor ##################################
    public XmppEngine(MainForm listener)
                //####################################
    {
        this.listener = listener;
        // The thread starts here, but run does nothing until open sets state to 1, so it idles
        // between sessions.
        start();
    }

    /*-------------------------------------------------------------------*\
    | Public Methods
    \*-------------------------------------------------------------------*/

    //### open ##################################
    public final int open(String login, String name, String password,
                          String authToken, String conType, String server,
                          String port, String loginToken, String captcha,
                          boolean skipRoster, boolean online)
                //####################################
    {
        // Only stores settings and sets state 1; the run thread does the connecting. Returns 0, or
        // -1 if anything throws, for example on a null argument.
        try
        {
            this.password = password;
            this.authToken = authToken;
            this.loginToken = loginToken;
            this.loginCaptcha = captcha;
            this.useSsl = false;
            this.closed = false;

            // Only the exact text 'SSL socket' turns on SSL; any other connection type uses a
            // plain socket.
            if (conType.equals("SSL socket"))
            {
                this.useSsl = true;
            }
            else if (conType.equals("HTTP binding"))
            {
            }

            // A name of the form user@domain splits at the first '@', and the domain also becomes
            // the host; without '@', user takes the whole name and domain keeps its previous
            // value, which is null on the first call.
            int at = name.indexOf("@");
            if (at != -1)
            {
                this.user = name.substring(0, at);
                this.domain = name.substring(at + 1);
                this.host = this.domain;
            }
            else
            {
                this.user = name;
            }

            // The preset choices override host and domain; the Google choice keeps a domain taken
            // from the name and defaults it only while domain is still null.
            if (login.equals("Google Talk"))
            {
                if (this.domain == null)
                {
                    this.domain = "gmail.com";
                }
                this.host = "talk.google.com";
            }
            else if (login.equals("Bridano") || login.equals("Register new Bridano account"))
            {
                this.domain = "im.example";
                this.host = "im.example";
            }
            else if (login.equals("Gizmo Project"))
            {
                this.domain = "chat.gizmoproject.com";
                this.host = "chat.gizmoproject.com";
            }
            this.registering = (login.equals("Register new Bridano account"));

            // SSL is kept only for choices other than the two own-service ones, on port 5223, the
            // legacy direct-TLS XMPP port; all other cases use the standard port 5222 without SSL.
            if (this.useSsl && !login.equals("Bridano") &&
                               !login.equals("Register new Bridano account"))
            {
                this.port = "5223";
            }
            else
            {
                this.useSsl = false;
                this.port = "5222";
            }
            
            // Except for the Google and own-service choices, a non-empty server entry replaces
            // host and a non-empty port entry replaces port, so even the first preset choice can
            // be pointed elsewhere; the server entry also serves as domain when the name gave
            // none.
            if (!login.equals("Google Talk") && 
                !login.equals("Bridano") &&
                !login.equals("Register new Bridano account"))
            {
                // Use the entered server address and port, if any
                if (server.length() > 0) {
                    this.host = server;
                }
                if (port.length() > 0) {
                    this.port = port;
                }
                // Fall back to the entered server if the name has no domain
                if (this.domain == null) {
                    this.domain = server;
                }
            }

            this.skipRoster = skipRoster;
            this.online = online;

            // The run thread notices this within its one-second poll and starts mainLoop.
            this.state = 1;
        }
        catch (Throwable e)
        {
            logError(e, "XmppEngine::open");
            return -1;
        }

        return 0;
    }

    //### run ##################################
    public void run()
         //####################################
    {
        int rc;

        Thread meThread = Thread.currentThread();

        while (true)
        {
            // State -2 from shutdown ends the thread for good; no later open is served.
            if (getConnectionState() == -2)
            {
                break;
            }

            if (getConnectionState() == 1)
            {
                rc = mainLoop();
                cleanup();

                // The socket and timer have been released whatever the outcome. A positive state
                // means neither shutdown nor a failure in writeSafe or the ping timer has already
                // reported, so state drops to 0 and rc, 0 included, goes to dispatchError.
                if (getConnectionState() > 0)
                {
                    this.state = 0;
                    dispatchError(rc);
                }
            }

            try
            {
                // Poll interval: a new open is picked up up to about a second later.
                Thread.sleep(1000);
            }
            catch (Throwable e)
            {
                //### Ignore
            }
        }
    }

    //### stripResource ##################################
    public static String stripResource(String jid)
                        //####################################
    {
        // Cuts at the first '/' and lowercases, so 'Name@Dom/Res' gives 'name@dom'; a JID without
        // a resource is only lowercased.
        int slash = jid.indexOf("/");

        if (slash != -1)
        {
            return jid.substring(0, slash).toLowerCase();
        }
        else
        {
            return jid.toLowerCase();
        }
    }

    //### nextId ##################################
    protected final int nextId()
               //####################################
    {
        // Pre-increment, so the first id handed out is 1.
        return ++this.idSequence;
    }

    //### shutdown ##################################
    public final void shutdown()
                //####################################
    {
        // Only a connected session gets a graceful disconnect. In every case state ends at -2,
        // which stops run, silences logError and keeps mainLoop's catch blocks from recording a
        // code; cleanup then closes the socket.
        if (getConnectionState() == 2)
        {
            // Marked first, so a read failing while the stream closes reports nothing
            this.state = -2;
            disconnect();
        }

        this.state = -2;
        cleanup();
    }

    /*-------------------------------------------------------------------*\
    | System Methods
    \*-------------------------------------------------------------------*/

    //### getConnectionState ##################################
    public final int getConnectionState()
              //####################################
    {
        return this.state;
    }

    //### cleanup ##################################
    private void cleanup()
          //####################################
    {
        // Shared teardown used by run, shutdown, writeSafe and the ping timeout: it cancels and
        // drops the timer, then closes the connection, ignoring errors from either. The connection
        // field itself is kept.
        if (this.pingTimer != null)
        {
            try
            {
                this.pingTimer.cancel();
            }
            catch (Throwable e)
            {
            }

            this.pingTimer = null;
        }

        try
        {
            if (this.connection != null)
            {
                this.connection.close();
            }
        }
        catch (Throwable e)
        {
        }
    }

    //### mainLoop ##################################
    private int mainLoop()
         //####################################
    {
        int rc = 0;

        try
        {
            // A token is fetched only for the Google host on a plain socket with no stored token;
            // with SSL or a stored token the server is contacted directly.
            if (this.host.equals("talk.google.com") && !this.useSsl &&
                this.authToken.length() == 0)
            {
                //### Fetch Google token (try using "mail" service)
                rc = fetchGoogleToken(this.user + "@" + this.domain,
                                      this.password,
                                      this.loginToken, this.loginCaptcha,
                                      true);

                //### Try alternative method, unless the secure service already
                //### refused the password (-2) or asked for a captcha (-5)
                if (rc != 0 && rc != -2 && rc != -5)
                {
                    rc = fetchGoogleToken(this.user + "@" + this.domain,
                                          this.password,
                                          this.loginToken, this.loginCaptcha,
                                          false);
                }

                // Any code left here (-5 captcha, -2 rejected, -3, -4 or -1) ends the attempt
                // before a socket is opened.
                if (rc != 0)
                {
                    return rc;
                }

                // The listener is given the fresh token obtained above.
                this.listener.setAuthToken(this.authToken);
            }

            //### Connect and authenticate
            rc = connect(this.user, this.password, this.domain, this.host,
                         this.port, this.registering, this.authToken,
                         this.useSsl, this.closed);

            if (rc != 0)
            {
                return rc;
            }
            else
            {
                // State 2 is set only after the whole handshake succeeds; writeSafe refuses to
                // send before then.
                this.state = 2;
            }

            //### Finish registration
            this.listener.finishRegistration();

            //##################################################
            //### Query for roster
            //##################################################

            if (!this.skipRoster)
            {
                requestRoster();
            }

            this.listener.onConnected();

            // The ping task is created with this engine and key 1, the key onSelect treats as a
            // tick. The first tick comes one pingInterval after connecting, then one every
            // pingInterval.
            this.pingTimer = new Timer();
            this.pingTimer.schedule(new OwnerTimerTask(this, 1), 
                                    Settings.pingInterval, 
                                    Settings.pingInterval);
            // Starting at 1 means the first tick already counts as quiet unless a stanza arrives
            // before it.
            this.pingState = 1;

            //##################################################
            // Main loop
            //##################################################

            while (getConnectionState() == 2)
            {
                // Each pass blocks in readStanza, and every stanza resets pingState to 0 before
                // handleStanza runs. The loop ends when another thread moves state away from 2 or
                // a read throws.
                XmlParser node = null;

                if (!this.closed)
                {
                    node = this.connection.readStanza();
                    this.pingState = 0;
                    handleStanza(node);
                }
            }
        }
        catch (SecurityException e)
        {
            // Codes are recorded only while state is 0 or above; after shutdown has set -2, the
            // resulting exceptions are expected and rc keeps its value. Mapping used here and in
            // connect, authenticate, fetchGoogleToken and writeSafe: -3 security refusal, -4 I/O
            // failure, -1 anything else.
            if (getConnectionState() > -1)
            {
                logError(e, "XmppEngine::mainLoop::1");
                rc = -3;
            }
        }
        catch (IOException e)
        {
            if (getConnectionState() > -1)
            {
                logError(e, "XmppEngine::mainLoop::2");
                rc = -4;
            }
        }
        catch (Throwable e)
        {
            if (getConnectionState() > -1)
            {
                logError(e, "XmppEngine::mainLoop::3");
                rc = -1;
            }
        }

        return rc;
    }

    //### requestRoster ##################################
    protected void requestRoster()
                  //####################################
        throws IOException
    {
        // Sends the roster request and reads exactly one stanza, treating whatever arrives next as
        // the reply and passing it to handleStanza; on the Google host a shared-status request is
        // handled the same way. IOException propagates to mainLoop.
        XmlParser node = null;

        write(new StringBuffer()
                        .append("<iq xmlns='jabber:client' id='")
                        .append(nextId())
                        .append("' type='get'><query xmlns='jabber:iq:roster'/></iq>")
                        .toString());

        if (!this.closed)
        {
            node = this.connection.readStanza();
            handleStanza(node);
        }

        if (this.host.equals("talk.google.com"))
        {
            //### Query for shared statuses
            write(new StringBuffer()
                        .append("<iq type='get' id='").append(nextId())
                        .append("'><query xmlns='google:shared-status'/></iq>")
                        .toString());

            if (!this.closed)
            {
                node = this.connection.readStanza();
                handleStanza(node);
            }
        }
    }

    //### dispatchError ##################################
    protected final void dispatchError(int rc)
                   //####################################
    {
        // -5 opens the captcha dialog with the token and image stored by fetchGoogleToken, -3
        // opens help, -2 (rejected registration or credentials) opens registration, and every
        // other code, including 0, -1, -4, -6 and -7, asks the listener to reconnect.
        switch (rc)
        {
        case -5:
            // Captcha required
            this.listener.openCaptcha(this.loginToken, this.captchaImage);
            break;

        case -3:
            this.listener.openHelp();
            break;

        case -2:
            this.listener.openRegistration();
            break;

        default:
            this.listener.connectWithRetry();
        }
    }

    /**
     * Implemented by subclasses; it receives, on the engine thread, each stanza read during the
     * roster requests and the main loop.
     */
    protected abstract void handleStanza(XmlParser node);

    //### readStanza ##################################
    private XmlParser readStanza()
           //####################################
        throws IOException
    {
        // Returns null without reading while the engine is marked closed.
        XmlParser node = null;

        if (!this.closed)
        {
            node = this.connection.readStanza();
        }

        return node;
    }

    //### disconnect ##################################
    protected final void disconnect()
                 //####################################
    {
        // The timer is stopped first so no ping tick writes while the stream is closing; then the
        // connection is asked to disconnect and the thread waits 500 ms, so shutdown's cleanup
        // closes the socket only after that pause.
        if (this.pingTimer != null)
        {
            try
            {
                this.pingTimer.cancel();
            }
            catch (Throwable e)
            {
            }

            this.pingTimer = null;
        }

        if (!this.closed)
        {
            this.connection.disconnect();

            try
            {
                Thread.sleep(500);
            }
            catch (Throwable e)
            {
            }
        }
    }

    //### writeSafe ##################################
    protected final boolean writeSafe(String str)
                    //####################################
    {
        // Sends only on a connected session and reports success as a boolean instead of throwing.
        // On failure the error is logged while state is still 2, then state drops to 0, resources
        // are freed and the listener is told once; the reading loop exits when its current read
        // ends, and run skips its own dispatch because state is no longer positive.
        if (getConnectionState() != 2)
        {
            return false;
        }

        int rc = 0;

        try
        {
            this.connection.writeString(str);
        }
        catch (SecurityException e)
        {
            logError(e, "Xmpp::writeSafe::4");
            rc = -3;
        }
        catch (IOException e)
        {
            logError(e, "Xmpp::writeSafe::5");
            rc = -4;
        }
        catch (Throwable e)
        {
            logError(e, "Xmpp::writeSafe::6");
            rc = -1;
        }

        if (rc != 0)
        {
            this.state = 0;
            cleanup();
            dispatchError(rc);
        }

        return (rc == 0);
    }

    //### write ##################################
    private void write(String str)
          //####################################
        throws IOException
    {
        // IOException goes to the caller; while closed, nothing is sent and no error is raised.
        if (!this.closed)
        {
            this.connection.writeString(str);
        }
    }

    //### escapeXml ##################################
    private static String escapeXml(String text)
                   //####################################
    {
        // Replaces the five XML special characters so names and passwords can sit inside element
        // text, for example a<b&c becomes a&lt;b&amp;c; null is returned as null.
        if (text == null)
        {
            return null;
        }

        StringBuffer out = new StringBuffer();

        for (int idx = 0; idx < text.length(); idx++)
        {
            char ch = text.charAt(idx);

            switch (ch)
            {
            case '&':
                out.append("&amp;");
                break;

            case '<':
                out.append("&lt;");
                break;

            case '>':
                out.append("&gt;");
                break;

            case '\'':
                out.append("&apos;");
                break;

            case '"':
                out.append("&quot;");
                break;

            default:
                out.append(ch);
            }
        }

        return out.toString();
    }

    //### hasMechanism ##################################
    protected final boolean hasMechanism(String mech)
                    //####################################
    {
        return this.connection.hasMechanism(mech);
    }

    //### connect ##################################
    protected final int connect(String name, String password, String domain,
                                String server, String port, boolean register,
                                String token, boolean ssl, boolean closed)
                //####################################
    {
        // Runs the handshake in order: open the socket, optional in-band registration, SASL
        // authentication, stream restart, resource bind, session. Returns 0 on success, the
        // socket's own non-zero open code, -2 when registration or authentication is refused, -6
        // when no supported mechanism is offered, -1 on an unexpected reply, or -3, -4 or -1 for
        // exceptions.
        int rc = 0;

        try
        {
            //##################################################
            // Setup a connection
            //##################################################

            if (!closed)
            {
                this.connection = new XmppSocketConnection();
                rc = this.connection.open(domain, server, port, ssl);
            }

            if (rc != 0)
            {
                logError(new Exception("Cannot open connection, rc=" + rc),
                         "XmppEngine::connect");

                //### Bail out
                return rc;
            }

            // The resource is the product tag plus 8 random alphanumeric characters, so each login
            // binds a fresh resource.
            String resName = Talk.productTag + Utils.randomAlphanumeric(8);

            //##################################################
            //### In-band registration
            //##################################################

            XmlParser node = null;

            if (register)
            {
                write(new StringBuffer()
                            .append("<iq type='set' id='").append(nextId())
                            .append("'><query xmlns='jabber:iq:register'><username>")
                            .append(escapeXml(name)).append("</username><password>")
                            .append(escapeXml(password)).append("</password>")
                            .append("</query></iq>")
                            .toString());

                node = readStanza();

                // Any reply other than an iq of type result returns -2, which dispatchError turns
                // into opening registration.
                if (!node.readName().equals("iq") ||
					!node.findAttribute("type").equals("result"))
                {
                    return -2;
                }
            }

            //##################################################
            //### Authenticate
            //##################################################

            rc = authenticate(name, password, domain, token);

            if (rc == -6)
            {
                if (rc != 0)
                {
                    return rc;
                }

                this.jid = name + "@" + domain + "/" + resName;
                new StringBuffer().append(name).append("@").append(domain).toString();
                return 0;
            }
            else if (rc != 0)
            {
                return rc;
            }

            //##################################################
            //### Start stream
            //##################################################
            
            if (!closed)
            {
                // After SASL succeeds, XMPP (RFC 6120) requires a new stream; the server answers
                // with its stream header and then a fresh features element, and each is checked by
                // name.
                write(new StringBuffer()
                            .append("<stream:stream to='")
                            .append(domain)
                            .append("' version='1.0' xmlns='jabber:client' ")
                            .append("xmlns:stream='http://etherx.jabber.org/streams'>")
                            .toString());

                node = readStanza();

                if (!node.readName().equals("stream:stream"))
                {
                    return -1;
                }

                //##################################################
                //## Features
                //##################################################

                node = readStanza();

                if (!node.readName().equals("stream:features"))
                {
                    return -1;
                }
            }

            //##################################################
            //## Bind
            //##################################################

            write(new StringBuffer()
                        .append("<iq type='set' id='").append(nextId())
                        .append("'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'>")
                        .append("<resource>").append(resName)
                        .append("</resource></bind></iq>")
                        .toString());

            node = readStanza();

            if (!node.readName().equals("iq") ||
                !node.findAttribute("type").equals("result"))
            {
                return -1;
            }

            // The server's bind result carries the full JID with the resource it accepted, and it
            // replaces any earlier value; an empty JID fails with -1.
            this.jid = node.findChild("bind").findChild("jid").readElementText();

            if (this.jid.length() == 0)
            {
                return -1;
            }

            stripResource(this.jid);

            //##################################################
            //## Session
            //##################################################

            write(new StringBuffer()
                        .append("<iq to='").append(domain)
                        .append("' type='set' id='").append(nextId())
                        .append("'><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/></iq>")
                        .toString());

            // Session establishment as defined for XMPP IM (RFC 3921); a reply other than an iq
            // result fails the connect with -1.
            node = readStanza();

            if (!node.readName().equals("iq") ||
                !node.findAttribute("type").equals("result"))
            {
                return -1;
            }
        }
        catch (SecurityException e)
        {
            logError(e, "XmppEngine::connect::1");
            rc = -3;
        }
        catch (IOException e)
        {
            logError(e, "XmppEngine::connect::2");
            rc = -4;
        }
        catch (Throwable e)
        {
            logError(e, "XmppEngine::connect::3");
            rc = -1;
        }

        return rc;
    }

    //### authenticate ##################################
    protected final int authenticate(String name, String password,
                                     String domain, String token)
                //####################################
    {
        // Uses the first offered mechanism in the order DIGEST-MD5, PLAIN, X-GOOGLE-TOKEN, and
        // returns -6 when none is offered. An unexpected name at a challenge step, or a final
        // reply named failure, returns -2; any other final reply counts as success. Exceptions map
        // to -3, -4 or -1.
        try
        {
            XmlParser node = null;

            if (hasMechanism("DIGEST-MD5"))
            {
                //### Send auth request
                write("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='DIGEST-MD5'/>");

                node = readStanza();

                if (!node.readName().equals("challenge"))
                {
                    return -2;
                }

                // The challenge is a Base64-encoded list of directives; realm falls back to the
                // domain when absent, and nonce and qop are read as quoted values.
                String carry = Base64.decodeString(node.readElementText());
                String realm = Utils.substringBetween(carry, "realm=\"", "\"");

                if (realm.length() == 0)
                {
                    realm = domain;
                }

                String nonce = Utils.substringBetween(carry, "nonce=\"", "\"");

                String qop = Utils.substringBetween(carry, "qop=\"", "\"");

                // cnonce is 16 random characters; nc stays 00000001 because only one response is
                // sent for this nonce; digest-uri combines the xmpp service with the domain.
                String cnonce = Utils.randomAlphanumeric(16);

                String digestUri = "xmpp/" + domain;

                String nc = "00000001";

                // The username is lowercased both in the hash and in the username directive so the
                // two agree; qop is always sent as auth, whatever the server listed.
                String resp = DigestMd5Sasl.buildDigestResponse(name.toLowerCase(), realm, password,
                                               nonce, cnonce, qop, digestUri,
                                               nc);
                resp = "username=\"" + name.toLowerCase() +
                       "\",realm=\"" + realm + "\"" +
                       ",nonce=\"" + nonce + "\"" +
                       ",cnonce=\"" + cnonce + "\"" +
                       ",nc=" + nc +
                       ",qop=auth" +
                       ",digest-uri=\"" + digestUri + "\"" +
                       ",response=" + resp +
                       ",charset=utf-8";
                resp = "<response xmlns='urn:ietf:params:xml:ns:xmpp-sasl'>" +
                           Base64.encodeString(resp) +
                                      "</response>";
                write(resp);

                //### Read challenge or failure
                node = readStanza();

                // DIGEST-MD5 ends with a second challenge carrying rspauth, which the client
                // acknowledges with an empty response before reading success or failure.
                if (!node.readName().equals("challenge"))
                {
                    return -2;
                }

                carry = Base64.decodeString(node.readElementText());
                String rspauth = Utils.substringAfter(carry, "rspauth=");

                //### Send ack
                write("<response xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");

                //### Read success or failure
                node = readStanza();

                if (node.readName().equals("failure"))
                {
                    return -2;
                }
            }
            else if (hasMechanism("PLAIN"))
            {
                //### Send auth request
                String carry = '\0' + name + '\0' + password;
                // PLAIN message as in RFC 4616: an empty authorization id, NUL, the user name,
                // NUL, the password, all Base64-encoded.
                carry = "<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' " +
                         "mechanism='PLAIN'>" + Base64.encodeString(carry) +
                         "</auth>";
                write(carry);

                //### Read success or failure
                node = readStanza();

                if (node.readName().equals("failure"))
                {
                    return -2;
                }
            }
            else if (hasMechanism("X-GOOGLE-TOKEN"))
            {
                //### Send auth request
                String carry = '\0' + name + '\0' + token;
                // Same layout as PLAIN, with the fetched token in place of the password.
                carry = "<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' " +
                         "mechanism='X-GOOGLE-TOKEN'>" + Base64.encodeString(carry) +
                         "</auth>";
                write(carry);

                //### Read success or failure
                node = readStanza();

                if (node.readName().equals("failure"))
                {
                    return -2;
                }
            }
            else
            {
                //### No agreed mechanism
                return -6;
            }
        }
        catch (SecurityException e)
        {
            logError(e, "XmppEngine::authSasl::1");
            return -3;
        }
        catch (IOException e)
        {
            logError(e, "XmppEngine::authSasl::2");
            return -4;
        }
        catch (Throwable e)
        {
            logError(e, "XmppEngine::authSasl::3");
            return -1;
        }

        return 0;
    }

    //### fetchGoogleToken ##################################
    protected final int fetchGoogleToken(String jid, String password,
                                         String loginToken, String captcha,
                                         boolean secure)
                //####################################
    {
        // Posts a login form and reads the plain-text reply. Returns 0 with authToken set, -5 when
        // a captcha image was loaded, -2 for bad credentials or when a captcha is still demanded
        // after an answer was sent, -1 for other errors or an unrecognised reply, and -3 or -4 for
        // security or I/O exceptions. secure chooses the HTTPS Google endpoint or the alternative
        // HTTP one.
        int rc = 0;

        try
        {
            String url = null;
            String data = "accountType=HOSTED_OR_GOOGLE&" +
                          "Email=" + Utils.urlEncode(jid) +
                          "&Passwd=" + Utils.urlEncode(password) +
                          "&service=mail&Session=true";

            //### Add captcha token
            if (loginToken.length() > 0)
            {
                // A non-empty loginToken means a captcha is being answered, so the token and the
                // typed answer go along with the request.
                data += "&logintoken=" + Utils.urlEncode(loginToken) +
                        "&logincaptcha=" + Utils.urlEncode(captcha);
            }

            //### Send request
            if (secure)
            {
                url = "https://www.google.com:443/accounts/ClientLogin";
            }
            else
            {
                url = "http://www.im.example:80/ClientLogin.cgi";
            }

            String resp = null;

            resp = HttpHelper.request(url, data, "POST");

            // CaptchaRequired must be tested before the generic Error= check below, which would
            // otherwise turn it into -1.
            if (resp.indexOf("Error=CaptchaRequired") != -1)
            {
                // With no answer yet, the token is cut from the CaptchaToken= line and the image
                // is fetched, from the secure endpoint first when secure is set and then from the
                // alternative one; with no image the result is -1, otherwise -5 opens the captcha
                // dialog.
                if (captcha.length() == 0)
                {
                    //### Load captcha image
                    this.loginToken = Utils.substringBetween(resp, "CaptchaToken=", "\n");
                    this.captchaImage = null;

                    if (secure)
                    {
                        url = "https://www.google.com:443/accounts/Captcha?ctoken=" +
                                      Utils.urlEncode(this.loginToken);
                        try
                        {
                            this.captchaImage = Utils.loadImageFromUrlOrPath(url);
                        }
                        catch (Throwable e)
                        {
                        }
                    }

                    if (this.captchaImage == null)
                    {
                        url = "http://www.im.example:80/Captcha.cgi?ctoken=" +
                                  Utils.urlEncode(this.loginToken);
                        try
                        {
                            this.captchaImage = Utils.loadImageFromUrlOrPath(url);
                        }
                        catch (Throwable e)
                        {
                            logError(e, "FastXmppEngine::googleToken::loadCaptchaImage");
                        }
                    }

                    if (this.captchaImage == null)
                    {
                        return -1;
                    }

                    return -5;
                }

                // An answer was sent but a captcha is still demanded, which is reported like
                // rejected credentials.
                return -2;
            }

            if (resp.indexOf("Error=BadAuthentication") != -1)
            {
                return -2;
            }

            if (resp.indexOf("Error=") != -1)
            {
                return -1;
            }

            // The token is the Auth= value up to the end of its line.
            if (resp.indexOf("Auth=") != -1)
            {
                this.authToken = Utils.substringBetween(resp, "Auth=", "\n");
                return 0;
            }

            rc = -1;
        }
        catch (SecurityException e)
        {
            logError(e, "XmppEngine::googleToken::1");
            rc = -3;
        }
        catch (IOException e)
        {
            logError(e, "XmppEngine::googleToken::2");
            rc = -4;
        }
        catch (Throwable e)
        {
            logError(e, "XmppEngine::googleToken::3");
            rc = -1;
        }

        return rc;
    }

    //### logError ##################################
    protected final void logError(Throwable e, String text)
                   //####################################
    {
        // Logs only while state is positive, so errors after shutdown (-2), or after a failure has
        // reset state to 0, are dropped.
        if (getConnectionState() > 0)
        {
            Utils.logError(e, text);
        }
    }

    //### onSelect ##################################
    public final void onSelect(int key)
               //####################################
    {
        // Timer tick for key 1. Worked case for pingMode 1: a stanza sets 0; the next tick sets 1;
        // the next, still quiet, sends an iq ping and sets 3; if nothing has been read by the tick
        // after that, the link is declared dead, so silence is caught at most three intervals
        // after the last stanza.
        if (key == 1) // Timer
        {
            new StringBuffer().append("TIMER PING  mPing=")
                                           .append(this.pingState)
                                           .toString();

            if (this.pingState == 0)
            {
                // Data was received since the last tick
                this.pingState = 1;
            }
            else if (this.pingState == 1) // Nothing received since the last tick
            {
                // Mode 1 sends an empty iq and waits for any stanza. Mode 2 sends a whitespace
                // ping and stays at 1, so it never times out here, and only a failed write,
                // through writeSafe, reports a broken link. Any other mode sends nothing.
                if (Settings.pingMode == 1)
                {
                    // Send an empty iq
                    this.pingState = 3;
                    writeSafe("<iq/>");
                }
                else if (Settings.pingMode == 2)
                {
                    // Send whitespace
                    writeSafe(" "); // whitespace ping
                }
            }
            else if (this.pingState == 3) // No answer to the ping
            {
                // Ping timed out
                logError(new Exception("PING TIMEOUT"),
                         "FastXmppEngine::onTimer");
                // -7 falls into dispatchError's default case and asks the listener to reconnect;
                // cleanup has already cancelled this timer.
                this.state = 0;
                cleanup();
                dispatchError(-7);
            }
        }
    }
}
