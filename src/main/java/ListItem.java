import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An item inside of a scrollable form.
 */
class ListItem extends ComponentBase
{
    // Text
    protected WrappedText textLayout;
    
    // Images
    protected Image
            leadingImage = null,
            trailingImage = null;
    
    // Options
    protected boolean
            constrainWidth = true,
            wordWrap = true;
    
    // Size/location
    protected int
            height2,
            width2;
    
    // Styling
    protected boolean
            transparent,
            scaleFont = true;
    protected int
            paddingV = 0,
            paddingH = 0,
            iconGap = 2,
            marginLeft = 0,
            marginRight = 0,
            alignment = 0,    // 0: icons centered vertically, otherwise placed at the top
            centerIcon = 0,   // 1: icon centered horizontally
            textAlign = 0,    // Graphics.HCENTER: text centered horizontally
            centerText = 0,   // 1: text centered vertically
            contentHeight;
            
    /**
     * Creates a new instance of ListItem
     */
    public ListItem(FormContainer owner, WrappedText text, Image leadingImage, boolean constrainWidth)
    {
        this(owner, text, leadingImage, constrainWidth, null, true);
    }
    
    public ListItem(FormContainer owner, WrappedText text, Image leadingImage, boolean constrainWidth, Image trailingImage)
    {
        this(owner, text, leadingImage, constrainWidth, trailingImage, true);
    }
    
    public ListItem(FormContainer owner, WrappedText text, Image leadingImage, boolean constrainWidth, Image trailingImage, boolean wordWrap)
    {
        super(owner);
        this.textLayout = text;
        this.leadingImage = leadingImage;
        this.trailingImage = trailingImage;
        this.constrainWidth = constrainWidth;
        this.wordWrap = wordWrap;
        setSize(width, height);
    }
    
    public int getContentHeight()
    {
        return height2;
    }
    
    public final String getText()
    {
        return textLayout.toString();
    }
    
    public void paint(Graphics g, boolean isFocused)
    {
        try
        {
            if (!transparent)
            {
                g.setColor(isFocused ?
                    getOwner().getFocusColor() :
                    getOwner().getBackgroundColor());
                g.fillRect(0, 0, width, height2);
            }
            
            // With centerText 1, for example height2 40, paddingV 4 and contentHeight 20 give (40
            // - 8 - 20) / 2 = 6. Content taller than the space gets no offset.
            int textAreaHeight = height2;
            int top = paddingV;
            int startingYOffset = 0;
            
            if (centerText == 1)
                startingYOffset = contentHeight < textAreaHeight - 2 * paddingV ?
                        (textAreaHeight - 2 * paddingV - contentHeight) / 2 : 0;
                        
            int offset = 0;
            
            if (leadingImage != null)
                offset += leadingImage.getWidth() + iconGap;
                
            // Without constrainWidth only the first line is drawn. setSize then wraps at 10000,
            // which keeps the text to one line.
            for (int i = 0; i < textLayout.lines.length && (constrainWidth || (i < 1)); ++i)
            {
                LayoutRun line[] = textLayout.lines[i];
                int left = paddingH + offset + marginLeft;
                int baseline = WrappedText.maxBaseline(line),
                        height = WrappedText.maxHeight(line),
                        lastTop = top;
                // Only the first line gets the top adjustment and the centring offset. Later lines
                // stack by each line's tallest run.
                if (i == 0)
                {
                    top += Utils.computeTopUpAmount(height, baseline);
                    top += startingYOffset;
                }
                int textAnchor = Graphics.LEFT;
                if (textAlign == Graphics.HCENTER)
                {
                    left = width / 2;
                    textAnchor = Graphics.HCENTER;
                }
                
                for (int j = 0; j < line.length; ++j)
                {
                    LayoutRun run = line[j];
                    if (!run.isImage())
                    {
                        g.setFont(run.font);
                        // fgColor is the text colour when focused and bgColor the text colour when
                        // not. The background fill uses the owner's colours.
                        g.setColor(isFocused ? run.fgColor : run.bgColor);
                        g.drawChars(textLayout.chars, run.start, run.length, left, top + baseline, textAnchor | Graphics.BASELINE);
                    }
                    else
                    {
                        // An inline image is centred on the line's middle, measured from lastTop,
                        // the line top before the first-line shift.
                        g.drawImage(run.image, left, lastTop + height / 2, textAnchor | Graphics.VCENTER);
                    }
                    left += textLayout.runWidth(run);
                }
                top += height;
            }
            
            int anchor, y;
            if (alignment == 0)
            {
                anchor = Graphics.VCENTER;
                y = height2 / 2;
            }
            else
            {
                anchor = Graphics.TOP;
                y = paddingV;
            }
            
            int x = 0;
            int centering = Graphics.LEFT;
            // centerIcon is ignored when there is a trailing image.
            if (centerIcon == 1 && trailingImage == null)
            {
                x = width / 2;
                centering = Graphics.HCENTER;
            }
            else
            {
                x = paddingH;
                centering = Graphics.LEFT;
            }
            
            anchor |= centering;
            
            if (leadingImage != null)
                g.drawImage(leadingImage, x, y, anchor);
                
            if (trailingImage != null)
                g.drawImage(trailingImage, getOwner().getScreenHeight() - paddingH - trailingImage.getWidth(), y, anchor);
        }
        catch (Throwable e)
        {
            Utils.logError(e, "ListItem::paint");
        }
    }
    
    public void setSize(int width, int height)
    {
        super.width = width;
        super.height = height;
        // Only the bounds are stored while there is no text layout.
        if (textLayout == null) return;
        
        int scale = 0;
        
        // Every run gets the owner's normal font size, with face and style kept, so per-run sizes
        // do not survive a resize.
        if (scaleFont)
        {
            scale = getOwner().getNormalFont().getSize();
            for (int i = textLayout.runs.length - 1; i >= 0; --i)
            {
                LayoutRun run = textLayout.runs[i];
                run.font = Font.getFont(run.font.getFace(), run.font.getStyle(), scale);
            }
        }
        
        int wrapWidth = 0;
        
        // For example, width 200, a 16-pixel leading image, iconGap 2 and no margins give a wrap
        // width of 182.
        if (constrainWidth)
            wrapWidth = width
                - (leadingImage != null ? leadingImage.getWidth() + iconGap : 0)
                - (trailingImage != null ? trailingImage.getWidth() + iconGap : 0)
                - marginLeft - marginRight;
        else
            wrapWidth = 10000;
            
        textLayout.wrap(wrapWidth, wordWrap);
        
        // Unconstrained text is a single line, so its height is the tallest run.
        contentHeight = constrainWidth ? textLayout.totalHeight() : WrappedText.maxHeight(textLayout.runs);
        
        // For example, contentHeight 30, a 16-pixel image and paddingV 2 give height2 = 34.
        height2 = Math.max(contentHeight, Math.max(leadingImage != null ? leadingImage.getHeight() : 0,
                                trailingImage != null ? trailingImage.getHeight() : 0)) + 2 * paddingV;
                                
        // This is the preferred width: unwrapped text plus images, gaps, padding on both sides and
        // margins.
        width2 =
            textLayout.lineWidth(textLayout.runs) +
            (leadingImage != null ? leadingImage.getWidth() + iconGap : 0) +
            (trailingImage != null ? trailingImage.getWidth() + iconGap : 0) +
            2 * paddingH + marginLeft + marginRight;
    }
    
    public final int getPreferredWidth()
    {
        return width2;
    }
    
    public final void setWordWrap(boolean wordWrap)
    {
        // The new flag takes effect at the next setSize, since wrapping happens only there.
        this.wordWrap = wordWrap;
    }
    
    public final void setTextAlign(int align)
    {
        textAlign = align;
    }
    
    public void setColor(int color)
    {
        setColors(color, color);
    }
    
    /**
     * Runs are recoloured both in the flat runs array and in every line; null lines are skipped.
     */
    public final void setColors(int fgColor, int bgColor)
    {
        for (int i = textLayout.runs.length - 1; i >= 0; --i)
        {
            LayoutRun run = textLayout.runs[i];
            run.fgColor = fgColor;
            run.bgColor = bgColor;
        }
        
        for (int i = textLayout.lines.length - 1; i >= 0; --i)
        {
            LayoutRun line[] = textLayout.lines[i];
            if (line != null)
                for (int j = line.length - 1; j >= 0; --j)
                {
                    LayoutRun run = line[j];
                    run.fgColor = fgColor;
                    run.bgColor = bgColor;
                }
        }
    }
}
