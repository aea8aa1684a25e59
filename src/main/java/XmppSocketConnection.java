/*
 * Runs one XMPP client stream over a MIDP socket: it connects, opens the stream, and records the
 * stream id, the SASL mechanisms and whether zlib is offered. After that, callers exchange stanzas
 * through readStanza and writeString. Once the server agrees to compress, enableCompression wraps
 * both streams. The raw and wrapped byte counters carry on across that switch. close drops the
 * readers first, so later reads fail with EOFException.
 */
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

import com.jcraft.jzlib.DeflateStream;
import com.jcraft.jzlib.CountingOutputStream;

final class XmppSocketConnection
{
	private SocketConnection socket;
	
	private OutputStream output;

	private InputStream input;
	
	/**
	 * Counts raw bytes read; enableCompression re-points it at the wrapped input.
	 */
	private Utf8Reader parser;
	
	private BufferedTokenReader reader;
	
	/**
	 * Text of each mechanism child from the stream features, compared by exact equality in
	 * hasMechanism.
	 */
	private Vector mechanisms = new Vector();
	
	private String streamId = "";
	
	/**
	 * Running total of UTF-8 bytes passed to writeString, counted before any compression.
	 */
	private int bytesWritten;
	
	/**
	 * Only records that the server offered zlib; the streams are switched by enableCompression.
	 */
	private boolean compressed;
	
	/**
	 * Returns 0 on success, -3 for a SecurityException, -4 for an IOException and -1 for an
	 * unexpected first element or any other failure.
	 */
	public final int open(String to, String host, String port, boolean tls)
	{
		try
		{
			socket = (SocketConnection)
					Connector.open(((tls ? "ssl://" : "socket://") + host + ":" + port));
			
			try
			{
				// A failure here is only logged; the connection goes ahead without keepalive.
				socket.setSocketOption(SocketConnection.KEEPALIVE, 1);
			}
			catch (final Throwable e)
			{
				Utils.logError(e, "FastXmppSocketConnection::open::setSocketOption");
			}
			
			output = socket.openOutputStream();
			input = socket.openInputStream();
			// An ssl:// stream may report nothing available while data waits, so TLS reads block.
			parser = new Utf8Reader(input, 1024, 1024, tls);
			reader = new BufferedTokenReader(parser);
			
			// The stream header is sent first; the server's reply must open with stream:stream and
			// then stream:features.
			writeString("<stream:stream to='" + to + "' version='1.0' xmlns='jabber:client' "
					+ "xmlns:stream='http://etherx.jabber.org/streams'>");
			
			final XmlParser root;
			
			if (!((root = readStanza()).readName().equals("stream:stream")))
			{
				return -1;
			}

			// Saved for later steps, which read it through getStreamId.
			streamId = root.findAttribute("id");
			
			final XmlParser features;
			
			if (!((features = readStanza()).readName().equals("stream:features")))
			{
				return -1;
			}
			
			XmlParser child;
			
			final XmlParser mechanisms = features.findChild("mechanisms");
			
			while ((child = mechanisms.nextChild()) != null)
			{
				this.mechanisms.addElement(child.readElementText());
			}
			
			final XmlParser compression = features.findChild("compression");
			
			// zlib counts only when the compression element carries the compress namespace.
			if (compression.findAttribute("xmlns").equals(
					"http://jabber.org/features/compress"))
			{
				while ((child = compression.nextChild()) != null)
				{
					if (child.readElementText().equals("zlib"))
					{
						compressed = true;
						break;
					}
				}
			}
		}
		catch (final SecurityException e)
		{
			Utils.logError(e, "FastXmppSocketConnection::open::1");
			return -3;
		}
		catch (final IOException e)
		{
			Utils.logError(e, "FastXmppSocketConnection::open::2");
			return -4;
		}
		catch (final Throwable e)
		{
			Utils.logError(e, "FastXmppSocketConnection::open::3");
			return -1;
		}
		
		return 0;
	}
	
	/**
	 * Sends unavailable presence and closes the stream element but leaves the socket open; close
	 * must still be called. Write errors are ignored.
	 */
	public final void disconnect()
	{
		try
		{
			writeString("<presence type='unavailable'/></stream:stream>");
		}
		catch (final Throwable e )
		{}
	}
	
	public final void close()
	{
		// Clearing these first makes later readStanza calls throw EOFException at once.
		reader = null;
		parser = null;
		
		// Each resource is closed in its own try so one failure does not skip the others.
		try
		{
			if (input != null)
			{
				input.close();
			}
		}
		catch (final Throwable e)
		{}
		
		input = null;
		
		try
		{
			if (output != null)
			{
				output.close();
			}
		}
		catch (final Throwable e)
		{}
		
		output = null;
		
		try
		{
			if (socket != null)
			{
				socket.close();
			}
		}
		catch (final Throwable e)
		{}
		
		socket = null;
	}
	
	public final boolean hasMechanism(final String name)
	{
		return mechanisms.contains(name);
	}
	
	public final String getStreamId()
	{
		return streamId;
	}
	
	/**
	 * Blocks the calling thread, polling the token reader every 50 ms until a full stanza arrives.
	 * It throws EOFException if the connection is closed or the input has ended.
	 */
	public final XmlParser readStanza() throws IOException
	{
		if (reader == null)
		{
			final EOFException e = new EOFException();
			Utils.logError(e, "FastXmppSocketConnection::read::1");
			throw e;
		}
		
		XmlParser stanza = null;
		
		while ((stanza = reader.readToken()) == null)
		{
			if (reader.isEndOfInput())
			{
				final EOFException e = new EOFException();
				Utils.logError(e, "FastXmppSocketConnection::read::2");
				throw e;
			}
			
			try
			{
				Thread.sleep(50);
			}
			catch (final Throwable e)
			{}
		}
		
		new StringBuffer().append("READ: ").append(stanza.toString()).toString();
		return stanza;
	}
	
	/**
	 * Encodes, writes and flushes each string at once; it throws EOFException when no stream is
	 * open.
	 */
	public final void writeString(final String s) throws IOException
	{
		new StringBuffer().append("WRITE: ").append(s).toString();
		
		if (output == null)
		{
			final EOFException e = new EOFException();
			Utils.logError(e, "FastXmppSocketConnection::write");
			throw e;
		}
		
		final byte[] data = Utils.toUtf8Bytes(s);
		output.write(data);
		output.flush();
		bytesWritten += data.length;
	}
	
	/**
	 * Once compression is on, this reports the inflating stream's total instead of the parser's count.
	 */
	public final int getBytesRead()
	{
		if (input instanceof DeflateStream)
		{
			return (int) ((DeflateStream) input).getTotalOut();
		}
		
		return getRawBytesRead();
	}
	
	public final int getRawBytesRead()
	{
		return parser != null ? parser.getBytesRead() : 0;
	}
	
	/**
	 * After compression is enabled this returns the wrapping stream's count; before that it
	 * returns the raw total.
	 */
	public final int getBytesWritten()
	{
		if (output instanceof CountingOutputStream)
		{
			return (int) ((CountingOutputStream) output).getCount();
		}
		
		return getRawBytesWritten();
	}
	
	public final int getRawBytesWritten()
	{
		return bytesWritten;
	}
	
	/**
	 * Clears the raw counters and, once compression is on, the wrapped stream counters too.
	 */
	public final void resetCounters()
	{
		if (parser != null)
		{
			parser.setBytesRead(0);
		}
		
		bytesWritten = 0;
		
		if (input instanceof DeflateStream)
		{
			((DeflateStream) input).setTotalOut(0);
		}
		
		if (output instanceof CountingOutputStream)
		{
			((CountingOutputStream) output).setCount(0);
		}
	}
	
	/**
	 * Call only after open has succeeded. It reads both raw counts first, then seeds the new
	 * wrappers with them, so totals keep running; 500 bytes read before the switch means
	 * getBytesRead continues from 500. Returns 0 on success, -1 on failure.
	 */
	public final int enableCompression()
	{
		try
		{
			final int read = getRawBytesRead();
			final int written = getRawBytesWritten();
			
			// Wrap input and output streams, carrying over the byte counters
			
			input = new DeflateStream(input);
			output = new CountingOutputStream(output, -1);
			((CountingOutputStream) output).setFlushMode(2);
			
			// The parser must read from the new stream, or it would keep seeing the compressed
			// bytes.
			parser.setInput(input);
			
			((DeflateStream) input).setTotalOut(read); 
			((CountingOutputStream) output).setCount(written);
			
			return 0;
		}
		catch (final Throwable e )
		{
			Utils.logError(e, "FastXmppSocketConnection::setCompression");
			return -1;
		}
	}
	
	public final boolean isCompressed()
	{
		return compressed;
	}
}
