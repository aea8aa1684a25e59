package com.jcraft.jzlib;

import java.io.IOException;
import java.io.OutputStream;

import bridano.TrafficCounter;

/**
 * This class implements an output stream filter for reformatting the stream
 * using the ZLIB format.
 */
public final class g extends OutputStream {

	protected ZStream	a		= new ZStream();

	protected int						b	= 512;

	protected int						c	= 0;

	protected byte						d[]	= new byte[b];
	protected byte						e[]	= new byte[1];

	protected boolean						f;

	protected OutputStream				g;

	public g(OutputStream out, int level) {
		this(out, level, false);
	}

	private g(OutputStream out, int level, boolean nowrap) {
		super();
		this.g = out;
		a.deflateInit(level, nowrap);
		f = true;
	}

	/**
	 * Writes the low-order byte of the integer to the deflating output stream.
	 */

	public final void write(int value) throws IOException {
		e[0] = (byte) value;
		write(e, 0, 1);
	}

	/**
	 * Compresses the given bytes and writes the result to the wrapped stream.
	 */

	public final void write(byte[] buf, int off, int len) throws IOException {
		if (len == 0) {
			return;
		}

		a.next_in = buf;
		a.next_in_index = off;
		a.avail_in = len;

		// Repeats while input remains or the last call filled all b output bytes, since a full
		// buffer may leave output pending.
		do {
			a.next_out = d;
			a.next_out_index = 0;
			a.avail_out = b;
			int err = f ? a.deflate(c)
					: a.inflate(c);
			if (err != 0) {
				throw new ZStreamException((f ? "de" : "in") + "flating: "
						+ a.msg);
			}
			// Forwards only the bytes produced: b minus the room left in a.avail_out.
			g.write(d, 0, b - a.avail_out);
			TrafficCounter.sentBytes += b - a.avail_out;
		} while (a.avail_in > 0 || a.avail_out == 0);
	}

	/**
	 * Sets the flush mode passed to the compressor on each write.
	 */

	public final void a(int flush) {
		c = flush;
	}

	/**
	 * Finishes the compression, writes the remaining output and flushes the
	 * wrapped stream.
	 */

	private void a() throws IOException {
		do {
			a.next_out = d;
			a.next_out_index = 0;
			a.avail_out = b;
			// flush mode 4 finishes the stream
			int err = f ? a.deflate(4)
					: a.inflate(4);
			// Unlike write, a result of 1 is accepted here.
			if (err != 1 && err != 0) {
				throw new ZStreamException((f ? "de" : "in") + "flating: "
						+ a.msg);
			}
			// Skips the empty write when a pass produced nothing.
			if (b - a.avail_out > 0) {
				g.write(d, 0, b - a.avail_out);
				TrafficCounter.sentBytes += b - a.avail_out;
			}
		} while (a.avail_in > 0 || a.avail_out == 0);
		flush();
	}

	private void b() {
		if (a == null) {
			return;
		}
		if (f) {
			a.deflateEnd();
		} else {
			a.inflateEnd();
		}
		a.free();
		// Clearing a makes a second call return early at the null check.
		a = null;
	}

	public final void close() throws IOException {
		try {
			// A failure while finishing is passed on to the caller; the cleanup and the close of
			// the wrapped stream still run.
			a();
		} finally {
			b();
			g.close();
			g = null;
		}
	}

	public final void flush() throws IOException {
		g.flush();
	}

	public final long getCount() {
		return a.total_out;
	}

	public final void setCount(int n) {
		a.total_out = n;
	}
}
