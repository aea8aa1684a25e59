/*
 * Performs a SOCKS5 handshake over a connection opened with the inherited connect, write and read.
 * It sends a no-authentication greeting, then a CONNECT to a domain-name address made by
 * ColorUtil.hash from sessionId, requester and target joined together. Returns 0 on success, -2
 * when the proxy rejects the method or the request, and -1 for any connection, I/O or length
 * failure.
 */
package bridano;

final class Socks5Handshake extends Counters {
	/**
	 * Sized for the largest domain-name reply: 5 header bytes, up to 255 address bytes and 2 port
	 * bytes, 262 in all.
	 */
	private byte[] buffer = new byte[5 + 255 + 2];

	public Socks5Handshake() {
	}

	public final int negotiate(String proxyHost, String proxyPort, String sessionId, String requester, String target) {
		int result;
		if ((result = super.connect(proxyHost, proxyPort)) != 0) {
			return -1;
		}
		// Greeting: version 5, one method offered, method 0 (no authentication).
		this.buffer[0] = 5;
		this.buffer[1] = 1;
		this.buffer[2] = 0;
		if ((result = write(this.buffer, 0, 3)) <= 0) {
			return -1;
		}
		if ((result = read(this.buffer, 0, 2)) <= 0) {
			return -1;
		}
		// The second reply byte is the chosen method, and anything but 0 counts as a rejection.
		if (this.buffer[1] != 0) {
			return -2;
		}
		// CONNECT request to a domain-name address made from the hashed strings, port 0
		this.buffer[0] = 5;
		this.buffer[1] = 1;
		this.buffer[2] = 0;
		this.buffer[3] = 3;
		String s = ColorUtil.hash(new StringBuffer().append(sessionId).append(requester).append(target).toString());
		// The address length has to fit in the single length byte.
		if (s.length() > 255) {
			return -1;
		}
		this.buffer[4] = (byte)s.length();
		for (int i = 0; i < s.length(); i++) {
			// Each char is cast to byte, which keeps only its low 8 bits.
			this.buffer[i + 5] = (byte)s.charAt(i);
		}
		this.buffer[5 + s.length()] = 0;
		this.buffer[5 + s.length() + 1] = 0;
		// Sends 5 + length + 2 bytes; for example, a 40-char address makes 47.
		if ((result = write(this.buffer, 0, 5 + s.length() + 1 + 1)) <= 0) {
			return -1;
		}
		// The buffer is zeroed before the reply is read into it.
		for (int i = 0; i < this.buffer.length; i++) {
			this.buffer[i] = 0;
		}
		if ((result = read(this.buffer, 0, 4)) <= 0) {
			return -1;
		}
		// A non-zero second byte in the reply means the proxy refused the CONNECT.
		if (this.buffer[1] != 0) {
			return -2;
		}
		// The rest of the reply depends on the address type in byte 3. Types 3 and 0 read a length
		// byte, then the address and 2 port bytes; type 1 (IPv4) reads 4 + 2 bytes; type 4 (IPv6)
		// reads 16 + 2 bytes; any other type reads nothing more.
		if (this.buffer[3] == 3 || this.buffer[3] == 0) {
			if ((result = read(this.buffer, 4, 1)) <= 0) {
				return -1;
			}
			int length = this.buffer[4] & 0xFF;
			// Rejects a length byte that would make the read run past the end of buffer.
			if (5 + length + 2 > this.buffer.length) {
				return -1;
			}
			if ((result = read(this.buffer, 5, length + 2)) <= 0) {
				return -1;
			}
		} else if (this.buffer[3] == 1) {
			if ((result = read(this.buffer, 4, 6)) <= 0) {
				return -1;
			}
		} else if (this.buffer[3] == 4) {
			if ((result = read(this.buffer, 4, 18)) <= 0) {
				return -1;
			}
		}
		return 0;
	}
}
