/*
 * Lays out and draws one form row made of styled text, an optional leading icon and an optional
 * trailing status icon. The constructor stores the text and icons and calls resize, which can
 * rescale every run's font to the host's font size, wraps the text to the width the icons and
 * margins leave, and records contentHeight, itemHeight and itemWidth. paint relies on those
 * fields: it fills the background in the host's focus or background colour, draws each wrapped
 * line run by run, then places the icons. Changes to text, icons or layout options show up only
 * after the next resize.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An item inside of a scrollable form.
 */
class BaseItem extends InteractiveComponent
{
    // Text
    protected StyledText2 textView;
    
    // Images
    protected Image
            icon = null,
            statusIcon = null;
    
    // Options
    protected boolean
            constrainWidth = true,
            wordWrap = true;
    
    // Size/location
    protected int
            itemHeight,
            itemWidth;
    
    // Styling
    protected boolean
            transparent,
            scaleFont = true;
    /**
     * Padding values are in pixels; resize adds paddingY above and below the content in itemHeight
     * and paddingX on both sides in itemWidth.
     */
    protected int
            paddingY = 0,
            paddingX = 0,
            iconSpacing = 2,
            marginX = 0,
            marginY = 0,
            iconAlign = 0,    // 0: icons centered vertically, otherwise placed at the top
            centerIcon = 0,   // 1: icon centered horizontally
            textAlign = 0,    // Graphics.HCENTER: text centered horizontally
            centerText = 0,   // 1: text centered vertically
            contentHeight;
            
    /**
     * Creates a new instance of BaseItem
     */
    public BaseItem(FormHost owner, StyledText2 text, Image icon, boolean constrainWidth)
    {
        this(owner, text, icon, constrainWidth, null, true);
    }
    
    public BaseItem(FormHost owner, StyledText2 text, Image icon, boolean constrainWidth, Image statusIcon)
    {
        this(owner, text, icon, constrainWidth, statusIcon, true);
    }
    
    public BaseItem(FormHost owner, StyledText2 text, Image icon, boolean constrainWidth, Image statusIcon, boolean wordWrap)
    {
        super(owner);
        this.textView = text;
        this.icon = icon;
        this.statusIcon = statusIcon;
        this.constrainWidth = constrainWidth;
        this.wordWrap = wordWrap;
        // Runs layout immediately, so itemHeight and contentHeight are valid before the first
        // paint.
        resize(width, height);
    }
    
    /**
     * Returns the full row height, including padding and icon height, rather than the
     * contentHeight field.
     */
    public int getContentHeight()
    {
        return itemHeight;
    }
    
    public final String getText()
    {
        return textView.toString();
    }
    
    public void paint(Graphics g, boolean isFocused)
    {
        try
        {
            // Transparent items leave whatever is already drawn behind them and paint only text
            // and icons.
            if (!transparent)
            {
                g.setColor(isFocused ?
                    getHost().getLabelColor() :
                    getHost().getBgColor());
                g.fillRect(0, 0, width, itemHeight);
            }
            
            // With centerText 1, for example itemHeight 40, paddingY 4 and contentHeight 20 give (40
            // - 8 - 20) / 2 = 6. Content taller than the space gets no offset.
            int textAreaHeight = itemHeight;
            int top = paddingY;
            int startingYOffset = 0;
            
            if (centerText == 1)
                startingYOffset = contentHeight < textAreaHeight - 2 * paddingY ?
                        (textAreaHeight - 2 * paddingY - contentHeight) / 2 : 0;
                        
            int offset = 0;
            
            // Text starts after the leading icon's width plus iconSpacing; without an icon the
            // offset stays 0.
            if (icon != null)
                offset += icon.getWidth() + iconSpacing;
                
            // When the width is not constrained, only the first wrapped line is drawn.
            for (int i = 0; i < textView.lines.length && (constrainWidth || (i < 1)); ++i)
            {
                Glyph line[] = textView.lines[i];
                int left = paddingX + offset + marginX;
                int baseline = StyledText2.maxBaseline(line),
                        height = StyledText2.maxHeight(line),
                        lastTop = top;
                // Only the first line is shifted, and later lines follow it because top keeps
                // accumulating line heights.
                if (i == 0)
                {
                    top += Utils.computeTopUpAmount(height, baseline);
                    top += startingYOffset;
                }
                int textAnchor = Graphics.LEFT;
                // With HCENTER, left starts at the item's middle and each run is anchored at its
                // own centre.
                if (textAlign == Graphics.HCENTER)
                {
                    left = width / 2;
                    textAnchor = Graphics.HCENTER;
                }
                
                for (int j = 0; j < line.length; ++j)
                {
                    Glyph run = line[j];
                    if (!run.hasImage())
                    {
                        g.setFont(run.font);
                        // offsetX is the text colour when focused and offsetY the text colour when
                        // not. The background fill uses the owner's colours.
                        g.setColor(isFocused ? run.offsetX : run.offsetY);
                        // Graphics.drawChars takes an offset and a length, so run.width is used as
                        // the start index in textView.chars and run.height as the character count.
                        g.drawChars(textView.chars, run.width, run.height, left, top + baseline, textAnchor | Graphics.BASELINE);
                    }
                    else
                    {
                        // Images are centred on the line using lastTop, the line's top before the
                        // first-line adjustments.
                        g.drawImage(run.image, left, lastTop + height / 2, textAnchor | Graphics.VCENTER);
                    }
                    left += textView.getRunWidth(run);
                }
                top += height;
            }
            
            // With iconAlign 0 the icons are centred on itemHeight / 2, for example y = 17 for a
            // 34-pixel row; otherwise their tops sit at paddingY.
            int anchor, y;
            if (iconAlign == 0)
            {
                anchor = Graphics.VCENTER;
                y = itemHeight / 2;
            }
            else
            {
                anchor = Graphics.TOP;
                y = paddingY;
            }
            
            int x = 0;
            int centering = Graphics.LEFT;
            // Horizontal centring is chosen only when there is no status icon, so the status icon
            // is always left-anchored and its x is its left edge.
            if (centerIcon == 1 && statusIcon == null)
            {
                x = width / 2;
                centering = Graphics.HCENTER;
            }
            else
            {
                x = paddingX;
                centering = Graphics.LEFT;
            }
            
            anchor |= centering;
            
            if (icon != null)
                g.drawImage(icon, x, y, anchor);
                
            if (statusIcon != null)
                g.drawImage(statusIcon, getHost().getContentExtent() - paddingX - statusIcon.getWidth(), y, anchor);
        }
        catch (Throwable e)
        {
            // Any error while painting is logged and the rest of this item's drawing is skipped
            // rather than passed to the caller.
            Utils.logError(e, "BaseItem::paint");
        }
    }
    
    public void resize(int width, int height)
    {
        // The new size is stored even when there is no text to lay out.
        super.width = width;
        super.height = height;
        if (textView == null) return;
        
        int scale = 0;
        
        // Each run keeps its face and style and takes the host font's size.
        if (scaleFont)
        {
            scale = getHost().getFont().getSize();
            for (int i = textView.runs.length - 1; i >= 0; --i)
            {
                Glyph run = textView.runs[i];
                run.font = Font.getFont(run.font.getFace(), run.font.getStyle(), scale);
            }
        }
        
        int wrapWidth = 0;
        
        // For example, width 200, a 16-pixel leading image, iconSpacing 2 and no margins give a wrap
        // width of 182.
        if (constrainWidth)
            wrapWidth = width
                - (icon != null ? icon.getWidth() + iconSpacing : 0)
                - (statusIcon != null ? statusIcon.getWidth() + iconSpacing : 0)
                - marginX - marginY;
        else
            wrapWidth = 10000;
            
        textView.wrap(wrapWidth, wordWrap);
        
        // Constrained text is as tall as all of its wrapped lines; otherwise the tallest run gives
        // the height of the single line.
        contentHeight = constrainWidth ? textView.getTotalHeight() : StyledText2.maxHeight(textView.runs);
        
        // For example, contentHeight 30, a 16-pixel image and paddingY 2 give itemHeight = 34.
        itemHeight = Math.max(contentHeight, Math.max(icon != null ? icon.getHeight() : 0,
                                statusIcon != null ? statusIcon.getHeight() : 0)) + 2 * paddingY;
                                
        // The preferred width is the unwrapped width of all runs plus icons, paddingX on both
        // sides and both margins.
        itemWidth =
            textView.getLineWidth(textView.runs) +
            (icon != null ? icon.getWidth() + iconSpacing : 0) +
            (statusIcon != null ? statusIcon.getWidth() + iconSpacing : 0) +
            2 * paddingX + marginX + marginY;
    }
    
    public final int getPreferredWidth()
    {
        return itemWidth;
    }
    
    /**
     * Takes effect only at the next resize, which re-wraps the text.
     */
    public final void setWordWrap(boolean wordWrap)
    {
        this.wordWrap = wordWrap;
    }
    
    /**
     * paint compares this with Graphics.HCENTER; any other value draws left-aligned text.
     */
    public final void setTextAlign(int align)
    {
        textAlign = align;
    }
    
    /**
     * Uses one colour for both the focused and the unfocused text.
     */
    public void setColor(int color)
    {
        setColors(color, color);
    }
    
    public final void setColors(int fgColor, int bgColor)
    {
        for (int i = textView.runs.length - 1; i >= 0; --i)
        {
            Glyph run = textView.runs[i];
            run.offsetX = fgColor;
            run.offsetY = bgColor;
        }
        
        // paint reads colours from the Glyphs in lines, so those are set as well as runs; null
        // lines are skipped.
        for (int i = textView.lines.length - 1; i >= 0; --i)
        {
            Glyph line[] = textView.lines[i];
            if (line != null)
                for (int j = line.length - 1; j >= 0; --j)
                {
                    Glyph run = line[j];
                    run.offsetX = fgColor;
                    run.offsetY = bgColor;
                }
        }
    }
}
