/*
 * Manages one XMPP client socket. open connects over a plain or SSL socket, sends the stream
 * header, and records the stream id and the names under stream:features/mechanisms. Callers then
 * exchange data through write and the polling readElement, and finish with closeStream and
 * disconnect. Once disconnect clears the shared stream fields, reads and writes throw
 * EOFException.
 */
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

final class XmppConnection
{
    private StreamConnection connection;
    private OutputStream output;
	private InputStream input;
    private Utf8Reader reader;
    private ReaderBuffer parser;
    /**
     * Filled by open from the children of the mechanisms element and queried by hasFeature.
     */
    private Vector features = new Vector();
    private String streamId = "";

    /**
     *  Open connection to the server, open the stream and read the offered mechanisms.
     */
    public final int open(String jid, String server, String port, boolean ssl) 
    {
    	// Returns 0 on success, -3 on SecurityException, -4 on IOException, and -1 if the first
    	// two elements are not the stream header and features, or on any other error.
    	try
        {
    		connection = (StreamConnection)Connector.open(
				new StringBuffer().append((ssl ? "ssl://" : "socket://")).append(server).append(":").append(port).toString());
	        output = connection.openOutputStream();
	        input = connection.openInputStream();
	        reader = new Utf8Reader(input);
	        parser = new ReaderBuffer(reader);
	        write(new StringBuffer().append("<stream:stream to='").append(jid).append("' version='1.0' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'>").toString());
        	
        	XmlParser xml = readElement();
        	if (!xml.readTagName().equals("stream:stream")) return -1;
        	streamId = xml.readAttribute("id");
        	
        	xml = readElement();
        	if (!xml.readTagName().equals("stream:features")) return -1;
        	XmlParser mechanisms = xml.findChild("mechanisms");
        	while ((xml = mechanisms.nextSibling()) != null) {
        		features.addElement(xml.readEndTagName());
        	}
        	return 0;
        }
        catch (SecurityException e)
        {
            Util.logException(e, "FastXmppSocketConnection::open::1");
            return -3;
        }
        catch (IOException e)
        {
            Util.logException(e, "FastXmppSocketConnection::open::2");
            return -4;
        }
        catch (Throwable e)
        {
        	Util.logException(e, "FastXmppSocketConnection::open::3");
            return -1;
        }
    }
    
    /**
     *  Closes the <stream:stream> element.
     */
    public final void closeStream() {
        // Errors are swallowed, so this can run on a dead or already disconnected connection,
        // where write throws EOFException.
        try {
            write("</stream:stream>");
        } catch (Throwable e) {
		}
    }
    
    /**
     *  Closes the streams and releases related objects.
     */
    public final void disconnect() {
      // The parser is cleared first so that later reads fail with EOFException. Each close is
      // guarded on its own, so one failing does not skip the rest.
      parser = null;
      reader = null;
      try { if (input != null) input.close(); } catch (Throwable ignore) {}
      input = null;
      try { if (output != null) output.close(); } catch (Throwable ignore) {}
      output = null;
      try { if (connection != null) connection.close(); } catch (Throwable ignore) {}
      connection = null;
    }

  	/**
	 * Checks if the server offered the given mechanism.
	 */
	public final boolean hasFeature(String feature) {
		return features.contains(feature);
	}

  	/**
	 * Returns the stream id received from the server.
	 */
	public final String getStreamId() {
		return streamId;
	}
  
    /**
     *  Reads next XmlParser element from the server.
     *  Throws EOFException if the stream has terminated.
     */
    public final XmlParser readElement() throws IOException 
    {
      	// A null parser means open never set up the streams or disconnect has cleared them.
      	if (parser == null) {
		    IOException e = new EOFException();
		    Util.logException(e, "FastXmppSocketConnection::read::1");
		    throw e;
      	}
      	XmlParser xml = null;
      	// Blocks the calling thread, polling every 50 ms until a complete element is buffered. If
      	// input ends with nothing pending, it throws EOFException.
      	while ((xml = parser.nextChunk()) == null) 
      	{
	        if(parser.isEndOfInput()) {
	        	IOException e = new EOFException();
		        Util.logException(e, "FastXmppSocketConnection::read::2");
		        throw e;
	        }
            // wait for 50 ms
            try { Thread.sleep(50); } catch (Throwable e) {}
        }	
	    return xml;
    }
    
    /**
     *  Writes one complete string to socket.
     */
    public final void write(String str) throws IOException
    {
      	if (output == null) {
			IOException e = new EOFException();
		    Util.logException(e, "FastXmppSocketConnection::write");
	        throw e;
		}
        // The flush sends each string at once instead of leaving it buffered.
        output.write(Util.toBytes(str));
        output.flush();
    }
}
