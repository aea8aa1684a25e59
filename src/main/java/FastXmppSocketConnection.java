/*
 * Wraps one XMPP client stream over a plain or SSL socket. open connects, sends the stream header,
 * and reads the server's stream and features elements; after that, readStanza and writeXml
 * exchange stanzas until closeStream and release end the session. Open, read and write share the
 * stream and reader fields. release nulls those fields, so a read or write after it throws
 * EOFException. The mechanism names from the features element are kept for hasFeature, the
 * server's stream id is kept for getStreamId, and byte counters track traffic until they are
 * reset.
 */
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

final class FastXmppSocketConnection {

	private StreamConnection connection;
	private OutputStream outputStream;
	private InputStream inputStream;
	private Utf8Reader countingReader;
	private BufferedTokenReader stanzaReader;
	private Vector features;
	private String streamId;
	private int bytesWritten;

	public FastXmppSocketConnection() {
		features = new Vector();
		streamId = "";
	}

	/**
	 * Returns 0 once both the stream header and the features arrive. It returns -1 if either reply
	 * has another name or an unexpected error occurs, -3 when the platform denies the connection,
	 * and -4 on I/O failure. For example, a server that answers with something other than
	 * stream:features yields -1, and the connection is not released here.
	 */
	public final int open(final String jabberId, final String server, final String port, final boolean useSsl) {
		try {
			connection = (StreamConnection) Connector.open(
					"" +
					(useSsl ? "ssl:" : "socket:") + "//" + server + ":" + port +
					"");
			outputStream = connection.openOutputStream();
			inputStream = connection.openInputStream();
			countingReader = new Utf8Reader(inputStream);
			stanzaReader = new BufferedTokenReader(countingReader);
			writeXml(
					"<stream:stream to='" + jabberId + "' version='1.0' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'>");

			final XmlParser node = readStanza();
			if (!node.readText().equals("stream:stream")) {
				return -1;
			}
			streamId = node.getAttribute("id");

			final XmlParser xf = readStanza();
			if (!xf.readText().equals("stream:features")) {
				return -1;
			}
			// Each node after the mechanisms child, as returned by nextSibling, adds its element
			// text to features, which is what hasFeature later matches against.
			XmlParser ch, nck = xf.getChild("mechanisms");
			while ((ch = nck.nextSibling()) != null) {
				features.addElement(ch.readElementText());
			}
			return 0;
		} catch (final SecurityException e) {
			Utils.logError(e, "FastXmppSocketConnection::open::1");
			return -3;
		} catch (final IOException e) {
			Utils.logError(e, "FastXmppSocketConnection::open::2");
			return -4;
		} catch (final Throwable e) {
			Utils.logError(e, "FastXmppSocketConnection::open::3");
			return -1;
		}
	}

	public final void closeStream() {
		try {
			writeXml("" +
					"<presence type='unavailable'/>" +
					"</stream:stream>" +
					"");
		} catch (final Throwable e) {
		}
	}

	/**
	 * Each resource is closed in its own try block, so a failure closing one still lets the others
	 * close and be nulled.
	 */
	public final void release() {
		stanzaReader = null;
		countingReader = null;
		try {
			if (inputStream != null) {
				inputStream.close();
			}
		} catch (final Throwable e) {
		}
		inputStream = null;
		try {
			if (outputStream != null) {
				outputStream.close();
			}
		} catch (final Throwable e) {
		}
		outputStream = null;
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (final Throwable e) {
		}
		connection = null;
	}

	public final boolean hasFeature(final String id) {
		return features.contains(id);
	}

	public final String getStreamId() {
		return streamId;
	}

	/**
	 * Polls the token reader every 50 ms while no complete node is available. The call therefore
	 * blocks until a stanza arrives or the reader reports end of input, which is thrown as
	 * EOFException.
	 */
	public final XmlParser readStanza() throws IOException {
		if (stanzaReader == null) {
			final EOFException e = new EOFException();
			Utils.logError(e, "FastXmppSocketConnection::read::1");
			throw e;
		}
		XmlParser node = null;
		while ((node = stanzaReader.nextToken()) == null) {
			if (stanzaReader.isEof()) {
				final EOFException e = new EOFException();
				Utils.logError(e, "FastXmppSocketConnection::read::2");
				throw e;
			}
			try {
				Thread.sleep(50);
			} catch (final Throwable e) {
			}
		}
		return node;
	}

	public final void writeXml(final String data) throws IOException {
		if (outputStream == null) {
			final EOFException e = new EOFException();
			Utils.logError(e, "FastXmppSocketConnection::write");
			throw e;
		}
		final byte[] raw = Utils.toUtf8Bytes(data);
		outputStream.write(raw);
		outputStream.flush();
		bytesWritten += raw.length;
	}

	public final int getBytesRead() {
		if (countingReader != null) {
			return countingReader.getCharCount();
		}
		return 0;
	}

	public final int getBytesWritten() {
		return bytesWritten;
	}

	public final void resetCounters() {
		if (countingReader != null) {
			countingReader.setCharCount(0);
		}
		bytesWritten = 0;
	}

}
