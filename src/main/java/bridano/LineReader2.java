/*
 * Reads lines from a Reader into a growable char buffer and hands each line back through a
 * CharBuffer built over that buffer. open must be called before readLine; until then readLine
 * returns false. readLine asks the buffered view for a line end. When none is found, it compacts
 * or doubles the buffer and reads more input. It sets eof when the source yields nothing or the
 * view reports the last line.
 */
package bridano;

// Buffered line reader

final class LineReader2
{
    public LineReader2()
    {
        this(4096);
    }

    /**
     * Starts with 4096 chars and eof set, so isEof is true before open.
     */
    private LineReader2(int bufferSize)
    {
        capacity = bufferSize;

        buffer = new char[capacity];

        bufferView = new CharBuffer(buffer, 0, 0);

        eof = true;
    }

    /**
     * Resets the positions and the view, so any data left from a previous source is discarded.
     */
    public final void open(Reader in)
    {
        source = in;

        readPos = 0;

        fill = 0;

        bufferView.set(buffer, 0, 0);

        eof = false;
    }

    private Reader source = null;

    private char[] buffer = null;

    private int capacity;

    private int readPos = 0;

    private int fill = 0;

    private CharBuffer bufferView = null;

    boolean eof = true;

    // At EOF flag

    public final boolean isEof()
    {
        return eof;
    }

    // Return a complete line from buffer

    public final boolean readLine(CharBuffer line)
    {
        // line is cleared first, so after a false return it holds an empty buffer.
        line.assign(new CharBuffer());
        if (source == null)
            return false;

        // parse buffered data
        while (true)
        {
            // check if line end is found
            int index;
            // find returns a line-end index at or after readPos, -2 for the last line, or another
            // negative value when more data is needed.
            if ((index = bufferView.find(readPos)) >= 0)
            {
                // create data slice
                CharBuffer slice = new CharBuffer(buffer, readPos, index - readPos);

                // update buffer
                fill -= index - readPos;
                readPos = index;

                line.assign(slice);
                return true;
            }
            else if (index == -2)
            {
                // last line
                eof = true;
                return false;
            }
            else
            {
                // Unread chars are moved to the start of the buffer so the read below has room
                // after them.
                if (readPos > 0)
                {
                    // remove processed data
                    System.arraycopy(buffer, readPos, buffer, 0, fill);
                    readPos = 0;
                }
                else if (fill >= capacity)
                {
                    // increase buffer twice
                    capacity *= 2;

                    char[] bigger = new char[capacity];
                    System.arraycopy(buffer, readPos, bigger, 0, fill);
                    buffer = bigger;
                    readPos = 0;
                }

                // read more data into buffer
                int count;
                // A read of zero or fewer chars ends the input and makes readLine return false.
                if ((count = source.read(buffer, readPos + fill, capacity - fill)) <= 0)
                {
                    eof = true;
                    return false;
                }

                fill += count;

                bufferView.set(buffer, readPos, fill);

                continue;
            }
        }
    }
}
