/*
 * Decodes UTF-8 bytes from an InputStream into characters through a byte buffer that grows as
 * needed. read decodes every complete character already buffered and keeps an unfinished
 * multi-byte sequence for the next call. Only when nothing was decoded does it pull up to maxChunk
 * new bytes and try again. Without blocking, read returns 0 when no bytes are available. setInput
 * swaps streams and discards buffered bytes; bytesRead totals every byte pulled.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

final class Utf8Reader extends Reader {
    /**
     * position is where the undecoded bytes start in buffer, and pending is how many there are.
     */
    private InputStream input; private byte[] buffer; private int pending;private int position; private int bytesRead;
    private boolean blocking;
    private int maxChunk = 1024;
    public Utf8Reader(InputStream source) {this(source, 1024, 1024, false);}
    public Utf8Reader(InputStream source, int bufferSize) {this(source, bufferSize, bufferSize < 1024 ? 1024 : bufferSize, false);}
    public Utf8Reader(InputStream source, int bufferSize, int maxChunk, boolean blocking) {
        input = source; buffer = new byte[bufferSize]; this.maxChunk = maxChunk; this.blocking = blocking;
    }
    public Utf8Reader(int bufferSize, int maxChunk, boolean blocking) {buffer = new byte[bufferSize]; this.maxChunk = maxChunk; this.blocking = blocking;}
    public final void setInput(InputStream source) {input = source;pending = 0; position = 0;}
    public final int getBytesRead() {return bytesRead;}
    public final void setBytesRead(int value) {bytesRead = value;}
    public final void close() {try {if (input != null)input.close();} catch (Throwable ignored) {}input = null;}
    public final int read(char[] output, int offset, int count) throws IOException {
        if (input == null) return -1;
        while (true) {
            int available = position + pending; int currentValue = 0; int expectedTail = -1; int writeIndex = offset; int charEnd = position;
            while (position < available && writeIndex < offset + count) {
                // A continuation byte adds six bits, and the char is written when the last
                // expected one arrives; e.g. 0xC3 0xA9 gives 3<<6 | 0x29 = 233.
                byte current = buffer[position]; if ((current & 192) == 128) {
                    currentValue = currentValue << 6 | current & 63; expectedTail--;
                    if (expectedTail == 0) {output[writeIndex++] = (char) currentValue; charEnd = position + 1;}
                } else if ((current & 128) == 0) {output[writeIndex++] = (char) current; charEnd = position + 1;}
                else {
                    if ((current & 224) == 192) {currentValue = current & 31; expectedTail = 1;}
                    else if ((current & 240) == 224) {currentValue = current & 15; expectedTail = 2;}
                    else if ((current & 248) == 240) {currentValue = current & 7; expectedTail = 3;}
                    else if ((current & 252) == 248) {currentValue = current & 3; expectedTail = 4;}
                    else {currentValue = current & 1; expectedTail = 5;}
                }
                position++;
            }
            // Rewinds to just after the last complete character, so a partial sequence stays
            // pending.
            position = charEnd; pending = available - position;
            if (writeIndex > offset) return writeIndex - offset;
            int ready = input.available();
            if (ready == -1) return -1;
            // In blocking mode, asking for one byte makes the read below wait for data.
            if (ready == 0) if (blocking) ready = 1; else return 0;
            if (ready > maxChunk) ready = maxChunk;
            // When there is too little room even after compaction, a new array sized exactly to
            // pending plus the request takes only the pending bytes.
            if (buffer.length - pending < ready) {
                byte[] expanded = new byte[ready + pending]; System.arraycopy(buffer, position, expanded, 0, pending); buffer = expanded;
                position = 0;
            }
            if (buffer.length - position - pending < ready) {System.arraycopy(buffer, position, buffer, 0, pending); position = 0;}
            int read = input.read(buffer, position + pending, ready); if (read == -1) return -1;
            pending += read; bytesRead += read;
        }
    }
}
