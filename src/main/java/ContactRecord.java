import java.util.Hashtable;

/**
 * A stored conference, keyed "room@server" in Settings.conferences. joinTime is 0 while the room
 * is not joined. participants maps "room/nick" to the member's ContactInfo.
 */
final class ContactRecord
{
	public String room = "";

	public String server = "";

	public String nick = "";

	public String description = "";

	public String error = "";

	public boolean autoJoin = false;

	public boolean notifyMessages = false;

	public long joinTime = 0L;

	public Hashtable participants = new Hashtable();
}
