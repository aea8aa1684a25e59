/*
 * Compares the project's Base64 with the JDK encoder on UTF-8 text that has NUL separators, as
 * SASL PLAIN uses. Also checks the padding of one and two leftover bytes.
 */
import org.junit.Test;
import static org.junit.Assert.*;

public class Base64Test {

    @Test
    public void saslPlainRoundTripKeepsUtf8Text() throws Exception {
        String plain = "\0j\u00fcrgen\0p\u00e4ss\u20ac";
        String encoded = Base64.encodeString(plain);
        assertEquals(java.util.Base64.getEncoder().encodeToString(plain.getBytes("UTF-8")), encoded);
        assertEquals(plain, Base64.decodeString(encoded));
    }

    @Test
    public void paddingOfOneAndTwoBytes() {
        assertEquals("YQ==", Base64.encodeString("a"));
        assertEquals("YWI=", Base64.encodeString("ab"));
        assertEquals("ab", Base64.decodeString("YWI="));
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsInputThatIsNotWholeGroups() {
        // Three characters do not make a whole four-character group.
        Base64.decodeToBytes("YWI");
    }
}
