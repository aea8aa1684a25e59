/*
 * A read-only screen listing up to three NamePair entries for the other nickname, then a blank
 * spacer line, then up to three for the user's own nickname. Each entry line is a localized label,
 * the name, a second label and the value prefixed with '$'. Back shows the next displayable, and
 * other commands go to the base form.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class SummaryScreen extends CanvasForm {

	private Command	backCommand	= new Command(Lang.getString(1), Command.BACK, 0);

	public SummaryScreen(Display mDisplay, String myNick, String opNick, Vector myList, Vector opList) {

		super(mDisplay);
		setHeaderText(Lang.getString(69));
		addCommand(backCommand);

		// The heading built from opNick comes before the entries from opList.
		TextItem myItem = new TextItem(this, Lang.getString(58) + " " + opNick, getSmallFont());
		addComponent(myItem);

		// The i < 3 test caps the entries: a five-item list shows its first three in list order,
		// and an empty list shows only its heading.
		for (int i = 0; i < opList.size() && i < 3; ++i) {
			NamePair displayMember = (NamePair) opList.elementAt(i);
			myItem = new TextItem(this, Lang.getString(59) + " " + displayMember.name + " " + Lang.getString(60) + " $" + displayMember.value, getSmallFont2());
			addComponent(myItem);
		}

		myItem = new TextItem(this, " ");
		addComponent(myItem);

		myItem = new TextItem(this, Lang.getString(58) + " " + myNick, getSmallFont());
		addComponent(myItem);

		// The user's own list follows the same three-entry cap.
		for (int i = 0; i < myList.size() && i < 3; ++i) {
			NamePair displayMember = (NamePair) myList.elementAt(i);
			myItem = new TextItem(this, Lang.getString(59) + " " + displayMember.name + " " + Lang.getString(60) + " $" + displayMember.value, getSmallFont2());
			addComponent(myItem);
		}
		setSelectedIndex(-1);
	}

	public final void commandAction(Command c, Displayable d) {

		if (c == backCommand) {
			showNextDisplayable();
			return;
		}
		super.commandAction(c, d);
	}
}
// CLASS END.
