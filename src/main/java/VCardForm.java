/*
 * Shows a vCard read from XML as seventeen labelled fields. They are editable text fields when a
 * save command is given and read-only text otherwise. The constructor reads child elements in a
 * fixed order. toVCard reads the fields back by position in that same order and writes them as
 * vcard-temp XML. Save passes the caller's command to its listener, and back moves to the next
 * displayable.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class VCardForm extends CanvasForm {
  private Command backCommand = new Command(Lang.getString(1), Command.BACK, 0);
  private Command saveCommand = new Command(Lang.getString(6), Command.SCREEN, 0);
  private CommandListener listener;
  private Command command;

  public VCardForm(Display parent, CommandListener listener, Command command, XmlParser xml) {
    super(parent);
    setBlinkEnabled(true);

    setHeaderText(Lang.getString(278));

    this.listener = listener;
    this.command = command;
    addCommand(backCommand);
    // With no save command the form is read-only, and its content area is switched to page mode.
    if (command != null)
      addCommand(saveCommand);
    else
      contentArea.pageMode = true;

    // now the contents
    addField(Lang.getString(261), xml.findChild("FN").readElementText());
    addField(Lang.getString(262), xml.findChild("NICKNAME").readElementText());
    addField(Lang.getString(263), xml.findChild("BDAY").readElementText());

    addField(Lang.getString(264),xml.findChild("ADR").findChild("STREET").readElementText());
    addField(Lang.getString(265),xml.findChild("ADR").findChild("EXTADR").readElementText());
    addField(Lang.getString(266),xml.findChild("ADR").findChild("LOCALITY").readElementText());
    addField(Lang.getString(267),xml.findChild("ADR").findChild("REGION").readElementText());
    addField(Lang.getString(268),xml.findChild("ADR").findChild("PCODE").readElementText());
    addField(Lang.getString(269),xml.findChild("ADR").findChild("CTRY").readElementText());

    addField(Lang.getString(270),xml.findChild("ORG").findChild("ORGNAME").readElementText());
    addField(Lang.getString(271),xml.findChild("ORG").findChild("ORGUNIT").readElementText());

    addField(Lang.getString(272), xml.findChild("TITLE").readElementText());
    addField(Lang.getString(273), xml.findChild("ROLE").readElementText());

    addField(Lang.getString(274), xml.findChild("TEL").findChild("NUMBER").readElementText());
    addField(Lang.getString(275), xml.findChild("EMAIL").findChild("USERID").readElementText());
    addField(Lang.getString(276), xml.findChild("URL").readElementText());
    addField(Lang.getString(277), xml.findChild("DESC").readElementText());

    setSelectedIndex(0);
  }

  /**
   * Returns the text of the editable field at index j. It returns an empty string when that item
   * is not a MultiTapTextField or the lookup throws, and such errors are logged.
   */
  private String getFieldText(int j) {
    String result = "";

    try {
      if (contentArea.getItem(j) instanceof MultiTapTextField) {
        MultiTapTextField tf = (MultiTapTextField)contentArea.getItem(j);
        result = tf.getString();
      }
    } catch (Throwable e) {
        Utils.logError(e, "VCardForm::getField(" + j + ")");
    }

    return result;
  }

  private void addField(String label, String value) {
    // In edit mode every field is added, even an empty one, so indexes 0 to 16 line up with
    // toVCard. In read-only mode empty values are skipped, and the rest are shown as one 'label
    // value' text.
    if (command != null || value.length() > 0) {
      if (command != null)
        addComponent(new MultiTapTextField(this, label, value));
      else
        addComponent(new TextItem(this, label + " " + value, 0, false));
    }
  }

  public final void commandAction(Command c, Displayable parent) {
    if (c == backCommand)
      showNextDisplayable();
    else if (c == saveCommand)
      listener.commandAction(command, parent);
    else
      super.commandAction(c, parent);
  }

  /**
   * Each value is XML-escaped and placed in its element; field 13, for example, fills TEL/NUMBER.
   * In a read-only form the items are TextItems, so every field reads back as empty.
   */
  public final String toVCard() {
    String result = "<vCard xmlns='vcard-temp'>";
    result += "<FN>" + Utils.escapeXml(getFieldText(0)) + "</FN>";
    result += "<NICKNAME>" + Utils.escapeXml(getFieldText(1)) + "</NICKNAME>";
    result += "<BDAY>" + Utils.escapeXml(getFieldText(2)) + "</BDAY>";

    result += "<ADR>";
    result += "<STREET>" + Utils.escapeXml(getFieldText(3)) + "</STREET>";
    result += "<EXTADR>" + Utils.escapeXml(getFieldText(4)) + "</EXTADR>";
    result += "<LOCALITY>" + Utils.escapeXml(getFieldText(5)) + "</LOCALITY>";
    result += "<REGION>" + Utils.escapeXml(getFieldText(6)) + "</REGION>";
    result += "<PCODE>" + Utils.escapeXml(getFieldText(7)) + "</PCODE>";
    result += "<CTRY>" + Utils.escapeXml(getFieldText(8)) + "</CTRY>";
    result += "</ADR>";

    result += "<ORG>";
    result += "<ORGNAME>" + Utils.escapeXml(getFieldText(9)) + "</ORGNAME>";
    result += "<ORGUNIT>" + Utils.escapeXml(getFieldText(10)) + "</ORGUNIT>";
    result += "</ORG>";

    result += "<TITLE>" + Utils.escapeXml(getFieldText(11)) + "</TITLE>";
    result += "<ROLE>" + Utils.escapeXml(getFieldText(12)) + "</ROLE>";

    result += "<TEL><NUMBER>" + Utils.escapeXml(getFieldText(13)) + "</NUMBER></TEL>";
    result += "<EMAIL><USERID>" + Utils.escapeXml(getFieldText(14)) + "</USERID></EMAIL>";
    result += "<URL>" + Utils.escapeXml(getFieldText(15)) + "</URL>";
    result += "<DESC>" + Utils.escapeXml(getFieldText(16)) + "</DESC>";
    result += "</vCard>";

    return result;
  }
}
