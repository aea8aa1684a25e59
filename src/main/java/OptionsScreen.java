/*
 * Edits working copies of the Settings values through check boxes and choices, then writes them
 * back on save. The constructor copies Settings into fields and calls buildForm, which creates
 * controls from those fields; readControls copies the controls back into the fields. Some controls
 * exist only for certain values, so three controls fire changeCommand, which reads, clears and
 * rebuilds the form. Save reads the controls, stores every field in Settings, persists them and
 * refreshes the main form, while cancel leaves Settings untouched.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class OptionsScreen extends CanvasForm
{
    private Command saveCommand = new Command(Lang.getString(6), Command.SCREEN, 0);
    private Command cancelCommand11 = new Command(Lang.getString(4), Command.BACK, 0);

    /**
     * Each control reference is null whenever buildForm left that control out, and readControls
     * checks each one for null before reading it.
     */
    private ChoiceItem orderChoice;
    private ChoiceItem titleFontChoice;
    private ChoiceItem bodyFontChoice;
    private ChoiceItem headerFontChoice;
    /**
     * By the code, firstToggleBox feeds autoSave, soundBox feeds notify, notifyBox feeds vibrate,
     * ledBox feeds led, fullScreenBox feeds fullScreen2, wideBox feeds wide and autoSaveBox feeds
     * sound.
     */
    private CheckBoxItem autoSaveBox;
    private CheckBoxItem notifyBox;
    private CheckBoxItem wideBox;
    private CheckBoxItem fullScreenBox;
    private CheckBoxItem firstToggleBox;
    private CheckBoxItem soundBox;
    private CheckBoxItem ledBox;

    // fired by controls whose change rebuilds the form
    private Command changeCommand = new Command("", Command.ITEM, 0);

    /**
     * Working copies survive every rebuild, so a value whose control is currently hidden keeps its
     * last value and is saved unchanged.
     */
    private boolean autoSave, notify;
    private int order;
    private boolean sound, vibrate;
    private boolean fullScreen2;
    /**
     * Title and body sizes take 35, 42, 48 or one of two negative codes; the header size only ever
     * takes the three positive values.
     */
    private int titleFontSize, bodyFontSize, headerFontSize;
    private boolean wide;
    private boolean led;

    // the constructor
    public OptionsScreen(Display display)
    {
        super(display);

        // set the title
        this.setTitleText(Lang.getString(377));

        // add the commands
        addCommand(saveCommand);
        addCommand(cancelCommand11);

        // default values
        autoSave = Settings.autoSave;
        notify = Settings.notify;
        order = Settings.order;
        sound = Settings.sound;
        vibrate = Settings.vibrate;
        led = Settings.led;
        fullScreen2 = Settings.fullScreen;
        titleFontSize = Settings.titleFontSize;
        bodyFontSize = Settings.bodyFontSize;
        headerFontSize = Settings.headerFontSize;
        wide = Settings.wide;

        // create the form controls
        buildForm();

        // select the first control
        setSelectedIndex(0);
    }

    /**
     * A null control leaves its field as it was. Choices are matched against their displayed
     * strings, so a selection that matches no label also leaves the field unchanged.
     */
    private void readControls()
    {
        if (firstToggleBox != null)
            autoSave = firstToggleBox.isChecked();
        if (soundBox != null)
            notify = soundBox.isChecked();
        if (orderChoice != null)
        {
            // Label 351 gives 1, 352 gives 3 and 353 gives 2, the same pairing the switch in
            // buildForm uses when selecting, so a rebuild keeps the chosen order.
            if (orderChoice.getSelected().equals(Lang.getString(351)))
                order = 1;
            else if (orderChoice.getSelected().equals(Lang.getString(352)))
                order = 3;
            else if (orderChoice.getSelected().equals(Lang.getString(353)))
                order = 2;
        }
        if (notifyBox != null)
            vibrate = notifyBox.isChecked();
        if (ledBox != null)
            led = ledBox.isChecked();
        if (titleFontChoice != null)
        {
            // Five labels map to 35, 42, 48 and the two negative codes, mirroring the switch in
            // buildForm.
            if (titleFontChoice.getSelected().equals(Lang.getString(361)))
                titleFontSize = 35;
            else if (titleFontChoice.getSelected().equals(Lang.getString(362)))
                titleFontSize = 42;
            else if (titleFontChoice.getSelected().equals(Lang.getString(363)))
                titleFontSize = 48;
            else if (titleFontChoice.getSelected().equals(Lang.getString(364)))
                titleFontSize = -100035;
            else if (titleFontChoice.getSelected().equals(Lang.getString(365)))
                titleFontSize = -100042;
        }
        if (bodyFontChoice != null)
        {
            if (bodyFontChoice.getSelected().equals(Lang.getString(361)))
                bodyFontSize = 35;
            else if (bodyFontChoice.getSelected().equals(Lang.getString(362)))
                bodyFontSize = 42;
            else if (bodyFontChoice.getSelected().equals(Lang.getString(363)))
                bodyFontSize = 48;
            else if (bodyFontChoice.getSelected().equals(Lang.getString(364)))
                bodyFontSize = -100035;
            else if (bodyFontChoice.getSelected().equals(Lang.getString(365)))
                bodyFontSize = -100042;
        }
        if (headerFontChoice != null)
        {
            // Only the first three labels are checked here, matching the three items the header
            // choice offers.
            if (headerFontChoice.getSelected().equals(Lang.getString(361)))
                headerFontSize = 35;
            else if (headerFontChoice.getSelected().equals(Lang.getString(362)))
                headerFontSize = 42;
            else if (headerFontChoice.getSelected().equals(Lang.getString(363)))
                headerFontSize = 48;
        }
        if (fullScreenBox != null)
            fullScreen2 = fullScreenBox.isChecked();
        if (wideBox != null)
            wide = wideBox.isChecked();
        // This box holds the sound value, not autoSave.
        if (autoSaveBox != null)
            sound = autoSaveBox.isChecked();
    }

    // builds the form controls
    private void buildForm()
    {
        // Full screen forces autoSave off before the first box is built. Because that box fires
        // changeCommand, checking it rebuilds the form and clears the value again, so autoSave
        // stays false while fullScreen2 is true.
        if (fullScreen2)
        {
            autoSave = false;
        }

        firstToggleBox = new CheckBoxItem(this,
            Lang.getString(349), autoSave);
        // Toggling this box rebuilds the form so the notify box below appears or disappears.
        firstToggleBox.bindCommand("change", changeCommand);
        addComponent(firstToggleBox);

        // The notify box exists only while autoSave is off; when it is hidden, notify keeps its
        // last value.
        if (autoSave)
            soundBox = null;
        else
        {
            soundBox = new CheckBoxItem(this,
                Lang.getString(355), notify);
            addComponent(soundBox);
        }

        // the choice to set the display order of the conversations
        orderChoice = new ChoiceItem(this,
            Lang.getString(350));
        orderChoice.addItem(Lang.getString(351), Icons.get(32));
        orderChoice.addItem(Lang.getString(352), Icons.get(32));
        orderChoice.addItem(Lang.getString(353), Icons.get(32));

        // For any order value other than 1, 2 or 3, select is not called.
        switch (order)
        {
            case 1:
                orderChoice.select(Lang.getString(351));
                break;
            case 2:
                orderChoice.select(Lang.getString(353));
                break;
            case 3:
                orderChoice.select(Lang.getString(352));
                break;
        }

        // Changing order rebuilds the form, since the vibrate box and the font choices both depend
        // on it.
        orderChoice.bindCommand("change", changeCommand);
        addComponent(orderChoice);

        // The vibrate box is shown for every order except 1.
        if (order != 1)
        {
            notifyBox = new CheckBoxItem(this,
                Lang.getString(368), vibrate);
            addComponent(notifyBox);
        }
        else
            notifyBox = null;

        ledBox = new CheckBoxItem(this,
            Lang.getString(381), led);
        addComponent(ledBox);

        // The font choices exist only for order 3; otherwise all three references are cleared so
        // readControls skips them.
        if (order == 3)
        {
            // add the title font size choice
            titleFontChoice = new ChoiceItem(this,
                Lang.getString(358));
            titleFontChoice.addItem(Lang.getString(361), Icons.get(32));
            titleFontChoice.addItem(Lang.getString(362), Icons.get(32));
            titleFontChoice.addItem(Lang.getString(363), Icons.get(32));
            titleFontChoice.addItem(Lang.getString(364), Icons.get(32));
            titleFontChoice.addItem(Lang.getString(365), Icons.get(32));
            // Mirrors the label-to-size mapping in readControls; a size not listed here calls no
            // select.
            switch (titleFontSize)
            {
                case -100042:
                    titleFontChoice.select(Lang.getString(365));
                    break;
                case -100035:
                    titleFontChoice.select(Lang.getString(364));
                    break;
                case 35:
                    titleFontChoice.select(Lang.getString(361));
                    break;
                case 42:
                    titleFontChoice.select(Lang.getString(362));
                    break;
                case 48:
                    titleFontChoice.select(Lang.getString(363));
                    break;
            }

            addComponent(titleFontChoice);

            // add the body font size choice
            bodyFontChoice = new ChoiceItem(this,
                Lang.getString(359));
            bodyFontChoice.addItem(Lang.getString(361), Icons.get(32));
            bodyFontChoice.addItem(Lang.getString(362), Icons.get(32));
            bodyFontChoice.addItem(Lang.getString(363), Icons.get(32));
            bodyFontChoice.addItem(Lang.getString(364), Icons.get(32));
            bodyFontChoice.addItem(Lang.getString(365), Icons.get(32));
            switch (bodyFontSize)
            {
                case -100042:
                    bodyFontChoice.select(Lang.getString(365));
                    break;
                case -100035:
                    bodyFontChoice.select(Lang.getString(364));
                    break;
                case 35:
                    bodyFontChoice.select(Lang.getString(361));
                    break;
                case 42:
                    bodyFontChoice.select(Lang.getString(362));
                    break;
                case 48:
                    bodyFontChoice.select(Lang.getString(363));
                    break;
            }

            addComponent(bodyFontChoice);

            // add the header font size choice
            headerFontChoice = new ChoiceItem(this,
                Lang.getString(360));
            // The header choice offers only the three positive sizes.
            headerFontChoice.addItem(Lang.getString(361), Icons.get(32));
            headerFontChoice.addItem(Lang.getString(362), Icons.get(32));
            headerFontChoice.addItem(Lang.getString(363), Icons.get(32));
            switch (headerFontSize)
            {
                case 35:
                    headerFontChoice.select(Lang.getString(361));
                    break;
                case 42:
                    headerFontChoice.select(Lang.getString(362));
                    break;
                case 48:
                    headerFontChoice.select(Lang.getString(363));
                    break;
            }
            addComponent(headerFontChoice);
        }
        else
            titleFontChoice = headerFontChoice = bodyFontChoice = null;

        // the full-screen box
        fullScreenBox = new CheckBoxItem(this,
            Lang.getString(376), fullScreen2);
        // Toggling full screen rebuilds the form to show or hide the wide box and to reapply the
        // autoSave rule at the top of this method.
        fullScreenBox.bindCommand("change", changeCommand);
        addComponent(fullScreenBox);

        // The wide box exists only in full screen; otherwise wide keeps its last value.
        if (fullScreen2)
        {
            // the wide screen box
            wideBox = new CheckBoxItem(this,
                Lang.getString(378), wide);
            addComponent(wideBox);
        }
        else
            wideBox = null;

        // This box shows and edits the sound field.
        autoSaveBox = new CheckBoxItem(this,
            Lang.getString(366), sound);
        addComponent(autoSaveBox);
    }

    public final void commandAction(Command command, Displayable screen)
    {
        // readControls must run first so the latest control states reach the fields before they
        // are copied into Settings.
        if (command == saveCommand)
        {
            // read the controls
            readControls();

            // save
            Settings.autoSave = autoSave;
            Settings.notify = notify;
            Settings.order = order;
            Settings.sound = sound;
            Settings.vibrate = vibrate;
            Settings.led = led;
            Settings.fullScreen = fullScreen2;
            Settings.titleFontSize = titleFontSize;
            Settings.bodyFontSize = bodyFontSize;
            Settings.headerFontSize = headerFontSize;
            Settings.wide = wide;
            // After saving, the calls below recreate the main form's commands, apply autoSave to
            // the main form and navigator, and refresh its chat panels.
            Settings.save();

            // reflect changes
            Talk.mainForm.createCommands();
            Talk.mainForm.setAutoSave(Settings.autoSave);
            Talk.navigator.setAutoSave(Settings.autoSave);
            Talk.mainForm.refreshChatPanels();

            // return to the main form
            new SettingsMenuForm(getDisplay()).show(Talk.mainForm.getDisplayable());

            // don't fall through
            return;
        }

        // Cancel goes back without reading the controls, so no edit reaches Settings.
        if (command == cancelCommand11)
        {
            goBack();
            // don't fall through
            return;
        }

        // Values are read before clearing, because buildForm replaces every control and would
        // otherwise lose unsaved edits.
        if (command == changeCommand)
        {
            readControls();
            // The selected index is kept so focus returns to the position of the control that
            // changed.
            int lastIndex = getSelectedIndex();

            clearComponents();
            buildForm();

            // The rebuilt form can hold fewer components, for example turning full screen off
            // removes the wide box, so the old index is restored only while it is still in range.
            if (lastIndex >= 0 && lastIndex < content.size())
                setSelectedIndex(lastIndex);

            return;
        }

        // handle other commands
        super.commandAction(command, screen);
    }
}
