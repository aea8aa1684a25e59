/**
 * Plain mutable record for a group entry; the constructor gives every field a default, with
 * priority starting at -1 rather than 0 and parentName at null while the other strings start
 * empty.
 */
final class TabGroupInfo {

	public String groupName = "";
	public byte type;
	public String description = "";
	public String subtitle = "";
	public byte priority;
	public String tooltip = "";
	public byte flags;
	public String iconName = "";
	public boolean collapsed;
	public byte level;
	public byte style;
	public String parentName;
	public boolean hidden;
	public boolean locked;

	public TabGroupInfo() {
		groupName = "";
		type = 0;
		description = "";
		subtitle = "";
		priority = -1;
		tooltip = "";
		flags = 0;
		iconName = "";
		collapsed = false;
		level = 0;
		style = 0;
		parentName = null;
		hidden = false;
		locked = false;
	}

}
