/*
 * Converts between bytes and Base64 text using the standard alphabet, with '+' and '/' as the last
 * two characters and '=' as padding. A static initializer builds the 64-character encoding
 * alphabet and a 128-entry reverse table once, and every encode and decode method reads those two
 * arrays. Encoding packs each group of three bytes into four characters. Decoding strips trailing
 * padding, reverses the packing and throws IllegalArgumentException on a bad length or character.
 * The String overloads convert through the platform default character encoding.
 */
package bridano;

public final class Base64 {
    /**
     * Index-to-character map, filled in the order A-Z, a-z, 0-9, '+', '/', so index 26 is 'a' and
     * index 62 is '+'.
     */
    private static char[] alphabet;
    /**
     * Reverse map indexed by ASCII code. Entries for characters outside the alphabet stay -1,
     * which decodeChars treats as illegal.
     */
    private static byte[] decodeTable;
    
    static {
        char[] array = new char[64];
        Base64.alphabet = array;
        int index = 0;
        char upper = 'A';
        while (upper <= 'Z') {
            final char[] table = Base64.alphabet;
            final int slot = index++;
            final char current = upper;
            ++upper;
            table[slot] = current;
        }
        char lower = 'a';
        while (lower <= 'z') {
            final char[] table = Base64.alphabet;
            final int slot = index++;
            final char current = lower;
            ++lower;
            table[slot] = current;
        }
        char digit = '0';
        while (digit <= '9') {
            final char[] table = Base64.alphabet;
            final int slot = index++;
            final char current = digit;
            ++digit;
            table[slot] = current;
        }
        Base64.alphabet[index++] = '+';
        Base64.alphabet[index] = '/';
        Base64.decodeTable = new byte[128];
        for (int i = 0; i < Base64.decodeTable.length; ++i) {
            Base64.decodeTable[i] = -1;
        }
        // Inverts the alphabet, so that, for example, decodeTable['a'] becomes 26.
        for (int i = 0; i < 64; ++i) {
            Base64.decodeTable[Base64.alphabet[i]] = (byte)i;
        }
    }
    
    public static String encode(final String s) {
        return new String(encode(s.getBytes()));
    }
    
    public static char[] encode(final byte[] array) {
        return encode(array, array.length);
    }
    
    /**
     * Encodes only the first length bytes of data. Output length rounds up to whole four-character
     * groups, so 4 input bytes give (4+2)/3*4 = 8 characters.
     */
    public static char[] encode(final byte[] data, int length) {
        // number of output characters that carry data; the rest is padding
        final int dataChars = (length * 4 + 2) / 3;
        final char[] result = new char[(length + 2) / 3 * 4];
        int inPos = 0;
        int outPos = 0;
        // With length 1, dataChars is 2 and the result has 4 slots, so the last two become '='.
        // With length 2, dataChars is 3 and one '=' is written.
        while (inPos < length) {
            final int byte0 = data[inPos++] & 0xFF;
            // Missing bytes of a short final group count as zero, so the shifts below still yield
            // valid 6-bit indices.
            final int byte1 = (inPos < length) ? (data[inPos++] & 0xFF) : 0;
            final int byte2 = (inPos < length) ? (data[inPos++] & 0xFF) : 0;
            // Splits the 24 bits of the group into four 6-bit alphabet indices, most significant
            // first.
            final int sextet0 = byte0 >>> 2;
            final int sextet1 = (byte0 & 0x3) << 4 | byte1 >>> 4;
            final int sextet2 = (byte1 & 0xF) << 2 | byte2 >>> 6;
            final int sextet3 = byte2 & 0x3F;
            result[outPos++] = Base64.alphabet[sextet0];
            result[outPos++] = Base64.alphabet[sextet1];
            result[outPos] = ((outPos < dataChars) ? Base64.alphabet[sextet2] : '=');
            outPos++;
            result[outPos] = ((outPos < dataChars) ? Base64.alphabet[sextet3] : '=');
            outPos++;
        }
        return result;
    }
    
    public static String decodeToString(final String s) {
        return new String(decode(s));
    }
    
    public static byte[] decode(final String s) {
        return decodeChars(s.toCharArray());
    }
    
    /**
     * Rejects lengths not divisible by 4, drops every trailing '=', then decodes four characters
     * at a time into up to three bytes.
     */
    private static byte[] decodeChars(final char[] chars) {
        int length = chars.length;
        if (length % 4 != 0) {
            throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
        }
        while (length > 0 && chars[length - 1] == '=') {
            --length;
        }
        // After padding is removed, each character carries 6 bits. A 4-character input ending in
        // one '=' leaves 3 characters and 3*3/4 = 2 output bytes.
        final byte[] result = new byte[length * 3 / 4];
        int inPos = 0;
        int outPos = 0;
        while (inPos < length) {
            final char char0 = chars[inPos++];
            final char char1 = chars[inPos++];
            // A short final group is filled with 'A', which decodes to 0, so the extra bits are
            // zero and the bounds checks below drop the bytes they would form.
            final char char2 = (inPos < length) ? chars[inPos++] : 'A';
            final char char3 = (inPos < length) ? chars[inPos++] : 'A';
            // Checked before indexing because decodeTable has only 128 entries.
            if (char0 > '\u007f' || char1 > '\u007f' || char2 > '\u007f' || char3 > '\u007f') {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }
            final byte value0 = Base64.decodeTable[char0];
            final byte value1 = Base64.decodeTable[char1];
            final byte value2 = Base64.decodeTable[char2];
            final byte value3 = Base64.decodeTable[char3];
            if (value0 < 0 || value1 < 0 || value2 < 0 || value3 < 0) {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }
            final int byte0 = value0 << 2 | value1 >>> 4;
            final int byte1 = (value1 & 0xF) << 4 | value2 >>> 2;
            final int byte2 = (value2 & 0x3) << 6 | value3;
            result[outPos++] = (byte)byte0;
            // The last group may add only one or two bytes. These guards stop at the array length
            // computed from the unpadded input.
            if (outPos < result.length) {
                result[outPos++] = (byte)byte1;
            }
            if (outPos < result.length) {
                result[outPos++] = (byte)byte2;
            }
        }
        return result;
    }
}
