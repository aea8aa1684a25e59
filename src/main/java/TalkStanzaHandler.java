/*
 * XMPP client logic on top of XmppEngine: handleStanza sorts each incoming stanza by tag, type, id
 * and sender, updates roster and status state, and tells the listener what changed, while the
 * public methods build outgoing stanzas as strings and return whether sendSafe accepted them.
 * Shared state is the contacts table, three Vectors of saved status texts, and the current status
 * code and text. Gateway JIDs under transports.example and voicebridge.example get their own
 * naming, classification, login-error and presence handling. Gateway presences read the stored
 * status, so setPresence stores it before sending.
 */
import java.util.Hashtable;
import java.util.Vector;

final class TalkStanzaHandler extends XmppEngine {
    /**
     * Roster entries keyed by lower-cased JID; upsertContact and updatePresence are the only
     * writers, and runMainLoop hands out this same table.
     */
    private Hashtable contacts;
    /**
     * Saved status texts by slot: processSharedStatus fills slot 1 from the default list, 2 from
     * dnd and 0 from away, while sendSharedStatus trims and sends only slots 1 and 2.
     */
    private Vector[] statusLists;
    /**
     * processSharedStatus sets 1, 2 or 3 for an empty, dnd or away show; the presence senders emit
     * a dnd show only for 2.
     */
    private int statusCode = 1;
    private String statusMessage = "Available";

    public TalkStanzaHandler(MainScreen screen) {
        super(screen);
        this.contacts = new Hashtable();
        Hashtable hashtable = new Hashtable();
        this.statusLists = new Vector[3];
        int n = 0;
        // Fills all three slots with empty Vectors so any slot can be indexed without a null
        // check; the loop leaves through the return once n reaches 3.
        do {
            if (n >= 3) {
                return;
            }
            this.statusLists[n] = new Vector();
            ++n;
        } while (true);
    }

    /**
     * Only the first matching branch acts and any other stanza is ignored. The code reads a
     * missing attribute or child as an empty string, so presence without a type compares equal to
     * "".
     */
    protected final void handleStanza(XmlParser xmlParser) {
        if (xmlParser.readTagName().equals("iq") && !xmlParser.readAttribute("type").equals("error")) {
            if (xmlParser.findChild("query").readAttribute("xmlns").equals("jabber:iq:roster")) {
                // A result answers the full roster request and is handed over whole; any other
                // type, such as a server push, is reported contact by contact.
                this.processRosterItems(xmlParser.findChild("query"), xmlParser.readAttribute("type").equals("result"));
                return;
            }
            if (xmlParser.findChild("query").readAttribute("xmlns").equals("google:shared-status")) {
                this.processSharedStatus(xmlParser);
                return;
            }
            // The initiating iq is acknowledged before the listener sees the request, and only
            // when the sender's bare JID is already a contact; an initiate from anyone else gets
            // no reply.
            if (xmlParser.findChild("session").readAttribute("type").equals("initiate")) {
                String string = TextUtil.unescapeXml(xmlParser.readAttribute("id"));
                String string2 = xmlParser.readAttribute("from");
                String string3 = TextUtil.unescapeXml(xmlParser.findChild("session").readAttribute("id"));
                String string4 = TalkStanzaHandler.bareJid(string2);
                if (this.contacts.containsKey(string4)) {
                    ContactInfo contactInfo = (ContactInfo)this.contacts.get(string4);
                    this.acceptSession(string, string2);
                    this.listener.showIncomingRequest(string3, string2, contactInfo);
                    return;
                }
            } else {
                // After a successful registration with the Yahoo gateway, asks it for its roster;
                // the transportroster id prefix is what lets the next branch pick up the reply.
                // Results from other senders are dropped.
                if (xmlParser.readAttribute("id").startsWith("transportregister") && xmlParser.readAttribute("type").equals("result")) {
                    String string = xmlParser.readAttribute("from");
                    if (!string.equals("yahoo.transports.example")) return;
                    this.sendSafe(new StringBuffer().append("<iq to='").append(xmlParser.readAttribute("from")).append("' type='get' id='transportroster").append(this.nextId()).append("'><query xmlns='http://jabber.org/protocol/disco#items' node='roster'/></iq>").toString());
                    return;
                }
                if (xmlParser.readAttribute("id").startsWith("transportroster") && xmlParser.readAttribute("type").equals("result")) {
                    String string = xmlParser.readAttribute("from");
                    if (!string.equals("yahoo.transports.example")) return;
                    this.importTransportRoster(xmlParser.findChild("query"));
                    return;
                }
            }
        } else {
            if (xmlParser.readTagName().equals("presence") && !xmlParser.readAttribute("type").equals("error")) {
                if (xmlParser.readAttribute("type").equals("subscribe")) {
                    // Lower-cased to match the keys used in contacts.
                    String string = xmlParser.readAttribute("from").toLowerCase();
                    // Requests carrying the subsync extension are taken in automatically, the four
                    // gateway JIDs are accepted at once with subscription both, and any other
                    // sender goes to the user through showConfirm.
                    if (xmlParser.findChild("x").readAttribute("xmlns").equals("http://subsync.example/protocol/roster-subsync")) {
                        this.handleSubsync(xmlParser);
                        return;
                    }
                    if (string.equals("msn.transports.example") || string.equals("icq.transports.example") || string.equals("yahoo.transports.example") || string.equals("aim.transports.example")) {
                        this.upsertContact(string, "both", TalkStanzaHandler.guessNickname(string));
                        this.addContact(string, "");
                        this.sendPresence(string);
                        return;
                    }
                    this.listener.showConfirm(string);
                    return;
                }
                // Available presence has no type attribute; subscribed, unsubscribe and other
                // types fall through and are ignored.
                if (xmlParser.readAttribute("type").equals("") || xmlParser.readAttribute("type").equals("unavailable")) {
                    this.updatePresence(xmlParser);
                    return;
                }
            } else {
                // Gateway login failures arrive as error messages and reopen that network's login
                // screen. For AIM and ICQ an Authentication Error body mentioning reconnecting too
                // often gets the wait text instead of the password one; an error from these
                // gateways with any other body is dropped and never reaches ordinary message
                // handling.
                if (xmlParser.readAttribute("from").equals("aim.transports.example") && xmlParser.readTagName().equals("message") && xmlParser.readAttribute("type").equals("error")) {
                    if (xmlParser.findChild("body").readEndTagName().startsWith("Authentication Error")) {
                        if (xmlParser.findChild("body").readEndTagName().indexOf("You have been connecting and disconnecting too frequently") != -1) {
                            this.listener.openNetworkLogin(xmlParser.readAttribute("from"), "You have been connecting and disconnecting too frequently.\nWait ten minutes and try again.\nIf you continue to try, you will need to wait even longer.");
                            return;
                        }
                        this.listener.openNetworkLogin(xmlParser.readAttribute("from"), "Wrong password or username!");
                        return;
                    }
                } else {
                    if (xmlParser.readAttribute("from").equals("icq.transports.example") && xmlParser.readTagName().equals("message") && xmlParser.readAttribute("type").equals("error")) {
                        if (xmlParser.findChild("body").readEndTagName().startsWith("Authentication Error")) {
                            if (xmlParser.findChild("body").readEndTagName().indexOf("You have been connecting and disconnecting too frequently") != -1) {
                                this.listener.openNetworkLogin(xmlParser.readAttribute("from"), "You have been connecting and disconnecting too frequently.\nWait ten minutes and try again.\nIf you continue to try, you will need to wait even longer.");
                                return;
                            }
                            this.listener.openNetworkLogin(xmlParser.readAttribute("from"), "Wrong password or username!");
                            return;
                        }
                    } else {
                        if (xmlParser.readAttribute("from").equals("msn.transports.example") && xmlParser.readTagName().equals("message") && xmlParser.readAttribute("type").equals("error")) {
                            if (xmlParser.findChild("body").readEndTagName().startsWith("Login Failure")) {
                                this.listener.openNetworkLogin(xmlParser.readAttribute("from"), "Wrong password or username!");
                                return;
                            }
                        } else {
                            // This check does not require type error; a Yahoo message whose body
                            // does not start with Login Failed goes on to the ordinary message
                            // check.
                            if (xmlParser.readAttribute("from").equals("yahoo.transports.example") && xmlParser.readTagName().equals("message") && xmlParser.findChild("body").readEndTagName().startsWith("Login Failed")) {
                                this.listener.openNetworkLogin(xmlParser.readAttribute("from"), "Wrong password or username!");
                                return;
                            }
                            // Chat states are checked before the body, so a message carrying
                            // composing or paused together with a body only toggles the typing
                            // indicator and its text is not delivered.
                            if (xmlParser.readTagName().equals("message") && !xmlParser.readAttribute("type").equals("error")) {
                                String string = TalkStanzaHandler.bareJid(xmlParser.readAttribute("from").toLowerCase());
                                if (xmlParser.findChild("composing").toString().length() > 0) {
                                    this.listener.showTyping(string);
                                    return;
                                }
                                if (xmlParser.findChild("paused").toString().length() > 0) {
                                    this.listener.hideTyping(string);
                                    return;
                                }
                                if (xmlParser.findChild("body").readEndTagName().length() > 0) {
                                    this.listener.receiveMessage(string, TextUtil.unescapeXml(xmlParser.findChild("body").readEndTagName()));
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Subscription comes from x/item and the name from nick, falling back to guessNickname; the
     * entry is stored locally, written to the server roster and then sent our presence.
     */
    private void handleSubsync(XmlParser xmlParser) {
        String string = TalkStanzaHandler.bareJid(xmlParser.readAttribute("from").toLowerCase());
        String string2 = xmlParser.findChild("x").findChild("item").readAttribute("subscription");
        String string3 = TextUtil.unescapeXml(xmlParser.findChild("nick").readEndTagName());
        if (string3.equals("")) {
            string3 = TalkStanzaHandler.guessNickname(string);
        }
        this.upsertContact(string, string2, string3);
        this.addContact(string, string3);
        this.sendPresence(string);
    }

    /**
     * Adds each disco item whose JID is not yet in contacts, with subscription both and a name
     * from the item or guessNickname; known JIDs are skipped so a repeat import sends nothing for
     * them. The gateway itself is added and sent presence after the loop, even for an empty list.
     */
    private void importTransportRoster(XmlParser xmlParser) {
        XmlParser item = null;
        while ((item = xmlParser.nextSibling()) != null) {
            String string2 = item.readAttribute("jid").toLowerCase();
            String string3 = "both";
            String string4 = TextUtil.unescapeXml(item.readAttribute("name"));
            if (string4.equals("")) {
                string4 = TalkStanzaHandler.guessNickname(string2);
            }
            if (this.runMainLoop().containsKey(string2)) continue;
            this.upsertContact(string2, string3, string4);
            this.addContact(string2, string4);
            this.sendPresence(string2);
        }
        this.addContact("yahoo.transports.example", "");
        this.sendPresence("yahoo.transports.example");
    }

    /**
     * With bl true (full result) entries are only stored and the whole table goes to loadContacts
     * once at the end; otherwise each stored entry goes to updateContact as it is read. Items with
     * an empty jid make upsertContact return null and are skipped.
     */
    private void processRosterItems(XmlParser xmlParser, boolean bl) {
        String string;
        XmlParser item = null;
        do {
            if ((item = xmlParser.nextSibling()) == null) break;
            String string3 = item.readAttribute("jid").toLowerCase();
            string = item.readAttribute("subscription");
            String string4 = TextUtil.unescapeXml(item.readAttribute("name"));
            if (string4.equals("")) {
                string4 = TalkStanzaHandler.guessNickname(string3);
            }
            ContactInfo contactInfo = this.upsertContact(string3, string, string4);
            if (bl || contactInfo == null) continue;
            this.listener.updateContact(contactInfo);
        } while (true);
        if (!bl) return;
        {
            this.listener.loadContacts(this.contacts);
            return;
        }
    }

    private static String guessNickname(String string) {
        String string2 = null;
        int n = string.indexOf("@");
        String string3 = "";
        if (n != -1) {
            string3 = string.substring(n + 1);
        }
        String string4 = string;
        if (!(string3.equals("gmail.com") || string3.equals("googlemail.com") || string3.equals("transports.example"))) {
            if (string3.endsWith("voicebridge.example") || string3.endsWith("transports.example")) {
                // gateway addresses carry the original address with '@' encoded
                string2 = string.substring(0, n);
                if (string2.indexOf('%') != -1) {
                    string4 = TextUtil.replace(string2, "%", "@");
                    return string4;
                }
                string4 = TextUtil.replace(string2, "_at_", "@");
                return string4;
            }
            // With no @ the domain is empty, so the JID is returned as is and substring is never
            // called with -1.
            string4 = string3.endsWith("gizmoproject.com") ? string.substring(0, n) : string;
            return string4;
        }
        string4 = string.substring(0, n);
        return string4;
    }

    /**
     * Reuses the stored entry or starts a new one, then sets nickname to the second argument
     * (forced to both for JIDs ending in msn.transports.example), name to the third, and
     * subscription to the classifyContact code. An empty JID is never stored and yields null,
     * which callers use to skip it.
     */
    private ContactInfo upsertContact(String string, String string2, String string3) {
        ContactInfo contactInfo = null;
        if (this.contacts.containsKey(string)) {
            contactInfo = (ContactInfo)this.contacts.get(string);
        } else {
            contactInfo = new ContactInfo();
        }
        contactInfo.jid = string;
        contactInfo.nickname = string2;
        if (string.endsWith("msn.transports.example")) {
            contactInfo.nickname = "both";
        }
        contactInfo.name = string3;
        contactInfo.subscription = TalkStanzaHandler.classifyContact(contactInfo);
        if (string.length() > 0) {
            this.contacts.put(string, contactInfo);
            return contactInfo;
        }
        return null;
    }

    /**
     * Only contacts already in the table are updated, keyed by the bare form of the lower-cased
     * sender; presence from unknown JIDs changes nothing. The full JID goes into resource, so
     * classifyContact can now see a /chatclient resource.
     */
    private void updatePresence(XmlParser xmlParser) {
        ContactInfo contactInfo;
        String string2 = xmlParser.readAttribute("from").toLowerCase();
        String string3 = TalkStanzaHandler.bareJid(string2);
        // isOnline first takes whether the caps ext list names voice-v1.
        boolean bl = xmlParser.findChild("c").readAttribute("ext").indexOf("voice-v1") != -1;
        String string4 = xmlParser.findChild("show").readEndTagName();
        String string5 = xmlParser.findChild("status").readEndTagName();
        boolean bl2 = false;
        // a leading music note marks the status text
        if (string5.length() > 0 && string5.charAt(0) == '\u266b') {
            bl2 = true;
            string5 = string5.substring(1);
        }
        // Icon index: unavailable 0, no show or chat 1, dnd 2, away or xa 3; any other show value
        // leaves 0.
        byte by = 0;
        if (xmlParser.readAttribute("type").equals("unavailable")) {
            by = 0;
        } else if (string4.equals("") || string4.equals("chat")) {
            by = 1;
        } else if (string4.equals("dnd")) {
            by = 2;
        } else if (string4.equals("away") || string4.equals("xa")) {
            by = 3;
        }
        if (this.contacts.containsKey(string3)) {
            contactInfo = (ContactInfo)this.contacts.get(string3);
            contactInfo.resource = string2;
            contactInfo.iconIndex = by;
            contactInfo.statusText = string5;
            contactInfo.isOnline = bl;
            contactInfo.isBlocked = bl2;
            contactInfo.subscription = TalkStanzaHandler.classifyContact(contactInfo);
            // In classifyContact these codes are the MSN and Yahoo gateway or bridge JIDs and
            // gizmoproject.com; for them isOnline is set whatever the caps said.
            if (contactInfo.subscription == 23 || contactInfo.subscription == 19 || contactInfo.subscription == 16) {
                contactInfo.isOnline = true;
            }
            this.contacts.put(string3, contactInfo);
            this.listener.updateContact(contactInfo);
            return;
        }
    }

    /**
     * Each status-list replaces one slot of statusLists wholesale, status sets the message and
     * show sets the code; lists with an unknown show are read and discarded, and a show other than
     * empty, dnd or away leaves the code alone. An empty message then becomes Available or Busy
     * for codes 1 and 2 but stays empty for away, and refreshTitle runs once.
     */
    private void processSharedStatus(XmlParser xmlParser) {
        int n;
        XmlParser xmlParser2;
        XmlParser xmlParser3 = xmlParser.findChild("query");
        do {
            if ((xmlParser2 = xmlParser3.nextSibling()) == null) break;
            if (xmlParser2.readTagName().equals("status-list")) {
                String string3 = xmlParser2.readAttribute("show");
                n = -1;
                if (string3.equals("default")) {
                    n = 1;
                } else if (string3.equals("dnd")) {
                    n = 2;
                } else if (string3.equals("away")) {
                    n = 0;
                }
                Vector vector = new Vector();
                XmlParser xmlParser4 = null;
                while ((xmlParser4 = xmlParser2.nextSibling()) != null) {
                    vector.addElement(TextUtil.unescapeXml(xmlParser4.readEndTagName()));
                }
                if (n < 0 || n >= this.statusLists.length) continue;
                this.statusLists[n] = vector;
                continue;
            }
            if (xmlParser2.readTagName().equals("status")) {
                this.statusMessage = TextUtil.unescapeXml(xmlParser2.readEndTagName());
                continue;
            }
            if (!xmlParser2.readTagName().equals("show")) continue;
            String string5 = xmlParser2.readEndTagName();
            if (string5.equals("")) {
                this.statusCode = 1;
                continue;
            }
            if (string5.equals("dnd")) {
                this.statusCode = 2;
                continue;
            }
            if (!string5.equals("away")) continue;
            this.statusCode = 3;
        } while (true);
        if (this.statusMessage.length() == 0) {
            if (this.statusCode == 1) {
                this.statusMessage = "Available";
            } else if (this.statusCode == 2) {
                this.statusMessage = "Busy";
            }
        }
        this.listener.refreshTitle();
    }

    private static byte classifyContact(ContactInfo contactInfo) {
        byte by;
        by = -1;
        if (contactInfo.jid.equals("service@voicebridge.example")) {
            return -1;
        }
        int n = contactInfo.jid.indexOf("@");
        if (n == -1) {
            return -1;
        }
        String string = contactInfo.jid.substring(n + 1);
        String string2 = contactInfo.jid.substring(0, n);
        if (contactInfo.resource.indexOf("/chatclient") != -1) {
            return 21;
        }
        if (string.endsWith("voicebridge.example")) {
            if (TextUtil.isNumeric(string2)) {
                return 22;
            }
            if (string.equals("msn.voicebridge.example")) {
                return 23;
            }
            if (string.equals("yahoo.voicebridge.example")) {
                return 19;
            }
            return 24;
        }
        if (string.endsWith("transports.example")) {
            if (string.equals("msn.transports.example")) {
                return 23;
            }
            if (string.equals("icq.transports.example")) {
                return 17;
            }
            if (string.equals("yahoo.transports.example")) {
                return 19;
            }
            if (string.equals("aim.transports.example")) {
                return 18;
            }
            return by;
        }
        if (!string.endsWith("gizmoproject.com")) return 20;
        return 16;
    }

    /**
     * Returns the live array, so changes callers make to its Vectors show up in later
     * shared-status sends.
     */
    public final Vector[] cleanup() {
        return this.statusLists;
    }
    /**
     * Returns the contacts table itself; importTransportRoster uses it for its membership test.
     */
    public final Hashtable runMainLoop() {
        return this.contacts;
    }
    public final int readStanza() {
        return this.statusCode;
    }
    public final String getStatusMessage() {
        return this.statusMessage;
    }

    /**
     * Stores code and text first, because sendPresence reads them back. On talk.google.com the
     * status goes out as a shared-status iq, elsewhere as a broadcast presence; then each gateway
     * with a configured username gets a directed presence. The && chain stops sending after the
     * first failure, skipping later gateways and returning false.
     */
    public final boolean setPresence(int n, String string) {
        this.statusCode = n;
        this.statusMessage = string;
        boolean bl = false;
        bl = this.server.equals("talk.google.com") ? this.sendSharedStatus(n, string) : this.broadcastPresence(n, string);
        if (Talk.msnUsername.length() > 0) {
            bl = bl && this.sendPresence("msn.transports.example");
        }
        if (Talk.icqUsername.length() > 0) {
            bl = bl && this.sendPresence("icq.transports.example");
        }
        if (Talk.yahooUsername.length() > 0) {
            bl = bl && this.sendPresence("yahoo.transports.example");
        }
        if (Talk.aimUsername.length() > 0) {
            bl = bl && this.sendPresence("aim.transports.example");
        }
        return bl;
    }

    private boolean sendUnavailable(String string) {
        return this.sendSafe(new StringBuffer().append("<presence to='").append(TextUtil.escapeXml(string)).append("' type='unavailable'/>").toString());
    }

    /**
     * Directed presence built from the stored status, advertising voice-v1 through caps; only code
     * 2 gets a show value, so away goes out with an empty show like available.
     */
    private boolean sendPresence(String string) {
        int n = this.readStanza();
        String string2 = "";
        if (n == 2) {
            string2 = "dnd";
        }
        return this.sendSafe(new StringBuffer().append("<presence to='").append(TextUtil.escapeXml(string)).append("'><c node='http://www.google.com/xmpp/client/caps' ver='1.0.0.84' ext='voice-v1' xmlns='http://jabber.org/protocol/caps'/><show>").append(string2).append("</show>").append("<status>").append(TextUtil.escapeXml(this.getStatusMessage())).append("</status></presence>").toString());
    }

    /**
     * Same stanza as sendPresence with no to attribute, using the code and text passed in.
     */
    private boolean broadcastPresence(int n, String string) {
        String string2 = "";
        if (n == 2) {
            string2 = "dnd";
        }
        return this.sendSafe(new StringBuffer().append("<presence><c node='http://www.google.com/xmpp/client/caps' ver='1.0.0.84' ext='voice-v1' xmlns='http://jabber.org/protocol/caps'/><show>").append(string2).append("</show>").append("<status>").append(TextUtil.escapeXml(string)).append("</status></presence>").toString());
    }

    /**
     * Unless the choice is a default text (Available with 1, Busy with 2), trims slots 1 and 2 and
     * appends the text to slot n if absent. Example: slot 1 holds five texts and At lunch is set
     * with code 1; the oldest is dropped, leaving four, and At lunch is added, making five. The iq
     * then carries status, show and both saved lists.
     */
    private boolean sendSharedStatus(int n, String string) {
        int n2;
        String string2;
        String string3;
        StringBuffer stringBuffer;
        int n3 = 0;
        if (!(n == 1 && string.equals("Available") || n == 2 && string.equals("Busy"))) {
            // keep at most five recent messages per list
            n3 = 1;
            do {
                if (n3 >= 3) break;
                if (this.statusLists[n3].size() >= 5) {
                    this.statusLists[n3].removeElementAt(0);
                }
                ++n3;
            } while (true);
            boolean bl = false;
            n2 = 0;
            do {
                if (n2 >= this.statusLists[n].size()) break;
                string2 = (String)this.statusLists[n].elementAt(n2);
                if (string2.equals(string)) {
                    bl = true;
                    break;
                }
                ++n2;
            } while (true);
            if (!bl) {
                this.statusLists[n].addElement(string);
            }
        }
        string3 = "";
        if (n == 2) {
            string3 = "dnd";
        }
        string2 = string;
        // Default texts go out as an empty status element.
        if (n == 1 && string.equals("Available") || n == 2 && string.equals("Busy")) {
            string2 = "";
        }
        stringBuffer = new StringBuffer().append("<iq type='set' id='").append(this.nextId()).append("'><query xmlns='google:shared-status'>").append("<status>").append(TextUtil.escapeXml(string2)).append("</status>").append("<show>").append(string3).append("</show>");
        n2 = 1;
        // Slot 1 is sent as show='default', slot 2 as show='dnd'.
        do {
            if (n2 >= 3) break;
            string2 = "";
            if (n2 == 1) {
                string2 = "default";
            } else if (n2 == 2) {
                string2 = "dnd";
            }
            stringBuffer.append("<status-list show='").append(string2).append("'>");
            n3 = 0;
            do {
                if (n3 >= this.statusLists[n2].size()) break;
                string3 = (String)this.statusLists[n2].elementAt(n3);
                stringBuffer.append("<status>").append(TextUtil.escapeXml(string3)).append("</status>");
                ++n3;
            } while (true);
            stringBuffer.append("</status-list>");
            ++n2;
        } while (true);
        stringBuffer.append("</query></iq>");
        return this.sendSafe(stringBuffer.toString());
    }

    /**
     * Sends an unsubscribed presence, refusing or cancelling the JID's subscription to our
     * presence.
     */
    public final boolean writeRaw(String string) {
        return this.sendSafe(new StringBuffer().append("<presence to='").append(TextUtil.escapeXml(string)).append("' type='unsubscribed'/>").toString());
    }

    /**
     * Grants with subscribed, then asks back with subscribe to make it mutual; the second stanza
     * is sent only if the first was accepted.
     */
    public final boolean approveSubscription(String string) {
        if (this.sendSafe(new StringBuffer().append("<presence to='").append(TextUtil.escapeXml(string)).append("' type='subscribed'/>").toString())) {
            return this.sendSafe(new StringBuffer().append("<presence to='").append(TextUtil.escapeXml(string)).append("' type='subscribe'/>").toString());
        }
        return false;
    }

    /**
     * Three stanzas in order: roster set (name attribute left out when the name is empty),
     * subscribed, subscribe. Each is sent only after the previous returned true, and the first
     * failure returns false.
     */
    public final boolean addContact(String string, String string2) {
        String string3 = "";
        if (string2.length() > 0) {
            string3 = new StringBuffer().append(" name='").append(TextUtil.escapeXml(string2)).append("'").toString();
        }
        if (this.sendSafe(new StringBuffer().append("<iq type='set' id='").append(this.nextId()).append("' ><query xmlns='jabber:iq:roster'><item jid='").append(TextUtil.escapeXml(string)).append("'").append(string3).append("></item></query></iq>").toString())) {
            if (this.sendSafe(new StringBuffer().append("<presence to='").append(TextUtil.escapeXml(string)).append("' type='subscribed'/>").toString())) {
                return this.sendSafe(new StringBuffer().append("<presence to='").append(TextUtil.escapeXml(string)).append("' type='subscribe'/>").toString());
            }
            return false;
        }
        return false;
    }

    /**
     * Roster set that always carries a name attribute, even an empty one.
     */
    public final boolean renameContact(String string, String string2) {
        return this.sendSafe(new StringBuffer().append("<iq type='set' id='").append(this.nextId()).append("' ><query xmlns='jabber:iq:roster'><item jid='").append(TextUtil.escapeXml(string)).append("' name='").append(TextUtil.escapeXml(string2)).append("' ></item></query></iq>").toString());
    }

    /**
     * Roster set with subscription='remove'; the local contacts table is not touched here.
     */
    public final boolean removeContact(String string) {
        return this.sendSafe(new StringBuffer().append("<iq type='set' id='").append(this.nextId()).append("' ><query xmlns='jabber:iq:roster'><item jid='").append(TextUtil.escapeXml(string)).append("' subscription='remove'></item></query></iq>").toString());
    }

    /**
     * Chat-type message with the escaped body; the result is sendSafe's.
     */
    public final boolean sendMessage(String string, String string2) {
        long l = System.currentTimeMillis();
        boolean bl = this.sendSafe(new StringBuffer().append("<message to='").append(TextUtil.escapeXml(string)).append("' type='chat' >").append("<body>").append(TextUtil.escapeXml(string2)).append("</body></message>").toString());
        long l2 = System.currentTimeMillis();
        new StringBuffer().append("SEND MESSAGE TIME=").append(l2 - l).toString();
        return bl;
    }

    /**
     * Chat-state notification; whether the send worked is not reported.
     */
    public final void sendComposing(String string) {
        this.sendSafe(new StringBuffer().append("<message to='").append(TextUtil.escapeXml(string)).append("' type='chat'><composing xmlns='http://jabber.org/protocol/chatstates'/></message>").toString());
    }

    public final void sendPaused(String string) {
        this.sendSafe(new StringBuffer().append("<message to='").append(TextUtil.escapeXml(string)).append("' type='chat'><paused xmlns='http://jabber.org/protocol/chatstates'/></message>").toString());
    }

    /**
     * The iq goes to string2, which is also named as initiator, and carries session id string.
     */
    public final boolean terminateSession(String string, String string2) {
        return this.sendSafe(new StringBuffer().append("<iq to='").append(TextUtil.escapeXml(string2)).append("' type='set' id='").append(this.nextId()).append("' ><session type='terminate' id='").append(TextUtil.escapeXml(string)).append("' initiator='").append(TextUtil.escapeXml(string2)).append("' xmlns='http://www.google.com/session' /></iq>").toString());
    }

    /**
     * Acknowledges an incoming iq with an empty result echoing its id.
     */
    private boolean acceptSession(String string, String string2) {
        return this.sendSafe(new StringBuffer().append("<iq type='result' to='").append(TextUtil.escapeXml(string2)).append("' id='").append(TextUtil.escapeXml(string)).append("'/>").toString());
    }

    /**
     * Goes offline to the gateway, registers under a transportregister id so handleStanza can spot
     * the reply, adds the gateway to the roster and sends it presence; returns true whatever the
     * sends returned.
     */
    public final boolean registerTransport(String string, String string2, String string3) {
        this.sendUnavailable(string);
        this.sendSafe(new StringBuffer().append("<iq type='set' to='").append(string).append("' id='transportregister").append(this.nextId()).append("'><query xmlns='jabber:iq:register'><username>").append(TextUtil.escapeXml(string2)).append("</username><password>").append(TextUtil.escapeXml(string3)).append("</password></query></iq>").toString());
        this.addContact(string, "");
        this.sendPresence(string);
        return true;
    }

    /**
     * Removes the registration and, only if that was sent, drops the gateway from the roster.
     */
    public final boolean unregisterTransport(String string) {
        if (this.sendSafe(new StringBuffer().append("<iq type='set' to='").append(string).append("' id='").append(this.nextId()).append("'><query xmlns='jabber:iq:register'><remove/></query></iq>").toString())) {
            return this.removeContact(string);
        }
        return false;
    }
}
