/**
 * Holds a string key and value; the constructor's third argument is not stored.
 */
final class KeyValuePair
{
	public String key = "";
	public String value = "";
	
	public KeyValuePair(String aKey, String aValue, String aDescription)
	{
		key = aKey;
		value = aValue;
	}
}
