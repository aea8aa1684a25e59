/*
 * Edits the default, contact list, chat and menu font sizes through four dropdowns, each offering
 * Small, Medium and Large and preset from Talk. Save writes all four back to Talk, persists them,
 * and reapplies the theme on both the opening screen and the main screen before returning. Cancel
 * returns without changes.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

final class FontSettingsForm extends NavigableCanvas {
    private DropdownField defaultFontList, contactListFontList, chatFontList, menuFontList;
    private Command saveCommand = new Command("Save", Command.OK, 0),
		    cancelCommand7 = new Command("Cancel", Command.CANCEL, 0);
    /**
     * Screen that opened this form; it is rethemed on save so the new sizes show when the user
     * goes back.
     */
    private NavigableCanvas parentForm;
    
    public FontSettingsForm(final NavigableCanvas parentForm) {
        super(parentForm.getDisplay());
	this.parentForm = parentForm;
	setTitle("Font");
	addCommand(saveCommand);
	addCommand(cancelCommand7);
	
	defaultFontList = new DropdownField(this, "Default font size:");
        defaultFontList.addItem("Small", Talk.getIcon(108));
        defaultFontList.addItem("Medium", Talk.getIcon(108));
        defaultFontList.addItem("Large", Talk.getIcon(108));
        defaultFontList.setValue(Talk.defaultFont);
        this.addItem(defaultFontList);

        contactListFontList = new DropdownField(this, "Contact list font size:");
        contactListFontList.addItem("Small", Talk.getIcon(108));
        contactListFontList.addItem("Medium", Talk.getIcon(108));
        contactListFontList.addItem("Large", Talk.getIcon(108));
        contactListFontList.setValue(Talk.rosterFont);
        this.addItem(contactListFontList);

        chatFontList = new DropdownField(this, "Chat font size:");
        chatFontList.addItem("Small", Talk.getIcon(108));
        chatFontList.addItem("Medium", Talk.getIcon(108));
        chatFontList.addItem("Large", Talk.getIcon(108));
        chatFontList.setValue(Talk.chatFont);
        this.addItem(chatFontList);

        menuFontList = new DropdownField(this, "Menu font size:");
        menuFontList.addItem("Small", Talk.getIcon(108));
        menuFontList.addItem("Medium", Talk.getIcon(108));
        menuFontList.addItem("Large", Talk.getIcon(108));
        menuFontList.setValue(Talk.menuFont);
        this.addItem(menuFontList);

	setScrollPosition(0);
    }
    
    public void commandAction(Command c, Displayable d) {
	if (c == saveCommand) {
	    Talk.defaultFont = defaultFontList.getValue();
	    Talk.rosterFont = contactListFontList.getValue();
	    Talk.chatFont = chatFontList.getValue();
	    Talk.menuFont = menuFontList.getValue();
	    Talk.saveSettings();

	    parentForm.applyTheme();
	    Talk.mainScreen.applyTheme();
	} else if (c != cancelCommand7) {
	    return;
	}
	this.returnToPrevious();
    }
}
