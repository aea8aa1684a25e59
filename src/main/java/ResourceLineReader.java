import java.io.IOException;
import java.io.InputStream;

/**
 * Reader of text lines from MIDlet resources.
 * Used for resource files reading
 */
final class ResourceLineReader {
    /**
     * Reader
     */
    private static Utf8Reader reader;

    /**
     * Data buffer
     */
    private static char[] buffer;

    /**
     * Current char index in buffer
     */
    private static int position;

    /**
     * Buffer length
     */
    private static int length;


    /**
     * Open MIDlet resource and resets reader
     * @throws IOException on errors
     */
    public static void open(String fileName)
    throws IOException {
        // All state is static, so only one resource can be read at a time. The Utf8Reader is
        // created once and reused across files.
        if (reader == null) {
            reader = new Utf8Reader(
                    1024,
                    1024, true);
        }

        InputStream input = Talk.instance.getClass().
                            getResourceAsStream(fileName);
        if (input == null) {
            throw new IOException("Can't open file " + fileName);
        }

        // The previous input is closed before the new one is attached.
        reader.close();
        reader.setInput(input);

        // A fresh buffer and zeroed counters; length -1 later marks end of file.
        buffer = new char[1024];
        length = 0;
        position = 0;
    }

    public static void close() {
        if (reader != null) {
            reader.close();
        }
    }

    public static String readLine()
    throws IOException {
        String result = null;

        for (;;) {
            // After end of file, length is -1 and every call returns null until open is called
            // again.
            if (reader != null && length >= 0) {
                // Searching CR+LF from current position in buffer
                int lineEnd = findLineEnd(buffer, position, length);
                if (lineEnd != -1) {
                    result = new String(buffer, position, lineEnd - position);
                    lineEnd += 2; // CR+LF
                    // Example: with position 0, length 10 and CR at 4, the line is chars 0–3,
                    // lineEnd becomes 6, length 4 and position 6.
                    length -= lineEnd - position;
                    position = lineEnd;

                    break;
                } else {
                    if (position > 0) {
                        // Not full line accumulated - move it to beginning of
                        // buffer and read next line
                        System.arraycopy(buffer, position, buffer, 0, length);
                        position = 0;
                    }

                    if (length == buffer.length) {
                        // Buffer is full without a line end - enlarge it
                        char[] larger = new char[buffer.length * 2];
                        System.arraycopy(buffer, 0, larger, 0, length);
                        buffer = larger;
                    }

                    // Read data to end of buffer
                    int bytesRead = reader.read(buffer, position + length, buffer.length - length);
                    if (bytesRead > 0) {
                        length += bytesRead;
                    } else {
                        // If end and something in buffer return as line
                        if (length > 0) {
                            // A final line without CR+LF is still returned.
                            result = new String(buffer, position, length);
                            length = -1;
                        } else {
                            length = -1;
                            result = null;
                        }
                        break;
                    }
                }
            } else {
                result = null;
                break;
            }
        }

        return result;
    }


    /**
     * Returns index of line end or -1
     */
    private static int findLineEnd(char[] buffer, int position, int length) {
        // Only CR followed by LF ends a line. A lone LF stays in the text, and a CR in the last
        // filled slot waits for more data.
        int result = -1;
        for (int i = position; i < (position + length); i++) {
            if (buffer[i] == '\r' && i + 1 < (position + length)) {
                if (buffer[i + 1] == '\n') {
                    result = i;
                    break;
                }
            }
        }

        return result;
    }
}
