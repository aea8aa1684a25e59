import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text label
 */
class TextItem extends ListItem
{
    protected Font font;
    /**
     * Holds the text colour, not a width. It is passed as the colour argument of WrappedText here
     * and in setText.
     */
    protected int wrapWidth;
    protected String text;
    private int borderColor = 0x2255bb;
    
    /**
     * Creates a new instance of TextItem
     */
    public TextItem(FormContainer owner, String text)
    {
        this(owner, text, owner.getNormalFont(), 0, true);
    }
    
    public TextItem(FormContainer owner, String text, Font font)
    {
        this(owner, text, font, 0, true);
    }
    
    public TextItem(FormContainer owner, String text, int textAlign)
    {
        this(owner, text, owner.getNormalFont(), textAlign, true);
    }
    
    public TextItem(FormContainer owner, String text, Font font, int textAlign)
    {
        this(owner, text, font, textAlign, true);
    }
    
    public TextItem(FormContainer owner, String text, Font font, int textAlign, boolean wordWrap)
    {
        super(owner, new WrappedText(text, font, owner.getTextColor()), null, wordWrap, null);
        this.textAlign = textAlign;
        this.transparent = true;
        this.font = font;
        this.wrapWidth = owner.getTextColor();
        // Keeps the given font instead of letting ListItem.setSize reset each run to the owner's
        // normal font size.
        this.scaleFont = false;
        this.text = text;
        setSize(width, height);
    }
    
    public void paint(Graphics g, boolean isFocused)
    {
        super.paint(g, isFocused);
        // The dotted focus border is drawn only for an item with visible height.
        if (isFocused && height2 > 0)
        {
            g.setColor(borderColor);
            g.setStrokeStyle(Graphics.DOTTED);
            g.drawRect(0, 0, width - 1, height2 - 1);
        }
    }
    
    public final String getText2()
    {
        return text;
    }
    
    public final void setText(String newText)
    {
        // Any change in height is reported to the owner so following items can move. An unchanged
        // height sends nothing.
        int oldHeight = getContentHeight();
        text = newText;
        textLayout = new WrappedText(text, font, wrapWidth);
        setSize(width, height);
        if (getContentHeight() - oldHeight != 0)
            getOwner().onItemResized(this, getContentHeight() - oldHeight);
    }
    
    public final void setFont(Font font)
    {
        this.font = font;
        setText(getText2());
    }
    
    public final void setColor(int color)
    {
        // Stored so that the layout rebuilt by setText keeps this colour.
        this.wrapWidth = color;
        super.setColor(color);
    }
}
