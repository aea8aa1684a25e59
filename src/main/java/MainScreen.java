/*
 * Drives the main screen of a messaging and call-back client: a canvas that shows either a
 * filtered contact list or one contact's chat view, and handles its commands in commandAction.
 * Outgoing actions go through the stanza handler; an action that fails to send is parked in
 * pendingCommand behind a wait screen, and onShow replays it. Incoming traffic arrives through
 * public callbacks such as receiveMessage, updateContact, loadContacts, showConfirm and the call
 * and typing events, and text replies from the service contact drive small state machines for
 * calls, balance, SMS and rate lookups. Three timers and one short-lived thread hand action names
 * to onSelectionChanged, which dispatches on those same strings.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Keeps all per-session UI state in instance fields; the instance initializer at the end creates
 * every Command and resets that state before the constructor body runs.
 */
final class MainScreen extends NavigableCanvas implements SelectionListener
{

	/**
	 * Builds the roster view, makes it the visible content, sets up the header, title and filter
	 * icon, and starts two repeating timers. The commands used here already exist because Java
	 * runs instance initializers right after super(display) returns and before the rest of this
	 * body.
	 */
	public MainScreen(Display display)
	{
		super(display);

		// Created before updateTitle, which reads the status message and icon from the handler
		// while no contact is open.
		stanzaHandler = new TalkStanzaHandler(this);
		// The roster gets the full width and the height left between the header bar and the
		// soft-key bar; getChatView and setSize size chat views the same way.
		listScreen = new MultiTapInput(this, getWidth(), (getHeight() - headerBar.getContentHeight()) - softKeyBar.getContentHeight(), chatCommand);
		contentList = listScreen;
		// Tapping the header opens the status picker while the roster is shown; selectContact
		// clears this action when a chat opens and restores it on return.
		headerBar.setAction("pointerClick", statusCommand);
		headerBar.setStyle(0);
		Palette.setStyle(0);
		updateTitle();
		// pictureIndex starts at -1, which means no network filter and maps to image 25; any other
		// value is used as the image index directly.
		softKeyBar.setIcon(Talk.loadImage(pictureIndex == -1 ? 25 : pictureIndex));

		addCommand(menuCommand);

		connectTimer = new Timer();
		// First tick after one second, then every second; the name matches the "connect" branch of
		// onSelectionChanged, which adds or strips subtitle dots.
		connectTimer.schedule(new DelayedCallTask(this, "connect"), 1000L, 1000L);
		idleTimer = new Timer();
		// Every 120 s, the same span as the idle threshold checked in the "lastmessage" branch.
		idleTimer.schedule(new DelayedCallTask(this, "lastmessage"), 120000L, 120000L);
	}

	/**
	 * Each teardown step sits in its own try, so a failure while disconnecting or cancelling one
	 * timer does not stop the rest; transportTimer stays null until connectNetworks first runs.
	 */
	public final void dispose()
	{
		if(stanzaHandler != null)
			try
			{
				stanzaHandler.disconnect();
			}
			catch(Throwable _ex) { }
		if(connectTimer != null)
			try
			{
				connectTimer.cancel();
			}
			catch(Throwable _ex) { }
		if(idleTimer != null)
			try
			{
				idleTimer.cancel();
			}
			catch(Throwable _ex) { }
		if(transportTimer != null)
			try
			{
				transportTimer.cancel();
			}
			catch(Throwable _ex) { }
	}

	/**
	 * With no chat open the title shows the handler's status message and the icon index that
	 * readStanza returns; with a chat open it shows that contact's name and icon.
	 */
	private void updateTitle()
	{
		String title = "";
		int iconId = 0;
		if(selectedContact == null)
		{
			title = stanzaHandler.getStatusMessage();
			iconId = stanzaHandler.readStanza();
		} else
		{
			title = selectedContact.name;
			iconId = selectedContact.iconIndex;
		}
		setTitle(title, Talk.loadImage(iconId));
	}

	/**
	 * Dispatches by object identity on the Command instances built in the initializer. Sending
	 * branches share one pattern: store the command in pendingCommand, try the send, clear it on
	 * success, otherwise show the wait dialog so onShow can run the same command again later.
	 */
	public final void commandAction(Command command, Displayable displayable)
	{
		Thread.currentThread();
		if(command == menuCommand)
		{
			buildMainMenu();
			setMenuVisibleAt(true, 0);
		} else
		if(command == chatCommand)
		{
			ContactInfo contact = null;
			// Inside a chat, Chat opens the session the chat view reports as selected; on the
			// roster it opens the highlighted contact.
			if(selectedContact != null)
				contact = chatView.getSelectedSession();
			else
				contact = listScreen.getHighlightedContact();
			if(contact != null)
			{
				// selectContact builds or reuses the view first; the roster entry is then updated
				// and scrolled to, so going back shows the same contact.
				selectContact(contact);
				listScreen.updateChannel(contact, false);
				listScreen.scrollTo(contact);
			}
		} else
		if(command == messageCommand)
		{
			if(selectedContact != null)
			{
				// A composing notice goes out as the prompt opens; Send and Cancel both follow it
				// with sendPaused.
				stanzaHandler.sendComposing(selectedContact.jid);
				messageForm = new PromptBox(this, getDisplay(), (new StringBuffer()).append("Message to ").append(selectedContact.name).toString(), "", sendCommand, cancelMessageCommand);
				messageForm.show(this);
			}
		} else
		if(command == sendCommand)
		{
			String text = messageForm.getString();
			// Empty text does nothing and leaves the prompt on screen.
			if(text.length() > 0 && selectedContact != null)
			{
				pendingCommand = command;
				boolean sent = false;
				stanzaHandler.sendPaused(selectedContact.jid);
				// Contacts on the two gateway domains tested here are not messaged directly: the
				// text goes to the service contact prefixed with "IM <jid> ", e.g. "hello" to x@gw
				// becomes "IM x@gw hello".
				if(Util.getDomain(selectedContact.jid).equals("msn.gtalk2voip.com"))
					sent = stanzaHandler.sendMessage("service@gtalk2voip.com", (new StringBuffer()).append("IM ").append(selectedContact.jid).append(" ").append(text).toString());
				else
				if(Util.getDomain(selectedContact.jid).equals("yahoo.gtalk2voip.com"))
					sent = stanzaHandler.sendMessage("service@gtalk2voip.com", (new StringBuffer()).append("IM ").append(selectedContact.jid).append(" ").append(text).toString());
				else
					sent = stanzaHandler.sendMessage(selectedContact.jid, text);
				if(sent)
				{
					pendingCommand = null;
					// Only a message that was sent is echoed into the chat, under the user's own
					// name, so appendMessage labels it "me" and plays no alert.
					appendMessage(selectedContact, Talk.username, text);
					getDisplay().setCurrent(this);
				} else
				{
					showWaitDialog();
				}
			}
		} else
		if(command == cancelMessageCommand)
		{
			// Relies on a contact being open, since this prompt is only created by the
			// messageCommand branch when selectedContact is set.
			stanzaHandler.sendPaused(selectedContact.jid);
			getDisplay().setCurrent(this);
		} else
		if(command == callCommand)
		{
			// Uses the open chat's contact, else the roster highlight; startCallback does nothing
			// for null, offline or unsupported contacts.
			ContactInfo contact = getCurrentContact();
			startCallback(contact);
		} else
		if(command == detailsCommand)
		{
			ContactInfo contact = getCurrentContact();
			if(contact != null)
			{
				ContactInfoForm form = new ContactInfoForm(getDisplay(), contact);
				form.show(this);
			}
		} else
		if(command == renameCommand)
		{
			ContactInfo contact = getCurrentContact();
			if(contact != null)
			{
				// The prompt is prefilled with the contact's current name.
				messageForm = new PromptBox(this, getDisplay(), "Rename contact", contact.name, saveRenameCommand, cancelRenameCommand);
				messageForm.show(this);
			}
		} else
		if(command == saveRenameCommand)
		{
			// The contact is looked up again here, so the rename applies to whichever contact is
			// open or highlighted when Save is pressed.
			ContactInfo contact = getCurrentContact();
			String name = messageForm.getString();
			if(name.length() > 0 && contact != null)
			{
				pendingCommand = command;
				if(stanzaHandler.renameContact(contact.jid, name))
				{
					pendingCommand = null;
					// The local name changes only after the handler accepts the rename; the title
					// is refreshed in case this contact's chat is open.
					contact.name = name;
					updateTitle();
					getDisplay().setCurrent(this);
				} else
				{
					showWaitDialog();
				}
			}
		} else
		if(command == cancelRenameCommand)
		{
			getDisplay().setCurrent(this);
		} else
		if(command == addContactCommand)
		{
			addContactForm = new AddContactForm(getDisplay(), this, confirmAddCommand);
			addContactForm.show(this);
		} else
		if(command == confirmAddCommand)
		{
			String type = addContactForm.getContactType();
			String id = addContactForm.getAccount();
			String phone = addContactForm.getPhoneNumber();
			String name = addContactForm.getContactName();
			// Builds the roster JID from the chosen type; a type that matches no branch leaves it
			// empty and nothing is sent. Gateway types replace each '@' in the account with '%' so
			// the address keeps a single '@', e.g. account "a@b" gives "a%b" followed by "@" and
			// that gateway's domain.
			String newJid = "";
			if(type.equals("Phone number"))
				newJid = (new StringBuffer()).append(phone).append("@").append("gtalk2voip.com").toString();
			else
			if(type.equals("Google Talk/Jabber/Bridano"))
				newJid = id;
			else
			if(type.equals("ICQ"))
				newJid = (new StringBuffer()).append(Util.replace(id, "@", "%")).append("@").append("icq.bridano.com").toString();
			else
			if(type.equals("AOL Instant Messenger"))
				newJid = (new StringBuffer()).append(Util.replace(id, "@", "%")).append("@").append("aim.bridano.com").toString();
			else
			if(type.equals("Yahoo! Messenger"))
			{
				// For this network and the next, the gateway domain depends on whether the user
				// has stored an own account for that network.
				if(Talk.yahooUsername.length() > 0)
					newJid = (new StringBuffer()).append(Util.replace(id, "@", "%")).append("@").append("yahoo.bridano.com").toString();
				else
					newJid = (new StringBuffer()).append(Util.replace(id, "@", "%")).append("@").append("yahoo.gtalk2voip.com").toString();
			} else
			if(type.equals("MSN/Live Messenger"))
			{
				if(Talk.msnUsername.length() > 0)
					newJid = (new StringBuffer()).append(Util.replace(id, "@", "%")).append("@").append("msn.bridano.com").toString();
				else
					newJid = (new StringBuffer()).append(Util.replace(id, "@", "%")).append("@").append("msn.gtalk2voip.com").toString();
			} else
			if(type.equals("Gizmo Project"))
				newJid = (new StringBuffer()).append(Util.encodeNode(id)).append("@").append("chat.gizmoproject.com").toString();
			else
			if(type.equals("SIP phone"))
				newJid = (new StringBuffer()).append(Util.replace(id, "@", "%")).append("@").append("gtalk2voip.com").toString();
			// An empty JID skips the request entirely.
			if(newJid.length() > 0)
			{
				pendingCommand = command;
				if(stanzaHandler.addContact(newJid, name))
				{
					pendingCommand = null;
					getDisplay().setCurrent(this);
				} else
				{
					showWaitDialog();
				}
			}
		} else
		if(command == deleteContactCommand)
		{
			ContactInfo contact = getCurrentContact();
			if(contact != null)
			{
				// The form keeps the contact, so confirming removes that one even if the highlight
				// has moved.
				removeForm = new RemoveContactForm(getDisplay(), this, contact, yesRemoveCommand, noRemoveCommand);
				removeForm.show(this);
			}
		} else
		if(command == yesRemoveCommand)
		{
			ContactInfo contact = removeForm.getContact();
			if(contact != null)
			{
				pendingCommand = command;
				if(stanzaHandler.removeContact(contact.jid))
				{
					pendingCommand = null;
					// On success the entry leaves the roster and any open chat is closed through
					// selectContact(null).
					listScreen.removeChannel(contact);
					selectContact(null);
					getDisplay().setCurrent(this);
				} else
				{
					showWaitDialog();
				}
			}
		} else
		if(command == noRemoveCommand)
		{
			getDisplay().setCurrent(this);
		} else
		if(command == statusCommand)
		{
			// The picker gets its items from cleanup(), the current index from readStanza() and
			// the current status message.
			statusList = new PresenceScreen(getDisplay(), stanzaHandler.cleanup(), this, selectStatusCommand, stanzaHandler.readStanza(), stanzaHandler.getStatusMessage());
			statusList.show(this);
		} else
		if(command == selectStatusCommand)
		{
			int selectedIndex = statusList.getSelectedIndex();
			if(selectedIndex >= 0)
			{
				// Items are RosterGroup objects whose index and label become the new presence.
				RosterGroup presence = (RosterGroup)statusList.getItemAt(selectedIndex);
				pendingCommand = command;
				if(stanzaHandler.setPresence(presence.getIndex(), presence.getLabel()))
				{
					pendingCommand = null;
					updateTitle();
					getDisplay().setCurrent(this);
				} else
				{
					showWaitDialog();
				}
			}
		} else
		if(command == showOfflineCommand)
		{
			// This and the next three branches persist the setting and then run the handler's
			// roster through loadContacts so every entry is filtered again.
			Talk.showOffline = true;
			Talk.saveSettings();
			loadContacts(stanzaHandler.runMainLoop());
		} else
		if(command == hideOfflineCommand)
		{
			Talk.showOffline = false;
			Talk.saveSettings();
			loadContacts(stanzaHandler.runMainLoop());
		} else
		if(command == sortByNameCommand)
		{
			Talk.sortStatus = false;
			Talk.saveSettings();
			loadContacts(stanzaHandler.runMainLoop());
		} else
		if(command == sortByStatusCommand)
		{
			Talk.sortStatus = true;
			Talk.saveSettings();
			loadContacts(stanzaHandler.runMainLoop());
		} else
		if(command == settingsCommand)
		{
			// mobileSent is passed on; it turns true after the first loadContacts call.
			AccountSettingsForm form = new AccountSettingsForm(getDisplay(), "", mobileSent);
			form.show(this);
		} else
		if(command == aboutCommand)
		{
			AboutScreen aboutForm = new AboutScreen(getDisplay());
			aboutForm.show(this);
		} else
		if(command == exitCommand)
		{
			// Disconnects before asking the MIDlet to be destroyed; an error from notifyDestroyed
			// is ignored.
			stanzaHandler.disconnect();
			try
			{
				Talk.instance.notifyDestroyed();
			}
			catch(Throwable _ex) { }
		} else
		if(command == minimizeCommand)
		{
			// Under MIDP, passing null to Display.setCurrent asks for the application to be moved
			// to the background.
			getDisplay().setCurrent(null);
		} else
		if(command == contactsCommand)
		{
			selectContact(null);
		} else
		if(command == yesCommand)
		{
			// The invitation's JID is reduced to its bare form before approval; the No branch
			// below sends the bare JID through writeRaw the same way.
			String jid = Util.bareJid(confirmForm.getJid());
			pendingCommand = command;
			if(!stanzaHandler.approveSubscription(jid))
			{
				showWaitDialog();
			} else
			{
				pendingCommand = null;
				getDisplay().setCurrent(this);
			}
		} else
		if(command == noCommand)
		{
			String jid = Util.bareJid(confirmForm.getJid());
			pendingCommand = command;
			if(!stanzaHandler.writeRaw(jid))
			{
				showWaitDialog();
			} else
			{
				pendingCommand = null;
				getDisplay().setCurrent(this);
			}
		} else
		if(command == toolsCommand)
		{
			buildToolsMenu();
			setSubmenuVisible(true);
		} else
		if(command == actionsCommand)
		{
			buildContactMenu();
			setSubmenuVisible(true);
		} else
		if(command == systemCommand)
		{
			buildSystemMenu();
			setSubmenuVisible(true);
		} else
		if(command == backCallCommand)
		{
			// Both call flags are cleared before "hangup" is sent, so later service replies are no
			// longer read as call progress.
			inCall = false;
			callEnded = false;
			boolean sent = stanzaHandler.sendMessage("service@gtalk2voip.com", "hangup");
			if(sent)
			{
				pendingCommand = null;
				getDisplay().setCurrent(this);
			} else
			{
				showWaitDialog();
			}
		} else
		if(command == conversationsCommand)
		{
			// Lists only sessions holding at least one message, leaving out the service contact.
			Vector conversations = new Vector();
		    ChatView chatSession;
		    ContactInfo contact;
			Enumeration enu = chatViews.keys();
			
			while(enu.hasMoreElements()) 
			{
				contact = (ContactInfo)enu.nextElement();
				chatSession = (ChatView)chatViews.get(contact);
				if(chatSession.getMessageCount() > 0 && !contact.jid.equals("service@gtalk2voip.com"))
				{
					conversations.addElement(contact);
				}
			}		
			conversationList = new ConversationsList(getDisplay(), conversations, this, selectConversationCommand, backConversationCommand);
			// Shown over whatever screen is current; Select and Back both return to this canvas
			// through setCurrent.
			conversationList.show(getCurrentDisplayable());
		} else
		if(command == selectConversationCommand)
		{
			ContactInfo contact = conversationList.getSelectedConversation();
			if(contact != null)
			{
				selectContact(contact);
				listScreen.updateChannel(contact, false);
				listScreen.scrollTo(contact);
			}
			getDisplay().setCurrent(this);
		} else
		if(command == backConversationCommand)
		{
			getDisplay().setCurrent(this);
		} else
		if(command == balanceCommand)
		{
			// balanceChecking makes receiveMessage watch for the balance reply; backBalanceCommand
			// clears it and cancels the wait screen.
			boolean sent = stanzaHandler.sendMessage("service@gtalk2voip.com", "balance");
			if(sent)
			{
				pendingCommand = null;
				balanceChecking = true;
				balanceForm = new ConnectingScreen(getDisplay(), "Checking balance", "Please wait...", this, backBalanceCommand);
				balanceForm.show(this);
			} else
			{
				showWaitDialog();
			}
		} else
		if(command == buyCreditsCommand)
		{
			getDisplay().setCurrent(this);
			try
			{
				// The auth cookie taken from the last balance reply is appended to the payment
				// address; a failing platformRequest is ignored.
				Talk.instance.platformRequest((new StringBuffer()).append("http://www.messenger.example/auth.cgi?code=").append(authCookie).toString());
			}
			catch(Throwable _ex) { }
		} else
		if(command == backBalanceCommand)
		{
			balanceForm.cancelConnect();
			balanceChecking = false;
			getDisplay().setCurrent(this);
		} else
		if(command == smsCommand)
		{
			ContactInfo contact = getCurrentContact();
			if(contact != null)
			{
				smsForm = new SmsForm(getDisplay(), contact.name, this, sendSmsCommand, backCommand);
				smsForm.show(getCurrentDisplayable());
			}
		} else
		if(command == sendSmsCommand)
		{
			String text = smsForm.getMessage();
			ContactInfo contact = getCurrentContact();
			if(text.length() > 0 && contact != null)
			{
				pendingCommand = command;
				String number = null;
				// For subscription 22 the number is the JID's local part, e.g. "5551234@host"
				// gives "5551234"; otherwise the whole JID is sent.
				if(contact.subscription == 22)
				{
					int index = contact.jid.indexOf("@");
					number = contact.jid.substring(0, index);
				} else
				{
					number = contact.jid;
				}
				if(number.length() > 0)
				{
					// smsPending keeps input disabled until receiveMessage sees a confirmation or
					// refusal from the service, or Back is pressed.
					smsPending = true;
					smsForm.setStatus("Sending SMS...");
					smsForm.disableInput();
					boolean sent = stanzaHandler.sendMessage("service@gtalk2voip.com", (new StringBuffer()).append("SMS ").append(number).append(" ").append(text).toString());
					if(sent)
					{
						pendingCommand = null;
					} else
					{
						showWaitDialog();
					}
				}
			}
		} else
		if(command == backCommand)
		{
			smsPending = false;
			smsForm.enableInput();
			getDisplay().setCurrent(this);
		} else
		if(command == acceptCommand)
		{
			ContactInfo contact = incomingForm.getCaller();
			// The caller is told about the call-back first; startCallback then asks the service to
			// ring the user's phone.
			boolean sent = stanzaHandler.sendMessage(contact.jid, "I am calling back now. Please accept call from service@gtalk2voip.com.");
			if(!sent)
			{
				showWaitDialog();
			} else
			{
				pendingCommand = null;
				startCallback(contact);
			}
		} else
		if(command == ignoreCommand)
		{
			pendingCommand = null;
			getDisplay().setCurrent(this);
		} else
		if(command == checkUpdatesCommand)
		{
			updateForm = new ConnectingScreen(getDisplay(), "Checking for updates", "Please wait.", Talk.instance, cancelSendCommand);
			updateForm.show(this);
			// Runs the check on its own thread, so this handler returns and the progress screen
			// can show first; the thread ends with the check.
			new Thread(new DelayedCallTask(this, "checkupdate")).start();
		} else
		if(command == appearanceCommand)
		{
			AppearanceScreen appearanceForm = new AppearanceScreen(getDisplay());
			appearanceForm.show(this);
		} else
		if(command == transportsCommand)
		{
			TransportSettingsScreen transportForm = new TransportSettingsScreen(getDisplay());
			transportForm.show(this);
		} else
		if(command == okImageCommand)
		{
			// The answer is kept in Talk so connect() can pass it to login once; an empty answer
			// drops the saved cookie and goes to the login error path instead.
			Talk.captchaTitle = imageForm.getTitle();
			Talk.captchaAnswer = imageForm.getAnswer();
			openScreen(this);
			if(Talk.captchaAnswer.length() == 0)
			{
				Talk.cookie = "";
				showLoginError();
			} else
			{
				connect();
			}
		} else
		if(command == signOutCommand)
		{
			stanzaHandler.disconnect();
			AccountSettingsForm form = new AccountSettingsForm(getDisplay(), "", false);
			form.show(this);
		} else
		if(command == imNetworksCommand)
		{
			buildNetworkMenu();
			setSubmenuVisible(true);
		} else
		if(command == aimCommand)
			showAccountLogin("AIM", "AIM account", "Username:", "Password:", "");
		else
		if(command == icqCommand)
			showAccountLogin("ICQ", "ICQ account", "Username (ICQ number):", "Password:", "");
		else
		if(command == msnCommand)
			showAccountLogin("MSN", "MSN account", "Username:", "Password:", "");
		else
		if(command == yahooCommand)
			showAccountLogin("YAHOO", "Yahoo account", "Username:", "Password:", "");
		else
		if(command == saveAccountCommand)
		{
			getDisplay().setCurrent(this);
			String username = loginForm.getUsername();
			String password = loginForm.getPassword();
			// For the two networks that set a pending flag here, only a first-time username sets
			// it, and the delayed "transport" action consumes it; later edits just replace the
			// stored credentials.
			if(network.equals("MSN"))
			{
				if(Talk.msnUsername.length() == 0)
					Talk.msnRegistrationPending = true;
				Talk.msnUsername = username;
				Talk.msnPassword = password;
			} else
			if(network.equals("ICQ"))
			{
				Talk.icqUsername = username;
				Talk.icqPassword = password;
			} else
			if(network.equals("YAHOO"))
			{
				if(Talk.yahooUsername.length() == 0)
					Talk.yahooRegistrationPending = true;
				Talk.yahooUsername = username;
				Talk.yahooPassword = password;
			} else
			if(network.equals("AIM"))
			{
				Talk.aimUsername = username;
				Talk.aimPassword = password;
			}
			Talk.saveSettings();
			// Every network is then registered or unregistered to match the stored credentials.
			connectNetworks();
		} else
		if(command == callCostCommand)
		{
			ContactInfo contact = getCurrentContact();
			if(contact != null)
				if(contact.subscription == 22)
				{
					int cid = contact.jid.indexOf("@");
					costNumber = contact.jid.substring(0, cid);
					costStage = 1;
					boolean sent = stanzaHandler.sendMessage("service@gtalk2voip.com", (new StringBuffer()).append("COST ").append(costNumber).toString());
					if(!sent)
					{
						showWaitDialog();
					} else
					{
						pendingCommand = null;
						showProgress("Checking cost", "Please wait...", backCostCommand);
					}
				} else
				{
					costNumber = contact.name;
					costResultsTemp.removeAllElements();
					costResultsTemp.addElement(new StringPair("GTALK2VOIP", "0.0000"));
					costStage = 2;
					callerPhone = Talk.phone;
					stanzaHandler.sendMessage("service@gtalk2voip.com", (new StringBuffer()).append("COST ").append(callerPhone).toString());
				}
		} else
		if(command == backCostCommand)
		{
			// Resetting costStage to 0 makes receiveMessage ignore a rate reply that arrives late.
			waitForm.cancelConnect();
			costStage = 0;
			getDisplay().setCurrent(this);
		} else
		if(command == showSearchCommand)
		{
			// Switches the list's search editing on; repaint shows the change at once.
			listScreen.setEditing(true);
			repaint();
		} else
		if(command == hideSearchCommand)
		{
			listScreen.setEditing(false);
			repaint();
		}
	}

	/**
	 * Pushes the current font choices to the bars, menus, roster and every stored chat view, then
	 * calls setSize so the layout is redone with the new font metrics.
	 */
	public final void applyFonts()
	{
		font = Talk.getFont(Talk.defaultFont);
		headerBar.setFont(Talk.getFont(Talk.defaultFont));
		Palette.setFont(Talk.getFont(Talk.defaultFont));
		softKeyBar.setFont(Talk.getFont(Talk.defaultFont));
		mainMenu.setFont(Talk.getFont(Talk.menuFont));
		subMenu.setFont(Talk.getFont(Talk.menuFont));
		listScreen.setFont(Talk.getFont(Talk.rosterFont));
		ChatView chatSession;
		ContactInfo contact;
		// setFont sits in the for-update clause, so it runs after each pass of the body has
		// fetched that key's view; with no chat views it never runs.
		for(Enumeration enu = chatViews.keys(); enu.hasMoreElements(); chatSession.setFont(Talk.getFont(Talk.chatFont)))
		{
			contact = (ContactInfo)enu.nextElement();
			chatSession = (ChatView)chatViews.get(contact);
		}

		setSize(screenWidth, screenHeight);
	}

	/**
	 * Works only on the roster with the menu closed; inside a chat, selectContact manages Call.
	 * Call is added for a highlighted contact that is online and is not the service contact,
	 * removed otherwise, and the hasCommand checks keep it from being added twice.
	 */
	private void updateCallCommand()
	{
		if(menuVisible)
			return;
		if(selectedContact != null)
			return;
		ContactInfo contact = listScreen.getSelectedChannel();
		if(contact != null)
		{
			if(!contact.isOnline || contact.jid.equals("service@gtalk2voip.com"))
			{
				if(hasCommand(callCommand))
					removeCommand(callCommand);
			} else
			if(!hasCommand(callCommand))
				addCommand(callCommand);
		} else
		if(hasCommand(callCommand))
			removeCommand(callCommand);
	}

	/**
	 * After the base class moves the highlight, Call is re-checked against the newly highlighted
	 * contact.
	 */
	protected final void handleKey(String directionKey, int key)
	{
		super.handleKey(directionKey, key);
		updateCallCommand();
	}

	/**
	 * Reacts only when the roster itself is passed in.
	 */
	public final void addChild(UiContext context)
	{
		if(context == listScreen)
			updateCallCommand();
	}

	/**
	 * In a chat, direction codes 2 and 5 step to the previous or next open session; on the roster
	 * they move pictureIndex one step around a ring of ten filter values plus -1, the unfiltered
	 * state.
	 */
	protected final void keyPressed(int key)
	{
		super.keyPressed(key);
		int direction = translateKeyCode(key, this, Talk.deviceType);
		if(selectedContact != null)
		{
			if(direction == 2)
				moveSelection(-1);
			else
			if(direction == 5)
				moveSelection(1);
		} else
		{
			// left/right cycle the network filter of the contact list
			if(direction == 2)
			{
				// Left walks -1, 22, 24, 21, 23, 17, 19, 18, 16, 20 and back to -1; the right-hand
				// chain below is the exact reverse, so one press each way returns to the start.
				if(pictureIndex == -1)
					pictureIndex = 22;
				else
				if(pictureIndex == 22)
					pictureIndex = 24;
				else
				if(pictureIndex == 24)
					pictureIndex = 21;
				else
				if(pictureIndex == 21)
					pictureIndex = 23;
				else
				if(pictureIndex == 23)
					pictureIndex = 17;
				else
				if(pictureIndex == 17)
					pictureIndex = 19;
				else
				if(pictureIndex == 19)
					pictureIndex = 18;
				else
				if(pictureIndex == 18)
					pictureIndex = 16;
				else
				if(pictureIndex == 16)
					pictureIndex = 20;
				else
				if(pictureIndex == 20)
					pictureIndex = -1;
				softKeyBar.setIcon(Talk.loadImage(pictureIndex == -1 ? 25 : pictureIndex));
			} else
			if(direction == 5)
			{
				if(pictureIndex == -1)
					pictureIndex = 20;
				else
				if(pictureIndex == 20)
					pictureIndex = 16;
				else
				if(pictureIndex == 16)
					pictureIndex = 18;
				else
				if(pictureIndex == 18)
					pictureIndex = 19;
				else
				if(pictureIndex == 19)
					pictureIndex = 17;
				else
				if(pictureIndex == 17)
					pictureIndex = 23;
				else
				if(pictureIndex == 23)
					pictureIndex = 21;
				else
				if(pictureIndex == 21)
					pictureIndex = 24;
				else
				if(pictureIndex == 24)
					pictureIndex = 22;
				else
				if(pictureIndex == 22)
					pictureIndex = -1;
				softKeyBar.setIcon(Talk.loadImage(pictureIndex == -1 ? 25 : pictureIndex));
			} else
			{
				// Any other direction returns before the roster reload below.
				return;
			}
			// The reload applies the new filter, since updateContact compares each contact's
			// subscription with pictureIndex; the selection is then cleared.
			loadContacts(stanzaHandler.runMainLoop());
			listScreen.setSelectedIndex(-1);
		}
	}

	/**
	 * Orders the open sessions by Hashtable key enumeration, which has no defined order, finds the
	 * current contact and moves one place with wrap-around. E.g. with three sessions, the current
	 * one at 0 and direction -1, pos becomes -1 and wraps to 2. Any size of direction counts as
	 * one step, and if the current contact has no stored session nothing happens.
	 */
	private void moveSelection(int direction)
	{
		if(selectedContact != null)
		{
			Vector vList = new Vector();
			int pos = -1;
			int i = 0;
			for(Enumeration enu = chatViews.keys(); enu.hasMoreElements();)
			{
				ContactInfo contact = (ContactInfo)enu.nextElement();
				vList.addElement(contact);
				if(contact == selectedContact)
					pos = i;
				i++;
			}

			if(pos != -1)
			{
				if(direction > 0)
					direction = 1;
				else
				if(direction < 0)
					direction = -1;
				pos += direction;
				if(pos < 0)
					pos = vList.size() - 1;
				else
				if(pos >= vList.size())
					pos = 0;
				ContactInfo contact = (ContactInfo)vList.elementAt(pos);
				selectContact(contact);
				listScreen.updateChannel(contact, false);
				listScreen.scrollTo(contact);
			}
		}
	}

	/**
	 * As with keys, a pointer event can move the highlight, so Call is re-checked afterwards.
	 */
	protected final void handlePointer(String eventType, int x, int y)
	{
		super.handlePointer(eventType, x, y);
		updateCallCommand();
	}

	/**
	 * Minimize is offered only when Talk.deviceType is 3.
	 */
	private void buildSystemMenu()
	{
		clearSubmenu();
		if(Talk.deviceType == 3)
			addSubmenuCommand(minimizeCommand, 55);
		addSubmenuCommand(signOutCommand, 56);
		addSubmenuCommand(exitCommand, 57);
	}

	/**
	 * Built from the roster highlight; with no highlight the submenu stays empty. Remove is
	 * withheld from the service contact, and Call cost needs an online contact whose subscription
	 * is not -1.
	 */
	private void buildContactMenu()
	{
		clearSubmenu();
		ContactInfo contact = listScreen.getSelectedChannel();
		if(contact != null)
		{
			addSubmenuCommand(detailsCommand, 52);
			addSubmenuCommand(renameCommand, 53);
			if(!contact.jid.equals("service@gtalk2voip.com"))
				addSubmenuCommand(deleteContactCommand, 55);
			if(contact.isOnline && contact.subscription != -1)
				addSubmenuCommand(callCostCommand, 56);
		}
	}

	/**
	 * Each network item starts with image 0 and switches to image 1 when that network's gateway
	 * JID is in the handler's roster with an iconIndex above 0.
	 */
	private void buildNetworkMenu()
	{
		clearSubmenu();
		Image aimIcon = Talk.loadImage(0);
		Image icqIcon = Talk.loadImage(0);
		Image msnIcon = Talk.loadImage(0);
		Image yahooIcon = Talk.loadImage(0);
		ContactInfo contact = null;
		if(stanzaHandler.runMainLoop().containsKey("aim.bridano.com"))
		{
			contact = (ContactInfo)stanzaHandler.runMainLoop().get("aim.bridano.com");
			if(contact.iconIndex > 0)
				aimIcon = Talk.loadImage(1);
		}
		if(stanzaHandler.runMainLoop().containsKey("icq.bridano.com"))
		{
			contact = (ContactInfo)stanzaHandler.runMainLoop().get("icq.bridano.com");
			if(contact.iconIndex > 0)
				icqIcon = Talk.loadImage(1);
		}
		if(stanzaHandler.runMainLoop().containsKey("msn.bridano.com"))
		{
			contact = (ContactInfo)stanzaHandler.runMainLoop().get("msn.bridano.com");
			if(contact.iconIndex > 0)
				msnIcon = Talk.loadImage(1);
		}
		if(stanzaHandler.runMainLoop().containsKey("yahoo.bridano.com"))
		{
			contact = (ContactInfo)stanzaHandler.runMainLoop().get("yahoo.bridano.com");
			if(contact.iconIndex > 0)
				yahooIcon = Talk.loadImage(1);
		}
		addSubmenuCommand(aimCommand, 49, aimIcon);
		addSubmenuCommand(icqCommand, 50, icqIcon);
		addSubmenuCommand(msnCommand, 51, msnIcon);
		addSubmenuCommand(yahooCommand, 52, yahooIcon);
	}

	/**
	 * The offline and sort entries show the opposite of the current setting, so choosing one flips
	 * it.
	 */
	private void buildToolsMenu()
	{
		clearSubmenu();
		addSubmenuCommand(balanceCommand, 49);
		addSubmenuCommand(checkUpdatesCommand, 50, true);
		addSubmenuCommand(Talk.showOffline ? hideOfflineCommand : showOfflineCommand, 51);
		addSubmenuCommand(Talk.sortStatus ? sortByNameCommand : sortByStatusCommand, 52, true);
		addSubmenuCommand(appearanceCommand, 53);
		addSubmenuCommand(settingsCommand, 54);
		addSubmenuCommand(aboutCommand, 48);
	}

	/**
	 * In a chat the menu acts on the open contact; on the roster, contact-specific entries appear
	 * only while a contact is highlighted. Call needs the contact online with iconIndex above 0
	 * and subscription not -1; SMS needs subscription 22 or 21.
	 */
	private void buildMainMenu()
	{
		clearMenu();
		if(selectedContact != null)
		{
			addMenuCommand(contactsCommand, false, 49);
			addMenuCommand(conversationsCommand, false, 54, true);
			if(selectedContact.isOnline && selectedContact.iconIndex > 0 && selectedContact.subscription != -1)
				addMenuCommand(callCommand, false, 50);
			if(selectedContact.subscription == 22 || selectedContact.subscription == 21)
				addMenuCommand(smsCommand, false, 51);
			addMenuCommand(detailsCommand, false, 52);
			addMenuCommand(renameCommand, false, 53);
			if(!selectedContact.jid.equals("service@gtalk2voip.com"))
				addMenuCommand(deleteContactCommand, false, 55);
			if(selectedContact.isOnline && selectedContact.subscription != -1)
				addMenuCommand(callCostCommand, false, 56);
		} else
		{
			ContactInfo selectedJid = null;
			selectedJid = listScreen.getSelectedChannel();
			if(selectedJid != null)
				addMenuCommand(chatCommand, false, 49);
			if(selectedJid != null && selectedJid.isOnline && selectedJid.iconIndex > 0 && selectedJid.subscription != -1)
				addMenuCommand(callCommand, false, 50);
			if(selectedJid != null && (selectedJid.subscription == 22 || selectedJid.subscription == 21))
				addMenuCommand(smsCommand, false, 51);
			if(selectedJid != null)
				addMenuCommand(actionsCommand, true, 52, true);
			addMenuCommand(addContactCommand, false, 53);
			addMenuCommand(conversationsCommand, false, 54);
			addMenuCommand(statusCommand, false, 55, true);
			addMenuCommand(toolsCommand, true, 56);
			addMenuCommand(imNetworksCommand, true, 57);
			addMenuCommand(systemCommand, true, 48);
		}
	}

	/**
	 * Asks the service contact to ring the user's own phone and connect it to the contact by
	 * sending "callback phone:<Talk.phone> <prot>:<user>", with prot and user chosen by
	 * subscription. E.g. subscription 22 and JID "5551234@host" give "phone:5551234". An unknown
	 * subscription returns before any screen is shown.
	 */
	private void startCallback(ContactInfo contact)
	{
		if(contact != null && contact.isOnline && contact.iconIndex > 0)
		{
			String prot = null;
			String jid = null;
			int atIndex = contact.jid.indexOf("@");
			jid = contact.jid.substring(atIndex + 1);
			String user = contact.jid.substring(0, atIndex);
			// These two subscriptions keep the whole JID as the user; the others start from the
			// local part.
			if(contact.subscription == 21)
			{
				prot = "bridano";
				user = contact.jid;
			} else
			if(contact.subscription == 20)
			{
				prot = "gtalk";
				user = contact.jid;
			} else
			if(contact.subscription == 22)
				prot = "phone";
			else
			if(contact.subscription == 23)
			{
				prot = "msn";
				// An escaped address is restored: '%' turns back into '@' if present, else "_at_"
				// does, e.g. "a%b" becomes "a@b".
				if(user.indexOf('%') != -1)
					user = Util.replace(user, "%", "@");
				else
					user = Util.replace(user, "_at_", "@");
			} else
			if(contact.subscription == 19)
			{
				prot = "yahoo";
				if(user.indexOf('%') != -1)
					user = Util.replace(user, "%", "@");
				else
					user = Util.replace(user, "_at_", "@");
			} else
			if(contact.subscription == 16)
			{
				prot = "sip";
				user = (new StringBuffer()).append(user).append("@").append("gizmoproject.com").toString();
			} else
			if(contact.subscription == 24)
			{
				prot = "sip";
				if(user.indexOf('%') != -1)
					user = Util.replace(user, "%", "@");
				else
					user = Util.replace(user, "_at_", "@");
			} else
			{
				return;
			}
			String to = (new StringBuffer()).append("phone:").append(Talk.phone).toString();
			String from = (new StringBuffer()).append(prot).append(":").append(user).toString();
			callStatusForm = new CallingScreen(getDisplay(), contact.name, this, backCallCommand);
			callStatusForm.setStatus("Waiting for incoming call.");
			callStatusForm.show(getCurrentDisplayable());
			// inCall makes receiveMessage route later service replies to the call screen.
			inCall = true;
			stanzaHandler.sendMessage("service@gtalk2voip.com", (new StringBuffer()).append("callback ").append(to).append(" ").append(from).toString());
		}
	}

	/**
	 * Runs the timer and thread actions by name; the two "transport" checks at the end are
	 * separate ifs, so both can fire on one call.
	 */
	public final void onSelectionChanged(String action)
	{
		if(action.equals("connect"))
		{
			// Animates up to three trailing dots: "Connecting", "Connecting.", "Connecting..",
			// "Connecting...", then the three dots are stripped and the cycle starts again. An
			// empty subtitle stays empty, so the animation halts once onShow clears it.
			String title = getSubtitle();
			if(title.endsWith("..."))
				title = title.substring(0, title.length() - 3);
			else
			if(title.endsWith(".."))
				title = (new StringBuffer()).append(title).append(".").toString();
			else
			if(title.endsWith("."))
				title = (new StringBuffer()).append(title).append(".").toString();
			else
			if(title.length() > 0)
				title = (new StringBuffer()).append(title).append(".").toString();
			setSubtitle(title);
			Talk.progressScreen.setText(title);
		} else
		if(action.equals("lastmessage"))
		{
			// A chat whose last message is at least 120 s old gets a timestamp line and its time
			// reset to 0, so it is stamped once; with the 120 s timer period the stamp lands
			// between 120 and 240 s after the message.
			long curTime = System.currentTimeMillis();
			Enumeration iterator = chatViews.elements();
			for(Enumeration enumeration1 = iterator; enumeration1.hasMoreElements();)
			{
				ChatView chatView = (ChatView)enumeration1.nextElement();
				if(chatView.getLastMessageTime() > 0L && curTime - chatView.getLastMessageTime() >= 120000L)
				{
					chatView.addTimestamp(chatView.getLastMessageTime());
					chatView.setLastMessageTime(0L);
				}
			}

		} else
		if(action.equals("checkupdate"))
		{
			// After the check returns, the progress screen is cancelled and an UpdateForm built
			// from the result takes its place.
			String verData = Talk.instance.checkForUpdate();
			updateForm.cancelConnect();
			updateForm.setMessage("");
			UpdateForm updForm = new UpdateForm(getDisplay(), verData, false);
			updForm.show(this);
		} else
		if(action.equals("transport") && Talk.msnUsername.length() > 0 && Talk.msnRegistrationPending)
		{
			// The flag is cleared before registering, so this fires once per first-time setup; the
			// 40 s delay comes from connectNetworks.
			Talk.msnRegistrationPending = false;
			stanzaHandler.registerTransport("msn.bridano.com", Talk.msnUsername, Talk.msnPassword);
		}
		if(action.equals("transport") && Talk.yahooUsername.length() > 0 && Talk.yahooRegistrationPending)
		{
			Talk.yahooRegistrationPending = false;
			stanzaHandler.registerTransport("yahoo.bridano.com", Talk.yahooUsername, Talk.yahooPassword);
		}
	}

	/**
	 * Closes progress, marks the title offline, disconnects and returns to the account form.
	 */
	public final void goOffline()
	{
		Talk.progressScreen.close();
		Talk.progressScreen.setText("");
		setTitle("Offline", Talk.loadImage(0));
		stanzaHandler.disconnect();
		AccountSettingsForm form = new AccountSettingsForm(getDisplay(), "", false);
		form.show(this);
	}

	/**
	 * Clearing reconnectForm lets showWaitDialog work again. The captcha fields are passed to
	 * login and then emptied, so each answer goes with one attempt only.
	 */
	public final void connect()
	{
		reconnectForm = null;
		setSubtitle("Connecting");
		Talk.progressScreen.setText("Connecting");
		stanzaHandler.login(Talk.account, Talk.username, Talk.password, Talk.cookie, Talk.connectionType, Talk.host, Talk.port, Talk.captchaTitle, Talk.captchaAnswer);
		Talk.captchaTitle = "";
		Talk.captchaAnswer = "";
	}

	/**
	 * Messages from JIDs that are not in the handler's roster are dropped.
	 */
	private void deliverMessage(String jid, String from, String text)
	{
		ContactInfo contact = null;
		if(stanzaHandler.runMainLoop().containsKey(jid))
		{
			contact = (ContactInfo)stanzaHandler.runMainLoop().get(jid);
			appendMessage(contact, from, text);
		}
	}

	/**
	 * Adds a line to the contact's chat under a short label, plays the matching alert and shows a
	 * notice when the message is not on screen; null contacts are ignored.
	 */
	private void appendMessage(ContactInfo contact, String from, String text)
	{
		if(contact != null)
		{
			String nick = null;
			if(from.equals(Talk.username))
				nick = "me";
			else
			{
				int width = screenWidth;
				int averageCharWidth = font.charWidth('W');
				nick = contact.name;
				int index = contact.name.indexOf(" ");
				if(index != -1)
					nick = contact.name.substring(0, index);
				// The first word is cut to an initial when its width in 'W' glyphs reaches 40% of
				// the screen width. E.g. width 240 and a 10-pixel 'W' give a limit of 96:
				// "Alexander" (90) stays, "Maximiliana" (110) becomes "M.".
				if(averageCharWidth * nick.length() >= (width * 4) / 10)
					nick = (new StringBuffer()).append(nick.substring(0, 1).toUpperCase()).append(".").toString();
			}
			ChatView session = getChatView(contact);
			if(session != null)
			{
				// Service replies are never written into the chat and never alert; receiveMessage
				// parses them instead.
				if(!contact.jid.equals("service@gtalk2voip.com"))
					session.addMessage(nick, text);
				if(!contact.jid.equals("service@gtalk2voip.com") && !from.equals(Talk.username))
					if(selectedContact != null && selectedContact == contact)
						Talk.playChatAlert();
					else
						Talk.playPopupAlert();
			}
			// While another contact's chat is open, a notice is shown over it; on the roster an
			// incoming message marks the entry and pops a notice unless a call is in progress.
			if(selectedContact != null && selectedContact != contact && !contact.jid.equals("service@gtalk2voip.com"))
			{
				chatView.showNotification(text, chatCommand, contact);
			} else
			if(selectedContact == null && !from.equals(Talk.username) && !contact.jid.equals("service@gtalk2voip.com"))
			{
				listScreen.updateChannel(contact, true);
				if(!inCall)
					listScreen.showNotification(text, chatCommand, contact);
			}
			repaint();
		}
	}

	/**
	 * Returns the open view for the selected contact, else the stored one, else creates a view
	 * sized like the roster and stores it under the contact; null in gives null.
	 */
	private ChatView getChatView(ContactInfo contact)
	{
		ChatView session = null;
		if(contact != null)
		{
			if(selectedContact != null && contact == selectedContact)
				session = chatView;
			else
			if(chatViews.containsKey(contact))
				session = (ChatView)chatViews.get(contact);
			else
			{
				session = new ChatView(this, getWidth(), (getHeight() - headerBar.getContentHeight()) - softKeyBar.getContentHeight(), chatCommand);
				chatViews.put(contact, session);
			}
		}
		return session;
	}

	/**
	 * getChatView runs before selectedContact changes, so reselecting the open contact reuses
	 * chatView. Message and Call are removed first and each branch adds back only what applies;
	 * null returns to the roster and restores the header action and filter icon.
	 */
	private void selectContact(ContactInfo contact)
	{
		chatView = getChatView(contact);
		selectedContact = contact;
		removeCommand(messageCommand);
		removeCommand(callCommand);
		if(selectedContact == null)
		{
			contentList = listScreen;
			headerBar.setAction("pointerClick", statusCommand);
			updateCallCommand();
			softKeyBar.setIcon(Talk.loadImage(pictureIndex == -1 ? 25 : pictureIndex));
		} else
		{
			if(contact.jid.equals("service@gtalk2voip.com"))
			{
				chatView.setAvatar(Talk.loadImage(106));
				chatView.setPlaceholder("Special service contact.\nwww.messenger.example");
			} else
			if(contact.subscription == 22 || contact.subscription == 24 || Util.getDomain(contact.jid).equals("yahoo.gtalk2voip.com") || Util.getDomain(contact.jid).equals("msn.gtalk2voip.com"))
			{
				if(contact.isOnline && contact.iconIndex > 0)
				{
					chatView.setPlaceholder("Press Call to start calling.");
					chatView.setAvatar(Talk.loadImage(107));
					addCommand(callCommand);
				} else
				{
					chatView.setPlaceholder("Sorry service is temporary unavailable.\nPlease try call later.");
				}
			} else
			{
				if(contact.iconIndex > 0)
				{
					chatView.setPlaceholder("Press Message to start chat.");
					chatView.setAvatar(Talk.loadImage(106));
				} else
				{
					chatView.setPlaceholder("Contact is offline now.");
				}
				addCommand(messageCommand);
			}
			contentList = chatView;
			// The header tap action and soft-key icon are cleared in a chat; showTyping and
			// hideTyping then use that icon slot.
			headerBar.setAction("pointerClick", null);
			softKeyBar.setIcon(null);
		}
		updateTitle();
	}

	/**
	 * Gives the roster, the open chat and every stored chat the area between the header and the
	 * soft-key bar; the null checks cover calls made before these fields are set.
	 */
	public final void setSize(int width, int height)
	{
		super.setSize(getWidth(), getHeight());
		if(listScreen != null)
			listScreen.setSize(getWidth(), (getHeight() - headerBar.getContentHeight()) - softKeyBar.getContentHeight());
		if(chatView != null)
			chatView.setSize(getWidth(), (getHeight() - headerBar.getContentHeight()) - softKeyBar.getContentHeight());
		if(chatViews != null)
		{
			for(Enumeration iterator = chatViews.elements(); iterator.hasMoreElements();)
			{
				ChatView session = (ChatView)iterator.nextElement();
				if(session != null)
					session.setSize(getWidth(), (getHeight() - headerBar.getContentHeight()) - softKeyBar.getContentHeight());
			}

		}
	}

	/**
	 * A failure on the registration account type is reported as a taken username. For the one
	 * account type that logs in with a saved cookie, a non-empty cookie is dropped, saved and one
	 * fresh login made; if that also fails the cookie is now empty and the error form appears.
	 */
	public final void showLoginError()
	{
		AccountSettingsForm form = null;
		if(Talk.account.equals("Register new Bridano account"))
		{
			form = new AccountSettingsForm(getDisplay(), "Username already exists!", false);
		} else
		{
			if(Talk.account.equals("Google Talk"))
				if(Talk.cookie.length() > 0)
				{
					Talk.cookie = "";
					Talk.saveSettings();
					connect();
					return;
				}
			form = new AccountSettingsForm(getDisplay(), "Wrong password or username!", false);
		}
		form.show(this);
	}

	/**
	 * Retry policy by setting: "Never" gives up on the first failure, "3 attempts" on the third
	 * call, "Always" on the sixteenth; any other value keeps reconnecting. Giving up resets the
	 * count and shows the failure screen.
	 */
	public final void retryLogin()
	{
		loginAttempts++;
		if(Talk.autoReconnect.equals("Never") || Talk.autoReconnect.equals("3 attempts") && loginAttempts >= 3 || Talk.autoReconnect.equals("Always") && loginAttempts > 15)
		{
			loginAttempts = 0;
			reconnectForm = new ConnectionFailedScreen(getDisplay());
			reconnectForm.show(this);
		} else
		{
			connect();
		}
	}

	public final void showInfo()
	{
		NetworkPermissionScreen infoForm = new NetworkPermissionScreen(getDisplay());
		infoForm.show(this);
	}

	/**
	 * Stores the cookie and persists it; showLoginError clears it after a failed cookie login.
	 */
	public final void setPendingPassword(String cookie)
	{
		Talk.cookie = cookie;
		Talk.saveSettings();
	}

	/**
	 * After a login on the registration account type succeeds, the type is switched to the plain
	 * account label and saved, so showLoginError no longer treats failures as a taken username.
	 */
	public final void onContactsLoaded()
	{
		if(Talk.account.equals("Register new Bridano account"))
		{
			Talk.account = "Bridano";
			Talk.saveSettings();
		}
		if(listScreen.getChannelCount() == 0)
		{
			Talk.progressScreen.setText("Loading contacts");
			setSubtitle("Loading contacts");
			Talk.progressScreen.setText("Loading contacts");
		}
	}

	/**
	 * Resets the retry count, clears the progress text, which also halts the dot animation, and
	 * runs again any command whose send had failed, after first making this canvas current.
	 */
	public final void onShow()
	{
		loginAttempts = 0;
		openScreen(null);
		setSubtitle("");
		Talk.progressScreen.setText("");
		if(pendingCommand != null)
		{
			getDisplay().setCurrent(this);
			commandAction(pendingCommand, this);
		}
	}

	/**
	 * Runs every contact through updateContact, adds the service contact to the roster if missing,
	 * and on the first call only sends "setmobile <phone> <appId>" to the service and registers
	 * the network transports.
	 */
	public final void loadContacts(Hashtable contacts)
	{
		for(Enumeration iterator = contacts.elements(); iterator.hasMoreElements(); updateContact((ContactInfo)iterator.nextElement()));
		if(!stanzaHandler.runMainLoop().containsKey("service@gtalk2voip.com"))
			stanzaHandler.addContact("service@gtalk2voip.com", "");
		if(!mobileSent)
		{
			stanzaHandler.sendMessage("service@gtalk2voip.com", (new StringBuffer()).append("setmobile ").append(Talk.phone).append(" ").append(Talk.appId).toString());
			connectNetworks();
		}
		mobileSent = true;
	}

	/**
	 * Gateway JIDs never reach the list. A listed contact stays if offline contacts are shown or
	 * it is online, and the filter is -1 or equals its subscription; otherwise it is removed. An
	 * unlisted contact is added only if it passes the same test and its nickname field reads
	 * "both" or "to".
	 */
	public final void updateContact(ContactInfo contact)
	{
		if(contact.jid.equals("aim.bridano.com") || contact.jid.equals("icq.bridano.com") || contact.jid.equals("msn.bridano.com") || contact.jid.equals("yahoo.bridano.com"))
			return;
		int contactIndex = listScreen.indexOf(contact);
		if(contactIndex >= 0)
		{
			if((Talk.showOffline || contact.iconIndex > 0) && (pictureIndex == -1 || contact.subscription == pictureIndex))
			{
				listScreen.refreshChannel(contact);
			} else
			{
				listScreen.removeChannel(contact);
			}
		} else
		if((Talk.showOffline || contact.iconIndex > 0) && (pictureIndex == -1 || contact.subscription == pictureIndex) && (contact.nickname.equals("both") || contact.nickname.equals("to")))
			listScreen.addChannel(contact);
		if(selectedContact != null && selectedContact == contact)
			updateTitle();
		listScreen.refresh();
	}

	/**
	 * Gateway JIDs are ignored and everything else goes through deliverMessage. Replies from the
	 * service contact are then matched by their text in this order: call progress while inCall,
	 * then a balance reply, then SMS results, then rate lists.
	 */
	public final void receiveMessage(String from, String text)
	{
		if(from.equals("aim.bridano.com") || from.equals("icq.bridano.com") || from.equals("msn.bridano.com") || from.equals("yahoo.bridano.com"))
			return;
		deliverMessage(from, from, text);
		if(from.equals("service@gtalk2voip.com"))
		{
			if(inCall)
			{
				if(text.indexOf("Now talking") != -1)
				{
					// Keeps the per-minute rate from "Cost = ...*" for the final summary; once the
					// call has ended the status keeps its ended message.
					callCost = Util.substringBetween(text, "Cost = ", "*");
					if(!callEnded)
					{
						callStatusForm.stopProgress();
						callStatusForm.setStatus("Retrieving call information.");
					}
				} else
				if(text.indexOf("Charged time") != -1)
				{
					String time = Util.substringBetween(text, "Charged time: ", " secs");
					String reason = Util.substringBetween(text, "Reason = ", "*");
					String cost = "";
					if(callCost.length() > 0)
						cost = (new StringBuffer()).append("Cost: ").append(callCost).append(" USD per minute.\n").toString();
					callStatusForm.setStatus((new StringBuffer()).append("Call ended.\n").append(cost).append("Charged time: ").append(time).append(" seconds.\nReason: ").append(reason).toString());
					// The call screen closes seven seconds after the summary.
					callStatusForm.scheduleClose(7000L);
				} else
				if(text.indexOf("Authentication failed:") != -1)
				{
					inCall = false;
					callEnded = false;
					callStatusForm.stopProgress();
					callStatusForm.setStatus("Calling failed. Please check your balance and buy more credits.");
				} else
				if(text.indexOf("No providers found") != -1)
				{
					inCall = false;
					callEnded = false;
					callStatusForm.stopProgress();
					callStatusForm.setStatus("Calling failed. No providers found. Please check destination number.");
				}
			} else
			if(balanceChecking && text.indexOf("*Your current balance is:* ") != -1)
			{
				balanceForm.cancelConnect();
				balanceChecking = false;
				// The balance is the text up to the next ';' and the cookie is everything after
				// its own marker; both come from one reply.
				balance = Util.substringBetween(text, "*Your current balance is:* ", ";");
				authCookie = Util.substringAfter(text, "*auth cookie is:* ");
				paymentForm = new BalanceScreen(getDisplay(), this, buyCreditsCommand, balance, authCookie);
				paymentForm.show(this);
			} else
			if(smsPending)
			{
				ContactInfo contact = getCurrentContact();
				if(contact != null && text.indexOf("Thank you!") != -1)
				{
					smsPending = false;
					smsForm.enableInput();
					appendMessage(contact, Talk.username, (new StringBuffer()).append("SMS has been sent: ").append(smsForm.getMessage()).toString());
					getDisplay().setCurrent(this);
				} else
				if(contact != null && text.indexOf("SMS was not authorized:") != -1)
				{
					smsPending = false;
					smsForm.enableInput();
					if(text.indexOf("not enough credits") != -1)
						smsForm.setStatus("Sending failed. Please check your balance and buy more credits.");
					else
					if(text.indexOf("has not provided") != -1)
						smsForm.setStatus((new StringBuffer()).append("Sending failed. ").append(contact.name).append(" has not provided his/her mobile phone number.").toString());
					else
						smsForm.setStatus("Sending failed.");
				}
			} else
			if(costStage > 0 && text.indexOf("*Call to") != -1)
			{
				// stage 1 collects rates to the callee, stage 2 rates to the own phone
				Vector vResults = null;
				int startIndex = 0;
				int index = 0;
				String tmp = null;
				if(costStage == 1)
					vResults = costResultsTemp;
				else
					vResults = costResults;
				vResults.removeAllElements();
				// Each pass jumps to the next newline and reads the first "via *...* costs" and
				// "costs *...* USD" pair from there on, e.g. "*Call to X*\nvia *A* costs *0.02*
				// USD" yields ("A", "0.02"). The search starts at startIndex + 1, so a newline at
				// index 0 is passed over, and pairs under the one excluded label are dropped.
				do
				{
					if((index = text.indexOf("\n", startIndex + 1)) == -1)
						break;
					startIndex = index;
					tmp = text.substring(startIndex, text.length());
					String via = Util.substringBetween(tmp, "via *", "* costs");
					String cost = Util.substringBetween(tmp, "costs *", "* USD");
					if(via.length() > 0 && cost.length() > 0 && !via.equals("CLICKATELL"))
						vResults.addElement(new StringPair(via, cost));
				} while(true);
				// Stage 1 results stay in costResultsTemp while the own-phone rates are requested;
				// stage 2 fills costResults and shows both lists.
				if(costStage == 1)
				{
					costStage = 2;
					callerPhone = Talk.phone;
					stanzaHandler.sendMessage("service@gtalk2voip.com", (new StringBuffer()).append("COST ").append(callerPhone).toString());
				} else
				{
					costStage = 0;
					CostForm form = new CostForm(getDisplay(), callerPhone, costNumber, costResults, costResultsTemp);
					form.show(this);
				}
			}
		}
	}

	/**
	 * Plays an alert and shows the invitation over whatever is current; Yes and No read its JID in
	 * commandAction.
	 */
	public final void showConfirm(String user)
	{
		confirmForm = new InvitationForm(getDisplay(), this, user, yesCommand, noCommand);
		Talk.playPopupAlert();
		confirmForm.show(getDisplay().getCurrent());
	}

	public final void refreshTitle()
	{
		updateTitle();
	}

	/**
	 * Ignored unless a call-back started by startCallback is in progress.
	 */
	public final void onTalking()
	{
		if(inCall)
		{
			callStatusForm.stopProgress();
			callStatusForm.setStatus("Talking.");
		}
	}

	/**
	 * Marks the call ended so a later "Now talking" reply leaves the status alone, and closes the
	 * call screen after 40 s unless a charge summary schedules a 7 s close first.
	 */
	public final void onCallEnded()
	{
		if(inCall)
		{
			callEnded = true;
			callStatusForm.setStatus("Call ended.\nWaiting call info...");
			callStatusForm.scheduleClose(40000L);
			getDisplay().setCurrent(this);
		}
	}

	/**
	 * Registers each network that has a stored username, unregisters gateways present in the
	 * roster without one, and schedules a single "transport" action 40 s later.
	 */
	private void connectNetworks()
	{
		if(Talk.msnUsername.length() > 0)
			stanzaHandler.registerTransport("msn.bridano.com", Talk.msnUsername, Talk.msnPassword);
		if(Talk.icqUsername.length() > 0)
			stanzaHandler.registerTransport("icq.bridano.com", Talk.icqUsername, Talk.icqPassword);
		if(Talk.yahooUsername.length() > 0)
			stanzaHandler.registerTransport("yahoo.bridano.com", Talk.yahooUsername, Talk.yahooPassword);
		if(Talk.aimUsername.length() > 0)
			stanzaHandler.registerTransport("aim.bridano.com", Talk.aimUsername, Talk.aimPassword);
		if(stanzaHandler.runMainLoop().containsKey("msn.bridano.com") && Talk.msnUsername.length() == 0)
			stanzaHandler.unregisterTransport("msn.bridano.com");
		if(stanzaHandler.runMainLoop().containsKey("icq.bridano.com") && Talk.icqUsername.length() == 0)
			stanzaHandler.unregisterTransport("icq.bridano.com");
		if(stanzaHandler.runMainLoop().containsKey("yahoo.bridano.com") && Talk.yahooUsername.length() == 0)
			stanzaHandler.unregisterTransport("yahoo.bridano.com");
		if(stanzaHandler.runMainLoop().containsKey("aim.bridano.com") && Talk.aimUsername.length() == 0)
			stanzaHandler.unregisterTransport("aim.bridano.com");
		// Cancelling the old timer keeps at most one delayed "transport" action pending.
		if(transportTimer != null)
			transportTimer.cancel();
		transportTimer = new Timer();
		transportTimer.schedule(new DelayedCallTask(this, "transport"), 40000L);
	}

	/**
	 * Stores the network in the network field, which saveAccountCommand reads to decide where the
	 * credentials go; the form is prefilled with the stored values.
	 */
	private void showAccountLogin(String network, String title, String usernameLabel, String passwordLabel, String user)
	{
		String username = "";
		String password = "";
		this.network = network;
		if(this.network.equals("MSN"))
		{
			username = Talk.msnUsername;
			password = Talk.msnPassword;
		} else
		if(this.network.equals("ICQ"))
		{
			username = Talk.icqUsername;
			password = Talk.icqPassword;
		} else
		if(this.network.equals("YAHOO"))
		{
			username = Talk.yahooUsername;
			password = Talk.yahooPassword;
		} else
		if(this.network.equals("AIM"))
		{
			username = Talk.aimUsername;
			password = Talk.aimPassword;
		}
		loginForm = new LoginForm(getDisplay(), this, saveAccountCommand, title, usernameLabel, username, passwordLabel, password, user);
		loginForm.show(this);
	}

	/**
	 * Skipped while the connection-failed screen is up; connect() clears reconnectForm.
	 */
	private void showWaitDialog()
	{
		if(reconnectForm == null)
		{
			waitForm = new ConnectingScreen(getDisplay());
			waitForm.show(this);
		}
	}

	/**
	 * Also kept in waitForm, which backCostCommand cancels.
	 */
	private void showProgress(String title, String text, Command cancelCmd)
	{
		waitForm = new ConnectingScreen(getDisplay(), title, text, this, cancelCmd);
		waitForm.show(this);
	}

	/**
	 * The open chat's contact wins over the roster highlight; null when neither exists.
	 */
	private ContactInfo getCurrentContact()
	{
		ContactInfo contact = null;
		contact = selectedContact != null ? selectedContact : listScreen.getSelectedChannel();
		return contact;
	}

	/**
	 * The answer comes back through the okImageCommand branch.
	 */
	public final void showImageDialog(String question, Image image)
	{
		imageForm = new CaptchaScreen(getDisplay(), question, image, this, okImageCommand);
		imageForm.show(this);
	}

	/**
	 * Maps a gateway JID to its login form; other JIDs are ignored, and user is passed through to
	 * the form.
	 */
	public final void openNetworkLogin(String jid, String user)
	{
		String network = "";
		String title = "";
		String loginLabel = "";
		if(jid.equals("icq.bridano.com"))
		{
			network = "ICQ";
			title = "ICQ account";
			loginLabel = "Username (ICQ number):";
		} else
		if(jid.equals("msn.bridano.com"))
		{
			network = "MSN";
			title = "MSN account";
			loginLabel = "Username:";
		} else
		if(jid.equals("yahoo.bridano.com"))
		{
			network = "YAHOO";
			title = "Yahoo account";
			loginLabel = "Username:";
		} else
		if(jid.equals("aim.bridano.com"))
		{
			network = "AIM";
			title = "AIM account";
			loginLabel = "Username:";
		} else
		{
			return;
		}
		showAccountLogin(network, title, loginLabel, "Password:", user);
	}

	/**
	 * Only affects the open chat with this JID; otherwise ignored.
	 */
	public final void showTyping(String jid)
	{
		if(selectedContact == null || !selectedContact.jid.equals(jid))
		{
			return;
		} else
		{
			softKeyBar.setIcon(Talk.loadImage(109));
			return;
		}
	}

	public final void hideTyping(String jid)
	{
		if(selectedContact == null || !selectedContact.jid.equals(jid))
		{
			return;
		} else
		{
			softKeyBar.setIcon(null);
			return;
		}
	}

	/**
	 * terminateSession is called with the caller and method before the form appears; Accept
	 * answers with a call-back through startCallback.
	 */
	public final void showIncomingRequest(String caller, String method, ContactInfo contact)
	{
		stanzaHandler.terminateSession(caller, method);
		incomingForm = new IncomingCallForm(getDisplay(), this, caller, method, contact, acceptCommand, ignoreCommand);
		incomingForm.show(getCurrentDisplayable());
	}

	private Command menuCommand;
	private Command toolsCommand;
	private Command chatCommand;
	private Command messageCommand;
	private Command callCommand;
	private Command detailsCommand;
	private Command renameCommand;
	private Command deleteContactCommand;
	private Command statusCommand;
	private Command showOfflineCommand;
	private Command hideOfflineCommand;
	private Command sortByStatusCommand;
	private Command sortByNameCommand;
	private Command settingsCommand;
	private Command aboutCommand;
	private Command signOutCommand;
	private Command exitCommand;
	private Command minimizeCommand;
	private Command contactsCommand;
	private Command conversationsCommand;
	private Command balanceCommand;
	private Command smsCommand;
	private Command addContactCommand;
	private Command checkUpdatesCommand;
	private Command appearanceCommand;
	private Command transportsCommand;
	private Command callCostCommand;
	private Command showSearchCommand;
	private Command hideSearchCommand;
	private Command actionsCommand;
	private Command systemCommand;
	private Command imNetworksCommand;
	private Command saveAccountCommand;
	private Command aimCommand;
	private Command icqCommand;
	private Command msnCommand;
	private Command yahooCommand;
	/**
	 * Set by showAccountLogin and read when saveAccountCommand stores credentials.
	 */
	private String network;
	private LoginForm loginForm;
	private PromptBox messageForm;
	private InvitationForm confirmForm;
	private PresenceScreen statusList;
	private RemoveContactForm removeForm;
	private ConversationsList conversationList;
	private BalanceScreen paymentForm;
	private SmsForm smsForm;
	private IncomingCallForm incomingForm;
	private CallingScreen callStatusForm;
	private AddContactForm addContactForm;
	private ConnectingScreen balanceForm;
	private ConnectingScreen updateForm;
	private CaptchaScreen imageForm;
	/**
	 * Non-null while the connection-failed screen is up; showWaitDialog checks it.
	 */
	private ConnectionFailedScreen reconnectForm;
	private ConnectingScreen waitForm;
	private Command cancelSendCommand;
	private Command sendCommand;
	private Command cancelMessageCommand;
	private Command yesCommand;
	private Command noCommand;
	private Command saveRenameCommand;
	private Command cancelRenameCommand;
	private Command selectStatusCommand;
	private Command yesRemoveCommand;
	private Command noRemoveCommand;
	private Command backCallCommand;
	private Command selectConversationCommand;
	private Command backConversationCommand;
	private Command buyCreditsCommand;
	private Command backBalanceCommand;
	private Command backCostCommand;
	private Command sendSmsCommand;
	private Command backCommand;
	private Command acceptCommand;
	private Command ignoreCommand;
	private Command confirmAddCommand;
	private Command okImageCommand;
	/**
	 * Roster view; it is the content whenever no chat is open.
	 */
	private MultiTapInput listScreen;
	/**
	 * View of the open chat; null on the roster, because getChatView(null) returns null.
	 */
	private ChatView chatView;
	/**
	 * Chat views keyed by ContactInfo, created in getChatView; no code in this class removes
	 * entries.
	 */
	private Hashtable chatViews;
	/**
	 * null means the roster is shown.
	 */
	private ContactInfo selectedContact;
	private Timer transportTimer;
	private TalkStanzaHandler stanzaHandler;
	/**
	 * Command whose send failed; onShow runs it again through commandAction.
	 */
	private Command pendingCommand;
	/**
	 * Counted by retryLogin and reset by onShow and on giving up.
	 */
	private int loginAttempts;
	private String authCookie;
	private String balance;
	private String callCost;
	/**
	 * True from startCallback until hang-up or a failure reply; callEnded marks that the call side
	 * has ended but the charge summary may still arrive.
	 */
	public boolean inCall;
	public boolean callEnded;
	public boolean smsPending;
	public boolean balanceChecking;
	/**
	 * Set after the first loadContacts, so "setmobile" is sent once per instance.
	 */
	private boolean mobileSent;
	private Timer connectTimer;
	private Timer idleTimer;
	/**
	 * Network filter compared with contact subscriptions; -1 shows every contact.
	 */
	private int pictureIndex;
	private String callerPhone;
	private String costNumber;
	/**
	 * Stage 2 rates; costResultsTemp holds stage 1 rates, or the single zero pair.
	 */
	private Vector costResults;
	private Vector costResultsTemp;
	/**
	 * 0 idle, 1 awaiting callee rates, 2 awaiting own-phone rates.
	 */
	private int costStage;

	{
		new Command("OK", 4, 0);
		// Command types follow MIDP: 3 is CANCEL, 4 is OK and 8 is ITEM; the last argument is the
		// priority.
		cancelSendCommand = new Command("Cancel", 3, 0);
		sendCommand = new Command("Send", 4, 0);
		cancelMessageCommand = new Command("Cancel", 3, 0);
		yesCommand = new Command("Yes", 4, 0);
		noCommand = new Command("No", 3, 0);
		saveRenameCommand = new Command("Save", 4, 0);
		cancelRenameCommand = new Command("Cancel", 3, 0);
		selectStatusCommand = new Command("Select", 4, 0);
		yesRemoveCommand = new Command("Yes", 4, 0);
		noRemoveCommand = new Command("No", 3, 0);
		backCallCommand = new Command("Back", 3, 0);
		selectConversationCommand = new Command("Select", 4, 0);
		backConversationCommand = new Command("Back", 3, 0);
		buyCreditsCommand = new Command("Buy credits", 4, 0);
		backBalanceCommand = new Command("Back", 3, 0);
		backCostCommand = new Command("Back", 3, 0);
		sendSmsCommand = new Command("Send SMS", 4, 0);
		backCommand = new Command("Back", 3, 0);
		acceptCommand = new Command("Accept", 4, 0);
		ignoreCommand = new Command("Ignore", 3, 0);
		confirmAddCommand = new Command("Add", 8, 0);
		okImageCommand = new Command("OK", 8, 0);
		// Created here so setSize, applyFonts and getChatView can use it before any chat is
		// opened.
		chatViews = new Hashtable();
		selectedContact = null;
		transportTimer = null;
		pendingCommand = null;
		loginAttempts = 0;
		authCookie = "";
		balance = "";
		callCost = "";
		inCall = false;
		callEnded = false;
		smsPending = false;
		balanceChecking = false;
		mobileSent = false;
		pictureIndex = -1;
		callerPhone = "";
		costNumber = "";
		costResults = new Vector();
		costResultsTemp = new Vector();
		costStage = 0;
		menuCommand = new Command("Menu", 4, 0);
		toolsCommand = new Command("Tools", 8, 0);
		chatCommand = new Command("Chat", 8, 0);
		messageCommand = new Command("Message", 3, 0);
		callCommand = new Command("Call", 3, 0);
		detailsCommand = new Command("Details", 8, 0);
		renameCommand = new Command("Rename", 8, 0);
		deleteContactCommand = new Command("Remove", 8, 0);
		statusCommand = new Command("Status", 8, 0);
		showOfflineCommand = new Command("Show offline", 8, 0);
		hideOfflineCommand = new Command("Hide offline", 8, 0);
		sortByStatusCommand = new Command("Sort by status", 8, 0);
		sortByNameCommand = new Command("Sort by name", 8, 0);
		settingsCommand = new Command("Settings", 8, 0);
		aboutCommand = new Command("About", 8, 0);
		signOutCommand = new Command("Sign out", 8, 0);
		exitCommand = new Command("Exit", 8, 0);
		minimizeCommand = new Command("Minimize", 8, 0);
		contactsCommand = new Command("Contacts", 8, 0);
		conversationsCommand = new Command("Conversations", 8, 0);
		balanceCommand = new Command("Balance", 8, 0);
		smsCommand = new Command("SMS", 8, 0);
		addContactCommand = new Command("Add contact", 8, 0);
		checkUpdatesCommand = new Command("Check for updates", 8, 0);
		appearanceCommand = new Command("Appearance", 8, 0);
		transportsCommand = new Command("Transports", 8, 0);
		callCostCommand = new Command("Call cost", 8, 0);
		showSearchCommand = new Command("Show search", 8, 0);
		hideSearchCommand = new Command("Hide search", 8, 0);
		actionsCommand = new Command("Actions", 8, 0);
		systemCommand = new Command("System", 8, 0);
		imNetworksCommand = new Command("IM Networks", 8, 0);
		saveAccountCommand = new Command("Save", 8, 0);
		aimCommand = new Command("AIM", 8, 0);
		icqCommand = new Command("ICQ", 8, 0);
		msnCommand = new Command("MSN", 8, 0);
		yahooCommand = new Command("Yahoo", 8, 0);
		network = "";
	}
}
