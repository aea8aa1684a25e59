/**
 * Computes the DIGEST-MD5 SASL response. The MD5 of user:realm:password is packed as 16 raw byte
 * values followed by :nonce:cnonce and hashed again as A1. The hex of that hash is then hashed
 * together with the nonce, nc, cnonce, qop and the hex of the A2 hash.
 */
final class DigestMd5Sasl {
	private static long[] hashString(String v) {
		return hashChars(v.toCharArray());
	}

	private static long[] hashChars(char[] v) {
		MD5 d;

		d = new MD5();
		try {
			d.reset();

			d.update(v, v.length);

			d.finish();
		} catch (Throwable e) {
			Utils.logError(e, "Sasl::H(char[])");
		}

		// A failure inside MD5 is only logged, and whatever digest the MD5 object then holds is
		// still returned.
		return d.getDigest();
	}

	private static long[] hashPair(String k, String v) {
		return hashString(k + ":" + v);
	}

	/**
	 * Reads four longs, taking the low 32 bits of each with the least significant byte first, and
	 * writes two lowercase hex digits per byte, 32 digits in all; a byte of 10 becomes "0a".
	 */
	private static String toHex(long[] v) {
		StringBuffer buf;

		buf = new StringBuffer();
		for (int j = 0; j < 4; ++j) {
			for (int i = 0; i < 32; i += 8) {
				long k;

				k = (v[j] >>> i) & 0xff;
				if (k < 16) {
					buf.append("0" + Long.toString(k, 16));
				} else {
					buf.append(Long.toString(k, 16));
				}
			}
		}

		return buf.toString();
	}

	private static char[] packWithSuffix(long[] a1, char[] suffix) {
		char b[];

		b = new char[a1.length * 4 + suffix.length];
		for (int j = 0; j < 4; ++j) {
			for (int i = 0; i < 32; i += 8) {
				char k;

				// Each char holds one byte value from 0 to 255, in the same byte order toHex uses.
				k = (char) ((int) (a1[j] >>> i) & 0xff);
				b[j * 4 + i / 8] = k;
			}
		}

		for (int i = 0; i < suffix.length; ++i) {
			b[a1.length * 4 + i] = suffix[i];
		}

		return b;
	}

	public static String buildDigestResponse(String username, String realm,
			String password, String nonce, String cnonce, String qop,
			String digestUri, String nc) {
		/* Computes the DIGEST-MD5 response value from the A1 and A2 hashes. */

		char[] a1;
		String a2;
		long[] hex;

		hex = hashString(username + ":" + realm + ":" + password);
		a1 = packWithSuffix(hex, (":" + nonce + ":" + cnonce).toCharArray());

		// A qop other than the three handled leaves A2 empty.
		a2 = "";
		if (qop.equals("auth")) {
			a2 = "AUTHENTICATE:" + digestUri;
		} else if (qop.equals("auth-int") || qop.equals("auth-conf")) {
			a2 = "AUTHENTICATE:" + digestUri + ":00000000000000000000000000000000";
		}

		hex = hashChars(a1);
		hex = hashPair(toHex(hex), nonce + ":" + nc + ":" + cnonce + ":" + qop
				+ ":" + toHex(hashString(a2)));

		return toHex(hex);
	}
}
