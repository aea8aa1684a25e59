/*
 * Splits decoded text into lines ended by CR LF. feed opens a Scanner on a chunk and gives it to
 * the Decoder as its source. readLine then pulls characters into a 1024-char buffer and returns
 * one line per call, without the CR LF, until the input runs out. start and length mark the unread
 * window of buffer, and a length of -1 marks the end of input.
 */
package bridano;

final class LineReader {
	private Decoder decoder = new Decoder();
	private Scanner scanner = new Scanner();
	private char[] buffer;
	private int capacity;
	private int start = 0;
	private int length = 0;

	public LineReader() {
		this(1024);
	}

	private LineReader(int size) {
		this.capacity = size;
		this.buffer = new char[size];
	}

	public final int feed(String chunk) {
		reset();
		int error = 0;
		if ((error = this.scanner.open(chunk)) != 0) {
			return error;
		}
		this.decoder.setSource(this.scanner);
		this.length = 0;
		this.start = 0;
		return 0;
	}

	public final void reset() {
		this.scanner.close();
	}

	final boolean readLine(String[] out) {
		int i = 0;
		boolean found = false;
		// out[0] is set to an empty string even when no line is found.
		out[0] = new String();
		while (this.length >= 0) {
			if ((i = findCrLf(this.buffer, this.start, this.length)) != -1) {
				out[0] = new String(this.buffer, this.start, i - this.start);
				found = true;
				// Steps past the CR LF; length shrinks by the line plus the two separator chars.
				i += 2;
				this.length -= i - this.start;
				this.start = i;
				break;
			}
			// Unread text is moved to the front so the decoder can fill the rest of the buffer.
			if (this.start > 0) {
				System.arraycopy(this.buffer, this.start, this.buffer, 0, this.length);
				this.start = 0;
			}
			int read = 0;
			if ((read = this.decoder.read(this.buffer, this.length, this.capacity - this.length)) > 0) {
				this.length += read;
				continue;
			}
			// At the end of input, leftover text with no CR LF is returned as a final line.
			if (this.length > 0) {
				out[0] = new String(this.buffer, this.start, this.length);
				found = true;
			}
			// With length at -1 the loop no longer runs, so later calls return false until feed
			// resets length.
			this.length = -1;
			break;
		}
		return found;
	}
	
	private static int findCrLf(char[] buffer_param, int start_param, int length_param) {
		for (int i = start_param; i < start_param + length_param; i++) {
			// A lone CR, or a CR that is the last char in the window, does not end a line; the
			// caller then reads more, so a CR LF split across reads is still found.
			if (buffer_param[i] == '\r' && i + 1 < start_param + length_param && buffer_param[i + 1] == '\n') {
				return i;
			}
		}
		return -1;
	}
}
