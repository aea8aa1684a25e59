/*
 * Splits character input into complete elements. readToken asks the shared XmlParser where the
 * element starting at start ends; if the buffer holds all of it, readToken returns a new XmlParser
 * over that span and advances start. Otherwise it compacts or doubles the buffer, reads more from
 * the Reader and tries again.
 */
import java.io.IOException;
import java.io.Reader;

final class BufferedTokenReader {
    private Reader reader;
    private char[] buffer;
    /**
     * start is the index of the first unconsumed char, while end is the count of unconsumed chars
     * from there, not an index.
     */
    private int start;
    private int end;
    private boolean endOfInput;

    private XmlParser scanner;
    
    public BufferedTokenReader(Reader reader) {
        this(reader, 32768);
    }
    
    public BufferedTokenReader(Reader reader, int bufferSize) {
        this.reader = reader;
        this.buffer = new char[bufferSize];
        this.scanner = new XmlParser(buffer, 0, 0);
    }
    
    /**
     * Reuses the existing buffer, discarding any unconsumed data and the end-of-input flag.
     */
    public final void setReader(Reader reader) {
        this.reader = reader;
        this.start = 0;
        this.end = 0;
        this.endOfInput = false;
        
        scanner.reset(buffer, 0, 0);
    }
    
    public final boolean isEndOfInput() {
        return endOfInput;
    }
    
    public final XmlParser readToken() throws IOException {
        for (;;) {
            int i;
            char[] newbuffer;
            
            // skipElement returns -1 while the buffered data does not yet contain a whole element.
            i = scanner.skipElement(start);
            
            /* found token */
            if (i != -1) {
                XmlParser token;
                
                token = new XmlParser(buffer, start, i - start);
                end -= (i - start);
                start = i;
                
                return token;
            }
            
            /* try to read more data */
            
            if (start > 0) {
                // Moves the unconsumed chars to the front so the free space after them can be
                // filled.
                System.arraycopy(buffer, start, buffer, 0, end);
                start = 0;
            } else if (end >= buffer.length) {
                // The buffer is doubled only when the data already starts at 0 and fills the
                // array, for example from 32768 to 65536 chars.
                newbuffer = new char[buffer.length * 2];
                System.arraycopy(buffer, start, newbuffer, 0, end);
                buffer = newbuffer;
                start = 0;
            }
        
            i = reader.read(buffer, start + end, buffer.length - end);
            // Returns null both at end of input, which sets the flag, and when a read returns no
            // chars; callers tell the two apart with isEndOfInput.
            if (i == -1) {
                endOfInput = true;
                return null;
            }
            
            end += i;
            
            scanner.reset(buffer, start, end);
            
            if (i == 0) break;
        }
        
        return null;
    }
}
