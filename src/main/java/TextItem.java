/*
 * A single-font label built on BaseItem that keeps its plain string and font, so setText and
 * setFont can rebuild the styled text, lay it out again and tell the host how much its height
 * changed. It is transparent, draws a dotted border when focused, and ignores visibility and
 * enabled changes.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text label
 */
class TextItem extends BaseItem
{
    protected Font font;
    /**
     * Holds the text colour, not a width. It is passed as the colour argument of StyledText2 here
     * and in setText.
     */
    protected int wrapWidth;
    protected String text;
    /**
     * The fixed colour of the dotted focus border drawn in paint.
     */
    private int borderColor = 0x2255bb;
    
    /**
     * Creates a new instance of TextItem
     */
    public TextItem(FormHost owner, String text)
    {
        this(owner, text, owner.getFont(), 0, true);
    }
    
    public TextItem(FormHost owner, String text, Font font)
    {
        this(owner, text, font, 0, true);
    }
    
    public TextItem(FormHost owner, String text, int textAlign)
    {
        this(owner, text, owner.getFont(), textAlign, true);
    }
    
    public TextItem(FormHost owner, String text, int textAlign, boolean wordWrap)
    {
        this(owner, text, owner.getFont(), textAlign, wordWrap);
    }
    
    public TextItem(FormHost owner, String text, Font font, int textAlign)
    {
        this(owner, text, font, textAlign, true);
    }
    
    public TextItem(FormHost owner, String text, Font font, int textAlign, boolean wordWrap)
    {
        // Built with no icons and constrained width; the text colour comes from the host's border
        // colour.
        super(owner, new StyledText2(text, font, owner.getBorderColor()), null, true, null, wordWrap);
        this.textAlign = textAlign;
        this.transparent = true;
        this.font = font;
        this.wrapWidth = owner.getBorderColor();
        // Keeps the given font instead of letting BaseItem.resize reset each run to the owner's
        // normal font size.
        this.scaleFont = false;
        this.text = text;
        resize(width, height);
    }
    
    public void paint(Graphics g, boolean isFocused)
    {
        super.paint(g, isFocused);
        // An item with no height gets no border; width - 1 and itemHeight - 1 keep the rectangle
        // inside the item.
        if (isFocused && itemHeight > 0)
        {
            g.setColor(borderColor);
            g.setStrokeStyle(Graphics.DOTTED);
            g.drawRect(0, 0, width - 1, itemHeight - 1);
        }
    }
    
    public final String getText2()
    {
        return text;
    }
    
    public final void setText(String newText)
    {
        // The height is taken before rebuilding so the change can be measured.
        int oldHeight = getContentHeight();
        text = newText;
        textView = new StyledText2(text, font, wrapWidth);
        resize(width, height);
        // The host is told only when the height changed, with the signed difference; for example
        // 34 growing to 50 passes 16.
        if (getContentHeight() - oldHeight != 0)
            getHost().setItem(this, getContentHeight() - oldHeight);
    }
    
    public final void setFont(Font font)
    {
        this.font = font;
        setText(getText2());
    }
    
    public final void setVisible(boolean visible)
    {
    }
    
    public final void setEnabled(boolean enabled)
    {
    }
    
    public final void setTextColor(int color)
    {
        // Storing the colour keeps it for later setText calls, while super.setColor recolours the
        // current runs.
        this.wrapWidth = color;
        super.setColor(color);
    }
}
