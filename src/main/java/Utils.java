/*
 * Static helpers shared across the program: logging to the console and to an optional on-screen
 * form, keeping one string in a record store, formatting and parsing dates and times, string
 * encoding, splitting and extraction, input validation, random strings, platform detection and
 * rounded-rectangle drawing. The only shared state is the error sink. Until setErrorSink is
 * called, logging goes only to standard output. The record store, network and parsing helpers
 * catch their own failures, except loadImageFromUrlOrPath and classExists. Most of them log the
 * failure and return a default.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

final class Utils
{
	  // simplest way to display exceptions and errors -
	  // output to debug screen 
	  private static ErrorLogForm errorSink = null;
	    
	  /**
	   * Registers the form that receives every later logError and logThrowable message; passing
	   * null sends logs to the console only.
	   */
	  public static void setErrorSink(ErrorLogForm es){
	    	errorSink = es;
	  }  
	    
	  /**
	   * Prints the message with a time stamp and a stack trace, but hands the sink only the text
	   * without the time.
	   */
	  public static void logError(Throwable t, String msg ){
	        String text = "ERR: " + msg + " - " + t.toString();
	        System.out.println( currentTimeWithSeconds() + ": " + text );
	        t.printStackTrace();
	        if(errorSink != null) errorSink.logMessage(text);
	  }
	  
	  /**
	   * Like logError but without a caller message and without printing a stack trace.
	   */
	  public static void logThrowable(Throwable t)
	  {
	     String text = "ERR: " + t.toString();
	     System.out.println(currentTimeWithSeconds() + ": " + text);
	     if(errorSink != null) errorSink.logMessage(text);
	  }
	  
// ----- images additional routines --------------------------------------------------

	  public static Image loadImage(String path)
	  {
		try{
		   // Any failure, whether the resource is missing or the image data is bad, yields null,
		   // so callers must check the result.
		   return Image.createImage(path);
		}
		catch (Throwable t)
		{
		}
		return null;  
	  }	

	  
//------------------------------------------------------------------------------------------------
//	Write given string as the only record of the record store with given name.
//	The record store is deleted and created anew.
//------------------------------------------------------------------------------------------------
public static void writeToRecordStore(String recordStoreName, String s)
{
    try
    {
        // getBytes uses the platform default encoding, the same one readFromRecordStore decodes
        // with, so the string round-trips on one device.
        byte[] b = s.getBytes();
        try
        {
            // Deleting first leaves the store holding exactly one record after the add; a missing
            // store on the first write is expected and ignored.
            RecordStore.deleteRecordStore(recordStoreName);
        }
        catch (RecordStoreNotFoundException nf)
        {
        }
        RecordStore rs = RecordStore.openRecordStore(recordStoreName, true);
        // The store is closed even when addRecord fails; that failure then reaches the outer catch
        // and is only logged, so the caller never sees an exception.
        try
        {
		rs.addRecord(b,0,b.length);
        }
        finally
        {
            rs.closeRecordStore();
        }
      }
    catch (Throwable e)
    {
      logError(e, "Utils::WriteToRecordStore");
    }
}

//------------------------------------------------------------------------------------------------
//	Return first records's content as as string for given record store
//	If record store does not exist or it has no records, return an empty string
//------------------------------------------------------------------------------------------------
public static String readFromRecordStore(String recordStoreName)
{
    String s = "";
    try
    {
        // Opening with create set to true turns a missing store into a new empty one, so the
        // result is an empty string rather than an error.
        RecordStore rs = RecordStore.openRecordStore(recordStoreName, true);
        try
        {
        // With no filter or comparator the order is unspecified, but a store written by
        // writeToRecordStore has a single record, so that record is the one read.
        RecordEnumeration re = rs.enumerateRecords(null, null, false);
        if (re.numRecords() > 0) 
        {
        	byte[] b = re.nextRecord(); 
        	s = new String(b, 0, b.length);
        }
        }
        finally
        {
            rs.closeRecordStore();
        }
    }
    catch (Throwable e)
    {
      logError(e, "Utils::ReadFromRecordStore");
    }
    return s;
}	  
	  
public static String currentDate()
{
	return formatDate(System.currentTimeMillis());
}

public static String formatDate(long time)
{
	String s = "";
    // Uses the device's default time zone; Calendar months start at zero, hence the +1. Month 3
    // and day 5 come out as the zero-padded "-03-05".
    Calendar cal = Calendar.getInstance();
    Date d = new Date(time);
    cal.setTime(d);
    int year = cal.get(Calendar.YEAR);
    int month = cal.get(Calendar.MONTH) + 1;
    int day = cal.get(Calendar.DAY_OF_MONTH);
    d = null;
    cal = null;
    
    s = ""+year+"-";
    s += ((month<10)?"0":"") + month + "-";
    s += ((day<10)?"0":"") + day;

    return s;
}

//========================================================================================================
//Convert timestamp in ISO format to long value
//0123456789012345678
//YYYYMMDDThh:mm:ssZ
//========================================================================================================

public static long parseTimeStamp(String s)
{
long time = 0;
try
{
	// A GMT calendar makes the stamp be read as UTC whatever the device zone is. The fixed offsets
	// skip the 'T' at index 8 and the colons at 11 and 14; the trailing 'Z' is not checked.
	Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
	int year = Integer.parseInt(s.substring(0, 4));
	int month = Integer.parseInt(s.substring(4, 6));
	int day = Integer.parseInt(s.substring(6, 8));
	int hour = Integer.parseInt(s.substring(9, 11));
	int min = Integer.parseInt(s.substring(12, 14));
	int sec = Integer.parseInt(s.substring(15, 17));
	cal.set(Calendar.YEAR, year);
	// Calendar months are zero-based, so a stamp month of 01 is stored as 0.
	cal.set(Calendar.MONTH, month-1);
	cal.set(Calendar.DAY_OF_MONTH, day);
	cal.set(Calendar.HOUR_OF_DAY, hour);
	cal.set(Calendar.MINUTE, min);
	cal.set(Calendar.SECOND, sec);
	// getInstance starts from the current time, so the milliseconds must be cleared or the result
	// would carry a leftover sub-second part. A short or non-numeric stamp throws earlier and
	// returns 0.
	cal.set(Calendar.MILLISECOND, 0);
	time = cal.getTime().getTime();
}
catch (Throwable t)
{
	logError(t, "Utils.timeFromStamp");
}
	
	return time;
}

//========================================================================================================
// Returns time in HH:mm format
//========================================================================================================
public static String currentTime()
{
	return formatTime(System.currentTimeMillis());
}

public static String formatTime(long time)
{
	String s = "";
    // Default time zone, 24-hour clock, both fields padded to two digits: 9 hours 5 minutes gives
    // "09:05".
    Calendar cal = Calendar.getInstance();
    Date d = new Date(time);
    cal.setTime(d);
    int hour = cal.get(Calendar.HOUR_OF_DAY);
    int min = cal.get(Calendar.MINUTE);
    d = null;
    cal = null;

	s += ((hour<10)?"0":"") + hour + ":" + ((min<10)?"0":"") + min;

    return s;
}

//========================================================================================================
// Returns time in HH:mm:ss format
//========================================================================================================
public static String currentTimeWithSeconds()
{
	return formatTimeWithSeconds(System.currentTimeMillis());
}

private static String formatTimeWithSeconds(long time)
{
	String s = "";
    // Same as formatTime plus zero-padded seconds; the logging methods use it to time-stamp
    // console output.
    Calendar cal = Calendar.getInstance();
    Date d = new Date(time);
    cal.setTime(d);
    int hour = cal.get(Calendar.HOUR_OF_DAY);
    int min = cal.get(Calendar.MINUTE);
    int sec = cal.get(Calendar.SECOND);
    d = null;
    cal = null;

    s += ((hour<10)?"0":"") + hour + ":" + ((min<10)?"0":"") + min + ":" + ((sec<10)?"0":"") + sec;

    return s;
}

//=======================================================================
//encode string as UTF-8 bytes
//=======================================================================
public static byte[] toUtf8Bytes(String s)
{
	// Each char becomes one to three bytes, so three bytes per char is an upper bound on the
	// result size.
	int length = s.length();
	
   // Sometimes result array is larger, than will be needed,
   // but it will be truncated few strings below.
   byte[] data=new byte[3*length];
	
   int ind=0;
   for(int i=0; i<length; i++)
   {
       char ch=s.charAt(i);
       if(ch<=0x007F)
       {
           data[ind++]=(byte)(ch);
       }
       else if(ch<=0x07FF)
       {
           // Two-byte form for 0x80 to 0x7FF: for example 0xE9 gives 0xC0|3 = 0xC3 and 0x80|0x29 =
           // 0xA9.
           data[ind++]=(byte)(0xC0 | (ch >> 6));
           data[ind++]=(byte)(0x80 | (ch & 0x3F));
       }
       else
       {
           // Three-byte form for every other char: 0x20AC gives 0xE2, 0x82, 0xAC.
           data[ind++]=(byte)(0xE0 | (ch >> 12));
           data[ind++]=(byte)(0x80 | ((ch >> 6) & 0x3F));
           data[ind++]=(byte)(0x80 | (ch & 0x3F));
       }
   }
	
   // Trims the oversized buffer to the ind bytes actually written.
   byte[] data1=new byte[ind];
   System.arraycopy(data, 0, data1, 0, ind);
   return data1;
}
//=======================================================================
//replacement all occurences substring in str
//=======================================================================
public static String  replaceAll(String str, String find, String replace)
{
	int pos, oldpos;
	StringBuffer s = new StringBuffer();
	oldpos = 0;
	// Each match copies the text before it plus the replacement, then resumes after the match, so
	// replaced text is never rescanned: "a-b-c" with "-" to "+" gives "a+b+c".
	while ( (pos = str.indexOf(find, oldpos)) != -1)
	{
		s.append(str.substring(oldpos, pos));
		s.append(replace);
		oldpos = pos + find.length();
	}
	// Appends the tail after the last match; when the string ends with a match there is nothing
	// left to add.
	if (oldpos < str.length()) s.append(str.substring(oldpos));
	
	return s.toString();
}

//=======================================================================
//split string by separator; empty fields are kept, last field runs to the end
//=======================================================================
public static Vector split(String s, String sep)
{
	Vector fields = new Vector();
	int pos, oldpos = 0;
	// Each separator closes one field, and the text after the last one is always added, so "a,,b,"
	// split by "," yields "a", "", "b", "" and an empty input yields one empty field.
	while ( (pos = s.indexOf(sep, oldpos)) != -1)
	{
		fields.addElement(s.substring(oldpos, pos));
		oldpos = pos + sep.length();
	}
	fields.addElement(s.substring(oldpos));
	return fields;
}

//=======================================================================
//the login screen's phone number field as stored: digits only
//=======================================================================
public static String normalizeServer(String s)
{
	// Delegates to extractDigits, so "+12 34" becomes "1234".
	return extractDigits(s);
}

//=======================================================================
//escape string for xml message
//=======================================================================
public static String escapeXml(String x) 
{
   StringBuffer str = new StringBuffer();
   char ch;
   int length = x.length();
   for (int i = 0; i < length; i++) 
   {
     // Replaces the five characters XML reserves (39 is the apostrophe) with entity references;
     // every other char, control chars included, is copied unchanged.
     ch = x.charAt(i);
     if (ch == '&') str.append("&amp;");
     else if (ch == 39) str.append("&apos;");
     else if (ch == '>') str.append("&gt;");
     else if (ch == '<') str.append("&lt;");
     else if (ch == '"') str.append("&quot;");
     else str.append(ch);
    }
   return str.toString();
}

//=======================================================================
//like as xpath - substring - first substring after first occurance
// of separator
//=======================================================================
public static String substringAfter(String value, String muster) {
    // Find position where the search string starts
    int index=value.indexOf(muster);
    // Only the first occurrence counts: ("user@host", "@") gives "host", and a missing marker
    // gives an empty string.
    if (index != -1) {
        index+=muster.length();
        value=value.substring(index);
    } else {
        value="";
    }
    // return the new value
    return value;
}

//=======================================================================
//like as xpath - substring - all string between two markers
//=======================================================================
public static String substringBetween(String value, String before, String after) {
    // Find position where the search string starts

    int index=value.indexOf(before);
    if (index != -1) 
    {
        // The end marker is searched only after the whole start marker, so ("<a>x</a>", "<a>",
        // "</a>") gives "x"; if either marker is missing the result is empty.
        int index2=value.indexOf(after, index+before.length());
        if(index2!=-1)
        {
            value=value.substring(index+before.length(), index2);
        } 
        else 
        {
            value="";
        }
    } 
    else 
    {
        value="";
    }
    // return the new value
    return value;
}

/**
 * Alphabets that randomDigits and randomAlphanumeric index into; alphanum holds 62 chars.
 */
private static final String numerals = "0123456789";
private static final String alphanum = "ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
									"abcdefghijklmnopqrstuvwxyz" +
									numerals;

public static long randomDigits(int maxlen)
{
    StringBuffer s = new StringBuffer();
    
    try
    {
		// Seeded with the current milliseconds, so two calls in the same millisecond produce the
		// same digits.
		SeededRandom sr = new SeededRandom(System.currentTimeMillis());
		
		int n = numerals.length();
		for (int i = 0; i < maxlen; i++) 
		{
			// The bound passed to nextBounded is the alphabet length, here 10.
			int c = numerals.charAt(sr.nextBounded(n));
		    s.append((char)c);
		}
	    // Parsing drops leading zeros ("0042" becomes 42). A maxlen of 0 gives an empty string,
	    // and 19 or more digits can exceed the long range; both make parseLong throw, which is
	    // logged and returns 0. Up to 18 digits always fit.
	    return Long.parseLong(s.toString());
	 }
     catch (Throwable e)
     {
       logError(e, "Utils::randomHexString");
     }
     return 0;
}

public static String randomAlphanumeric(int maxlen)
{
    StringBuffer s = new StringBuffer();
    
    try
    {
		// Same seeding as randomDigits; if anything fails, the chars appended so far are returned.
		SeededRandom sr = new SeededRandom(System.currentTimeMillis());
		
		int n = alphanum.length();
		for (int i = 0; i < maxlen; i++) 
		{
			int c = alphanum.charAt(sr.nextBounded(n));
		    s.append((char)c);
		}
	 }
     catch (Throwable e)
     {
       logError(e, "Utils::randomHexString");
     }
     return s.toString();
}

//=======================================================================
//This function returns system property. Some old devices don't know
// system properties, so we cathes all possible errors and ignore them
//=======================================================================
public static String getSystemProperty(String key)
{
	try
	{
		// Null means either that the property is undefined or that the call threw.
		return System.getProperty(key);
	}
	catch(Throwable e)
	{
		return null;
	}	
}

//=======================================================================
//Try to load class with defined name.
//=======================================================================
private static boolean classExists(String className)
{
	boolean loaded = true;
	try
	{
		// Only ClassNotFoundException is treated as absence; any other error from loading
		// propagates to the caller.
		Class.forName(className);
	}
	catch (ClassNotFoundException e)
	{
		loaded = false;
	}
	return loaded;
}

//=======================================================================
//detect device platform by platform property and vendor libraries,
// returns -1 if unknown
//=======================================================================
public static int detectPlatform()
{
	// Lower-casing makes the name checks case-insensitive; a missing property becomes the empty
	// string, so only the class probes can then match.
	String pl = getSystemProperty("microedition.platform");
	
	if(pl == null) 
		pl = ""; 
	else 
		pl = pl.toLowerCase(); 
	
	// The checks run in order and the first match wins: a platform name containing "nokia" returns
	// 0 before any class probe, and the Siemens probe runs before the Sony-Ericsson one.
	if(pl.startsWith("vs")) return 11;
	if(pl.startsWith("rim wireless")) return 10;
	if(pl.indexOf("sagem") != -1) return 12;
	
	// detect Symbian based phones
	if( (pl.indexOf("nokia") != -1) || pl.equals("siemens_sx1") || pl.equals("sendo x") || pl.equals("panasonic x700") )	return 0;
	if(pl.indexOf("palm") != -1) return 7;
	if(pl.indexOf("intent jte") != -1) return 14;		
	
	// check for specific Siemens libraries
		if(classExists("com.siemens.mp.lcdui.Image")) return 2;

	// Sony-Ericsson Libraries
	if ( (pl.indexOf("sonyericsson") != -1) ||  pl.equals("symbian os") || classExists("com.sonyericsson.IMEI") || classExists("com.sonyericsson.imei"))  return 3;		
		
	// Motorola Libraries
	if (classExists("com.motorola.phonebook.PhoneBookRecord") ||
		classExists("com.motorola.Dialer") ||
		classExists("com.motorola.phone.Dialer") ||
		classExists("com.motorola.graphics.j3d.Light") ||
		classExists("com.motorola.lwt.ComponentScreen") ||
		classExists("com.motorola.game.GameScreen")	||
		classExists("com.motorola.funlight.FunLight") ||
		classExists("com.motorola.multimedia.Lighting") ||
		classExists("com.motorola.io.ConnectorEvent") ||
		classExists("com.motorola.extensions.ScalableJPGImage")
		|| getSystemProperty("batterylevel")!=null|| getSystemProperty("BatteryLevel")!=null) return 1;
	
	// Samsung libraries
	if (classExists("com.samsung.util.AudioClip") ||
		classExists("com.samsung.util.LCDLight") ||
		classExists("com.samsung.util.SM") ||
		classExists("com.samsung.util.SMS") ||
		classExists("com.samsung.util.Vibration")) return 4;
		
 	// Reached only when no name, vendor class or battery property matched.
 	return -1;
}

//=======================================================================
//like as lighter or darker color 
//=======================================================================
public static int adjustColor(int color, int delta)
{
	// Each channel is shifted by delta and clamped to 0..255, and any bits above the red byte are
	// dropped: 0x80FF00 with delta 16 gives 0x90FF10, because green clamps at 255.
	int b = (color & 0xFF) + delta; 
	int g = ((color & 0xFF00) >> 8) + delta;
	int r = ((color & 0xFF0000) >> 16) + delta;
	
	if (b < 0) b = 0;
	if (b > 255) b = 255;

	if (g < 0) g = 0;
	if (g > 255) g = 255;

	if (r < 0) r = 0;
	if (r > 255) r = 255;
	
	return (b | (g << 8) | (r << 16));
}

//utils for parsing uri

public static String getLocalPart(String uri)
    {
    	// Text before the first '@', or the whole string when there is none.
    	String s = uri;
		int pos = uri.indexOf('@');
		if (pos != -1) s = uri.substring(0, pos);
    	return s;
    }
    
public static String getDomain(String uri)
{
	// Text after the first '@', or empty when there is none; "a@b@c" gives "b@c".
	int pos = uri.indexOf('@');
	String s = "";
	if (pos != -1) s = uri.substring(pos + 1);
	return s;
}
    
//-------------------------------------------------------------------------
//Basic email validation
//-------------------------------------------------------------------------
public static boolean isValidEmail(String s)
{
	// email address must be in form of username@domain
	int pos = s.indexOf('@');
	String domain = "";
	String account = "";
	
	// Splitting at the first '@' means a second '@' lands in the domain and fails the character
	// check below.
	if (pos != -1)
	{
		account = s.substring(0, pos);
		domain = s.substring(pos + 1);
	}
	else return false;

	if (account.length() == 0) return false;
	if (domain.length() == 0) return false;
	
	// The account part allows letters, digits and . - % _; dot placement is not checked, so ".a@b"
	// passes.
	for (int i = 0; i < account.length(); ++i)
	{
		char c = account.charAt(i);
		if (c >= '0' && c <= '9' ||
			c >= 'a' && c <= 'z' ||
			c >= 'A' && c <= 'Z' ||
			c == '.' || 
			c == '-' ||
			c == '%' || 
			c == '_')
		{
		}
		else return false;			
	}

	// The domain allows only letters, digits, dots and hyphens, and needs no dot: "a@b" is valid.
	for (int i = 0; i < domain.length(); ++i)
	{
		char c = domain.charAt(i);
		if (c >= '0' && c <= '9' ||
			c >= 'a' && c <= 'z' ||
			c >= 'A' && c <= 'Z' ||
			c == '.' || 
			c == '-')
		{
		}
		else return false;			
	}
	
	return true;
}

//-------------------------------------------------------------------------
// Returns true if the string consists only of digits 0 to 9 and '+'
//-------------------------------------------------------------------------
public static boolean isPhoneNumber(String s)
{
	// Builds a filtered copy and compares it with the input, so any other char makes them differ;
	// '+' may appear anywhere, and an empty string returns true.
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < s.length(); i++)
	{
		char c = s.charAt(i);
		if (c >= '0' && c <= '9' || c == '+') sb.append(c);
	}
	return sb.toString().equals(s);
}

//-----------------------------------------------------------------------
// Check for if a string is consists only from pritable chars
//-----------------------------------------------------------------------
public static boolean isPrintableAscii(String s)
{
	// Accepts only chars 32 through 126; an empty string returns true.
	for (int i = 0; i < s.length(); ++i)
	{
		char c = s.charAt(i);
		if (c < 32 || c >= 127) return false;
	}
	return true;
}

//-----------------------------------------------------------------------
// Remove from a string all charcters except numerals
//-----------------------------------------------------------------------
public static String extractDigits(String s)
{
	// Keeps only ASCII digits in their order: "+1 (23)" gives "123".
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < s.length(); ++i)
	{
		char c = s.charAt(i);
		if(c >= '0' && c <= '9') sb.append(c);
	}
	return sb.toString();
}

//-----------------------------------------------------------------------
// Hex representation of a number, padded with zero digits to 8 chars
//-----------------------------------------------------------------------
public static String toPaddedHex(int n)
{
  // Lower-case hex; a negative n already yields eight digits from its two's-complement form. 255
  // gives "000000ff".
  String sem = Integer.toHexString(n);
  if (sem.length() < 8)
      sem = "00000000".substring(0, 8 - sem.length()) + sem;
	return sem;
}

//-----------------------------------------------------------------------
//Translate a single byte to percent. Is used as internal function.
//-----------------------------------------------------------------------
private static String percentEncodeByte(int b)
{
	// Pads values below 16 to two lower-case hex digits: 10 gives "%0a". Callers pass only byte
	// values 0..255.
	return "%" + ((b < 16) ? "0" : "") + Integer.toHexString(b);
}

//-----------------------------------------------------------------------
// Translate given string to format appropriate for URL
//-----------------------------------------------------------------------
public static String urlEncode(String s)
{
	StringBuffer result = new StringBuffer();
	final int len = s.length();
	char c;
	for (int i = 0; i < len; ++i)
	{
		c = s.charAt(i);
		// ASCII letters, digits and the unreserved punctuation pass through, space becomes '+',
		// and any other ASCII char becomes one escape: "/" gives "%2f".
		if ('A' <= c && c <= 'Z')
	   {
				result.append((char)c);
	   }
		else if ('a' <= c && c <= 'z')
	   {
				result.append((char) c);
	   }
		else if ('0' <= c && c <= '9')
	   {
				result.append((char) c);
	   }
		else if (c == ' ')
	   {
				result.append('+');
	   }
		// Rule 2
	   else if (c == '-' || c == '_' || c == '.' || c == '!' || c == '~' ||
					c == '*' || c == '\'' || c == '(' || c == ')'
		) {
				result.append((char) c);
	   }
		// Rules 3 and 4
	   else if (c <= 0x7F)   
	   {
				// Rule 3
				result.append(percentEncodeByte(c));
	   }  
		else if (c <= 0x07FF)
	   {
				// Rule 4
				result.append(percentEncodeByte(0xC0 | (c >> 6)));
				// Non-ASCII chars are UTF-8 encoded as in toUtf8Bytes, and each byte is escaped:
				// 0xE9 gives "%c3%a9".
				result.append(percentEncodeByte(0x80 | (c & 0x3F)));
	   }  
		else
	   {
				// Three-byte case: 0x20AC gives "%e2%82%ac".
				result.append(percentEncodeByte(0xE0 | (c >> 12)));
				result.append(percentEncodeByte(0x80 | ((c >> 6) & 0x3F)));
				result.append(percentEncodeByte(0x80 | (c & 0x3F)));
	   }
		}
		return result.toString();
}

//-----------------------------------------------------------------------
// Load image from resource path or from http(s) URL.
//-----------------------------------------------------------------------
public static Image loadImageFromUrlOrPath(String fileName) throws IOException
{
	// A leading '/' means a resource inside the application; image errors propagate to the caller.
	if(fileName.startsWith("/"))
	  return Image.createImage(fileName);
  else if(fileName.startsWith("http:") || fileName.startsWith("https:"))
	{
	HttpConnection hc = null;
	DataInputStream dis = null;
	
	try
	{
	hc = (HttpConnection)Connector.open(fileName);
	
	// The whole body is read into an array sized by Content-Length, so a server that sends no
	// length (-1) or a zero length gets an IOException.
	int len = (int)hc.getLength();
	if (len > 0) 
	{
		dis = hc.openDataInputStream();
		byte[] raw = new byte[len];
		
		dis.readFully(raw);
		return Image.createImage(raw, 0, len);
	}	
	else throw new IOException("Content length is missing");			
	
	}
	finally
	{
		// Closes the stream and then the connection on every path, including the exception thrown
		// for a missing length.
		if (dis != null) dis.close();
		if (hc != null) hc.close();
	}
	}
	else throw new IOException("Unsupported media");
}

//-----------------------------------------------------------------------
//Check balance and return number of cents needed for topup
//-----------------------------------------------------------------------
public static int computeTopUpAmount(int currencyAmount, int centAmount)
{
	// Topup is needed if less than 75% is left on currency account
	// and the platform is one of the supported ones
	if ( (centAmount * 100/currencyAmount < 75) && (Talk.platformId == 0 || 
									 Talk.platformId == 10) )
	{
		// Integer percentages: with 333 total and 100 left, 100*100/333 = 30, so cents =
		// 45*333/100 = 149. That would leave 24900/333 = 74%, so the next line adds one cent,
		// giving 150. The division means a zero currencyAmount throws ArithmeticException.
		int cents = (75 - centAmount * 100/currencyAmount) * currencyAmount / 100;
		// add a cent to be sure, that we don't rest at 74%
		if ( (centAmount + cents) * 100/currencyAmount < 75) cents++;
		return cents;			 
	}
	else return 0;
}

//-----------------------------------------------------------------------
//Convert given number of bytes to  kilobytes.
//Result always prints in form A.B, where A - integer part, B - decimal part.
//-----------------------------------------------------------------------
public static String formatKilobytes(int bytes)
{
	int kb = bytes/1024;
	// The remainder divided by 103 approximates tenths, with 1024/10 being about 102.4; it stays
	// one digit, since 1023/103 = 9, and truncates: 1536 bytes give "1.4".
	return "" + kb + "." + ( (bytes - kb * 1024) / 103);		
}

//-----------------------------------------------------------------------
//Returns second part of string after "/" char
//-----------------------------------------------------------------------
public static String getPathTail(String s)
{
	String result = "";
	int i = s.indexOf('/');
	// Text after the first '/': "a/b/c" gives "b/c", and with no slash the result is empty.
	if (i != -1) result = s.substring(i + 1);
	return result;
}

//-----------------------------------------------------------------------
//Returns first part of string before "/" char
//-----------------------------------------------------------------------
public static String getPathHead(String s)
{
	String result = s;
	int i = s.indexOf('/');
	// Text before the first '/': "a/b/c" gives "a", and with no slash the whole string comes back.
	if (i != -1) result = s.substring(0, i);
	return result;
}	

//-----------------------------------------------------------------------
//Draws a rounded rectangle outline
//-----------------------------------------------------------------------
public static void drawRoundedRectOutline(Graphics g, int x, int y, int width, int height, int roundness)
{

	// The four edges are shortened by roundness and joined by four diagonal lines, so the corners
	// are cut straight rather than curved; the far edges lie at x+width and y+height.
	g.drawLine(x, y + roundness, x, y + height - roundness);
	g.drawLine(x + roundness, y + height, x + width - roundness, y + height);
	g.drawLine(x + width, y + roundness, x + width, y + height - roundness);
	g.drawLine(x + roundness, y, x + width - roundness, y);
	g.drawLine(x, y + roundness, x + roundness, y);
	g.drawLine(x + width - roundness, y, x + width, y + roundness);
	g.drawLine(x + width, y + height - roundness, x + width - roundness, y + height);
	g.drawLine(x, y + height - roundness, x + roundness, y + height);
}

//-----------------------------------------------------------------------
//Fills a rounded rectangle
//-----------------------------------------------------------------------
public static void fillRoundedRect(Graphics g, int x, int y, int width, int height, int roundness)
{
	// Two overlapping rectangles form a cross, one full height and one full width, and the
	// triangles fill the four cut corners; roundness above half the width or height gives negative
	// rectangle sizes.
	g.fillRect(x + roundness, y, width - roundness * 2, height);
	g.fillRect(x, y + roundness, width, height - roundness * 2);

	g.fillTriangle(x, y + roundness, x + roundness, y, x + roundness, y + roundness);
	g.fillTriangle(x + width - roundness, y, x + width, y + roundness, x + width - roundness, y + roundness);
	g.fillTriangle(x + width, y + height - roundness, x + width - roundness, y + height, x + width - roundness, y + height - roundness);
	g.fillTriangle(x, y + height - roundness, x + roundness, y + height, x + roundness, y + height - roundness);
}

}
