/**
 * Computes a running Adler-32 checksum: update folds length bytes of buffer, starting at index,
 * into an earlier checksum and returns the new one, so calls can be chained over successive
 * chunks. A null buffer yields 1, the Adler-32 starting value.
 */
final class Adler32 {

	static long update(long adler, byte[] buffer, int index, int length) {
		if (buffer == null) {
			return 1L;
		}
		// The low 16 bits hold the byte sum s1 and the high 16 bits hold the sum of sums s2.
		long s1 = adler & 0xFFFFL;
		long s2 = adler >> 16 & 0xFFFFL;
		while (length > 0) {
			// at most 5552 bytes between modulo reductions
			int k = length < 5552 ? length : 5552;
			length -= k;
			// The loop is unrolled by 16, and any 1 to 15 leftover bytes go to the loop below.
			while (k >= 16) {
				s1 += (long) buffer[index++] & 255L;
				s2 += s1;
				s1 += (long) buffer[index++] & 255L;
				s2 += s1;
				s1 += (long) buffer[index++] & 255L;
				s2 += s1;
				s1 += (long) buffer[index++] & 255L;
				s2 += s1;
				s1 += (long) buffer[index++] & 255L;
				s2 += s1;
				s1 += (long) buffer[index++] & 255L;
				s2 += s1;
				s1 += (long) buffer[index++] & 255L;
				s2 += s1;
				s1 += (long) buffer[index++] & 255L;
				s2 += s1;
				s1 += (long) buffer[index++] & 255L;
				s2 += s1;
				s1 += (long) buffer[index++] & 255L;
				s2 += s1;
				s1 += (long) buffer[index++] & 255L;
				s2 += s1;
				s1 += (long) buffer[index++] & 255L;
				s2 += s1;
				s1 += (long) buffer[index++] & 255L;
				s2 += s1;
				s1 += (long) buffer[index++] & 255L;
				s2 += s1;
				s1 += (long) buffer[index++] & 255L;
				s2 += s1;
				s1 += (long) buffer[index++] & 255L;
				s2 += s1;
				k -= 16;
			}
			if (k != 0) {
				do {
					int n = index++;
					s1 += (long) buffer[n] & 255L;
					s2 += s1;
				}
				while (--k != 0);
			}
			// Reducing both sums modulo the prime 65521 after each block keeps them small, e.g. an
			// s1 of 65522 becomes 1.
			s1 %= 65521L;
			s2 %= 65521L;
		}
		// With zero length the loop is skipped, so a 32-bit adler comes back unchanged.
		return s1 | s2 << 16;
	}
}
