/*
 * Keeps a list of short-lived contact popups, each tagged with a rising counter value used as its
 * id. New popups go in at the selected position, and at most three recent ids survive each insert.
 * Every popup schedules its own removal after 15000 on the shared timer, and onSelectionChanged
 * receives that "popup:<id>" id and removes the matching row. Popups can also be removed by
 * contact. The mutating methods are synchronized because timer callbacks and UI calls both change
 * the list.
 */
import java.util.Timer;

import javax.microedition.lcdui.Command;

class PopupQueue extends ScrollableList implements SelectionListener
{
	private java.util.Timer timer;
	
	private int counter = 0;
	
	public PopupQueue(UiContext container, int width, int height)
	{
		super(container, width, height);
	}
	
	synchronized public void addPopup(String text, Command executeCommand, ContactInfo info)
	{
		// With counter at 5, ids up to 3 are removed, leaving 4 and 5 before the new popup takes
		// id 6.
		removePopupsUpTo(counter-2);
	
		int selectedIndex = findSelectedIndex();
		if (selectedIndex < 0) selectedIndex = 0;
		
		counter++;
	
		ContactRow popup = new ContactRow(this, info, text, counter);
		popup.setCommand("pointerClick", executeCommand);
		popup.setCommand("fireKeyPressed", executeCommand);
		
		insertItem(selectedIndex, popup);

		// All popups share one Timer, created on first use, and each schedules its own removal
		// task on it.
		if (timer == null) timer = new java.util.Timer();
		timer.schedule(new DelayedCallTask(this, "popup:"+counter), 15000L);
	
		if (selectedIndex >= 0)
		{
			// The popup was inserted at this index, so selecting it moves the focus onto the new
			// popup.
			setSelectedIndex(selectedIndex);
		}
		
		repaint();
	}
	
	synchronized public void computeScrollOffset(int id)
	{
		int selectedIndex = findSelectedIndex();
		int size = size();

		for (int i = 0; i < size; ++i)
		{
			Widget widget = getItem(i);
			if (!(widget instanceof ContactRow)) continue;
				
			ContactRow popup = (ContactRow) widget;
			
			if (popup.getIndex() == id)
			{
				removeItem(i);

				// Removing a row above the selection shifts it up; for example, with selection 3
				// and row 1 removed, the selection becomes 2, which keeps the same row selected.
				if (i < selectedIndex)
				{
					setSelectedIndex(selectedIndex - 1);
				}
				
				break;
			}
		}
		
		repaint();
	}
	
	synchronized public void removePopupsByListener(ContactInfo info)
	{
		int indexToPreserve = findSelectedIndex();
		
		int size = size();

		for (int i = 0; i < size; ++i)
		{
			Widget widget = getItem(i);
			if (!(widget instanceof ContactRow)) continue;
			
			ContactRow popup = (ContactRow) widget;
			
			if (popup.getContact() == info)
			{
				removeItem(i);
				// The list shrinks and the next row shifts into slot i, so i is stepped back to
				// check that row too.
				--size;
				--i;
			}
		}
		
		// The old index is restored as is, not shifted for the removed rows.
		if (indexToPreserve >= 0)
		{
			setSelectedIndex(indexToPreserve);	
		}
	}
	
	synchronized public void removePopupsUpTo(int id)
	{
		int indexToPreserve = findSelectedIndex();

		int size = size();

		for (int i = 0; i < size; ++i)
		{
			Widget widget = getItem(i);
			if (!(widget instanceof ContactRow)) continue;
				
			ContactRow popup = (ContactRow) widget;

			if (popup.getIndex() <= id)
			{
				removeItem(i);
				--size;
				--i;
			}
		}

		if (indexToPreserve >= 0)
		{
			setSelectedIndex(indexToPreserve);	
		}
	}
	
	public void onSelectionChanged(String id)
	{
		if (id.startsWith("popup:"))
		{
			// The six characters of "popup:" are stripped, leaving the numeric id.
			computeScrollOffset(Integer.parseInt(id.substring(6)));
		}
	}
}
