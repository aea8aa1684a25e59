/**
 * Plain data holder for one contact's roster and presence values, all public and mutable; strings
 * default to empty, presence to -1, avatarHash to null and every flag to false.
 */
final class ContactInfo
{
	public String name = "";
	
	public byte subscription = 0;
	
	public String jid = "";
	
	public String group = "";
	
	public byte presence = -1;
	
	public String status = "";
	
	public byte show = (byte) 0;
	
	public String photo = "";
	
	public boolean hidden = false;
	
	public byte type = 0;
	
	public byte priority = 0;
	
	public String avatarHash = null;
	
	public boolean pending = false;
	
	public boolean blocked = false;
	
	public String fullJid = "";
	
	public String client = "";
	
	public boolean subscriptionRequest = false;
	
	public boolean callable = false;
}
