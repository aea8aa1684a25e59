/**
 * Base64 encoder and decoder using the standard alphabet.
 *
 * <p>Line-wrapped input is not supported.</p>
 */
final class Base64Codec {

 /**
  * Decode Base64-encoded bytes; each decoded byte becomes one character of the result.
  *
  * @param input	Base64-encoded bytes
  * @return the decoded bytes as characters
  */
 public static String decode(byte[] input) {
  // Reads groups of four symbols and emits up to three characters, stopping at the first '=' (61).
  // An odd number of bytes makes the second read run past the end of the array.
  int i, k = 0;
  int inputLen = input.length;
  StringBuffer buff = new StringBuffer(inputLen * 3 / 4);
  String indices = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
  for (int j = 0; j < inputLen; ++j) {
   int first = indices.indexOf(input[j]);
   int second = indices.indexOf(input[++j]);
   i = (first << 2) | ((second >> 4) & 3);
   buff.append((char) i);
   if (++j < inputLen) {
    k = input[j];
    if (61 == k) break;
    // i keeps the third symbol's value, because its low two bits go into the fourth output.
    i = indices.indexOf(k);
    buff.append((char) (((second << 4) & 240) | ((i >> 2) & 15)));
   }
   if (++j < inputLen) {
    k = input[j];
    if (61 == k) break;
    k = indices.indexOf(k);
    buff.append((char) (((i << 6) & 192) | k));
   }
  }
  return buff.toString();
 }

 /**
  * Encode binary data as a Base64 string.
  *
  * @param input	binary data to encode
  * @return a Base64-encoded string
  */
 public static String encode(byte[] input) {
  // Turns each 3 input bytes into 4 symbols, padding with '=' (61). For example, 1 byte gives 2
  // symbols followed by "==".
  int i, j = 0;
  int k, n;
  int inputLen = input.length;
  StringBuffer buff = new StringBuffer((inputLen / 3 + 1) * 4);
  String indices = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
  for (i = 0; i < inputLen; i++) {
   k = input[i];
   // The masks cut off the sign extension of negative bytes.
   j = (k >> 2) & 0x3F;
   buff.append(indices.charAt(j));
   j = (k << 4) & 0x3F;
   if (++i < inputLen) {
    k = input[i];
    j |= (k >> 4) & 0xF;
   }
   buff.append(indices.charAt(j));
   if (i < inputLen) {
    n = input[i];
    j = (n << 2) & 0x3F;
    if (++i < inputLen) {
     k = input[i];
     j |= (k >> 6) & 3;
    }
    buff.append(indices.charAt(j));
   } else {
    // The extra step makes the last check fail as well, so a group with only one byte gets two
    // '='.
    i++;
    buff.append((char) 61);
   }
   if (i < inputLen) {
    k = input[i];
    j = k & 0x3F;
    buff.append(indices.charAt(j));
   } else {
    buff.append((char) 61);
   }
  }
  return buff.toString();
 }
}
