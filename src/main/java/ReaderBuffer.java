/*
 * Cuts character input into complete elements for XmlParser. nextChunk asks the shared scanner
 * where the next element beginning at start ends. When one is complete, it returns a fresh parser
 * over just that slice and advances start past it. Otherwise it compacts or doubles the buffer and
 * reads more, so a single large element can grow the buffer past its initial size.
 */
import java.io.IOException;
import java.io.Reader;

final class ReaderBuffer {

	private Reader input;
	private char[] buffer;
	private int start;
	private int length;
	private XmlParser scanner;
	private boolean endOfInput;

	public ReaderBuffer(Reader input) {
		this(input, 32 * 1024);
	}

	public ReaderBuffer(Reader input, int size) {
		this.input = input;
		buffer = new char[size];
		scanner = new XmlParser(buffer, 0, 0);
	}

	public final void setInput(Reader input) {
		this.input = input;
		start = 0;
		length = 0;
		endOfInput = false;
		scanner.setInput(buffer, 0, 0);
	}

	public final boolean isEndOfInput() {
		return endOfInput;
	}

	public final XmlParser nextChunk() throws IOException {
		while (true) {
			int elem;
			if ((elem = scanner.skipElement(start)) != -1) {
				XmlParser scanner = new XmlParser(buffer, start, elem - start);
				length -= elem - start;
				start = elem;
				return scanner;
			}
			// make room: compact the pending data or grow the buffer
			if (start > 0) {
				System.arraycopy(buffer, start, buffer, 0, length);
				start = 0;
			} else if (length >= buffer.length) {
				// A full buffer with nothing consumed is doubled, so 32768 chars become 65536.
				char[] newbuffer = new char[buffer.length * 2];
				System.arraycopy(buffer, start, newbuffer, 0, length);
				buffer = newbuffer;
				start = 0;
			}
			int read;
			if ((read = input.read(buffer, start + length, buffer.length - length)) == -1) {
				endOfInput = true;
				return null;
			} else {
				length += read;
				scanner.setInput(buffer, start, length);
				// A read of zero returns null without setting endOfInput, letting the caller tell
				// no data yet apart from end of input.
				if (read == 0) {
					return null;
				}
			}
		}
	}

}
