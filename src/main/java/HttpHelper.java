/*
 * Sends one request and reads back the whole reply. request opens the connection and sets the
 * method. When there is a body, it writes it as UTF-8 with form headers, then drains the input
 * stream through a 512-byte buffer. The finally block closes the output stream, the input stream
 * and the connection, in that order, and swallows IOExceptions from closing so they never reach
 * the caller.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * One HTTP request over a MIDP HttpConnection. The whole reply body is returned as UTF-8 text,
 * whatever the status code.
 */
final class HttpHelper
{
    //### request ##################################
    public static String request(String url, String body, String method)
                   //####################################
        throws IOException
    {
        HttpConnection conn = null;
        InputStream in = null;
        OutputStream out = null;

        try
        {
            conn = (HttpConnection) Connector.open(url);
            conn.setRequestMethod(method);

            // A null or empty body sends no Content-Type or Content-Length header and opens no
            // output stream.
            if (body != null && body.length() > 0)
            {
                byte[] data = body.getBytes("UTF-8");

                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // Content-Length counts the UTF-8 bytes, not chars: "é" is one char but two bytes.
                conn.setRequestProperty("Content-Length", String.valueOf(data.length));
                out = conn.openOutputStream();
                out.write(data);
                out.flush();
            }

            in = conn.openInputStream();

            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buf = new byte[512];
            int len;

            while ((len = in.read(buf)) != -1)
            {
                reply.write(buf, 0, len);
            }

            // The reply is decoded only after all of it is read, so a multi-byte char split across
            // two 512-byte reads stays intact.
            return new String(reply.toByteArray(), "UTF-8");
        }
        finally
        {
            try
            {
                if (out != null)
                {
                    // This has its own try, so a failure closing out still lets in and conn be
                    // closed.
                    try
                    {
                        out.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
                if (in != null)
                {
                    in.close();
                }
                if (conn != null)
                {
                    conn.close();
                }
            }
            catch (IOException e)
            {
            }
        }
    }
}
