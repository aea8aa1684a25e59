/*
 * A rich-text line that also carries an index and a plain text label, both fixed at construction
 * and read through getters.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

final class RosterGroup extends RichTextLine
{
	private int index;
	private String label = "";  
	
	public RosterGroup(UiContext context, int index, String text, Vector richTextItems, Image image) 
	{
	    super(context, richTextItems, image, true);	
		this.index = index;
		this.label = text;
	}

	public final int getIndex() {
		return index;
	}

	public final String getLabel() {
		return label;
	}
}
