import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ContactItem extends BaseItem
{
    private ContactInfo contact;
    
    public ContactItem(FormHost host, ContactInfo contact)
    {
        super(host, new StyledText2(contact.name, host.getFont(), 0), null, true, null);
        
        this.contact = contact;
        
        // The assignments run in order, so a pending icon (unread, or asking to subscribe)
        // replaces the show icon and a blocked icon replaces both.
        icon = getTypeIcon(this.contact.show);
        if (this.contact.pending || this.contact.subscriptionRequest)
            icon = Icons.get(5);
        if (this.contact.blocked)
            icon = Icons.get(4);
        statusIcon = getStatusIcon(this.contact.type);
        
        // Type 6 (Jabber) shows no network icon unless the contact is hidden.
        if (this.contact.type == 6 && !this.contact.hidden)
            statusIcon = null;
        
        iconAlign = 1;
        resize(width, height);
    }
    
    /**
     * Statuses 4 and 5 reuse the images for 1 and 2; any other value returns null, so no type icon
     * is drawn.
     */
    public static Image getTypeIcon(final int status) 
	{
		Image myicon = null;
        
        switch (status) 
        {
		    case 0:
			    myicon = Icons.get(0);
			break;

		    case 1:
			    myicon = Icons.get(1);
			break;

            case 2:
			    myicon = Icons.get(2);
			break;

            case 3:
			    myicon = Icons.get(3);
			break;
            
		    case 4:
			    myicon = Icons.get(1);
			break;
            
		    case 5:
			    myicon = Icons.get(2);
			break;
		}
        return myicon;
	}
	
	/**
	 * Values outside 1 to 10 return null, so the row has no status icon.
	 */
	public static Image getStatusIcon(int imstatus) 
	{
		switch (imstatus) 
        {
		    case 1:
                return Icons.get(38);

		    case 2:
                return Icons.get(18);

		    case 3:
                return Icons.get(19);

		    case 4:
			    return Icons.get(20);

		    case 5:
			    return Icons.get(21);

		    case 6:
			    return Icons.get(22);

		    case 7:
			    return Icons.get(23);

		    case 8:
			    return Icons.get(31);

		    case 9:
                return Icons.get(25);

		    case 10:
                return Icons.get(26);
		}

        return null;
	}
    
    /**
     * After the base paint, draws a one-pixel light grey separator along the bottom row of the
     * content.
     */
    public final void paint(Graphics g, boolean focused)
    {
        super.paint(g, focused);
        g.setStrokeStyle(Graphics.SOLID);
        g.setColor(0xC0C0C0);
        g.drawLine(0, getContentHeight() - 1, width - 1, getContentHeight() - 1);
    }
    
    public final void resize(int width, int height)
    {
        try
        {
            // Until contact is assigned, only the size is stored and no text is built.
            if (contact == null)
            {
                this.width = width;
                this.height = height;
                return;
            }
            
            // Text width is what is left after each present icon, its spacing and the padding;
            // e.g. width 240, two 16 px icons, spacing 4, padding 2+2 gives 240-20-20-4 = 196.
            int textWidth = width - (icon != null ? icon.getWidth() + iconSpacing : 0) - (statusIcon != null ? statusIcon.getWidth() + iconSpacing : 0) - 2 * paddingX;
            Font font = getHost().getFont();
            // The name is wrapped to a single line only to find how much of it fits; the first
            // segment of that line becomes the first row.
            StyledText2 st = new StyledText2(contact.name, font, 0);
            st.maxLines = 1;
            st.wrap(textWidth, false);
            
            {
                Vector lines = new Vector();
                if (st.lines != null && st.lines.length > 0 && st.lines[0].length > 0)
                {
                    String jid = new String(st.chars, st.lines[0][0].width, st.lines[0][0].height);
                    StyledText line = new StyledText(jid, font, 0, 0);
                    lines.addElement(line);
                }
                
                String sep = "";
                // The " - " separator is added only when the whole name plus the separator fits in
                // the text width.
                if (font.stringWidth(contact.name + " - ") < textWidth)
                    sep = " - ";
                String photo = contact.status;
                // A blocked contact shows a localized string in place of its photo text.
                if (contact.blocked)
                    photo = Lang.getString(373);
                // The grey second line is skipped when that text is empty, and for the gateway's
                // contacts (addresses ending in gateway.example) other than its service account.
                if (photo.length() > 0 && (!contact.jid.endsWith("gateway.example") || contact.jid.equals("service@gateway.example")))
                    lines.addElement(new StyledText(sep + photo, font, 0x808080, 0x808080));
                
                textView = new StyledText2(lines);
                // Two lines: the name row and the optional grey row.
                textView.maxLines = 2;
            }
            
            super.resize(width, height);
        }
        catch (Throwable e) { Utils.logError(e, "ContactItem::resize"); }
    }
    
    public final ContactInfo getContact() { return contact; }
}
