/**
 * MD5 message digest (RFC 1321). Each char is hashed as one byte (its low eight bits). The digest
 * is four words, little-endian, each in the low 32 bits of a long.
 */
final class MD5 {
	/**
	 * These are the running A, B, C and D words, set to the standard initial values by reset and
	 * added to by each transform.
	 */
	private int[] state = new int[4];
	private byte[] block = new byte[64];
	/**
	 * Counts the bytes buffered in block; when it reaches 64, transform runs and it returns to 0.
	 */
	private int blockLen;
	/**
	 * Counts the bytes added so far, padding included; finish reads it before padding to get the
	 * message length.
	 */
	private long count;
	private long[] digest = new long[4];

	private static final int[] S = { 7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21 };

	// T[i] = floor(abs(sin(i + 1)) * 2^32)
	private static final int[] T = {
		0xd76aa478, 0xe8c7b756, 0x242070db, 0xc1bdceee,
		0xf57c0faf, 0x4787c62a, 0xa8304613, 0xfd469501,
		0x698098d8, 0x8b44f7af, 0xffff5bb1, 0x895cd7be,
		0x6b901122, 0xfd987193, 0xa679438e, 0x49b40821,
		0xf61e2562, 0xc040b340, 0x265e5a51, 0xe9b6c7aa,
		0xd62f105d, 0x02441453, 0xd8a1e681, 0xe7d3fbc8,
		0x21e1cde6, 0xc33707d6, 0xf4d50d87, 0x455a14ed,
		0xa9e3e905, 0xfcefa3f8, 0x676f02d9, 0x8d2a4c8a,
		0xfffa3942, 0x8771f681, 0x6d9d6122, 0xfde5380c,
		0xa4beea44, 0x4bdecfa9, 0xf6bb4b60, 0xbebfbc70,
		0x289b7ec6, 0xeaa127fa, 0xd4ef3085, 0x04881d05,
		0xd9d4d039, 0xe6db99e5, 0x1fa27cf8, 0xc4ac5665,
		0xf4292244, 0x432aff97, 0xab9423a7, 0xfc93a039,
		0x655b59c3, 0x8f0ccc92, 0xffeff47d, 0x85845dd1,
		0x6fa87e4f, 0xfe2ce6e0, 0xa3014314, 0x4e0811a1,
		0xf7537e82, 0xbd3af235, 0x2ad7d2bb, 0xeb86d391
	};

	public MD5() {
		reset();
	}

	public final void reset() {
		state[0] = 0x67452301;
		state[1] = 0xefcdab89;
		state[2] = 0x98badcfe;
		state[3] = 0x10325476;
		blockLen = 0;
		count = 0;
	}

	public final void update(char[] v, int len) {
		for (int i = 0; i < len; ++i) {
			add((byte) v[i]);
		}
	}

	private void add(byte b) {
		block[blockLen++] = b;
		count++;
		if (blockLen == 64) {
			transform();
			blockLen = 0;
		}
	}

	public final void finish() {
		// Message length in bits, taken before any padding is added; for example, 3 chars give 24.
		long bits = count * 8;
		add((byte) 0x80);
		// Pads with zeros up to 56 bytes in the block, leaving 8 for the length. When the 0x80
		// lands at index 56 or later, the zeros first run through a transform into the next block.
		while (blockLen != 56) {
			add((byte) 0);
		}
		for (int i = 0; i < 8; ++i) {
			// The length is written low byte first; the eighth byte fills the block and triggers
			// the last transform.
			add((byte) (bits >>> (8 * i)));
		}
		for (int i = 0; i < 4; ++i) {
			// Masked so each word reads as unsigned in the long.
			digest[i] = state[i] & 0xffffffffL;
		}
	}

	public final long[] getDigest() {
		return digest;
	}

	private void transform() {
		int[] x = new int[16];
		for (int i = 0; i < 16; ++i) {
			// Assembles the block's 16 little-endian words.
			x[i] = (block[i * 4] & 0xff) | ((block[i * 4 + 1] & 0xff) << 8)
					| ((block[i * 4 + 2] & 0xff) << 16) | ((block[i * 4 + 3] & 0xff) << 24);
		}

		int a = state[0], b = state[1], c = state[2], d = state[3];

		for (int i = 0; i < 64; ++i) {
			int f, g;
			if (i < 16) {
				f = (b & c) | (~b & d);
				g = i;
			} else if (i < 32) {
				f = (b & d) | (c & ~d);
				g = (5 * i + 1) & 15;
			} else if (i < 48) {
				f = b ^ c ^ d;
				g = (3 * i + 5) & 15;
			} else {
				f = c ^ (b | ~d);
				g = (7 * i) & 15;
			}
			// Rotation amount, four per round, picked by the round (i >> 4) and the position (i &
			// 3).
			int s = S[(i >> 4) * 4 + (i & 3)];
			int t = a + f + T[i] + x[g];
			a = d;
			d = c;
			c = b;
			// Rotates t left by s and adds b; the other words shift one place.
			b = b + ((t << s) | (t >>> (32 - s)));
		}

		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;
	}
}
