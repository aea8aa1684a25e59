/*
 * Runs the main screen of a chat client. It owns the contact list, one ChatList per open
 * conversation and the ConnectionManager, and sends every numeric action from soft keys, menus and
 * dialogs through handleCommand. Connection callbacks (onConnected, onPresence, onMessage,
 * onRosterEntry, onServerText, onErrorCode) update the roster, the conference records in
 * Settings.conferences and the ContactList, while setCurrentChat switches between the list and a
 * single conversation. Timers pass codes 1, 2 and 5 to OwnerTimerTask, and onSelect branches on
 * those same codes. Many sends first record pendingAction, and onConnected replays that action
 * after a reconnect.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Most dialog-result actions read back from a form field that an earlier action created, so each
 * result action depends on the matching opening action having run first on the same field.
 */
final class MainForm extends CanvasForm {
	private Timer pingTimer;
	private InputTextBox inputForm;
	private AddressForm confirmForm;
	private CommandForm removeContactForm;
	private TextPromptForm smsForm;
	private TimedAlert callbackForm;
	private AccountEditForm2 addContactForm;
	private ConnectionFailedScreen rateForm;
	private JoinRoomForm accountForm;
	private RosterForm inviteForm;
	private ContactList contactList;
	private ChatList chatView;
	/**
	 * Caches one ChatList per ContactInfo, keyed by object identity, so a conversation keeps its
	 * history until action 8 removes it or the program exits.
	 */
	private Hashtable chatViews = new Hashtable();
	private ContactInfo currentContact = null;
	private ConnectionManager connection;
	/**
	 * Holds the last action whose server call was attempted but did not succeed. It is cleared to
	 * 0 on success, and onConnected re-runs a non-zero value through handleCommand.
	 */
	private int pendingAction = 0;
	/**
	 * Counts consecutive reconnect attempts for connectWithRetry. onConnected and the give-up
	 * branch reset it to 0.
	 */
	private int retryCount = 0;
	/**
	 * Holds the call cost parsed from a "Now talking" server line, for the summary shown when the
	 * "Charged time" line arrives.
	 */
	private String lastCost = "";
	/**
	 * Set by startCall and startCallback, and cleared by hangup or by failure replies. While it is
	 * true, onServerText reads server lines as call progress and list notifications are
	 * suppressed.
	 */
	public boolean callActive = false;
	/**
	 * Set when the program resumes during a call, so a later "Now talking" line does not overwrite
	 * the closing status.
	 */
	public boolean callEnding = false;
	/**
	 * While true and no call is active, onServerText treats server lines as replies to the last
	 * SMS send.
	 */
	public boolean smsPending = false;
	/**
	 * Stays false until the first onConnected. This makes the setmobile registration run once, and
	 * the value is also passed to connect on reconnects.
	 */
	private boolean connected = false;
	private Timer clockTimer;
	private Timer idleTimer;
	/**
	 * An empty string shows every contact. Otherwise refreshContact compares it with the network
	 * name or group, depending on Settings.
	 */
	private String presenceFilter = "";
	private ContactInfo pendingContact;
	/**
	 * Indexed by ContactInfo.type. refreshContact only sets entries when the type is in 0..29.
	 */
	private boolean[] dirtyTypes = new boolean[30];
	private SettingsForm2 accountSettingsForm;
	private CaptchaScreen captchaForm;
	private InputTextBox actionForm;
	private Hashtable chatDrafts = new Hashtable();
	/**
	 * Maps positions in the recent-chats submenu (at most 9) back to their ContactInfo for action
	 * 165.
	 */
	private ContactInfo[] visibleContacts = new ContactInfo[9];
	/**
	 * Holds the "nick:" text taken from the selected room line, which action 163 inserts at the
	 * caret.
	 */
	private String nickPrefix = "";

	public MainForm(Display d) {
		super(d);
		connection = new ConnectionManager(this);
		contentArea = contactList;
		headerBar.setTextColor(0);
		footer.setTextColor(0);
		updateTitle();
		clockTimer = new Timer();
		clockTimer.schedule(new OwnerTimerTask(this, 1), 1000L, 1000L);
		idleTimer = new Timer();
		idleTimer.schedule(new OwnerTimerTask(this, 2), 120000L, 120000L);
		// The list height leaves room for the header bar, and for the soft-key bar only when that
		// bar is shown. relayout and getChatView use the same formula.
		contactList = new ContactList(this, getWidth(), getHeight() - headerBar.getContentHeight() - (Settings.showSoftKeyBar ? softKeyBar.getContentHeight() : 0), IdCommand.of(134));
		// Must run after contactList exists, because initCommands rebuilds the list through
		// setPresenceFilter.
		initCommands();
		contactList.getEditBox().setCommand(12, 155);
		contactList.getEditBox().setCommand(13, 154);
		contactList.getEditBox().setCommand(15, 150);
		contactList.getEditBox().setCommand(16, 151);
		dirtyTypes[0] = true;
		// Conferences are seeded from the bundled file only on the first run and only when a login
		// is set, because each room nick is taken from the login's user part.
		if(Settings.login.length() > 0 && Settings.firstRun) {
			try {
				// each line: "room@server;description"
				ResourceLineReader.open("/conferences.txt");
				String line;

				while((line = ResourceLineReader.readLine()) != null) {
					Vector fields;
					// Lines with fewer than two ";"-separated fields are skipped. A room already
					// in Settings.conferences is not overwritten, so user edits survive.
					if((fields = Utils.split(line, ";")).size() >= 2) {
						ContactRecord record = new ContactRecord();
						String jid = (String)fields.elementAt(0);
						record.room = Utils.getLocalPart(jid);
						record.server = Utils.getDomain(jid);
						record.nick = Utils.getLocalPart(Settings.login);
						record.description = (String)fields.elementAt(1);
						if(!Settings.conferences.containsKey(jid)) {
							Settings.conferences.put(jid, record);
						}
					}
				}

				ResourceLineReader.close();
			} catch (Throwable e) {
				Utils.logError(e, "MainForm::init::2");
			}

		}
	}

	/**
	 * Shows whatever `rootDisplayable` holds, not necessarily this screen, and then forces a
	 * repaint.
	 */
	private void showCurrentScreen() {
		display.setCurrent(rootDisplayable);
		repaintScreen();
	}

	public final void repaintScreen() {
		super.repaint();
	}

	public final int getWidth() {
		return super.getWidth();
	}

	public final int getHeight() {
		return super.getHeight();
	}

	void initCommands() {
		removeCommand(softKeyBar.getCommand(2));
		removeCommand(softKeyBar.getCommand(3));
		// Puts action 130 in slot 3 when the soft-key bar is hidden and the keys are swapped, and
		// in slot 1 otherwise. The other slot computations use the mirror of this rule.
		addCommand(130, 43, !Settings.showSoftKeyBar && Settings.swapSoftKeys ? 3 : 1);
		String filter = presenceFilter;
		// setPresenceFilter does nothing when the value is unchanged, so a temporary sentinel
		// forces a clear and rebuild. For example, "" becomes "-2", and then setPresenceFilter("")
		// differs from it and rebuilds.
		presenceFilter = "-2";
		setPresenceFilter(filter);
		// Re-applying the current chat puts back the per-chat soft-key commands that the steps
		// above removed.
		setCurrentChat(currentContact);
	}

	/**
	 * Each timer and the connection are stopped inside their own try block, so one failure does
	 * not skip the rest. Setting each to null makes a second call a no-op.
	 */
	public final void shutdown() {
		if(clockTimer != null) {
			try {
				clockTimer.cancel();
			} catch (Throwable e) {
			}

			clockTimer = null;
		}

		if(idleTimer != null) {
			try {
				idleTimer.cancel();
			} catch (Throwable e) {
			}

			idleTimer = null;
		}

		if(pingTimer != null) {
			try {
				pingTimer.cancel();
			} catch (Throwable e) {
			}

			pingTimer = null;
		}

		if(connection != null) {
			try {
				connection.close();
			} catch (Throwable e) {
			}

			connection = null;
		}

		// Clears the per-session join state of every room, so after the next login the rooms count
		// as not joined. autoJoin, nick and description are kept.
		Enumeration keys = Settings.conferences.keys();

		while(keys.hasMoreElements()) {
			String jid = (String)keys.nextElement();
			ContactRecord record = (ContactRecord)Settings.conferences.get(jid);
			record.error = "";
			record.joinTime = 0L;
		}

	}

	/**
	 * Shows the open contact's name and status icon. With no contact open, it shows the connection
	 * status when a session is active, and otherwise the filter text or a default string.
	 */
	private void updateTitle() {
		String title;
		Image icon;
		if(currentContact == null) {
			if(!isSessionActive()) {
				title = presenceFilter.length() > 0 ? presenceFilter : Lang.getString(141);
				icon = null;
			} else {
				title = connection.getStatusText();
				icon = ContactItem.getTypeIcon(connection.getStatus());
			}
		} else {
			title = currentContact.name;
			icon = ContactItem.getTypeIcon(currentContact.show);
		}

		setHeaderTextAndImage(title, icon);
	}

	/**
	 * Every recognised action returns from its own branch, and anything left falls through to
	 * CanvasForm.handleCommand at the end.
	 */
	public final void handleCommand(int action) {
		Thread.currentThread();
		if(action == 60 || action == 61) {
			showCurrentScreen();
			return;
		}

		if(action == 130) {
			buildMainMenu();
			openMenu(true, 0);
			return;
		}

		// Inside a chat the target is the item selected in chatView; in the list it is the
		// activated contact. Nothing happens when neither exists.
		if(action == 134 || action == 2) {
			ContactInfo selContact;
			if((selContact = currentContact != null ? chatView.getSelectedBubble() : contactList.getSelectedItemContact()) != null) {
				// A pending subscription request opens an accept/deny dialog, and its results come
				// back as actions 65 and 66 instead of opening the chat.
				if(selContact.subscriptionRequest) {
					confirmForm = new AddressForm(getDisplay(), this, selContact.jid, IdCommand.of(65, 2, 4), IdCommand.of(66, 4, 3));
					confirmForm.setNextDisplayable(getDisplay().getCurrent());
					return;
				}

				if(Settings.conferences.containsKey(selContact.jid)) {
					ContactRecord record = (ContactRecord)Settings.conferences.get(selContact.jid);
					addRosterEntry(selContact.jid, record);
					record.error = "";
					// joinTime doubles as the joined flag. Stamping it here stops a second open
					// from joining again, and status 1 shows the room as online at once.
					if(record.joinTime == 0L) {
						connection.joinRoom(selContact.jid, record.nick);
						record.joinTime = System.currentTimeMillis();
						selContact.show = 1;
					}
				}

				refreshSelection(selContact);
				selContact.pending = false;
				contactList.updateContact(selContact);
				contactList.select(selContact);
			}
			return;
		}

		if(action == 6) {
			ContactInfo selContact;
			if((selContact = getSelectedContact()) != null) {
				inputForm = new InputTextBox(this, getDisplay(), Lang.getString(188), selContact.name, null, null);
				inputForm.addCommand(67, 6, 4);
				inputForm.addCommand(60, 4, 2);
				showShortcutMenu();
				inputForm.show(rootDisplayable);
			}
			return;
		}

		// Reads inputForm, which action 6 created. The new name is applied locally only when
		// renameContact returns true; otherwise pendingAction stays set for replay.
		if(action == 67) {
			ContactInfo selContact = getSelectedContact();
			String name;
			if((name = inputForm.getString()).length() > 0 && selContact != null) {
				pendingAction = action;
				if(connection.renameContact(selContact.jid, name, selContact.group)) {
					pendingAction = 0;
					selContact.name = name;
					updateTitle();
					showCurrentScreen();
					return;
				}

				showPendingError();
			}
			return;
		}

		if(action == 19) {
			addContactForm = new AccountEditForm2(getDisplay(), this, IdCommand.of(77), null);
			addContactForm.setNextDisplayable(rootDisplayable);
			return;
		}

		if(action == 77) {
			String network = addContactForm.getSelectedType();
			String address = addContactForm.getAccountId();
			String phone = addContactForm.getPhoneNumber();
			String name = addContactForm.getStatus();
			String group;
			// The form reports "NOGROUP" when no group is chosen, and that is sent as an empty
			// group.
			if((group = addContactForm.getGroup()).equals("NOGROUP")) {
				group = "";
			}

			String jid = "";
			if(network.equals("Phone number")) {
				jid = (new StringBuffer()).append(phone).append("@").append("gateway.example").toString();
			} else if(network.equals("Google Talk/Jabber")) {
				jid = address;
			} else if(network.equals("ICQ")) {
				jid = (new StringBuffer()).append(Utils.replaceAll(address, "@", "%")).append("@").append("icq.imgate.example").toString();
			} else if(network.equals("AOL Instant Messenger")) {
				jid = (new StringBuffer()).append(Utils.replaceAll(address, "@", "%")).append("@").append("aim.imgate.example").toString();
			} else if(network.equals("Yahoo! Messenger")) {
				if(Settings.yahooTransport.length() > 0) {
					jid = (new StringBuffer()).append(Utils.replaceAll(address, "@", "%")).append("@").append("yahoo.imgate.example").toString();
				} else {
					jid = (new StringBuffer()).append(Utils.replaceAll(address, "@", "%")).append("@").append("yahoo.gateway.example").toString();
				}
			} else if(network.equals("MSN/Live Messenger")) {
				if(Settings.msnTransport.length() > 0) {
					jid = (new StringBuffer()).append(Utils.replaceAll(address, "@", "%")).append("@").append("msn.imgate.example").toString();
				} else {
					jid = (new StringBuffer()).append(Utils.replaceAll(address, "@", "%")).append("@").append("msn.gateway.example").toString();
				}
			} else if(network.equals("Gizmo Project")) {
				jid = (new StringBuffer()).append(Utils.getLocalPart(address)).append("@").append("chat.gizmoproject.com").toString();
			} else if(network.equals("SIP phone")) {
				jid = (new StringBuffer()).append(Utils.replaceAll(address, "@", "%")).append("@").append("gateway.example").toString();
			}

			if(jid.length() > 0) {
				pendingAction = action;
				if(connection.addContact(jid, name, group)) {
					pendingAction = 0;
					showCurrentScreen();
					return;
				}

				showPendingError();
			}
			return;
		}

		if(action == 7) {
			ContactInfo selContact;
			if((selContact = getSelectedContact()) != null) {
				removeContactForm = new CommandForm(getDisplay(), this, selContact, IdCommand.of(69, 6, 4), IdCommand.of(60, 4, 3));
				removeContactForm.setNextDisplayable(rootDisplayable);
			}
			return;
		}

		if(action == 69) {
			ContactInfo selContact;
			if((selContact = removeContactForm.getOwner()) != null) {
				// Rooms (type 1) are removed only locally: the room is left, its record is dropped
				// and saved, and the contact is forgotten by the connection. No server roster
				// removal is sent, and no pendingAction is recorded.
				if(selContact.type == 1) {
					ContactRecord record = (ContactRecord)Settings.conferences.get(selContact.jid);
					connection.leaveRoom(selContact.jid, record.nick);
					record.joinTime = 0L;
					Settings.conferences.remove(selContact.jid);
					Settings.save();
					contactList.removeContact(selContact);
					connection.forgetContact(selContact.jid);
					refreshSelection((ContactInfo)null);
					showCurrentScreen();
					return;
				}

				// Ordinary contacts leave the list only after removeContact reports success.
				pendingAction = action;
				if(connection.removeContact(selContact.jid)) {
					pendingAction = 0;
					contactList.removeContact(selContact);
					refreshSelection((ContactInfo)null);
					showCurrentScreen();
					return;
				}

				showPendingError();
			}
			return;
		}

		// Opens the presence form pre-filled with the connection's current status, text and
		// priority. The form completes with action 162.
		if(action == 135 || action == 1) {
			accountSettingsForm = new SettingsForm2(getDisplay(), this, IdCommand.of(162), connection.getStatus(), connection.getStatusText(), connection.getPresencePriority());
			accountSettingsForm.setNextDisplayable(rootDisplayable);
			return;
		}

		if(action == 162) {
			pendingAction = action;
			if(connection.setPresence(accountSettingsForm.getChoice(), accountSettingsForm.getText(), accountSettingsForm.getIntValue())) {
				pendingAction = 0;
				updateTitle();
				showCurrentScreen();
				return;
			}

			showPendingError();
			return;
		}

		if(action == 79) {
			Settings.pendingUser = captchaForm.getTitle();
			Settings.pendingPassword = captchaForm.getAnswer();
			captchaForm = null;
			showCurrentScreen();
			saveAndReconnect();
			return;
		}

		if(action == 12) {
			(new AboutForm(getDisplay())).setNextDisplayable(rootDisplayable);
			return;
		}

		if(action == 14) {
			shutdown();

			try {
				// Any exception from notifyDestroyed is ignored, because shutdown has already
				// stopped the timers and the connection.
				Talk.instance.notifyDestroyed();
			} catch (Throwable e) {
			}
			return;
		}

		if(action == 15) {
			// In MIDP, a null Displayable asks the platform to move the application to the
			// background. buildAccountMenu offers this only when platformId is 0 or 3.
			getDisplay().setCurrent((Displayable)null);
			return;
		}

		if(action == 16) {
			refreshSelection((ContactInfo)null);
			return;
		}

		// Accept and deny clear the request flag on the list entry when it is present, but the
		// server call goes out even when the jid is no longer listed.
		if(action == 65) {
			String jid = confirmForm.getAddress();
			int index;
			ContactInfo contact;
			if((index = contactList.indexOfJid(jid)) != -1 && (contact = contactList.getContact(index)) != null) {
				contact.subscriptionRequest = false;
				refreshContact(contact);
			}

			connection.acceptSubscription(jid);
			showCurrentScreen();
			return;
		}

		if(action == 66) {
			String jid = confirmForm.getAddress();
			int index;
			ContactInfo contact;
			if((index = contactList.indexOfJid(jid)) != -1 && (contact = contactList.getContact(index)) != null) {
				contact.subscriptionRequest = false;
				refreshContact(contact);
			}

			connection.denySubscription(jid);
			showCurrentScreen();
			return;
		}

		if(action == 4) {
			buildInviteMenu();
			openSubMenu(true);
			return;
		}

		if(action == 3) {
			buildRosterMenu();
			openSubMenu(true);
			return;
		}

		if(action == 24) {
			buildContactActions();
			openSubMenu(true);
			return;
		}

		if(action == 25) {
			buildAccountMenu();
			openSubMenu(true);
			return;
		}

		if(action == 55) {
			buildMenu(subMenuPanel);
			openSubMenu(true);
			return;
		}

		if(action == 56) {
			buildContactMenu();
			openSubMenu(true);
			return;
		}

		if(action == 70) {
			// The call flags are cleared before the hangup is sent, so later server lines are no
			// longer read as call progress even if the send fails.
			callActive = false;
			callEnding = false;
			if(connection.sendMessage("service@gateway.example", "hangup")) {
				pendingAction = 0;
				showCurrentScreen();
				return;
			}

			showPendingError();
			return;
		}

		if(action == 18) {
			ContactInfo selContact;
			if((selContact = getSelectedContact()) != null) {
				smsForm = new TextPromptForm(getDisplay(), selContact.name, this, IdCommand.of(74, 6, 4), IdCommand.of(76, 4, 3));
				smsForm.setNextDisplayable(getDisplayable());
			}
			return;
		}

		if(action == 74) {
			String text = smsForm.getInput();
			ContactInfo contact = getSelectedContact();
			if(text.length() > 0 && contact != null) {
				pendingAction = action;
				String addr;
				if((addr = contact.type == 8 ? contact.jid.substring(0, contact.jid.indexOf("@")) : contact.jid).length() > 0) {
					// smsPending makes onServerText read the next service reply as the SMS result.
					// A successful send leaves the form open, and that reply closes it.
					smsPending = true;
					smsForm.setHint(Lang.getString(191));
					if(connection.sendMessage("service@gateway.example", (new StringBuffer()).append(Lang.getString(160)).append(" ").append(addr).append(" ").append(text).toString())) {
						pendingAction = 0;
						return;
					}

					showPendingError();
				}
			}
			return;
		}

		if(action == 76) {
			smsPending = false;
			showCurrentScreen();
			return;
		}

		if(action == 20) {
			// Shows a notice whose dismissal returns through action 140, then schedules a one-shot
			// task with code 3 after 100 ms. onSelect passes code 3 on to CanvasForm.onSelect.
			showDialog(Lang.getString(242), Lang.getString(190), 140);
			(new Timer()).schedule(new OwnerTimerTask(this, 3), 100L);
			return;
		}

		if(action == 140) {
			showCurrentScreen();
			return;
		}

		if(action == 13) {
			shutdown();
			(new LoginScreen(getDisplay(), "", false)).setNextDisplayable(rootDisplayable);
			return;
		}

		if(action == 73) {
			showCurrentScreen();
			return;
		}

		if(action == 131) {
			// pendingContact keeps the target in a field, while startCall does nothing for
			// contacts that are null, not callable or offline.
			pendingContact = getSelectedContact();
			startCall(pendingContact, "", "");
			return;
		}

		if(action == 29) {
			// A null record opens the form for a new conference. Action 30 passes the existing
			// record instead, and both complete with action 81.
			accountForm = new JoinRoomForm(getDisplay(), (ContactRecord)null, this, IdCommand.of(81, 6, 4));
			accountForm.setNextDisplayable(rootDisplayable);
			return;
		}

		if(action == 30) {
			ContactInfo contact;
			if((contact = getSelectedContact()) != null && Settings.conferences.containsKey(contact.jid)) {
				ContactRecord record = (ContactRecord)Settings.conferences.get(contact.jid);
				accountForm = new JoinRoomForm(getDisplay(), record, this, IdCommand.of(81, 6, 4));
				accountForm.setNextDisplayable(rootDisplayable);
			}
			return;
		}

		if(action == 81) {
			ContactRecord record = accountForm.getRecord();
			String addr;
			// The key is "room@server". put replaces any record already stored under that key, and
			// the change is saved before any join is attempted.
			if((addr = (new StringBuffer()).append(record.room).append("@").append(record.server).toString()).length() > 0) {
				Settings.conferences.put(addr, record);
				Settings.save();
				if(record.autoJoin) {
					// joinTime is stamped before addRosterEntry, because addRosterEntry marks a
					// room with joinTime 0 as status 3.
					record.joinTime = System.currentTimeMillis();
					addRosterEntry(addr, record);
					record.error = "";
					connection.joinRoom(addr, record.nick);
				}
			}

			// Re-adds every room to the roster and list, then returns to the contact list through
			// refreshSelection(null).
			refreshAllContacts();
			showCurrentScreen();
			return;
		}

		if(action == 31) {
			ContactInfo contact;
			if((contact = getSelectedContact()) != null && Settings.conferences.containsKey(contact.jid)) {
				ContactRecord record = (ContactRecord)Settings.conferences.get(contact.jid);
				inviteForm = new RosterForm(getDisplay(), contact.jid, record.participants, this, IdCommand.of(44, 5, 1), true);
				inviteForm.setNextDisplayable(rootDisplayable);
			}
			return;
		}

		if(action == 82) {
			ContactInfo contact;
			if((contact = inviteForm.getSelectedContact()) != null) {
				// A participant picked from the room list is added to the roster only if missing,
				// then opened as a chat like any contact.
				if(!connection.getRoster().containsKey(contact.jid)) {
					connection.addToRoster(contact);
				}

				refreshSelection(contact);
				contact.pending = false;
				contactList.updateContact(contact);
			}

			showCurrentScreen();
			return;
		}

		if(action == 8) {
			ContactInfo contact;
			if((contact = getSelectedContact()) != null) {
				if(Settings.conferences.containsKey(contact.jid)) {
					ContactRecord record = (ContactRecord)Settings.conferences.get(contact.jid);
					connection.leaveRoom(contact.jid, record.nick);
					record.joinTime = 0L;
					// Closing a room leaves it and shows it with status 3. Removing the ChatList
					// discards its history, so the next open starts empty.
					contact.show = 3;
					contactList.updateContact(contact);
				}

				chatViews.remove(contact);
				refreshSelection((ContactInfo)null);
			}
			return;
		}

		if(action == 9) {
			if(currentContact != null) {
				ChatList chat;
				if((chat = (ChatList)chatViews.get(currentContact)) != null) {
					chat.clearItems();
					chat.refresh();
				}
			}
			return;
		}

		if(action == 10) {
			Enumeration views = chatViews.elements();

			while(views.hasMoreElements()) {
				ChatList chat = (ChatList)views.nextElement();
				chat.clearItems();
				chat.refresh();
			}
			return;
		}

		// Show/hide offline: the flag is stored and the list rebuilt through the sentinel, as
		// initCommands does.
		if(action == 28) {
			Settings.showOffline = !Settings.showOffline;
			Settings.save();
			String filter = presenceFilter;
			presenceFilter = "-2";
			setPresenceFilter(filter);
			return;
		}

		if(action == 113) {
			TextInput in;
			if((in = getCurrentTextItem()) != null) {
				// Puts "/me " at position 0 rather than at the caret, so the whole line becomes an
				// action.
				in.insert("/me ", 0);
			}
			return;
		}

		if(action == 163) {
			TextInput in;
			if((in = getCurrentTextItem()) != null) {
				in.insert((new StringBuffer()).append(nickPrefix).append(" ").toString(), in.getCaretPosition());
			}
			return;
		}

		if(action == 83) {
			if(currentContact != null && Settings.conferences.containsKey(currentContact.jid)) {
				ContactRecord record = (ContactRecord)Settings.conferences.get(currentContact.jid);
				inviteForm = new RosterForm(getDisplay(), currentContact.jid, record.participants, this, IdCommand.of(84, 5, 1), true);
				// Inserts "name:" at the caret when the picker returns through action 84, then
				// closes the picker.
				getCurrentTextItem();
				inviteForm.setNextDisplayable(getDisplay().getCurrent());
			}
			return;
		}

		if(action == 84) {
			TextInput in;
			if((in = getCurrentTextItem()) != null) {
				ContactInfo contact;
				if((contact = inviteForm.getSelectedContact()) != null) {
					String name = contact.name;
					in.insert((new StringBuffer()).append(name).append(":").toString(), in.getCaretPosition());
				}

				inviteForm.showNextDisplayable();
			}
			return;
		}

		if(action == 32) {
			if(currentContact != null) {
				// The dialog title is built from a literal rather than a resource string. The
				// topic is sent by action 85, which does nothing for empty text.
				inputForm = new InputTextBox(this, getDisplay(), (new StringBuffer()).append("Set topic for ").append(currentContact.name).toString(), "", null, null);
				inputForm.addCommand(85, 176, 4);
				inputForm.addCommand(60, 4, 2);
				showShortcutMenu();
				inputForm.show(rootDisplayable);
			}
			return;
		}

		if(action == 85) {
			String topic;
			if((topic = inputForm.getString()).length() > 0 && currentContact != null) {
				connection.setTopic(currentContact.jid, topic);
				showCurrentScreen();
			}
			return;
		}

		if(action == 86) {
			if(chatView != null) {
				int index;
				BaseItem item;
				// Quotes the selected message into the chat input at the caret. Out-of-range or
				// negative selections are ignored.
				if((index = chatView.getSelectedIndex()) >= 0 && index < chatView.getItemCount() && (item = (BaseItem)chatView.getItem(index)) != null) {
					chatView.getMenu().insert(item.getText(), chatView.getMenu().getCaretPosition());
				}
			}
			return;
		}

		if(action == 62) {
			String text = "";
			TextInput in;
			if((in = getCurrentTextItem()) != null) {
				// getCurrentTextItem prefers an open actionForm, then the chat input. When
				// actionForm is set, the text comes from there.
				text = in.getString();
			}

			if(text.length() > 0 && currentContact != null) {
				pendingAction = action;
				boolean sent;
				// Room messages go out as group messages and are not echoed locally here.
				// One-to-one messages that are sent successfully are echoed in gray through
				// showNotice.
				if(currentContact.type == 1) {
					sent = connection.sendGroupMessage(currentContact.jid, text);
				} else {
					boolean delivered;
					// legacy gateway contacts are messaged through the service bot
					if(Utils.getDomain(currentContact.jid).equals("msn.gateway.example")) {
						String user = Utils.getLocalPart(currentContact.jid);
						String separator = user.indexOf(37) != -1 ? "%" : "_at_";
						String address = Utils.replaceAll(user, separator, "@");
						String target = (new StringBuffer()).append("msn:").append(address).toString();
						delivered = connection.sendMessage("service@gateway.example", (new StringBuffer()).append("IM ").append(target).append(" ").append(text).toString());
					} else if(Utils.getDomain(currentContact.jid).equals("yahoo.gateway.example")) {
						String user = Utils.getLocalPart(currentContact.jid);
						String separator = user.indexOf(37) != -1 ? "%" : "_at_";
						String address = Utils.replaceAll(user, separator, "@");
						String target = (new StringBuffer()).append("yahoo:").append(address).toString();
						delivered = connection.sendMessage("service@gateway.example", (new StringBuffer()).append("IM ").append(target).append(" ").append(text).toString());
					} else {
						delivered = connection.sendChatMessage(currentContact.jid, text);
					}

					sent = delivered;
					if(delivered) {
						showNotice(currentContact, text);
					}
				}

				if(sent) {
					pendingAction = 0;
					// Clearing the input and switching the slot back to command 63 keeps the soft
					// key in step with an empty draft. This runs only while this screen is shown.
					in.setString("");
					if(isShown()) {
						chatView.setMenuVisible(!Settings.compactChat);
						addCommand(63, 145, !Settings.showSoftKeyBar && Settings.swapSoftKeys ? 1 : 3);
					}
				} else {
					showPendingError();
				}
			}
			return;
		}

		if(action == 44) {
			inviteForm.getMenu().clearItems();
			// The participant menu gets the open-as-chat entry (action 82) only when a room is
			// selected and the picker has a current choice.
			if(getSelectedContact() != null && Settings.conferences.containsKey(getSelectedContact().jid)) {
				Settings.conferences.get(getSelectedContact().jid);
				if(inviteForm.getSelectedContact() != null) {
					inviteForm.getMenu().addCommand(82, 143, 48);
					inviteForm.openMenu(true, 0);
				}
			}
			return;
		}

		// Opens a full-screen editor pre-filled with the chat draft. Action 64 sends, 111 keeps
		// the text as the draft and 112 cancels.
		if(action == 149 || action == 63) {
			String draft = "";
			if(chatView != null) {
				draft = chatView.getMenu().getString();
			}

			actionForm = new InputTextBox(this, getDisplay(), Lang.getString(145), draft, null, null);
			actionForm.addCommand(64, 176, 4);
			actionForm.addCommand(112, 4, 2);
			actionForm.addCommand(111, 2, 8);
			if(chatView != null && currentContact.type == 1) {
				int index;
				BaseItem item;
				String line;
				int end;
				// A room line of the form "<nick> text" offers a reply prefix. For example,
				// "<alice> hi" gives nickPrefix "alice:".
				if((index = chatView.getSelectedIndex()) >= 0 && index < chatView.getItemCount() && (item = (BaseItem)chatView.getItem(index)) != null
						&& (line = item.getText()).startsWith("<") && (end = line.indexOf(">")) != -1) {
					String nick = line.substring(1, end);
					nickPrefix = (new StringBuffer()).append(nick).append(":").toString();
					actionForm.addLabeledCommand(163, nickPrefix, 8);
				}

				actionForm.addCommand(83, 178, 8);
				actionForm.addLabeledCommand(113, "/me", 8);
			}

			// Composing is announced only to one-to-one contacts, and only when typing
			// notifications are enabled. Actions 64 and 112 send the matching paused state.
			if(currentContact != null && currentContact.type != 1 && Settings.sendTypingNotifications) {
				connection.sendComposing(currentContact.jid);
			}

			showShortcutMenu();
			actionForm.show(rootDisplayable);
			return;
		}

		if(action == 111 || action == 64) {
			if(actionForm != null && chatView != null) {
				String text;
				// Action 111 accepts an empty result, which clears the draft. Action 64 needs
				// text, and an empty 64 leaves the editor open.
				if((text = actionForm.getString()).length() > 0 || action == 111) {
					chatView.getMenu().setString(text);
					if(text.length() == 0) {
						addCommand(63, 145, !Settings.showSoftKeyBar && Settings.swapSoftKeys ? 1 : 3);
					} else {
						chatView.setMenuVisible(true);
						addCommand(62, 176, !Settings.showSoftKeyBar && Settings.swapSoftKeys ? 1 : 3);
					}

					// actionForm must be null before action 62 is re-entered below, so that
					// getCurrentTextItem returns the chat input that now holds the copied text.
					actionForm = null;
					showCurrentScreen();
					if(action == 64) {
						if(currentContact != null && currentContact.type != 1 && Settings.sendTypingNotifications) {
							connection.sendPaused(currentContact.jid);
						}

						handleCommand(62);
					}
				}
			}
			return;
		}

		if(action == 112) {
			actionForm = null;
			showCurrentScreen();
			if(currentContact != null && currentContact.type != 1 && Settings.sendTypingNotifications) {
				connection.sendPaused(currentContact.jid);
			}
			return;
		}

		if(action == 156) {
			// Keeps the slot command in step with the input. Non-empty text with another command
			// in the slot switches it to 62. Empty text with 63 already present changes nothing.
			// Empty text with any other command switches it to 63.
			int command = softKeyBar.getCommand(3);
			int len;
			if((len = chatView.getMenu().getString().length()) != 0 || command == 63) {
				if(len > 0 && command != 62) {
					chatView.setMenuVisible(true);
					addCommand(62, 176, !Settings.showSoftKeyBar && Settings.swapSoftKeys ? 1 : 3);
				}
				return;
			}

			addCommand(63, 145, !Settings.showSoftKeyBar && Settings.swapSoftKeys ? 1 : 3);
			return;
		}

		if(action == 150) {
			// Editing can be toggled on from the list only when no chat is open. In a chat, action
			// 152 does it instead, and only when chatInputMode is not 1.
			if(currentContact == null) {
				setEditing(true);
				hideShortcutMenu();
			}
			return;
		}

		if(action == 151) {
			setEditing(false);
			showShortcutMenu();
			return;
		}

		if(action == 152) {
			if(currentContact != null && Settings.chatInputMode != 1) {
				setEditing(true);
				hideShortcutMenu();
			}
			return;
		}

		if(action == 153) {
			setEditing(false);
			showShortcutMenu();
			return;
		}

		if(action == 155) {
			TextInput in;
			if((in = getCurrentTextItem()) != null && in.getString().length() > 0) {
				int index;
				// Incremental search: the typed text, lower-cased, is matched as a prefix of the
				// contact's shown name and moves the list selection when a match is found.
				if((index = contactList.findContact(in.getString().toLowerCase())) >= 0) {
					contactList.setSelectedIndex(index);
				}

				repaintScreen();
			}
			return;
		}

		if(action == 165) {
			int index;
			ContactInfo contact;
			// The menu index is bounds-checked against visibleContacts, which buildContactMenu
			// fills in the same order as the menu items.
			if((index = subMenuPanel.getSelectedIndex()) >= 0 && index < visibleContacts.length && (contact = visibleContacts[index]) != null) {
				refreshSelection(contact);
				contact.pending = false;
				contactList.updateContact(contact);
				contactList.select(contact);
			}
			return;
		}

		super.handleCommand(action);
	}

	/**
	 * Creates or updates the roster ContactInfo for a room. Type 1, subscription 3 and fullJid
	 * "room/nick" are always set, and the status is forced to 3 when the room has not been joined
	 * (joinTime 0).
	 */
	private void addRosterEntry(String jid, ContactRecord acc) {
		ContactInfo c;
		if(!connection.getRoster().containsKey(jid)) {
			c = new ContactInfo();
			c.jid = jid;
			c.fullJid = (new StringBuffer()).append(jid).append("/").append(acc.nick).toString();
			c.name = jid;
			c.type = 1;
			c.subscription = 3;
			c.show = 1;
			c.status = acc.description;
			connection.addToRoster(c);
		} else {
			c = (ContactInfo)connection.getRoster().get(jid);
			c.fullJid = (new StringBuffer()).append(jid).append("/").append(acc.nick).toString();
			c.name = jid;
			c.type = 1;
			c.subscription = 3;
			c.show = 1;
			c.status = acc.description;
		}

		if(acc.joinTime == 0L) {
			c.show = 3;
		}

		refreshContact(c);
	}

	/**
	 * Re-registers every stored conference and then returns to the contact list.
	 */
	private void refreshAllContacts() {
		Enumeration keys = Settings.conferences.keys();

		while(keys.hasMoreElements()) {
			String jid = (String)keys.nextElement();
			addRosterEntry(jid, (ContactRecord)Settings.conferences.get(jid));
		}

		refreshSelection((ContactInfo)null);
	}

	/**
	 * Acts only while the list is showing and the screen is not busy. It adds command 131 for a
	 * selected callable contact other than the service contact, and removes it in every other case
	 * where it is present.
	 */
	private void updateAlertCommand() {
		if(!menuOpen && currentContact == null) {
			ContactInfo contact;
			if((contact = contactList.getSelectedContact()) != null) {
				if(contact.callable && !contact.jid.equals("service@gateway.example")) {
					if(!hasCommand(131)) {
						addCommand(131, 146, !Settings.showSoftKeyBar && Settings.swapSoftKeys ? 1 : 3);
					}

					return;
				}

				if(!hasCommand(131)) {
					return;
				}
			} else if(!hasCommand(131)) {
				return;
			}

			removeCommand(131);
		}
	}

	protected final void dispatchKey(String id, int value) {
		super.dispatchKey(id, value);
		updateAlertCommand();
	}

	public final void onSelectionChanged(FormHost comp) {
		if(comp == contactList) {
			updateAlertCommand();
		}
	}

	/**
	 * An unchanged filter skips the work. Otherwise the list is emptied and rebuilt from the
	 * roster through refreshContact, which applies the new filter, and the selection is reset.
	 */
	private void setPresenceFilter(String filter) {
		if(!presenceFilter.equals(filter)) {
			presenceFilter = filter;
			contactList.clearItems();
			rebuildRoster();
			contactList.setSelectedIndex(-1);
		}
	}

	protected final void dispatchPointer(String state, int x, int y) {
		super.dispatchPointer(state, x, y);
		updateAlertCommand();
	}

	/**
	 * Lists up to 9 open chats in Hashtable order, which is unspecified. visibleContacts slots
	 * beyond the current count keep older entries, but no menu item reaches them.
	 */
	private void buildContactMenu() {
		subMenuPanel.clearItems();
		Enumeration keys = chatViews.keys();

		for(int idx = 0; keys.hasMoreElements() && idx < 9; idx++) {
			ContactInfo contact = (ContactInfo)keys.nextElement();
			visibleContacts[idx] = contact;
			subMenuPanel.addTextItem(165, contact.name, false, 0, false, (Image)null);
		}

	}

	private void buildInviteMenu() {
		subMenuPanel.clearItems();
		subMenuPanel.addCommand(31, 177, 49);
		subMenuPanel.addCommand(32, 179, 50);
	}

	public final void buildMenu(MenuBar menu) {
		super.buildMenu(menu);
		// Quoting is offered only when a chat line is selected. The nick and topic entries appear
		// only in rooms, and they derive nickPrefix the same way as action 63.
		if(chatView != null && chatView.getSelectedIndex() >= 0) {
			menu.addCommand(86, 180, 52);
		}

		if(currentContact != null && currentContact.type == 1) {
			int index;
			BaseItem item;
			String line;
			int end;
			if(chatView != null && (index = chatView.getSelectedIndex()) >= 0 && index < chatView.getItemCount() && (item = (BaseItem)chatView.getItem(index)) != null
					&& (line = item.getText()).startsWith("<") && (end = line.indexOf(">")) != -1) {
				String nick = line.substring(1, end);
				nickPrefix = (new StringBuffer()).append(nick).append(":").toString();
				menu.addTextItem(163, nickPrefix, false, 53, false, (Image)null);
			}

			menu.addCommand(83, 178, 54);
			menu.addTextItem(113, "/me", false, 55, false, (Image)null);
		}

		menu.addCommand(9, 151, 56);
	}

	private void buildContactActions() {
		subMenuPanel.clearItems();
		ContactInfo contact;
		if((contact = getSelectedContact()) != null) {
			// Calling needs a callable, online contact that is not a room participant (type -1).
			// SMS is offered only for types 7 and 8, and rename for anything but a room.
			if(contact.callable && contact.show > 0 && contact.type != -1) {
				subMenuPanel.addCommand(131, 146, 49);
			}

			if(contact.type == 8 || contact.type == 7) {
				subMenuPanel.addCommand(18, 160, 50);
			}

			if(contact.type != 1) {
				subMenuPanel.addCommand(6, 148, 53);
			}

			if(!contact.jid.equals("service@gateway.example")) {
				subMenuPanel.addCommand(7, 149, 55);
			}

			if(currentContact == null && contact.type == 1) {
				subMenuPanel.addCommand(30, 175, 56);
			}
		}

	}

	private void buildRosterMenu() {
		subMenuPanel.clearItems();
		subMenuPanel.addCommand(28, 172, 51);
		subMenuPanel.addCommand(10, 367, 57);
	}

	private void buildAccountMenu() {
		subMenuPanel.clearItems();
		subMenuPanel.addCommand(12, 9, 53);
		if(Talk.platformId == 3 || Talk.platformId == 0) {
			subMenuPanel.addCommand(15, 158, 55);
		}

		subMenuPanel.addCommand(13, 157, 56);
		subMenuPanel.addCommand(14, 45, 57);
	}

	private void buildMainMenu() {
		menuPanel.clearItems();
		ContactInfo selected = contactList.getSelectedContact();
		// The first entry is "back to list" (16) inside a chat, or "open" (2) when a list contact
		// is selected. Later items depend on whether a chat is open, whether it is a room and
		// whether chats exist.
		if(currentContact != null) {
			menuPanel.addMenuItem(16, 141, false, 49);
		} else if(selected != null) {
			menuPanel.addMenuItem(2, 143, false, 49);
		}

		menuPanel.addMarkedMenuItem(1, 108, false, 50, true);
		menuPanel.addCommand(19, 11, 51);
		menuPanel.addFlaggedCommand(29, 174, 52, true);
		if(currentContact == null && chatViews.size() > 0) {
			menuPanel.addMenuItem(56, 382, true, 53);
		}

		if(currentContact != null) {
			menuPanel.addMenuItem(8, 150, false, 53);
		}

		if(currentContact != null && currentContact.type == 1) {
			menuPanel.addMarkedMenuItem(4, 142, true, 54, true);
		}

		if(getSelectedContact() != null) {
			menuPanel.addMenuItem(24, 164, true, 55);
		}

		if(currentContact == null) {
			menuPanel.addMenuItem(3, 139, true, 48);
		}

		if(currentContact != null) {
			menuPanel.addCommand(9, 151, 56);
		}

		menuPanel.addMenuItem(25, 165, true, 35);
	}

	// asks the service bot to ring the user's phone and then connect the contact
	private void startCall(ContactInfo contact, String callerid, String destination) {
		if(contact != null && contact.callable && contact.show > 0) {
			// The jid must contain '@'. Otherwise indexOf gives -1 and the substring call below
			// throws.
			int atIndex = contact.jid.indexOf("@");
			contact.jid.substring(atIndex + 1);
			String user = contact.jid.substring(0, atIndex);
			String network;
			String target;
			if(contact.type == 7) {
				network = "bridano";
				target = contact.jid;
			} else if(contact.type == 6) {
				network = "gtalk";
				target = contact.jid;
			} else if(contact.type == 8) {
				network = "phone";
				target = user;
			} else if(contact.type == 9) {
				network = "msn";
				if(user.indexOf(37) != -1) {
					target = Utils.replaceAll(user, "%", "@");
				} else {
					target = Utils.replaceAll(user, "_at_", "@");
				}
			} else if(contact.type == 5) {
				network = "yahoo";
				String separator = user.indexOf(37) != -1 ? "%" : "_at_";
				target = Utils.replaceAll(user, separator, "@");
				if(target.indexOf(64) == -1) {
					target = (new StringBuffer()).append(user).append("@").append("yahoo.com").toString();
				}
			} else if(contact.type == 2) {
				network = "sip";
				target = (new StringBuffer()).append(user).append("@").append("gizmoproject.com").toString();
			} else if(contact.type == 10) {
				network = "sip";
				if(user.indexOf(37) != -1) {
					target = Utils.replaceAll(user, "%", "@");
				} else {
					target = Utils.replaceAll(user, "_at_", "@");
				}
			} else {
				if(!contact.jid.equals("service@gateway.example")) {
					return;
				}

				network = "test";
				target = "test";
			}

			// Builds "callback phone:<own number> <network:target> empty <callerid>
			// <destination>". The progress form is shown and callActive set before sending, so the
			// first server reply already finds the call state in place.
			String from = (new StringBuffer()).append("phone:").append(Settings.phoneNumber).toString();
			String to = (new StringBuffer()).append(network).append(":").append(target).toString();
			callbackForm = new TimedAlert(getDisplay(), contact.name, this, IdCommand.of(70, 4, 3), IdCommand.of(17, 1, 2));
			callbackForm.setMessage(Lang.getString(195));
			callbackForm.setNextDisplayable(getDisplayable());
			callActive = true;
			connection.sendMessage("service@gateway.example", (new StringBuffer()).append("callback ").append(from).append(" ").append(to).append(" empty ").append(callerid).append(" ").append(destination).toString());
		}
	}

	public final void onSelect(int code) {
		if(code == 1) {
			// Code 1 repaints every second only while `visible` is null, which keeps any clock on
			// screen current.
			if(visible == null) {
				repaintScreen();
			}
			return;
		}

		if(code == 2) {
			long time = System.currentTimeMillis();
			Enumeration en = chatViews.elements();

			while(en.hasMoreElements()) {
				ChatList chat = (ChatList)en.nextElement();
				// A chat that has been quiet for two minutes gets one time separator. Resetting
				// the last time to 0 stops a repeat until a new message sets it again.
				if(chat.getLastSentTime() > 0L && time - chat.getLastSentTime() >= 120000L) {
					chat.addTimestamp(chat.getLastSentTime());
					chat.setLastSentTime(0L);
				}
			}
			return;
		}

		if(code == 5) {
			if(connection != null && connection.getConnectionState() == 2) {
				Enumeration en = connection.getRoster().elements();

				while(en.hasMoreElements()) {
					ContactInfo contact = (ContactInfo)en.nextElement();
					// Probes every gateway contact while state is 2. The state is checked again
					// inside the loop, so a drop in the middle stops the remaining probes.
					if(contact.jid.endsWith("gateway.example")) {
						if(connection.getConnectionState() != 2) {
							return;
						}

						connection.probe(contact.fullJid);
					}
				}
			}
		} else {
			super.onSelect(code);
		}
	}

	public final void goOffline() {
		Talk.notifier.setHeaderText("");
		setHeaderTextAndImage("Offline", Icons.get(0));
		// Stops the timers and the connection before showing the login screen, so no callbacks
		// reach this screen afterwards.
		shutdown();
		(new LoginScreen(getDisplay(), "", false)).setNextDisplayable(rootDisplayable);
	}

	public final void saveAndReconnect() {
		rateForm = null;
		setOverrideTitle(Lang.getString(196));
		Talk.notifier.setHeaderText(Lang.getString(196));
		// Pending registration credentials are sent once and then cleared, so later reconnects use
		// only the saved login.
		connection.connect(Settings.accountType, Settings.login, Settings.password, Settings.authToken, Settings.host, Settings.port, Settings.useSsl, Settings.pendingUser, Settings.pendingPassword, connected, Settings.useCompression);
		Settings.pendingUser = "";
		Settings.pendingPassword = "";
	}

	private void showIncomingMessage(ContactInfo contact, String text) {
		if(contact != null) {
			int screenWidth = getWidth();
			int charWidth = font.charWidth('W');
			String shortName = contact.name;
			int cut;
			// The short name is cut at the first space or, if there is none, at the first '@'.
			if((cut = contact.name.indexOf(" ")) != -1 || (cut = contact.name.indexOf("@")) != -1) {
				shortName = contact.name.substring(0, cut);
			}

			String prefix;
			// The 'W' width serves as a worst-case estimate. For example, with a 240-pixel screen
			// the limit is 80, and "alexander" at 10 pixels per character is 90, which gives "A.:
			// ".
			if(charWidth * shortName.length() < screenWidth * 1 / 3) {
				prefix = (new StringBuffer()).append(shortName).append(": ").toString();
			} else {
				prefix = (new StringBuffer()).append(shortName.substring(0, 1).toUpperCase()).append(".").append(": ").toString();
			}

			ChatList chat;
			if((chat = getChatView(contact)) != null) {
				// A new message auto-scrolls only when the selection is already on the last item,
				// so reading back through history is not interrupted.
				chat.addMessage(prefix, text, chat.getSelectedIndex() >= chat.getItemCount() - 1, Talk.defaultStyle, chat.getFont(), Talk.defaultStyle, chat.getSmallFont());
			}

			// When another chat is open, the sender is marked unread and the notice appears over
			// that chat. In the list, the notice is skipped during a call.
			if(currentContact != null && currentContact != contact) {
				contact.pending = true;
				contactList.updateContact(contact);
				chatView.addCommandItem(text, IdCommand.of(134), contact);
				return;
			}

			if(currentContact == null) {
				contact.pending = true;
				contactList.updateContact(contact);
				if(!callActive) {
					contactList.addListItem(text, IdCommand.of(134), contact);
				}
			}
		}
	}

	private void showNotice(ContactInfo contact, String text) {
		ChatList chat;
		if((chat = getChatView(contact)) != null) {
			chat.addMessage((new StringBuffer()).append(Lang.getString(197)).append(": ").toString(), text, true, Talk.textGray, chat.getFont(), Talk.textGray, chat.getSmallFont());
		}

	}

	/**
	 * Formats room messages as "<nick> text". "/me " lines become "*nick text", and a subject
	 * change becomes a system line. Rooms that are not joined (joinTime 0) and jids that are not
	 * rooms show nothing.
	 */
	private void showChatMessage(ContactInfo contact, String resource, String message, String timestamp, String subject) {
		if(contact != null) {
			boolean isAction = false;
			String prefix = "";
			if(resource.length() > 0) {
				prefix = (new StringBuffer()).append("<").append(resource).append("> ").toString();
			}

			if(message.startsWith("/me ")) {
				prefix = "";
				message = (new StringBuffer()).append("*").append(resource).append(" ").append(message.substring(4)).toString();
				isAction = true;
			}

			if(subject.length() > 0) {
				prefix = "";
				if(resource.length() > 0) {
					message = (new StringBuffer()).append(resource).append(" ").append(Lang.getString(198)).append(" ").append(subject).toString();
				} else {
					message = (new StringBuffer()).append(Lang.getString(199)).append(" ").append(subject).toString();
				}

				isAction = true;
			}

			ContactRecord record;
			if(Settings.conferences.containsKey(contact.jid) && (record = (ContactRecord)Settings.conferences.get(contact.jid)).joinTime > 0L) {
				ChatList chat;
				if((chat = getChatView(contact)) != null) {
					// Own messages always scroll the view. Others scroll it only when the
					// selection is at the last line.
					boolean scroll = resource.equals(record.nick) || chat.getSelectedIndex() >= chat.getItemCount() - 1;
					int color = Talk.idleState;
					long time = 0L;
					if(timestamp.length() > 0) {
						time = Utils.parseTimeStamp(timestamp);
					}

					// history sent before we joined, own messages and messages addressed to us get their own colours
					if(time > 0L && time <= record.joinTime) {
						color = Talk.buttonGray;
					} else if(!isAction && !message.startsWith((new StringBuffer()).append(record.nick).append(":").toString())) {
						if(resource.equals(record.nick)) {
							color = Talk.panelColor;
						}
					} else {
						color = Talk.selectColor;
					}

					chat.addMessage(prefix, message, scroll, color, chat.getFont(), color, chat.getSmallFont());
				}

				// Our own echoed messages never mark the room unread. Notices also need
				// notifyMessages on the room's record.
				if(!resource.equals(record.nick)) {
					if(currentContact != null && currentContact != contact) {
						contact.pending = true;
						contactList.updateContact(contact);
						if(record.notifyMessages) {
							chatView.addCommandItem(message, IdCommand.of(134), contact);
							return;
						}
					} else if(currentContact == null && !resource.equals(record.nick)) {
						contact.pending = true;
						contactList.updateContact(contact);
						if(!callActive && record.notifyMessages) {
							contactList.addListItem(message, IdCommand.of(134), contact);
						}
					}
				}
			}
		}
	}

	/**
	 * Status codes 1, 2, 4 and 5 always produce a line. Code 3 produces one only when msg carries
	 * text, and 4 and 5 append msg in parentheses. The line is timestamped and written only into a
	 * joined room's chat.
	 */
	private void showPresenceEvent(String jid, ContactInfo contact, int status, String msg) {
		String message = "";
		int color = Talk.accentColor;
		if(status == 1) {
			message = (new StringBuffer()).append(contact.name).append(" ").append(Lang.getString(200)).toString();
			color = Talk.accentColor;
		} else if(status == 2) {
			message = (new StringBuffer()).append(contact.name).append(" ").append(Lang.getString(201)).toString();
			color = Talk.lightColor;
		} else if(status == 3) {
			if(msg.length() > 0) {
				message = (new StringBuffer()).append(contact.name).append(" ").append(Lang.getString(202)).append(" ").append(msg).toString();
				color = Talk.accentColor;
			}
		} else if(status == 4) {
			message = (new StringBuffer()).append(contact.name).append(" ").append(Lang.getString(203)).toString();
			if(msg.length() > 0) {
				message = (new StringBuffer()).append(message).append(" (").append(msg).append(") ").toString();
			}

			color = Talk.lightColor;
		} else if(status == 5) {
			message = (new StringBuffer()).append(contact.name).append(" ").append(Lang.getString(204)).toString();
			if(msg.length() > 0) {
				message = (new StringBuffer()).append(message).append(" (").append(msg).append(") ").toString();
			}

			color = Talk.lightColor;
		}

		ContactInfo room = null;
		if(connection.getRoster().containsKey(jid)) {
			room = (ContactInfo)connection.getRoster().get(jid);
		}

		if(message.length() > 0) {
			String line = (new StringBuffer()).append(Utils.currentTime()).append(" ").append(message).toString();
			if(room != null && Settings.conferences.containsKey(jid)) {
				ContactRecord record = (ContactRecord)Settings.conferences.get(jid);
				ChatList chat;
				if((chat = getChatView(room)) != null && record.joinTime > 0L) {
					chat.addMessage("", line, chat.getSelectedIndex() >= chat.getItemCount() - 1, color, chat.getSmallFont(), color, chat.getSmallFont());
				}
			}
		}

	}

	private ChatList getChatView(ContactInfo contact) {
		ChatList chat = null;
		if(contact != null) {
			// The open contact always uses the chatView field. Other contacts get a cached view,
			// or a new one that is sized like the list, bound to the chat keys and stored with an
			// empty draft.
			if(currentContact != null && contact == currentContact) {
				chat = chatView;
			} else if(chatViews.containsKey(contact)) {
				chat = (ChatList)chatViews.get(contact);
			} else {
				chat = new ChatList(this, getWidth(), getHeight() - headerBar.getContentHeight() - (Settings.showSoftKeyBar ? softKeyBar.getContentHeight() : 0), null, true);
				chat.setMenuVisible(!Settings.compactChat);
				chat.getMenu().setCommand(13, 149);
				chat.getMenu().setCommand(5, 62);
				chat.getMenu().setCommand(12, 156);
				chat.getMenu().setCommand(15, 152);
				chat.getMenu().setCommand(16, 153);
				chatViews.put(contact, chat);
				chatDrafts.put(contact, "");
			}
		}

		return chat;
	}

	private void setCurrentChat(ContactInfo contact) {
		chatView = getChatView(contact);
		// chatView is fetched before currentContact changes, because getChatView returns chatView
		// whenever the contact equals currentContact.
		currentContact = contact;
		// The per-chat commands are removed first, and the branches below add back only the ones
		// that fit the new contact.
		removeCommand(63);
		removeCommand(62);
		removeCommand(131);
		// Editing starts at once on this screen unless chatInputMode is 1, or compact chat is on
		// with an empty draft.
		if(isShown() && Settings.chatInputMode != 1 && contact != null && (!Settings.compactChat || chatView.getMenu().getString().length() > 0)) {
			setEditing(true);
			hideShortcutMenu();
		} else {
			setEditing(false);
			showShortcutMenu();
		}

		if(contact == null) {
			contentArea = contactList;
			headerBar.setCommand(1, 135);
			updateAlertCommand();
		} else {
			(new StringBuffer()).append("SETCHAT begin contact=").append(contact).append(", unread=false").toString();
			contact.pending = false;
			contactList.updateContact(contact);
			// Text-capable contacts get a status line chosen by room error, online state and
			// whether the chat is empty. Phone, SIP and the two gateway domains instead get the
			// call command when callable and online.
			if(contact.type != 8 && contact.type != 10 && !Utils.getDomain(contact.jid).equals("yahoo.gateway.example") && !Utils.getDomain(contact.jid).equals("msn.gateway.example")) {
				if(contact.show > 0) {
					if(Settings.conferences.containsKey(contact.jid)) {
						ContactRecord record = (ContactRecord)Settings.conferences.get(contact.jid);
						if(record.error.length() > 0) {
							chatView.setAvatar((Image)null);
							chatView.setHeaderAlert(record.error);
						} else if(chatView.getItemCount() == 0) {
							chatView.setHeader(Lang.getString(208));
						} else {
							chatView.setAvatar((Image)null);
							chatView.setHeader("");
						}
					} else if(chatView.getItemCount() == 0) {
						chatView.setHeader(Lang.getString(209));
					} else {
						chatView.setAvatar((Image)null);
						chatView.setHeader("");
					}
				} else if(chatView.getItemCount() == 0) {
					chatView.setAvatar((Image)null);
					chatView.setHeader(Lang.getString(210));
				} else {
					chatView.setAvatar((Image)null);
					chatView.setHeader("");
				}

				if(isShown()) {
					if(chatView.getMenu().getString().length() == 0) {
						addCommand(63, 145, !Settings.showSoftKeyBar && Settings.swapSoftKeys ? 1 : 3);
					} else {
						addCommand(62, 176, !Settings.showSoftKeyBar && Settings.swapSoftKeys ? 1 : 3);
					}
				}
			} else if(contact.callable && contact.show > 0) {
				if(chatView.getItemCount() == 0) {
					chatView.setHeader(Lang.getString(206));
				} else {
					chatView.setAvatar((Image)null);
					chatView.setHeader("");
				}

				addCommand(131, 146, !Settings.showSoftKeyBar && Settings.swapSoftKeys ? 1 : 3);
			} else {
				chatView.setAvatar((Image)null);
				chatView.setHeader(Lang.getString(207));
			}

			contentArea = chatView;
			// The header command is 135 only while a session is active. The typing indicator is
			// cleared so it does not carry over from the previous chat.
			headerBar.setCommand(1, isSessionActive() ? 135 : 0);
			softKeyBar.setIcon(null);
		}

		updateTitle();
	}

	public final void relayout() {
		getWidth();
		getHeight();
		super.relayout();
		if(contactList != null) {
			contactList.setSize(getWidth(), getHeight() - headerBar.getContentHeight() - (Settings.showSoftKeyBar ? softKeyBar.getContentHeight() : 0));
		}

		if(chatView != null) {
			chatView.setSize(getWidth(), getHeight() - headerBar.getContentHeight() - (Settings.showSoftKeyBar ? softKeyBar.getContentHeight() : 0));
		}

		if(chatViews != null) {
			Enumeration views = chatViews.elements();

			while(views.hasMoreElements()) {
				ChatList chat = (ChatList)views.nextElement();
				if(chat != null) {
					chat.setSize(getWidth(), getHeight() - headerBar.getContentHeight() - (Settings.showSoftKeyBar ? softKeyBar.getContentHeight() : 0));
				}
			}
		}

	}

	public final void openRegistration() {
		LoginScreen loginForm;
		if(Settings.accountType.equals("Register new Bridano account")) {
			loginForm = new LoginScreen(getDisplay(), Lang.getString(211), false);
		} else if(Settings.accountType.equals("Google Talk") && Settings.authToken.length() > 0) {
			Settings.authToken = "";
			Settings.save();
			saveAndReconnect();
			return;
		} else {
			loginForm = new LoginScreen(getDisplay(), Lang.getString(212), false);
		}

		loginForm.setNextDisplayable(rootDisplayable);
	}

	public final void connectWithRetry() {
		++retryCount;
		// "never" gives up at once. "default" reconnects while retryCount is below 3, so attempts
		// 1 and 2 reconnect and the third gives up. "always" allows up to 15 attempts, and any
		// other value reconnects without limit.
		if(!Settings.reconnectMode.equals("never") && (!Settings.reconnectMode.equals("default") || retryCount < 3) && (!Settings.reconnectMode.equals("always") || retryCount <= 15)) {
			saveAndReconnect();
		} else {
			// Giving up resets the counter and shows ConnectionFailedScreen. showPendingError stays
			// quiet while that form is referenced.
			retryCount = 0;
			rateForm = new ConnectionFailedScreen(getDisplay());
			rateForm.setNextDisplayable(rootDisplayable);
		}
	}

	public final void openHelp() {
		(new WelcomeScreen(getDisplay())).setNextDisplayable(rootDisplayable);
	}

	/**
	 * The sign-in service asks for a captcha: the answer (action 79) reconnects with the login
	 * token and the answer, which saveAndReconnect passes on once.
	 */
	public final void openCaptcha(String loginToken, Image image) {
		captchaForm = new CaptchaScreen(getDisplay(), loginToken, image, this, IdCommand.of(79, 2, 4));
		captchaForm.setNextDisplayable(rootDisplayable);
	}

	public final void setAuthToken(String token) {
		Settings.authToken = token;
		Settings.save();
	}

	public final void finishRegistration() {
		if(Settings.accountType.equals("Register new Bridano account")) {
			Settings.accountType = "Bridano";
			Settings.save();
		}

		// An empty contact list after registration shows a hint both in the notifier title and in
		// the status line.
		if(contactList.getItemCount() == 0) {
			Talk.notifier.setHeaderText(Lang.getString(213));
			setOverrideTitle(Lang.getString(213));
			Talk.notifier.setHeaderText(Lang.getString(213));
		}

	}

	public final void onConnected() {
		if(Settings.firstRun) {
			Settings.firstRun = false;
			Settings.save();
		}

		// The service contact is added to the roster when missing, because calls, SMS and gateway
		// messages are all sent to it.
		if(!connection.getRoster().containsKey("service@gateway.example")) {
			connection.addRosterItem("service@gateway.example", "");
		}

		if(!connected) {
			connection.sendMessage("service@gateway.example", (new StringBuffer()).append("setmobile ").append(Settings.phoneNumber).append(" ").append(Talk.appId).toString());
		}

		connection.requestRoster();
		retryCount = 0;
		Enumeration keys = Settings.conferences.keys();

		while(keys.hasMoreElements()) {
			String jid = (String)keys.nextElement();
			ContactRecord record = (ContactRecord)Settings.conferences.get(jid);
			record.error = "";
			// Rooms that are auto-joined, or were joined before the drop, are rejoined. The flag
			// tells rejoinRoom whether this is a rejoin, and joinTime is then stamped fresh so
			// history colouring uses the new join time. As in action 81, the stamp comes before
			// addRosterEntry, which marks a room with joinTime 0 as status 3.
			if(record.autoJoin || record.joinTime > 0L) {
				connection.rejoinRoom(jid, record.nick, record.joinTime > 0L);
				record.joinTime = System.currentTimeMillis();
			}

			addRosterEntry(jid, record);
		}

		connected = true;
		contactList.setSelectedIndex(-1);
		setNextDisplayable((Displayable)null);
		setOverrideTitle("");
		Talk.notifier.setHeaderText("");
		setFooterText("");
		Talk.notifier.setText("");
		// Replays the action that failed while the connection was down. Its branch reads the same
		// form fields as before.
		if(pendingAction != 0) {
			handleCommand(pendingAction);
		}

		// keep-alive for gateway contacts
		if(pingTimer != null) {
			pingTimer.cancel();
		}

		pingTimer = new Timer();
		pingTimer.schedule(new OwnerTimerTask(this, 5), 600000L, 600000L);
	}

	public final void addContacts(Hashtable c) {
		addContactsFrom(c);
	}

	private void addContactsFrom(Hashtable c) {
		Enumeration en = c.elements();

		while(en.hasMoreElements()) {
			refreshContact((ContactInfo)en.nextElement());
		}

	}

	public final void onPresence(ContactInfo contact) {
		(new StringBuffer()).append("onXmppPresence jid=").append(contact.jid).append(", status=").append(contact.show).append(", r.subscribe=").append(contact.subscription).toString();
		if(!contact.jid.equals("icq.imgate.example") && !contact.jid.equals("aim.imgate.example") && !contact.jid.equals("msn.imgate.example")) {
			contact.jid.equals("yahoo.imgate.example");
		}

		refreshContact(contact);
	}

	public final void onPresenceUpdate(String jid, ContactInfo contact, int status, String msg) {
		if(Settings.conferences.containsKey(jid)) {
			ContactRecord record = (ContactRecord)Settings.conferences.get(jid);
			ContactInfo member;
			// Participants are keyed by full jid "room/nick". Known members are updated in place,
			// and unknown ones are stored as received.
			if(record.participants.containsKey(contact.fullJid)) {
				member = (ContactInfo)record.participants.get(contact.fullJid);
				// Suppresses duplicate events. Status 2 for a member already at 0, or status 1 for
				// a member not at 0, becomes 0 and shows no line.
				if(status == 2 && member.show == 0 || status == 1 && member.show != 0) {
					status = 0;
				}

				// For status 3, msg carries the new nick. A copy of the member is stored under
				// "room/newnick" unless that key already exists, and the old key is updated below
				// as well.
				if(status == 3) {
					String renamedJid = (new StringBuffer()).append(jid).append("/").append(msg).toString();
					if(!record.participants.containsKey(renamedJid)) {
						ContactInfo renamed = new ContactInfo();
						renamed.jid = renamedJid;
						renamed.fullJid = renamedJid;
						renamed.subscription = member.subscription;
						renamed.type = member.type;
						renamed.show = member.show;
						renamed.status = member.status;
						renamed.name = msg;
						renamed.priority = member.priority;
						renamed.client = member.client;
						record.participants.put(renamedJid, renamed);
					}
				}

				member.name = contact.name;
				member.show = contact.show;
				member.status = contact.status;
				member.priority = contact.priority;
				member.client = contact.client;
			} else {
				member = contact;
			}

			record.participants.put(member.fullJid, member);
			// Only participants that also sit in the roster, such as private chats, are refreshed
			// in the contact list.
			if(connection.getRoster().containsKey(member.fullJid)) {
				refreshContact(member);
			}

			if(status != 0) {
				showPresenceEvent(jid, contact, status, msg);
			}

			String resource = Utils.getPathTail(member.fullJid);
			record.nick.equals(resource);
		}

	}

	private void refreshContact(ContactInfo contact) {
		int idx = contactList.indexOfContact(contact);
		String protocolName = Talk.getNetworkName(contact.type);
		// A contact is shown when no filter is set, or when the network name or group matches the
		// filter and that kind of filtering is enabled.
		boolean shown = presenceFilter.length() == 0;
		if(Settings.filterByNetwork) {
			shown = shown || protocolName.equals(presenceFilter);
		}

		if(Settings.filterByGroup) {
			shown = shown || contact.group.equals(presenceFilter);
		}

		boolean dirty = false;
		if(idx >= 0) {
			// A listed contact is removed when it is offline while offline contacts are hidden, or
			// when it fails the filter. Otherwise it is updated in place.
			if(!Settings.showOffline && contact.show <= 0 || !shown) {
				contactList.removeContact(contact);
			} else {
				contactList.updateContact(contact);
				dirty = true;
			}
		} else if((Settings.showOffline || contact.show > 0) && (contact.subscriptionRequest || contact.subscription == 3 || contact.subscription == 2)) {
			if(shown) {
				contactList.addContact(contact);
			}

			dirty = true;
		}

		if(currentContact != null && currentContact == contact) {
			updateTitle();
		}

		if(dirty && contact.type >= 0 && contact.type < dirtyTypes.length) {
			dirtyTypes[contact.type] = true;
		}

		// The list is refreshed on every call, even when nothing changed.
		contactList.refresh();
	}

	public final void onMessage(String jid, String text, String timestamp, String subject) {
		String bare = ConnectionManager.bareJid(jid);
		String resourceName = Utils.getPathTail(jid);
		// Looks up the bare jid and passes the resource as the sender nick. showChatMessage then
		// displays only messages for joined rooms.
		if(connection.getRoster().containsKey(bare)) {
			showChatMessage((ContactInfo)connection.getRoster().get(bare), resourceName, text, timestamp, subject);
		}

	}

	public final void onRosterEntry(String jid, String status) {
		String key = ConnectionManager.bareJid(jid);
		// A jid in a stored room is a private message from a participant. If the full jid is not
		// in the roster, a type -1 contact is added under it, reusing the participant record when
		// one exists.
		if(Settings.conferences.containsKey(key)) {
			ContactRecord record = (ContactRecord)Settings.conferences.get(key);
			if(!connection.getRoster().containsKey(jid)) {
				String nick = Utils.getPathTail(jid);
				ContactInfo contact;
				if(!record.participants.containsKey(jid)) {
					contact = new ContactInfo();
					contact.jid = jid;
					contact.fullJid = jid;
					contact.name = nick;
					contact.type = -1;
					contact.subscription = 3;
					contact.show = 1;
				} else {
					contact = (ContactInfo)record.participants.get(jid);
				}

				connection.addToRoster(contact);
			}

			// private messages from room members are keyed by their full jid
			key = jid;
		}

		// The second argument is passed on as the message text.
		if(connection.getRoster().containsKey(key)) {
			showIncomingMessage((ContactInfo)connection.getRoster().get(key), status);
		}

	}

	public final void onServerText(String message) {
		if(callActive) {
			if(message.indexOf("Now talking") != -1) {
				// The cost is the text between "Cost = " and "*". It is shown later, when the
				// "Charged time" line arrives.
				lastCost = Utils.substringBetween(message, "Cost = ", "*");
				if(!callEnding) {
					callbackForm.setMessage(Lang.getString(214));
				}
			} else if(message.indexOf("Charged time") != -1) {
				// Builds the call summary with the cost line only when a cost was seen, then
				// closes the call form after 7 seconds.
				String seconds = Utils.substringBetween(message, "Charged time: ", " secs");
				callbackForm.setMessage((new StringBuffer()).append(Lang.getString(215)).append("\n").append(lastCost.length() > 0 ? (new StringBuffer()).append(Lang.getString(216)).append(": ").append(lastCost).append(" ").append(Lang.getString(217)).append("\n").toString() : "").append(Lang.getString(218)).append(": ").append(seconds).append(" ").append(Lang.getString(219)).append(".").toString());
				callbackForm.scheduleTimeout(7000L);
			} else if(message.indexOf("Authentication failed:") != -1 || message.indexOf("Please, buy more credits") != -1) {
				callActive = false;
				callEnding = false;
				callbackForm.setMessage(Lang.getString(220));
			} else if(message.indexOf("No providers found") != -1) {
				callActive = false;
				callEnding = false;
				callbackForm.cancelTimeout();
				callbackForm.setMessage(Lang.getString(221));
			}
		} else if(smsPending) {
			ContactInfo contact;
			// "Thank you!" confirms the SMS. It is echoed into the selected contact's chat, and
			// the screen returns. Authorisation failures pick a message by phrase.
			if((contact = getSelectedContact()) != null && message.indexOf("Thank you!") != -1) {
				smsPending = false;
				showNotice(contact, (new StringBuffer()).append(Lang.getString(222)).append(": ").append(smsForm.getInput()).toString());
				showCurrentScreen();
				return;
			}

			if(contact != null && message.indexOf("SMS was not authorized:") != -1) {
				smsPending = false;
				if(message.indexOf("not enough credits") != -1) {
					smsForm.setHint(Lang.getString(223));
				} else if(message.indexOf("has not provided") != -1) {
					smsForm.setHint((new StringBuffer()).append(Lang.getString(224)).append(" ").append(contact.name).append(" ").append(Lang.getString(225)).toString());
				} else {
					smsForm.setHint(Lang.getString(224));
				}
			}
		}

	}

	public final void onContactUpdate(ContactInfo contact) {
		refreshContact(contact);
	}

	public final void startCallback(String to, String from, ContactInfo contact) {
		connection.requestCallback(to, from, Settings.phoneNumber);
		callbackForm = new TimedAlert(getDisplay(), contact.name, this, IdCommand.of(70, 4, 3), IdCommand.of(17, 1, 2));
		callbackForm.setMessage(Lang.getString(195));
		callbackForm.setNextDisplayable(getDisplayable());
		callActive = true;
	}

	public final void onTyping(String jid) {
		String bare = ConnectionManager.bareJid(jid);
		// The typing indicator is shown only for the open chat's bare jid. Typing from other
		// contacts is ignored.
		if(currentContact != null && currentContact.jid.equals(bare)) {
			softKeyBar.setIcon(Icons.get(33));
		}

	}

	public final void onStopTyping(String jid) {
		String bare = ConnectionManager.bareJid(jid);
		if(currentContact != null && currentContact.jid.equals(bare)) {
			softKeyBar.setIcon(null);
		}

	}

	public final void onErrorCode(String jid, String code, String text) {
		String error;
		// Known codes map to resource strings. Anything else uses the server text, or "Conference
		// error" when that is empty.
		if(code.equals("401")) {
			error = Lang.getString(229);
		} else if(code.equals("403")) {
			error = Lang.getString(230);
		} else if(code.equals("404")) {
			error = Lang.getString(231);
		} else if(code.equals("405")) {
			error = Lang.getString(232);
		} else if(code.equals("406")) {
			error = Lang.getString(233);
		} else if(code.equals("407")) {
			error = Lang.getString(234);
		} else if(code.equals("409")) {
			error = Lang.getString(235);
		} else if(code.equals("503")) {
			error = Lang.getString(236);
		} else if(text.length() > 0) {
			error = text;
		} else {
			error = "Conference error";
		}

		String bare = ConnectionManager.bareJid(jid);
		if(Settings.conferences.containsKey(bare)) {
			ContactRecord record = (ContactRecord)Settings.conferences.get(bare);
			String nick = Utils.getPathTail(jid);
			// Only errors for our own nick in a stored room are kept. refreshSelection then
			// redraws the chat so setCurrentChat shows record.error.
			if(record.nick.equals(nick)) {
				record.error = error;
				refreshSelection(currentContact);
			}
		}

	}

	public final void onEntryUpdate(String jid, String subscription) {
		onRosterEntry(jid, subscription);
	}

	public final void onPause() {
		if(callActive) {
			Utils.logThrowable(new Exception("MidletPause"));
			callbackForm.setMessage(Lang.getString(226));
		}

	}

	public final void onResume() {
		if(callActive) {
			Utils.logThrowable(new Exception("MidletResume. start close timer"));
			// Returning during a call marks it as ending and closes the form after 40 seconds, so
			// a call that ended while paused does not stay open.
			callEnding = true;
			callbackForm.setMessage(Lang.getString(227));
			callbackForm.scheduleTimeout(40000L);
			showCurrentScreen();
		}

	}

	private void showPendingError() {
		if(rateForm == null) {
			// The dialog's next action is 60, which returns to the current screen. It is
			// suppressed while ConnectionFailedScreen is referenced.
			showDialog(Lang.getString(196), Lang.getString(228), 60);
		}

	}

	private void showDialog(String title, String text, int next) {
		Talk.notifier.setHeaderText(title);
		Talk.notifier.setText(text);
		Talk.notifier.setListenerAndCommand(this, IdCommand.of(next, 6, 4));
		Talk.notifier.setNextDisplayable(rootDisplayable);
	}

	private ContactInfo getSelectedContact() {
		// Inside a chat this is always the open contact; otherwise it is the list selection, which
		// may be null.
		return currentContact == null ? contactList.getSelectedContact() : currentContact;
	}

	public final TextInput getCurrentTextItem() {
		if(actionForm != null) {
			return actionForm;
		}

		if(chatView != null) {
			return chatView.getMenu();
		}

		return contactList.getEditBox();
	}

	public final void goBack() {
		if(currentContact != null) {
			handleCommand(16);
		}

	}

	protected final void keyPressed(int keyCode) {
		int action = mapKeyCode(keyCode, this, Talk.platformId);
		// With no chat open, these mapped actions hide the list's search input before CanvasForm
		// handles the key.
		if(chatView == null && (action == 1 || action == 6 || action == 8 || action == -13 || action == -6 || action == -7)) {
			contactList.setEditMode(false);
		}

		super.keyPressed(keyCode);
	}

	private void refreshSelection(ContactInfo contact) {
		// Kept separate from setCurrentChat so that every caller switching the visible chat goes
		// through one path.
		setCurrentChat(contact);
	}

	private void rebuildRoster() {
		addContactsFrom(connection.getRoster());
	}
}
