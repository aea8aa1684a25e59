/**
 * Computes a DIGEST-MD5 style response as 32 lowercase hex digits. The user, realm and password
 * are hashed with Md5, and the raw hash bytes are prefixed to ":nonce:cnonce" and hashed again. A
 * qop-dependent A2 string is hashed separately, and both hex digests are joined and hashed a final
 * time.
 */
final class SaslDigest {
  private static long[] hashString(String v) {
    return hashChars(v.toCharArray());
  }
  
  /**
   * Errors from Md5 are logged, and whatever getHash then returns is still used.
   */
  private static long[] hashChars(char[] v) {
    Md5 md5 = new Md5();
    try {
      md5.init();
      md5.update(v, v.length);
      md5.finish();
    }
    catch (Throwable t) {
      Util.logError(t, "Sasl::H(char[])");
    }
    return md5.getHash();
  }
  
  private static long[] hashUserPass(String username, String password) {
    String v = username+":"+password;
    return hashString(v);
  }
    
  /**
   * Each of four longs contributes its low 32 bits as four bytes, least significant first, each as
   * two zero-padded hex digits; for example, 0x0A gives "0a000000".
   */
  private static String toHex(long[] v) {
    StringBuffer s = new StringBuffer();
    for (int j = 0; j < 4; j++) {
      for (int i = 0; i < 32; i += 8) {
        long b;
        if ((b = (v[j] >>> i) & 0xffL) < 0x10) s.append("0"+Long.toString(b, 16));
        else s.append(Long.toString(b, 16));
      }
    }
    return s.toString();
  }

  /**
   * The 16 hash bytes become chars 0–255 in the same byte order as toHex, followed by str.
   */
  private static char[] concatKey(long[] hash, char[] str) {
    char[] v = new char[hash.length*4 + str.length];
    
    for (int j = 0; j < 4; j++) {
      for (int i = 0; i < 32; i += 8) {
        char c = (char)((hash[j] >>> i) & 0xffL);
        v[j*4+i/8] = c; 
      }
    }

    for (int kk = 0; kk < str.length; kk++) {
      v[hash.length*4+kk] = str[kk];
    }
    return v;
  }  
  
  public static String digestResponse(String username, String realm,
                                      String password, String nonce, String cnonce, String qop, String digestUri, String nc) {
    char[] X = concatKey(hashString(username+":"+realm+":"+password), (":"+nonce+":"+cnonce).toCharArray());
    
    String A2 = "";
    // "auth-int" and "auth-conf" add a colon and 32 zeros to the URI form; any other qop keeps A2
    // at its initial value.
    if (qop.equals("auth")) A2 = "AUTHENTICATE:"+digestUri;
    else if (qop.equals("auth-int") || qop.equals("auth-conf")) A2 = "AUTHENTICATE:"+digestUri+":00000000000000000000000000000000";
    
    // The result is the hex MD5 of hex(H(X)) + ":" + nonce:nc:cnonce:qop + ":" + hex(H(A2)).
    return toHex(hashUserPass(toHex(hashChars(X)), nonce+":"+nc+":"+cnonce+":"+qop+":"+toHex(hashString(A2))));
  }
}
