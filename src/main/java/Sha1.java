/**
 * Computes the SHA-1 digest of a string's bytes in the platform's default encoding and returns it
 * in hex. The bytes are packed big-endian into 32-bit words and followed by a 0x80 byte, with the
 * bit length in the last word. The array always holds whole 16-word blocks: 3 bytes need 16 words,
 * and 56 bytes need 32. Each block runs 80 rounds over five rolling words, then adds back the
 * values it started with. The five final words are joined through Utils.toPaddedHex.
 */
final class Sha1 {
  private static int rotateLeft(int num, int bits) {
    return (num << bits) | (num >>> (32 - bits));
  }

  public static String sha1Hex(String str) {
    String result;
    byte[] bytes = str.getBytes();

    int[] data = new int[((((bytes.length + 8) >> 6) + 1) << 4)];

    int i;
    for( i = 0; i < bytes.length; i++) {
      data[i >> 2] |= (bytes[i] & 0xff) << (24 - (i % 4) * 8);
    }
    data[i >> 2] |= 0x80 << (24 - (i % 4) * 8);

    data[ data.length - 1] = 8 * bytes.length;

    int[] w = new int[80];
    int a = 1732584193;
    int b = -271733879;
    int c = -1732584194;
    int d = 271733878;
    int e = -1009589776;

    for( int block = 0; block < data.length; block += 16) {
      int aOld = a;
      int bOld = b;
      int cOld = c;
      int dOld = d;
      int eOld = e;

      for( int j = 0; j < 80; j++) {
        if( j < 16)
          w[j] = data[block + j];
        else
          w[j] = rotateLeft( w[j - 3] ^ w[j - 8] ^ w[j - 14] ^ w[j - 16], 1);

        int t, f;
        int T = rotateLeft( a, 5) + e + w[j];
        if( j < 20) {
          t = 1518500249;
          f = (b & c) | ((~b) & d);
        } else if( j < 40) {
          t = 1859775393;
          f = b ^ c ^ d;
        } else if( j < 60) {
          t = -1894007588;
          f = (b & c) | (b & d) | (c & d);
        } else {
          t = -899497514;
          f = b ^ c ^ d;
        }
        T += f + t;
        e = d;
        d = c;
        c = rotateLeft( b, 30);
        b = a;
        a = T;
      }

      a += aOld;
      b += bOld;
      c += cOld;
      d += dOld;
      e += eOld;
    }

    StringBuffer sb = new StringBuffer();
    sb.append(Utils.toPaddedHex(a));
    sb.append(Utils.toPaddedHex(b));
    sb.append(Utils.toPaddedHex(c));
    sb.append(Utils.toPaddedHex(d));
    sb.append(Utils.toPaddedHex(e));
    result = sb.toString();

    return result;
  }
}
