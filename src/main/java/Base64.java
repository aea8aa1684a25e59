/**
 * Converts between bytes and standard Base64 text, and between strings and Base64 through UTF-8. A
 * static block fills the 64-entry encode table and a 128-entry reverse table, which both
 * directions use. Encoding packs each 3 bytes into 4 characters and pads the last group with '='.
 * Decoding needs a length that is a multiple of 4, strips trailing '=' and unpacks each 4
 * characters into up to 3 bytes. It throws IllegalArgumentException on a bad length or on any
 * character outside the table.
 */
public final class Base64
{
    private static char[] encodeTable = new char[64];
    private static byte[] decodeTable;

    static
    {
        int i = 0;
        for (char ch = 'A'; ch <= 'Z'; ch++)
            encodeTable[i++] = ch;
        for (char ch = 'a'; ch <= 'z'; ch++)
            encodeTable[i++] = ch;
        for (char ch = '0'; ch <= '9'; ch++)
            encodeTable[i++] = ch;
        encodeTable[i++] = '+';
        encodeTable[i] = '/';

        decodeTable = new byte[128];
        // Every slot starts at -1, so any ASCII character outside the alphabet, '=' included, is
        // rejected when decoding.
        for (i = 0; i < decodeTable.length; i++)
            decodeTable[i] = -1;
        for (i = 0; i < 64; i++)
            decodeTable[encodeTable[i]] = (byte)i;
    }

    /**
     * Text is sent as UTF-8 (SASL needs it), whatever the platform's default charset.
     */
    public static String encodeString(String in) { return new String(encodeBytesToChars(utf8(in))); }
    private static byte[] utf8(String in) { try { return in.getBytes("UTF-8"); } catch (java.io.UnsupportedEncodingException e) { return in.getBytes(); } }
    private static char[] encodeBytesToChars(byte[] in) { return encodeBytes(in, in.length); }
    public static char[] encodeBytes(byte[] in, int size)
    {
        // outSize counts the characters that carry data and the rest are '='; for size 1, outSize
        // is 2 and out1 is 4, giving two '=', and for size 2, outSize is 3, giving one.
        int outSize = ((size * 4) + 2) / 3;
        int out1 = ((size + 2) / 3) * 4;
        char[] out = new char[out1];
        int iIn = 0;
        int iOut = 0;
        while (iIn < size)
        {
            int i0 = in[iIn++] & 0xFF;
            int i1 = iIn < size ? in[iIn++] & 0xFF : 0;
            int i2 = iIn < size ? in[iIn++] & 0xFF : 0;
            int o0 = i0 >>> 2;
            int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
            int o2 = ((i1 & 0xF) << 2) | (i2 >>> 6);
            int o3 = i2 & 0x3F;
            out[iOut++] = encodeTable[o0];
            out[iOut++] = encodeTable[o1];
            // A missing input byte was read as 0, so without this test these slots would hold 'A'
            // instead of padding.
            out[iOut] = iOut < outSize ? encodeTable[o2] : '='; iOut++;
            out[iOut] = iOut < outSize ? encodeTable[o3] : '='; iOut++;
        }
        return out;
    }


    public static String decodeString(String s) { byte[] b = decodeToBytes(s); try { return new String(b, "UTF-8"); } catch (java.io.UnsupportedEncodingException e) { return new String(b); } }
    public static byte[] decodeToBytes(String in) { return decodeChars(in.toCharArray()); }
    private static byte[] decodeChars(char[] in)
    {
        int iLen = in.length;
        // The length is checked before padding is stripped, so unpadded input such as "QQ" is
        // rejected.
        if (iLen % 4 != 0)
            throw new IllegalArgumentException ("Length of Base64 encoded input string is not a multiple of 4.");
        while (iLen > 0 && in[iLen-1] == '=')
            iLen--;
        // For "QQ==", iLen becomes 2 and oLen is 1, so the last group stores a single byte.
        int oLen = (iLen * 3) / 4;
        byte[] out = new byte[oLen];
        int iIn = 0;
        int iOut = 0;
        while (iIn < iLen)
        {
            char i0 = in[iIn++];
            char i1 = in[iIn++];
            char i2 = iIn < iLen ? in[iIn++] : 'A';
            char i3 = iIn < iLen ? in[iIn++] : 'A';
            // This test comes first because the reverse table has only 128 slots.
            if (i0 > 127 || i1 > 127 || i2 > 127 || i3 > 127)
                throw new IllegalArgumentException ("Illegal character in Base64 encoded data.");
            byte b0 = decodeTable[i0];
            byte b1 = decodeTable[i1];
            byte b2 = decodeTable[i2];
            byte b3 = decodeTable[i3];
            if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0)
                throw new IllegalArgumentException ("Illegal character in Base64 encoded data.");
            int o0 = ( b0 <<2) | (b1>>>4);
            int o1 = ((b1 & 0xf)<<4) | (b2>>>2);
            int o2 = ((b2 & 3)<<6) | b3;
            out[iOut++] = (byte)o0;
            if (iOut < oLen) out[iOut++] = (byte)o1;
            if (iOut < oLen) out[iOut++] = (byte)o2;
        }
        return out;
    }
}
