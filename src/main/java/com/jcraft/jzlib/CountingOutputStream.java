package com.jcraft.jzlib;

import java.io.IOException;
import java.io.OutputStream;

import bridano.TrafficCounter;

/**
 * This class implements an output stream filter for reformatting the stream
 * using the ZLIB format.
 */
public final class CountingOutputStream extends OutputStream {

	protected ZStream	stream		= new ZStream();

	protected int						bufferSize	= 512;

	protected int						flushMode	= 0;

	protected byte						buffer[]	= new byte[bufferSize];
	protected byte						singleByte[]	= new byte[1];

	protected boolean						compress;

	protected OutputStream				out;

	public CountingOutputStream(OutputStream out, int level) {
		this(out, level, false);
	}

	private CountingOutputStream(OutputStream out, int level, boolean nowrap) {
		super();
		this.out = out;
		stream.deflateInit(level, nowrap);
		compress = true;
	}

	/**
	 * Writes the low-order byte of the integer to the deflating output stream.
	 */

	public final void write(int value) throws IOException {
		singleByte[0] = (byte) value;
		write(singleByte, 0, 1);
	}

	/**
	 * Compresses the given bytes and writes the result to the wrapped stream.
	 */

	public final void write(byte[] buf, int off, int len) throws IOException {
		if (len == 0) {
			return;
		}

		stream.next_in = buf;
		stream.next_in_index = off;
		stream.avail_in = len;

		// Repeats while input remains or the last call filled all bufferSize output bytes, since a full
		// buffer may leave output pending.
		do {
			stream.next_out = buffer;
			stream.next_out_index = 0;
			stream.avail_out = bufferSize;
			int err = compress ? stream.deflate(flushMode)
					: stream.inflate(flushMode);
			if (err != 0) {
				throw new ZStreamException((compress ? "de" : "in") + "flating: "
						+ stream.msg);
			}
			// Forwards only the bytes produced: bufferSize minus the room left in stream.avail_out.
			out.write(buffer, 0, bufferSize - stream.avail_out);
			TrafficCounter.sentBytes += bufferSize - stream.avail_out;
		} while (stream.avail_in > 0 || stream.avail_out == 0);
	}

	/**
	 * Sets the flush mode passed to the compressor on each write.
	 */

	public final void setFlushMode(int flush) {
		flushMode = flush;
	}

	/**
	 * Finishes the compression, writes the remaining output and flushes the
	 * wrapped stream.
	 */

	private void finish() throws IOException {
		do {
			stream.next_out = buffer;
			stream.next_out_index = 0;
			stream.avail_out = bufferSize;
			// flush mode 4 finishes the stream
			int err = compress ? stream.deflate(4)
					: stream.inflate(4);
			// Unlike write, a result of 1 is accepted here.
			if (err != 1 && err != 0) {
				throw new ZStreamException((compress ? "de" : "in") + "flating: "
						+ stream.msg);
			}
			// Skips the empty write when a pass produced nothing.
			if (bufferSize - stream.avail_out > 0) {
				out.write(buffer, 0, bufferSize - stream.avail_out);
				TrafficCounter.sentBytes += bufferSize - stream.avail_out;
			}
		} while (stream.avail_in > 0 || stream.avail_out == 0);
		flush();
	}

	private void end() {
		if (stream == null) {
			return;
		}
		if (compress) {
			stream.deflateEnd();
		} else {
			stream.inflateEnd();
		}
		stream.free();
		// Clearing a makes a second call return early at the null check.
		stream = null;
	}

	public final void close() throws IOException {
		try {
			// A failure while finishing is passed on to the caller; the cleanup and the close of
			// the wrapped stream still run.
			finish();
		} finally {
			end();
			out.close();
			out = null;
		}
	}

	public final void flush() throws IOException {
		out.flush();
	}

	public final long getCount() {
		return stream.total_out;
	}

	public final void setCount(int n) {
		stream.total_out = n;
	}
}
