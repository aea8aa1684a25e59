/*
 * Bridges the app and the XMPP stream. Outgoing calls build stanza strings with escaped values and
 * send them through writeSafe. handleStanza passes each incoming iq, presence or message to a
 * handler, which updates the shared roster table and then calls the listener. The stored status,
 * text and priority feed showXml, so broadcast presence and room joins carry the same show, status
 * and priority elements. connect clears presenceSent, so the first roster result of each session
 * sends initial presence.
 */
import java.io.IOException;
import java.util.Hashtable;

/**
 * The XMPP session behind MainForm: keeps the roster (bare jid -> ContactInfo), sends presence,
 * messages, roster changes and conference (XEP-0045) stanzas, and turns every stanza read by
 * XmppEngine into one of MainForm's callbacks.
 */
final class ConnectionManager extends XmppEngine
{
    /**
     * Entries are created by getContact and addToRoster, and dropped by forgetContact or by a
     * roster item with subscription remove; the whole table is handed to the listener after each
     * roster result.
     */
    private Hashtable roster = new Hashtable();

    /**
     * Read by showXml: 2 is dnd, 3 away, 4 chat and 5 xa; any other value, including the default
     * 1, sends no show element.
     */
    private int status = 1;

    /**
     * Sent in a status element only when it is non-empty.
     */
    private String statusText = "Available";

    /**
     * Zero leaves the priority element out.
     */
    private int priority = 0;

    /**
     * Set when the first roster result sends initial presence, so later roster results in the same
     * session do not send it again.
     */
    private boolean presenceSent;

    /*-------------------------------------------------------------------*\
    | Constructors
    \*-------------------------------------------------------------------*/

    //### Constructor ##################################
    public ConnectionManager(MainForm listener)
                //####################################
    {
        super(listener);
    }

    /*-------------------------------------------------------------------*\
    | Public Methods
    \*-------------------------------------------------------------------*/

    //### connect ##################################
    public final int connect(String accountType, String login, String password,
                             String authToken, String host, String port,
                             boolean useSsl, String loginToken, String captcha,
                             boolean connected, boolean useCompression)
                //####################################
    {
        // Cleared before opening, so the new session's first roster result sends initial presence
        // again.
        this.presenceSent = false;

        // useSsl only picks the transport name passed to open, and open's result is returned
        // unchanged.
        return open(accountType, login, password, authToken,
                    useSsl ? "SSL socket" : "TCP socket", host, port,
                    loginToken, captcha, connected, useCompression);
    }

    //### close ##################################
    public final void close()
                //####################################
    {
        shutdown();
    }

    //### bareJid ##################################
    public static String bareJid(String jid)
                        //####################################
    {
        return stripResource(jid);
    }

    //### requestRoster ##################################
    public final void requestRoster()
                //####################################
    {
        try
        {
            // An IOException is logged and swallowed, so the caller gets no sign of failure.
            super.requestRoster();
        }
        catch (IOException e)
        {
            logError(e, "ConnectionManager::requestRoster");
        }
    }

    //### getRoster ##################################
    public final Hashtable getRoster()
                //####################################
    {
        return this.roster;
    }

    //### addToRoster ##################################
    public final void addToRoster(ContactInfo contact)
                //####################################
    {
        // Replaces any entry that has the same jid.
        this.roster.put(contact.jid, contact);
    }

    //### forgetContact ##################################
    public final void forgetContact(String jid)
                //####################################
    {
        this.roster.remove(jid);
    }

    //### addRosterItem ##################################
    public final boolean addRosterItem(String jid, String name)
                //####################################
    {
        // The empty group makes setRosterItem write no group element.
        return addContact(jid, name, "");
    }

    //### addContact ##################################
    public final boolean addContact(String jid, String name, String group)
                //####################################
    {
        // The subscribe presence goes out only if the roster set was written; otherwise false is
        // returned without sending it.
        if (!setRosterItem(jid, name, group))
        {
            return false;
        }

        return sendPresenceTo(jid, "subscribe");
    }

    //### renameContact ##################################
    public final boolean renameContact(String jid, String name, String group)
                //####################################
    {
        return setRosterItem(jid, name, group);
    }

    //### removeContact ##################################
    public final boolean removeContact(String jid)
                //####################################
    {
        // The local table is left unchanged here; updateRosterItem drops the entry when an item
        // with subscription remove is read.
        return writeSafe(new StringBuffer()
                        .append("<iq type='set' id='").append(nextId())
                        .append("'><query xmlns='jabber:iq:roster'><item jid='")
                        .append(Utils.escapeXml(jid))
                        .append("' subscription='remove'/></query></iq>")
                        .toString());
    }

    //### acceptSubscription ##################################
    public final boolean acceptSubscription(String jid)
                //####################################
    {
        // Approves the request and then asks for the reverse subscription; if the first write
        // fails, the second is not tried.
        if (!sendPresenceTo(jid, "subscribed"))
        {
            return false;
        }

        return sendPresenceTo(jid, "subscribe");
    }

    //### denySubscription ##################################
    public final boolean denySubscription(String jid)
                //####################################
    {
        return sendPresenceTo(jid, "unsubscribed");
    }

    //### setPresence ##################################
    public final boolean setPresence(int status, String text, int priority)
                //####################################
    {
        // The values are stored before sending, so later presence and room joins reuse them even
        // if this write fails.
        this.status = status;
        this.statusText = text;
        this.priority = priority;

        return sendPresence();
    }

    //### getStatus ##################################
    public final int getStatus()
              //####################################
    {
        return this.status;
    }

    //### getStatusText ##################################
    public final String getStatusText()
                 //####################################
    {
        return this.statusText;
    }

    //### getPresencePriority ##################################
    public final int getPresencePriority()
              //####################################
    {
        return this.priority;
    }

    //### sendMessage ##################################
    public final boolean sendMessage(String to, String body)
                    //####################################
    {
        // Differs from sendChatMessage only by the active chat-state element that follows the body
        // there.
        return writeSafe(new StringBuffer()
                        .append("<message to='").append(Utils.escapeXml(to))
                        .append("' type='chat'><body>").append(Utils.escapeXml(body))
                        .append("</body></message>")
                        .toString());
    }

    //### sendChatMessage ##################################
    public final boolean sendChatMessage(String to, String body)
                    //####################################
    {
        return writeSafe(new StringBuffer()
                        .append("<message to='").append(Utils.escapeXml(to))
                        .append("' type='chat'><body>").append(Utils.escapeXml(body))
                        .append("</body><active xmlns='http://jabber.org/protocol/chatstates'/></message>")
                        .toString());
    }

    //### sendComposing ##################################
    public final void sendComposing(String to)
                 //####################################
    {
        // A chat-state notification with no body.
        sendChatState(to, "composing");
    }

    //### sendPaused ##################################
    public final void sendPaused(String to)
                 //####################################
    {
        sendChatState(to, "paused");
    }

    //### joinRoom ##################################
    public final boolean joinRoom(String room, String nick)
                    //####################################
    {
        // A first join leaves out the history element, so the room applies its default history.
        return rejoinRoom(room, nick, false);
    }

    //### rejoinRoom ##################################
    public final boolean rejoinRoom(String room, String nick, boolean rejoin)
                    //####################################
    {
        // A rejoin asks for no history, since it was shown before the drop
        return writeSafe(new StringBuffer()
                        .append("<presence to='").append(Utils.escapeXml(room + "/" + nick))
                        .append("'><x xmlns='http://jabber.org/protocol/muc'>")
                        .append(rejoin ? "<history maxstanzas='0'/>" : "")
                        .append("</x>").append(showXml())
                        .append("</presence>")
                        .toString());
    }

    //### leaveRoom ##################################
    public final boolean leaveRoom(String room, String nick)
                    //####################################
    {
        // Leaving a room is an unavailable presence sent to the occupant jid room/nick.
        return sendPresenceTo(room + "/" + nick, "unavailable");
    }

    //### sendGroupMessage ##################################
    public final boolean sendGroupMessage(String room, String text)
                    //####################################
    {
        return writeSafe(new StringBuffer()
                        .append("<message to='").append(Utils.escapeXml(room))
                        .append("' type='groupchat'><body>").append(Utils.escapeXml(text))
                        .append("</body></message>")
                        .toString());
    }

    //### setTopic ##################################
    public final boolean setTopic(String room, String topic)
                    //####################################
    {
        // A topic change is a groupchat message that carries only a subject.
        return writeSafe(new StringBuffer()
                        .append("<message to='").append(Utils.escapeXml(room))
                        .append("' type='groupchat'><subject>").append(Utils.escapeXml(topic))
                        .append("</subject></message>")
                        .toString());
    }

    //### probe ##################################
    public final boolean probe(String jid)
                    //####################################
    {
        return sendPresenceTo(jid, "probe");
    }

    //### requestCallback ##################################
    public final boolean requestCallback(String to, String from, String phone)
                    //####################################
    {
        // With phone 123, to a and from b, the body is "callback phone:123 a empty b ", trailing
        // space included.
        return sendMessage("service@gateway.example", new StringBuffer()
                        .append("callback phone:").append(phone)
                        .append(" ").append(to).append(" empty ").append(from)
                        .append(" ").toString());   // from is the caller id; the destination is empty
    }

    /*-------------------------------------------------------------------*\
    | Stanzas
    \*-------------------------------------------------------------------*/

    //### handleStanza ##################################
    protected final void handleStanza(XmlParser node)
                   //####################################
    {
        // Any element other than iq, presence or message is ignored.
        String name = node.readName();

        if (name.equals("iq"))
        {
            handleIq(node);
        }
        else if (name.equals("presence"))
        {
            handlePresence(node);
        }
        else if (name.equals("message"))
        {
            handleMessage(node);
        }
    }

    //### handleIq ##################################
    private void handleIq(XmlParser node)
          //####################################
    {
        String type = node.findAttribute("type");
        XmlParser query = node.findChild("query");

        // Only roster queries are processed; any other iq returns here unanswered.
        if (!query.findAttribute("xmlns").equals("jabber:iq:roster"))
        {
            return;
        }

        // A result carries the full roster: each item updates or creates its entry, then the whole
        // table goes to the listener.
        if (type.equals("result"))
        {
            XmlParser item;

            while ((item = query.nextChild()) != null)
            {
                updateRosterItem(item);
            }

            this.listener.addContacts(this.roster);

            // Initial presence goes out once per session, after the roster
            if (!this.presenceSent)
            {
                this.presenceSent = true;
                sendPresence();
            }
        }
        else if (type.equals("set") && (node.findAttribute("from").length() == 0
                 || stripResource(node.findAttribute("from")).equals(stripResource(this.jid))))
        {
            // This branch runs only for a push with no from attribute or one from our own bare
            // jid. Each changed contact is reported, then the push is acknowledged with a result
            // carrying the same id.
            XmlParser item;

            while ((item = query.nextChild()) != null)
            {
                this.listener.onContactUpdate(updateRosterItem(item));
            }

            writeSafe(new StringBuffer()
                        .append("<iq type='result' id='")
                        .append(Utils.escapeXml(node.findAttribute("id")))
                        .append("'/>")
                        .toString());
        }
    }

    //### updateRosterItem ##################################
    private ContactInfo updateRosterItem(XmlParser item)
                 //####################################
    {
        // Lowercased, so the roster key does not depend on how the server cased the jid.
        String jid = item.findAttribute("jid").toLowerCase();
        String subscription = item.findAttribute("subscription");
        ContactInfo contact = getContact(jid);

        // A missing name falls back to the jid itself.
        contact.name = item.findAttribute("name");
        if (contact.name.length() == 0)
        {
            contact.name = jid;
        }
        contact.group = item.findChild("group").readElementText();

        // both gives 3, to 2 and from 1; none, remove and any other value give 0.
        if (subscription.equals("both"))
        {
            contact.subscription = 3;
        }
        else if (subscription.equals("to"))
        {
            contact.subscription = 2;
        }
        else if (subscription.equals("from"))
        {
            contact.subscription = 1;
        }
        else
        {
            contact.subscription = 0;
        }

        // A removed contact still gets show 0 and is returned, so onContactUpdate receives it
        // after it has left the table.
        if (subscription.equals("remove"))
        {
            contact.show = 0;
            this.roster.remove(jid);
        }

        return contact;
    }

    //### handlePresence ##################################
    private void handlePresence(XmlParser node)
          //####################################
    {
        String from = node.findAttribute("from");
        String type = node.findAttribute("type");
        String bare = bareJid(from);

        // Conference presence goes to the room handler ahead of the error check below, so room
        // errors still reach fireError.
        if (Settings.conferences.containsKey(bare))
        {
            handleRoomPresence(node, from, bare, type);
            return;
        }

        if (type.equals("error"))
        {
            return;
        }

        // A subscription request creates the entry if needed and is reported through onPresence
        // with subscriptionRequest set.
        if (type.equals("subscribe"))
        {
            ContactInfo contact = getContact(bare);

            contact.subscriptionRequest = true;
            this.listener.onPresence(contact);
            return;
        }

        // Only contacts already in the table are updated; presence from unknown jids, and types
        // such as unsubscribe, is dropped.
        if ((type.length() == 0 || type.equals("unavailable")) &&
            this.roster.containsKey(bare))
        {
            ContactInfo contact = (ContactInfo) this.roster.get(bare);

            readPresence(node, contact);
            // fullJid keeps the resource of the latest presence.
            contact.fullJid = from;
            // For type 6, a jid on none of the listed domains, callable follows whether the c
            // element's ext attribute lists voice-v1.
            if (contact.type == 6)
            {
                contact.callable = node.findChild("c").findAttribute("ext").indexOf("voice-v1") != -1;
            }
            this.listener.onPresence(contact);
        }
    }

    //### handleRoomPresence ##################################
    private void handleRoomPresence(XmlParser node, String from, String room,
                                    String type)
          //####################################
    {
        if (type.equals("error"))
        {
            fireError(node, from);
            return;
        }

        // An empty tail means the presence has no nick, and it is skipped.
        String nick = Utils.getPathTail(from);

        if (nick.length() == 0)
        {
            return;
        }

        // Each room presence builds a new member with type -1 and subscription 3; it is not stored
        // in the roster.
        ContactInfo member = new ContactInfo();
        member.jid = from;
        member.fullJid = from;
        member.name = nick;
        member.type = -1;
        member.subscription = 3;
        readPresence(node, member);

        // Events passed on: 1 available, 2 left, 3 nick change with the new nick, 4 status 307
        // with the reason, 5 status 301 with the reason.
        int event = 1;
        String msg = "";

        if (type.equals("unavailable"))
        {
            event = 2;

            XmlParser x = findChild(node, "x", "http://jabber.org/protocol/muc#user");
            // The item child is read once, and its nick or reason fills msg; if several known
            // status codes appear, the last one wins.
            XmlParser item = x.findChild("item");
            XmlParser child;

            while ((child = x.nextChild()) != null)
            {
                if (!child.readName().equals("status"))
                {
                    continue;
                }

                String code = child.findAttribute("code");

                if (code.equals("303"))
                {
                    event = 3;
                    msg = item.findAttribute("nick");
                }
                else if (code.equals("307"))
                {
                    event = 4;
                    msg = item.findChild("reason").readElementText();
                }
                else if (code.equals("301"))
                {
                    event = 5;
                    msg = item.findChild("reason").readElementText();
                }
            }
        }

        this.listener.onPresenceUpdate(room, member, event, msg);
    }

    //### handleMessage ##################################
    private void handleMessage(XmlParser node)
          //####################################
    {
        String from = node.findAttribute("from");
        String type = node.findAttribute("type");
        String body = node.findChild("body").readElementText();

        // Errors are reported before any other handling.
        if (type.equals("error"))
        {
            fireError(node, from);
            return;
        }

        // A groupchat message goes to onMessage with its stamp if it has a body or a subject; one
        // with neither is dropped.
        if (type.equals("groupchat"))
        {
            String subject = node.findChild("subject").readElementText();

            if (body.length() > 0 || subject.length() > 0)
            {
                this.listener.onMessage(from, body, readStamp(node), subject);
            }
            return;
        }

        // Messages from the gateway service jid go to onServerText and are never handled as chat.
        if (bareJid(from).equals("service@gateway.example"))
        {
            if (body.length() > 0)
            {
                this.listener.onServerText(body);
            }
            return;
        }

        // Chat states are checked before the body, so a message with both a body and active calls
        // onStopTyping and is then delivered.
        if (findChild(node, "composing", "http://jabber.org/protocol/chatstates").readName().length() > 0)
        {
            this.listener.onTyping(from);
        }
        else if (findChild(node, "paused", "http://jabber.org/protocol/chatstates").readName().length() > 0 ||
                 findChild(node, "active", "http://jabber.org/protocol/chatstates").readName().length() > 0)
        {
            this.listener.onStopTyping(from);
        }

        if (body.length() > 0)
        {
            // Chat messages go to onRosterEntry; every other type, including an empty one, goes to
            // onEntryUpdate.
            if (type.equals("chat"))
            {
                this.listener.onRosterEntry(from, body);
            }
            else
            {
                this.listener.onEntryUpdate(from, body);
            }
        }
    }

    /*-------------------------------------------------------------------*\
    | Helpers
    \*-------------------------------------------------------------------*/

    //### getContact ##################################
    private ContactInfo getContact(String jid)
                //####################################
    {
        // An unknown jid gets a new entry named after itself, stored at once, so later lookups
        // return the same object.
        ContactInfo contact = (ContactInfo) this.roster.get(jid);

        if (contact == null)
        {
            contact = new ContactInfo();
            contact.jid = jid;
            contact.name = jid;
            contact.type = (byte) typeOf(jid);
            // Callable for types 2, 5 and 7 to 10, and for the service jid, which typeOf gives
            // type 0.
            contact.callable = contact.type == 2 || contact.type == 5 ||
                               (contact.type >= 7 && contact.type <= 10) ||
                               jid.equals("service@gateway.example");
            this.roster.put(jid, contact);
        }

        return contact;
    }

    //### typeOf ##################################
    private static int typeOf(String jid)
               //####################################
    {
        // The first matching domain decides. On gateway.example the service user gives 0, a local
        // part with '%' gives 10 and other users 8. The listed imgate domains give 3, 4, 5 or 9,
        // and any domain not listed gives 6.
        String user = Utils.getLocalPart(jid);
        String domain = Utils.getDomain(jid);

        if (domain.equals("gateway.example"))
        {
            if (user.equals("service"))
            {
                return 0;
            }
            if (user.indexOf('%') != -1)
            {
                return 10;
            }
            return 8;
        }
        if (domain.equals("icq.imgate.example"))
        {
            return 3;
        }
        if (domain.equals("aim.imgate.example"))
        {
            return 4;
        }
        if (domain.equals("yahoo.imgate.example") || domain.equals("yahoo.gateway.example"))
        {
            return 5;
        }
        if (domain.equals("msn.imgate.example") || domain.equals("msn.gateway.example"))
        {
            return 9;
        }
        if (domain.equals("chat.gizmoproject.com"))
        {
            return 2;
        }
        if (domain.equals("im.example"))
        {
            return 7;
        }
        return 6;
    }

    //### readPresence ##################################
    private static void readPresence(XmlParser node, ContactInfo contact)
                 //####################################
    {
        String show = node.findChild("show").readElementText();

        // The type is checked first, so unavailable always gives show 0. A missing or unknown show
        // counts as available (1), and xa is folded into away (3).
        if (node.findAttribute("type").equals("unavailable"))
        {
            contact.show = 0;
        }
        else if (show.equals("dnd"))
        {
            contact.show = 2;
        }
        else if (show.equals("away") || show.equals("xa"))
        {
            contact.show = 3;
        }
        else
        {
            contact.show = 1;
        }

        contact.status = node.findChild("status").readElementText();
        contact.client = node.findChild("c").findAttribute("node");

        try
        {
            // The text is trimmed before parsing; missing or non-numeric text gives priority 0.
            contact.priority = (byte) Integer.parseInt(node.findChild("priority").readElementText().trim());
        }
        catch (NumberFormatException e)
        {
            contact.priority = 0;
        }
    }

    //### readStamp ##################################
    private static String readStamp(XmlParser node)
                   //####################################
    {
        // XEP-0203 "2008-01-02T03:04:05[.sss]Z" becomes the XEP-0091 form "20080102T03:04:05"
        String stamp = findChild(node, "delay", "urn:xmpp:delay").findAttribute("stamp");

        // The dash at index 4 tells the XEP-0203 form apart, and any fraction or zone after index
        // 19 is dropped. Otherwise the legacy stamp is returned, which may be empty.
        if (stamp.length() >= 19 && stamp.charAt(4) == '-')
        {
            return stamp.substring(0, 4) + stamp.substring(5, 7) +
                   stamp.substring(8, 10) + stamp.substring(10, 19);
        }

        return findChild(node, "x", "jabber:x:delay").findAttribute("stamp");
    }

    //### fireError ##################################
    private void fireError(XmlParser node, String from)
          //####################################
    {
        // The legacy code attribute is used first. If it is empty, each child except text is
        // mapped in turn until one gives a code, so an unknown condition keeps the search going.
        XmlParser error = node.findChild("error");
        String code = error.findAttribute("code");
        String text = error.findChild("text").readElementText();
        XmlParser child;

        // Servers that send no legacy code: map the condition (XEP-0086)
        while (code.length() == 0 && (child = error.nextChild()) != null)
        {
            String condition = child.readName();

            if (condition.equals("text"))
            {
                continue;
            }

            code = errorCode(condition);
        }

        this.listener.onErrorCode(from, code, text);
    }

    //### errorCode ##################################
    private static String errorCode(String condition)
                   //####################################
    {
        // Condition names sit at even indexes with their legacy codes after them; for example,
        // item-not-found gives 404, and an unknown name gives an empty string.
        String[] map = {
            "bad-request", "400", "conflict", "409", "feature-not-implemented", "501",
            "forbidden", "403", "gone", "302", "internal-server-error", "500",
            "item-not-found", "404", "jid-malformed", "400", "not-acceptable", "406",
            "not-allowed", "405", "not-authorized", "401", "payment-required", "402",
            "recipient-unavailable", "404", "redirect", "302", "registration-required", "407",
            "remote-server-not-found", "404", "remote-server-timeout", "504",
            "resource-constraint", "500", "service-unavailable", "503",
            "subscription-required", "407", "undefined-condition", "500",
            "unexpected-request", "400"
        };

        for (int idx = 0; idx < map.length; idx += 2)
        {
            if (map[idx].equals(condition))
            {
                return map[idx + 1];
            }
        }

        return "";
    }

    //### findChild ##################################
    private static XmlParser findChild(XmlParser node, String name, String xmlns)
                      //####################################
    {
        XmlParser child;

        // The mark is reset before the scan and on both exits, so repeated lookups on one node, as
        // in handleMessage, each scan from the first child. A match needs both name and xmlns.
        node.resetMark();
        while ((child = node.nextChild()) != null)
        {
            if (child.readName().equals(name) &&
                child.findAttribute("xmlns").equals(xmlns))
            {
                node.resetMark();
                return child;
            }
        }
        node.resetMark();

        // No match returns an empty parser rather than null, and callers test its readName or
        // attributes for length 0.
        return new XmlParser();
    }

    //### setRosterItem ##################################
    private boolean setRosterItem(String jid, String name, String group)
                    //####################################
    {
        StringBuffer buf = new StringBuffer()
                        .append("<iq type='set' id='").append(nextId())
                        .append("'><query xmlns='jabber:iq:roster'><item jid='")
                        .append(Utils.escapeXml(jid)).append("'");

        // An empty name leaves out the name attribute, and an empty group writes no group element.
        if (name.length() > 0)
        {
            buf.append(" name='").append(Utils.escapeXml(name)).append("'");
        }
        buf.append(">");
        if (group.length() > 0)
        {
            buf.append("<group>").append(Utils.escapeXml(group)).append("</group>");
        }

        return writeSafe(buf.append("</item></query></iq>").toString());
    }

    //### sendPresenceTo ##################################
    private boolean sendPresenceTo(String jid, String type)
                    //####################################
    {
        // Directed presence carrying a type: subscribe, subscribed, unsubscribed, probe or
        // unavailable.
        return writeSafe(new StringBuffer()
                        .append("<presence to='").append(Utils.escapeXml(jid))
                        .append("' type='").append(type).append("'/>")
                        .toString());
    }

    //### sendPresence ##################################
    private boolean sendPresence()
                    //####################################
    {
        // Broadcast presence has no to attribute; with status 1, empty text and priority 0 it is
        // just <presence></presence>.
        return writeSafe("<presence>" + showXml() + "</presence>");
    }

    //### showXml ##################################
    private String showXml()
                   //####################################
    {
        StringBuffer buf = new StringBuffer();

        // With status 3, text Out and priority 5, the result is
        // <show>away</show><status>Out</status><priority>5</priority>.
        if (this.status == 2)
        {
            buf.append("<show>dnd</show>");
        }
        else if (this.status == 3)
        {
            buf.append("<show>away</show>");
        }
        else if (this.status == 4)
        {
            buf.append("<show>chat</show>");
        }
        else if (this.status == 5)
        {
            buf.append("<show>xa</show>");
        }
        if (this.statusText.length() > 0)
        {
            buf.append("<status>").append(Utils.escapeXml(this.statusText)).append("</status>");
        }
        if (this.priority != 0)
        {
            buf.append("<priority>").append(this.priority).append("</priority>");
        }

        return buf.toString();
    }

    //### sendChatState ##################################
    private void sendChatState(String to, String state)
          //####################################
    {
        writeSafe(new StringBuffer()
                        .append("<message to='").append(Utils.escapeXml(to))
                        .append("' type='chat'><").append(state)
                        .append(" xmlns='http://jabber.org/protocol/chatstates'/></message>")
                        .toString());
    }
}
