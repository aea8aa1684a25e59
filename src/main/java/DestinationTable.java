/*
 * Maps codes to names read from the tab-separated resource /dest.txt, and answers exact lookups
 * and longest-prefix matches against that map. The static table is loaded on the first call to
 * either public method.
 */
import java.util.Hashtable;

final class DestinationTable {
	
	private static Hashtable table;
	
	private static void load() {
		
		table = new Hashtable();
		
		try {
			
			ResourceLineReader.open("/dest.txt");
			
			String line = null;
			
			while ((line = ResourceLineReader.readLine()) != null) {
				
				int index = line.indexOf('\t');
				
				if (index != -1) {
					
					String code = line.substring(0, index).trim();
					String name = line.substring(index + 1).trim();
					
					// A line without a tab, or with an empty side after trimming, is skipped. A
					// repeated code keeps the last name read.
					if (code.length() > 0 && name.length() > 0) {
						
						table.put(code, name);
						
					} else continue;
					
				} else continue;
			}
			
			ResourceLineReader.close();
			
		} catch (Throwable throwable) {
			
			// The table was created before reading began and is never reset, so after an error it
			// keeps what was read and is not reloaded.
			Utils.logError(throwable, 
					"AreaCodes::loadCountries");
		}
	}
	
	public static String findPrefix(String jid) {
		
		if (table == null) load();
		
		// Tries the longest prefix first, so the most specific code wins: for "4412" it tests
		// "4412", "441", "44", then "4". An empty input or no match returns "".
		for (int prefixLength = jid.length(); prefixLength > 0; prefixLength--) {
			
			String prefix = jid.substring(0, prefixLength);
			if (table.containsKey(prefix)) {
				return prefix;
			}
		}
		return "";
	}
	
	public static String lookup(String jid) {
		
		if (table == null) load();
		
		if (table.containsKey(jid)) {
			
			String country = (String) table.get(jid);
			return country;
			
		} else {
			
			return "";
		}
	}
}
