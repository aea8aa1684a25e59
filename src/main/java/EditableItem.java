/*
 * Draws a dropdown field: a bold title, a bordered box holding the selected text with an icon in a
 * square cell at its right, and a small hint line beneath. The choices live in a ListScreen
 * editor. A tap inside the box or one of two key codes shows that screen. When a choice is made,
 * the editor calls back with changeCommand; commandAction then copies the selected name into text,
 * returns to the owner's screen and fires "change". setText and setEditorValue keep text and the
 * editor's selection in step, one matching by display name and the other by key.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Dropdown list
class EditableItem extends ComponentBase
    implements CommandListener
{
    protected ListScreen editor;
    private Image icon;
    protected String text;
    private Font boldFont, font;
    private TextItem titleItem, hintItem;
    private int textColor;
    private int backgroundColor, focusBorderColor = 0x2255BB;
    private int normalBorderColor;
    private int padding;
    /**
     * commandAction recognises the editor's callback by comparing against this exact instance, so
     * it must be the one handed to the editor.
     */
    private Command changeCommand = new Command("", 
                                    Talk.listPriority, 0);
    
    public EditableItem(FormContainer owner, String title) {
        super(owner);
                
        font = owner.getNormalFont();
        boldFont = owner.getBoldFont();
        
        normalBorderColor = owner.getBorderColor();
        textColor = owner.getTextColor();
        backgroundColor = owner.getBackgroundColor();
        
        titleItem = new TextItem(owner, title, boldFont);
        text = "";
        
        icon = Icons.getImage(29);
        
        editor = new ListScreen(owner.getDisplay());
        editor.setCommandListener2(this, changeCommand);
        editor.setHeader(title);
        
        hintItem = new TextItem(owner, "", Font.getFont(0, 0, Font.SIZE_SMALL));
        // Also derives padding from the current font; hintItem may still be null when setSize
        // runs, which the null check there covers.
        setSize(width, height);
    }
    
    public final void setFont(Font font) {
        this.font = font;
        // Same face and size as the new font, bold style, so the title keeps matching the body
        // text.
        boldFont = Font.getFont(font.getFace(), Font.STYLE_BOLD, font.getSize());
        titleItem.setFont(boldFont);
        setSize(width, height);
    }

    
    
    public final String getText() { return text; }
    public final String getValue() { return editor.getSelectedKey(); }
    
    public final void setText(String text) { 
        this.text = text; 
        editor.selectIndex(editor.indexOfName(text));
    }
    
    public final void setEditorValue(String value) {
        editor.selectIndex(editor.indexOfKey(value));
        text = editor.getSelectedName();
    }
    
    
    public final void paint(Graphics pen, boolean hasFocus) {
        titleItem.paint(pen, false);
        int yOffset = titleItem.getContentHeight(); // Title text
        
        // Inner box height is the taller of a text line and the icon, e.g. a 16 px font and a 12
        // px icon give 16.
        int maxHeight = Math.max(font.getHeight(), icon.getHeight());
        
        pen.setColor(backgroundColor);
        pen.fillRect(2, yOffset + 2, width - 4, maxHeight);
        
        pen.setStrokeStyle(Graphics.SOLID);
        
        // Focus draws a two-pixel border and a doubled divider; otherwise one pixel of each. The
        // divider at x = width - 2 - maxHeight marks off a square icon cell of side maxHeight.
        if (hasFocus) {
            pen.setColor(focusBorderColor);
            pen.drawRect(0,yOffset, width - 1, maxHeight + 4 - 1);
            pen.drawRect(1,yOffset + 1 , width - 2 - 1, maxHeight + 2 - 1);
            pen.drawLine(width - 2 - maxHeight, yOffset + 1, width - 2 - maxHeight, yOffset + 1 + maxHeight + 2 - 1);
            pen.drawLine(width - 2 - maxHeight + 1, yOffset + 1, width - 2 - maxHeight + 1, yOffset + 1 + maxHeight + 2 - 1);
        } else {
            pen.setColor(normalBorderColor);
            pen.drawRect(1,yOffset + 1,width - 2 - 1,maxHeight + 2 - 1);
            pen.drawLine(width - 2 - maxHeight, yOffset + 1, width - 2 - maxHeight, yOffset + 1 + maxHeight + 2 - 1);
        }
        
        // Centres the icon in that square cell.
        pen.drawImage(icon, width - 2 - maxHeight/2, yOffset + 2 + maxHeight/2, Graphics.VCENTER | Graphics.HCENTER);
        
        // Store clip rectangle
        int clipX = pen.getClipX();
        int clipY = pen.getClipY();
        int clipWidth = pen.getClipWidth();
        int clipHeight = pen.getClipHeight();
        
        // Set new clip rectangle
        pen.setClip(Math.max(clipX, 3), Math.max(clipY, yOffset + 2),
                    Math.min(clipWidth, width - 4 - 2 - maxHeight), Math.min(Math.max(clipHeight - yOffset - 2, 0), maxHeight));
        
        // Text is drawn under the narrowed clip so a long selection stops before the icon cell,
        // about width - 6 - maxHeight pixels wide, and does not run below the box.
        pen.setColor(textColor);
        pen.setFont(font);
        
        int textYOffset = Utils.getTextOffset(font.getHeight(), font.getBaselinePosition());
        pen.drawString(text, 3 ,yOffset + 2 + textYOffset, Graphics.LEFT| Graphics.TOP);
        
        // Restore clip rectangle
        pen.setClip(clipX, clipY, clipWidth, clipHeight);
        
        int tX = pen.getTranslateX(), tY = pen.getTranslateY();
        // The hint goes below the box, offset by title height plus box content height plus 4.
        pen.translate(0, titleItem.getContentHeight() + maxHeight + 4);
        hintItem.paint(pen, false);
        // Graphics only translates relatively, so moving by the difference restores the saved
        // origin.
        pen.translate(tX - pen.getTranslateX(), tY - pen.getTranslateY());
    }
    
    public final int getContentHeight() {
        // Title + box (maxHeight plus 4 for the borders) + padding + hint. With a 16 px font,
        // padding is 16/4 = 4.
        return titleItem.getContentHeight() + Math.max(font.getHeight(), icon.getHeight()) + 4 +
                 padding + hintItem.getContentHeight();
    }
    
    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        
        padding = font.getHeight()/4;
        
        titleItem.setSize(width, height);
        if (hintItem != null)
            hintItem.setSize(width, height);
    }
    
    public final void pointerPressed(int x, int y) {
        // Only presses below the title and inside the content height count. A pointer value of -1
        // marks that no valid press is active.
        if (x >= 0 && x<width && y >= 0 && y< getContentHeight() && y >= titleItem.getContentHeight()) {
            pointerX = x;
            pointerY = y;
            fireCommand("pointerPressed");
        } else {
            pointerX = -1;
            pointerY = -1;
        }
    }
    
    public final void pointerReleased(int x, int y) {
        // A release acts only after a press that was accepted (pointerY >= 0). A registered
        // "pointerClick" command replaces the default of opening the list.
        if (x >= 0 && x<width && y >= 0 && y< getContentHeight() && y >= titleItem.getContentHeight() && pointerY >= 0) {
            fireCommand("pointerReleased");
            if (getCommand("pointerClick") != null)
                fireCommand("pointerClick");
            else 
                editor.showScreen(getOwner().getCurrentDisplayable());
        }
        
        pointerX = -1;
        pointerY = -1;
    }
    
    public final void keyPressed(int keyCode) {
        // Only these two key codes open the list; every other key is ignored here.
        if (keyCode == 8 || keyCode == -13) {
            editor.showScreen(getOwner().getCurrentDisplayable());
        }
    }
    
    public void commandAction(Command command, Displayable displayable) {
        if (command == changeCommand) {
            int value = editor.getSelectedIndex();
            // A negative index means nothing is selected, so the list screen stays up and no
            // "change" fires.
            if (value >= 0) {
                text = editor.getSelectedName();
                getOwner().getDisplay().setCurrent(getOwner().getCurrentDisplayable());
                fireCommand("change");
            }
        }
    }
    
    public final void insertItem(int index, String value, String name) {
        editor.insertItem(index, value, name);
    }
    
    public final void addImage(String name, Image image) {
        editor.appendItem(name, image);
    }
    
    public final void addLabeledImage(String key, String name, Image image) {
        editor.appendKeyedItem(key, name, image);
    }
    
    public final void setHint(String text) {
        hintItem.setText(text);
    }
}
