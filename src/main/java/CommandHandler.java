/*
 * Receives the commands that widgets fire when their container implements it.
 */
import javax.microedition.lcdui.Command;

interface CommandHandler {

	public void handleCommand(Command c);

}
