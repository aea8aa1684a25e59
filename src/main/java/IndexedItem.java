/*
 * Wraps a BaseItem with an integer index and a string name, both fixed at construction because the
 * class has no setters.
 */
import javax.microedition.lcdui.Image;

final class IndexedItem extends BaseItem
{
	private int index;
	
	private String name = "";
	
	public IndexedItem(final FormHost host, final int index, final String id,
			final StyledText2 text, final Image icon)
	{
		super(host, text, icon, true );
		this.index = index;
		name = id;
	}
	
	public final int getIndex()
	{
		return index;
	}
	
	public final String getName()
	{
		return name;
	}
}
