/**
 * One item of a service discovery (disco#items) result: its address, its name (may be empty) and
 * its node.
 */
final class DiscoItem
{
	public String jid = "";
	public String name = "";
	public String node = "";
}
