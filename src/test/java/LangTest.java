import org.junit.Test;
import static org.junit.Assert.*;

/** The string table: line n of the language file is string n. */
public class LangTest {

    @Test
    public void readsCrLfLinesAndLiteralNewlines() throws Exception {
        Phone.start();
        Phone.waitForScreen(10000, LoginScreen.class);
        assertEquals("sms", Lang.getString(160));
        Lang.loadLang("lt");
        assertEquals("first", Lang.getString(0));
        assertEquals("", Lang.getString(1));
        assertEquals("two lines:\nsecond", Lang.getString(2));
        assertEquals("last", Lang.getString(3));
        assertEquals("UNDEFINED_STRING", Lang.getString(5000));
    }
}
