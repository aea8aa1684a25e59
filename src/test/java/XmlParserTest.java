/*
 * Feeds BufferedTokenReader from readers that hand out text in fixed pieces, so a stanza or a
 * UTF-8 character splits across reads as it can on a socket. readToken returns one top-level
 * element as an XmlParser, or the stream header on its own. The tests then check attribute lookup,
 * entity decoding, child lookup by name and in document order, and the end of input.
 */
import java.io.IOException;
import java.io.Reader;

import org.junit.Test;
import static org.junit.Assert.*;

public class XmlParserTest {

    /** Hands out its text in the given pieces, one piece a read, as a socket does. */
    static final class ChunkedReader extends Reader {
        private final String[] pieces;
        /**
         * Index of the next piece to hand out.
         */
        private int next;
        ChunkedReader(String... pieces) { this.pieces = pieces; }
        /**
         * Ignores len and copies the whole piece, so each piece must fit the caller's buffer.
         */
        public int read(char[] out, int off, int len) {
            // -1 after the last piece signals end of input.
            if (next == pieces.length) return -1;
            String piece = pieces[next++];
            piece.getChars(0, piece.length(), out, off);
            return piece.length();
        }
        public void close() { }
    }

    @Test
    public void readsAStanzaSplitAcrossTwoReads() throws IOException {
        // The first piece ends inside "</body>", so the token is only complete after the second
        // read.
        BufferedTokenReader reader = new BufferedTokenReader(new ChunkedReader(
            "<message from='a@x/r' to=\"b@x\" type='chat'><body>1 &lt; 2 &amp;&amp; &quot;ok&quot;</bo",
            "dy><thread>t1</thread><x/></message><presence/>"));
        XmlParser message = reader.readToken();
        assertEquals("message", message.readName());
        assertEquals("a@x/r", message.findAttribute("from"));
        assertEquals("b@x", message.findAttribute("to"));
        // A missing attribute reads as "", not null.
        assertEquals("", message.findAttribute("id"));
        assertEquals("1 < 2 && \"ok\"", message.findChild("body").readElementText());
        assertEquals("t1", message.findChild("thread").readElementText());
        // A missing child yields a parser whose name is "".
        assertEquals("", message.findChild("subject").readName());

        // nextChild walks the children in document order from the first, regardless of the
        // findChild calls before it.
        XmlParser child = message.nextChild();
        assertEquals("body", child.readName());
        assertEquals("thread", message.nextChild().readName());
        assertEquals("x", message.nextChild().readName());
        assertNull(message.nextChild());

        assertEquals("presence", reader.readToken().readName());
        // Once the input is used up, readToken returns null and isEndOfInput is true.
        assertNull(reader.readToken());
        assertTrue(reader.isEndOfInput());
    }

    @Test
    public void nestedElementsOfTheSameNameCloseAtTheOuterEnd() throws IOException {
        BufferedTokenReader reader = new BufferedTokenReader(
            new ChunkedReader("<a><a>in</a><a/></a><b/>"));
        XmlParser outer = reader.readToken();
        // The outer element ends at its own closing tag, not at the inner a's.
        assertEquals("<a><a>in</a><a/></a>", outer.toString());
        assertEquals("in", outer.findChild("a").readElementText());
    }

    @Test
    public void streamHeaderIsATokenOfItsOwn() throws IOException {
        BufferedTokenReader reader = new BufferedTokenReader(new ChunkedReader(
            "<?xml version='1.0'?><stream:stream xmlns='jabber:client' id='s1'>",
            "<stream:features><mechanisms><mechanism>PLAIN</mechanism></mechanisms></stream:features>"));
        // The header is returned without waiting for its closing tag, which never comes on an open
        // stream.
        XmlParser stream = reader.readToken();
        assertEquals("stream:stream", stream.readName());
        assertEquals("s1", stream.findAttribute("id"));
        XmlParser features = reader.readToken();
        assertEquals("PLAIN", features.findChild("mechanisms").findChild("mechanism").readElementText());
    }

    /** Bytes as a socket hands them out: each piece becomes available only once the one before is read. */
    static final class ChunkedStream extends java.io.InputStream {
        private final byte[][] pieces;
        /**
         * pos is the read position within the current piece.
         */
        private int next, pos;
        ChunkedStream(byte[]... pieces) { this.pieces = pieces; }
        /**
         * Only the rest of the current piece counts as available, so a reader that trusts
         * available sees the character split.
         */
        public int available() { return next == pieces.length ? 0 : pieces[next].length - pos; }
        /**
         * Single-byte reads fail the test, so the reader must use the bulk read.
         */
        public int read() { throw new UnsupportedOperationException(); }
        public int read(byte[] out, int off, int len) {
            if (next == pieces.length) return -1;
            int n = Math.min(len, available());
            System.arraycopy(pieces[next], pos, out, off, n);
            // Advances to the next piece once the current one is used up.
            if ((pos += n) == pieces[next].length) { next++; pos = 0; }
            return n;
        }
    }

    @Test
    public void characterSplitAcrossReadsAndCommentedChildAreReadWhole() throws IOException {
        byte[] body = "<message><!-- <x>old</x> --><body>caf\u00e9 \u20ac</body></message>".getBytes("UTF-8");
        // The last 22 bytes are the accented e's second byte (1), the space (1), the euro sign (3)
        // and "</body></message>" (17), so the split falls inside the e.
        int split = body.length - 22;   // between the two bytes of the e with the accent
        ChunkedStream in = new ChunkedStream(java.util.Arrays.copyOfRange(body, 0, split),
            java.util.Arrays.copyOfRange(body, split, body.length));
        BufferedTokenReader reader = new BufferedTokenReader(new Utf8Reader(in, 1024, 1024, false));
        XmlParser message = reader.readToken();
        // The body's text comes through whole, and the element inside the comment is not taken as
        // a child.
        assertEquals("caf\u00e9 \u20ac", message.findChild("body").readElementText());
    }
}
