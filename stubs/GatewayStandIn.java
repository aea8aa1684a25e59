// Stand-in for the gateway service (service@gateway.example), NOT the real service: the real one
// rings phones, sends SMS and relays legacy IM, and is not rebuilt here. This is a plain XMPP
// component (XEP-0114) for the Prosody of prosody/prosody.cfg.lua that lets the messenger's code
// run: it prints every command it receives and answers with the reply lines MainForm.onServerText
// reads. No phone is rung and no SMS leaves this machine.
//
//   java stubs/GatewayStandIn.java        (Java 17, no dependencies; Prosody must be running)
//
// Replies: "callback phone:<own> <net>:<target> ..." -> "Authentication failed: ..." when <own> is
// empty, "No providers found ..." when <target> is empty, else, 2 s later, "... Now talking ... Cost = 1*"
// and, CALL_SECONDS later or on "hangup", "Charged time: N secs". "sms <address> <text>" -> "Thank you!",
// or "SMS was not authorized: <jid> has not provided a mobile number" when the address is a JID
// that sent no "setmobile". "setmobile" and "IM <net>:<address> <text>" are only recorded.
// It also serves the service's MSN and Yahoo transports (msn.gateway.example, yahoo.gateway.example),
// each on its own component stream. Subscriptions and probes to <anything>@ any of the three domains
// are answered with "online".

import java.io.*;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.*;
import javax.xml.stream.*;

public class GatewayStandIn {
    static final String DOMAIN = "gateway.example", SECRET = "gateway-secret", SERVICE = "service@" + DOMAIN;
    static final int CALL_SECONDS = 4;
    static final Map<String, Writer> outs = new ConcurrentHashMap<>();     // domain -> its component stream
    static final Map<String, String> mobiles = new ConcurrentHashMap<>();      // bare jid -> setmobile number
    static final Map<String, Long> calls = new ConcurrentHashMap<>();          // full jid -> call start
    static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();

    public static void main(String[] args) throws Exception {
        for (String transport : new String[] { "msn." + DOMAIN, "yahoo." + DOMAIN })
            new Thread(() -> {
                try { serve(transport); } catch (Exception e) { e.printStackTrace(); }
                System.exit(1);
            }).start();
        serve(DOMAIN);
        System.exit(1);
    }

    /** One component stream for domain (the service, or one of its MSN/Yahoo transports), until it closes. */
    static void serve(String domain) throws Exception {
        Socket socket = new Socket("127.0.0.1", 5347);
        Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        outs.put(domain, out);
        send(domain, "<stream:stream xmlns='jabber:component:accept' xmlns:stream='http://etherx.jabber.org/streams' to='" + domain + "'>");
        XMLInputFactory f = XMLInputFactory.newInstance();
        f.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        XMLStreamReader r = f.createXMLStreamReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        r.nextTag();                                                            // <stream:stream id=...>
        byte[] d = MessageDigest.getInstance("SHA-1").digest((r.getAttributeValue(null, "id") + SECRET).getBytes(StandardCharsets.UTF_8));
        send(domain, "<handshake>" + HexFormat.of().formatHex(d) + "</handshake>");
        while (r.hasNext()) {
            if (r.next() != XMLStreamConstants.START_ELEMENT) continue;
            String name = r.getLocalName(), type = attr(r, "type"), from = attr(r, "from"), to = attr(r, "to");
            if (name.equals("handshake")) System.out.println("connected as " + domain);
            else if (name.equals("error")) { r.nextTag(); System.out.println("stream error: " + r.getLocalName()); break; }
            else if (name.equals("presence")) presence(domain, type, from, to);
            else if (name.equals("message")) {
                String body = null;
                for (int depth = 1, e; depth > 0; ) {                           // the stanza's <body>, skipping the rest
                    if ((e = r.next()) == XMLStreamConstants.END_ELEMENT) depth--;
                    else if (e == XMLStreamConstants.START_ELEMENT) {
                        if (depth == 1 && r.getLocalName().equals("body")) body = r.getElementText(); else depth++;
                    }
                }
                System.out.println("received from " + from + " to " + to + ": " + body);
                if (body != null && to.equals(SERVICE) && !type.equals("error")) command(from, body);
            }
        }
        System.out.println("disconnected: " + domain);
    }

    static String attr(XMLStreamReader r, String name) {
        String v = r.getAttributeValue(null, name);
        return v == null ? "" : v;
    }

    static void presence(String domain, String type, String from, String to) {
        String bare = from.split("/")[0];
        if (type.equals("subscribe")) send(domain, "<presence type='subscribed' from='" + esc(to) + "' to='" + esc(bare) + "'/>");
        if (type.equals("subscribe") || type.equals("probe")) send(domain, "<presence from='" + esc(to) + "' to='" + esc(from) + "'/>");
    }

    static void command(String from, String body) {
        String[] w = body.split(" ", -1);
        String bare = from.split("/")[0];
        switch (w[0]) {
            case "setmobile" -> mobiles.put(bare, w.length > 1 ? w[1] : "");
            case "callback" -> {
                String own = w.length > 1 && w[1].startsWith("phone:") ? w[1].substring(6) : "";
                String target = w.length > 2 ? w[2] : "";
                if (own.isEmpty()) reply(from, "Authentication failed: no phone number to call back");
                else if (target.indexOf(':') == -1 || target.endsWith(":")) reply(from, "No providers found for '" + target + "'");
                else {                                                          // "rings" for 2 s, then "talks"
                    Long ringing = -System.currentTimeMillis();
                    calls.put(from, ringing);
                    timer.schedule(() -> {
                        Long start = System.currentTimeMillis();
                        if (!calls.replace(from, ringing, start)) return;
                        reply(from, "Called " + own + ", then " + target + ". Now talking. Cost = 1* per minute");
                        timer.schedule(() -> endCall(from, start), CALL_SECONDS, TimeUnit.SECONDS);
                    }, 2, TimeUnit.SECONDS);
                }
            }
            case "hangup" -> endCall(from, calls.get(from));
            case "sms" -> {
                String address = w.length > 1 ? w[1] : "";
                if (address.indexOf('@') != -1 && mobiles.getOrDefault(address, "").isEmpty())
                    reply(from, "SMS was not authorized: " + address + " has not provided a mobile number");
                else reply(from, "Thank you! SMS to " + address + " accepted.");
            }
            case "IM" -> { }
            default -> reply(from, "Unknown command: " + w[0]);
        }
    }

    static void endCall(String to, Long start) {                                // start < 0: still ringing
        if (start != null && calls.remove(to, start))
            reply(to, "Call ended. Charged time: " + (start < 0 ? 0 : (System.currentTimeMillis() - start + 500) / 1000) + " secs");
    }

    static void reply(String to, String text) {
        System.out.println("reply to " + to + ": " + text);
        send(DOMAIN, "<message from='" + SERVICE + "' to='" + esc(to) + "' type='chat'><body>" + esc(text) + "</body></message>");
    }

    static synchronized void send(String domain, String xml) {
        try {
            Writer out = outs.get(domain);
            out.write(xml);
            out.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
    }
}
