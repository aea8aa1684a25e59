/*
 * Draws a row of MenuEntry tabs between two arrow buttons, each edgeWidth wide. The inherited
 * container handles only the middle area. resize narrows it by both buttons, and paint and the
 * pointer methods shift x by edgeWidth to match. Tabs stay ordered by level and then text, and
 * each is found by a key from tabKey. addTab reports any change in bar size to the host.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class TabBar extends ContainerItem
{
	/**
	 * Width of each arrow button, taken from the left arrow image; it stays 0 when that image is
	 * missing.
	 */
	private int edgeWidth;
	
	private final Image leftArrow;
	
	private final Image rightArrow;
	
	public TabBar(final FormHost host, final int width, final int height)
	{
		super(host, width, height, 1);
		// The third margin is one eighth of the font height, but at least 2: a 20 px font gives 2,
		// a 24 px font gives 3.
		setMargins(0, 0, getFont().getHeight() / 8 > 2 ? getFont().getHeight() / 8 : 2, 1);
		setFgColor(0xffffff);
		setHighlightColor(0xffffff);
		leftArrow = Icons.get(28);
		rightArrow = Icons.get(27);
		
		resize(width, height);
		
		// Set after resize so the bar starts showing its first tab.
		scrollOffset = 0;
	}
	
	public final void paint(final Graphics g, final boolean focused)
	{
		try
		{
			g.setColor(bgColor);
			// Clears the whole bar, including both buttons, before anything else is drawn.
			g.fillRect(0, 0, width + 2 * edgeWidth, height);
			
			final int tx1 = g.getTranslateX();
			final int ty1 = g.getTranslateY();
			// Shifts the origin by edgeWidth so the container paints its tabs between the buttons.
			g.translate(edgeWidth, 0);
			
			if (scrollOffset < 0)
			{
				scrollOffset = 0;
			}
			
			super.paint(g, focused);
			
			// Undoes every shift, including any the container left in place, by moving back to the
			// saved translation.
			g.translate(tx1 - g.getTranslateX(), ty1 - g.getTranslateY());
			
			final int lineY = height - marginBottom;
			final int rightX = width + edgeWidth;
			final int rightEdge = width + 2 * edgeWidth - 1;
			
			final int lx0 = edgeWidth;
			final int lx1 = lx0 + marginLeft;
			// lx2 is where the tabs end, capped to the visible area. The accent line is drawn two
			// pixels thick only outside lx1..lx2, leaving a gap under the items.
			final int lx2 = lx0 + marginLeft + Math.min(contentLength, width - marginLeft - marginRight);
			// Worked example: width 200, edgeWidth 16, margins 2 and contentLength 120 give lx1 =
			// 18, lx2 = 138 and lx3 = 215.
			final int lx3 = rightX - 1;
			g.setStrokeStyle(Graphics.SOLID);
			
			// Draw tab line
			
			g.setColor(getHost().getAccentColor());
			g.drawLine(lx0, lineY, lx1, lineY);
			g.drawLine(lx0, lineY - 1, lx1, lineY - 1);
			g.drawLine(lx2, lineY, lx3, lineY);
			g.drawLine(lx2, lineY - 1, lx3, lineY - 1);
			
			// Draw left button
			
			g.setColor(0xe9e9e9);
			g.fillRect(0, 0, edgeWidth, height - marginBottom);
			
			if (leftArrow != null)
			{
				g.drawImage(leftArrow, 0 + edgeWidth / 2, height / 2, Graphics.VCENTER | Graphics.HCENTER);
			}
			
			// Outlines the button with the accent color shifted by 0x60 on the left and top edges
			// and by -0x60 on the right and bottom, giving a bevel.
			g.setColor(Utils.adjustColor(getHost().getAccentColor(), 0x60));
			g.drawLine(0, lineY, 0, 0);
			g.drawLine(0, 0, edgeWidth, 0);
			g.setColor(Utils.adjustColor(getHost().getAccentColor(), -0x60));
			g.drawLine(edgeWidth, 0, edgeWidth, lineY);
			g.drawLine(edgeWidth, lineY, 0, lineY);
			
			// Draw right button
			
			g.setColor(0xe9e9e9);
			g.fillRect(rightX, 0, edgeWidth, height - marginBottom);
			
			if (rightArrow != null)
			{
				g.drawImage(rightArrow, rightX + edgeWidth / 2, height / 2, Graphics.VCENTER | Graphics.HCENTER);
			}
			
			g.setColor(Utils.adjustColor(getHost().getAccentColor(), 0x60));
			g.drawLine(rightX, lineY, rightX, 0);
			g.drawLine(rightX, 0, rightEdge, 0);
			g.setColor(Utils.adjustColor(getHost().getAccentColor(), -0x60));
			g.drawLine(rightEdge, 0, rightEdge, lineY);
			g.drawLine(rightEdge, lineY, rightX, lineY);
		}
		catch (final Throwable e)
		{
			Utils.logError(e, "TabBar::paint");
		}
	}
	
	public final void resize(final int width, final int height)
	{
		try
		{
			if (leftArrow != null)
			{
				// Each button is as wide as the arrow image; this build has no minimum width setting.
				final int minWidth = 0;
				// The button width is the larger of minWidth and the arrow image width.
				edgeWidth = (minWidth < leftArrow.getWidth()) ?
						leftArrow.getWidth() : minWidth;
			}
			
			// The container gets the width left after both buttons, e.g. 240 wide with 16 px
			// buttons leaves 208.
			super.resize(width - 2 * edgeWidth, height);
		}
		catch (final Throwable e)
		{
			Utils.logError(e, "TabBar::resize");
		}
	}
	
	/**
	 * Scans from the end and returns the highest index whose hint equals the tab's key; it returns
	 * -1 when nothing matches or an exception is logged.
	 */
	public final int getTabIndex(final String text, final ContactInfo group)
	{
		try
		{
			final String hint = tabKey(text, group);
			MenuEntry tab;
			
			for (int i = (items.size() -1); i>= 0; --i)
			{
				tab = (MenuEntry) items.elementAt(i);
				
				if (tab == null)
				{
					continue;
				}
				
				if (tab.getHint().equals(hint))
				{
					return i;
				}
			}
			
			return -1;
		}
		catch (final Throwable e)
		{
			Utils.logError(e, "TabBar::getTabIndex");
		}
		
		return -1;
	}
	
	/**
	 * Keeps tabs sorted by level, then by case-sensitive text. For levels and texts [0 "A", 1 "B",
	 * 1 "D"], adding "C" at level 1 skips "D", stops at "B" and returns 2. An empty bar returns 0.
	 */
	private int findInsertIndex(final String text, final int level)
	{
		MenuEntry tab;
		
		for (int i = (items.size() - 1); i >= 0; --i)
		{
			tab = (MenuEntry) items.elementAt(i);
			
			if (tab == null)
			{
				continue;
			}
			
			if ((tab.getLevel() < level) || ((tab.getLevel() == level) &&
					(tab.getText().compareTo(text) < 0)))
			{
				return i + 1;
			}
		}
		
		return 0;
	}
	
	public final int addTab(final String text, final Image image, final ContactInfo group, final int level)
	{
		try
		{
			new StringBuffer().append("TabBar::addTab label=").append(text).append(", r=").append(group).toString();
			// The size before and after the insert is compared so the host is told only the
			// difference.
			final int originalWidth = getTabsWidth();
			final int insertIndex = findInsertIndex(text, level);
			final MenuEntry tab = new MenuEntry(TabBar.this, text, image, group,
					level, tabKey(text, group));
			insertItem(insertIndex, tab);
			final int newWidth = getTabsWidth();
			
			if (newWidth != originalWidth)
			{
				getHost().setItem(this, newWidth - originalWidth);
			}
			
			// Returns the new tab's position; tabs after it move up by one index. On an exception
			// it returns -1.
			return insertIndex;
		}
		catch (final Throwable e)
		{
			Utils.logError(e, "TabBar::addTab");
		}
		
		return -1;
	}
	
	/**
	 * A tab without a ContactInfo is keyed "group:" plus its text, so "Friends" becomes
	 * "group:Friends"; otherwise the key is the contact's name.
	 */
	private static String tabKey(final String text, final ContactInfo group)
	{
		return (group == null) ? ("group:" + text) : group.name;
	}
	
	/**
	 * Uses the largest getHeight3 value among the tabs plus the vertical margins, not a sum over
	 * the tabs.
	 */
	public final int getTabsWidth()
	{
		MenuEntry tab;
		int width = 0;
		
		for (int i = 0; i < items.size(); ++i)
		{
			tab = (MenuEntry) items.elementAt(i);
			
			if (tab == null)
			{
				continue;
			}
			
			width = Math.max(width, tab.getHeight3());
		}
		
		return (width + marginTop + marginBottom);
	}
	
	/**
	 * A press on the left button selects the previous tab and a press on the right button selects
	 * the next one; any other press is passed on with x moved into the container's coordinates.
	 */
	public final void pressAt(int x, int y)
	{
		if ((x >= 0) && (x < edgeWidth) && (y >= 0) && (y < height))
		{
			selectPrev();
			return;
		}
		
		if ((x >= edgeWidth + width) && (x < width + 2 * edgeWidth)
				&& (y >= 0) && (y < height))
		{
			selectNext();
			return;
		}
		
		super.pressAt(x - edgeWidth, y);
	}
	
	/**
	 * Drags and releases over either button are swallowed so the container never sees button
	 * areas.
	 */
	public final void dragAt(int x, int y)
	{
		if ((x >= 0) && (x < edgeWidth) && (y >= 0) && (y < height))
		{
			return;
		}
		
		if ((x >= edgeWidth + width) && (x < width + 2 * edgeWidth)
				&& (y >= 0) && (y < height))
		{
			return;
		}
		
		super.dragAt(x - edgeWidth, y);
	}
	
	public final void releaseAt(int x, int y)
	{
		if ((x >= 0) && (x < edgeWidth) && (y >= 0) && (y < height))
		{
			return;
		}
		
		if ((x >= edgeWidth + width) && (x < width + 2 * edgeWidth)
				&& (y >= 0) && (y < height))
		{
			return;
		}
		
		super.releaseAt(x - edgeWidth, y);
	}
	
	public final void setSelected(int index)
	{
		new StringBuffer().append("TABBAR SETSELECTED INDEX ").append(index).toString();
		super.setSelectedIndex(index);
	}
}
