/*
 * Builds a canvas that shows each given ContactInfo as a channel of a MultiTapInput, which becomes
 * the canvas's content list. Commands received by the canvas are passed on to the supplied
 * listener. The current selection is read back from the same view through getSelectedConversation.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class ConversationsList extends NavigableCanvas {
  private CommandListener commandListener;
  private MultiTapInput conversationView;
  
  public ConversationsList(Display display, Vector conversations, CommandListener commandListener, Command defaultCommand, Command exitCommand) {
    super(display);
    
    setTitle("Conversations");
    
    this.commandListener = commandListener;
    // The default command is offered only when at least one conversation exists, so it can never
    // act on an empty list.
    if (conversations.size() > 0) addCommand(defaultCommand);
    addCommand(exitCommand);
    
    
    // The view's height is the canvas height minus the scroll bar and list row content heights,
    // leaving room for both.
    conversationView = new MultiTapInput(this, getWidth(), getHeight() - ScrollBar.getContentHeight() - ListRow.getContentHeight(), defaultCommand);
    contentList = conversationView;
    
    for (int i = 0; i < conversations.size(); i++) {
      ContactInfo contact = (ContactInfo)conversations.elementAt(i);
      conversationView.addChannel(contact);
    }
    
    // With no conversations, the view shows a prompt and an icon instead of rows.
    if (conversations.size() == 0) {
      conversationView.setPrompt("No active conversations.");
      conversationView.setIcon(Talk.loadImage(106));
    }
  }
  
  /**
   * Commands are ignored when no listener was supplied.
   */
  public final void commandAction(Command c, Displayable d) {
    if (commandListener != null) {
      commandListener.commandAction(c, d);
    }
  }
  
  public final ContactInfo getSelectedConversation() {
    return conversationView.getSelectedChannel();
  }

}
