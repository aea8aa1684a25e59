package com.jcraft.jzlib;

import java.io.IOException;
import java.io.InputStream;

import bridano.TrafficCounter;

public final class b extends InputStream {

	protected ZStream	a	= new ZStream();

	protected int							b	= 512;

	protected int							c	= 0;

	protected byte							d[]	= new byte[b];
	protected byte							e[]	= new byte[1];

	protected boolean						f;

	protected InputStream					g	= null;

	private boolean							h	= false;

	public b(InputStream in) {
		this(in, false);
	}

	private b(InputStream in, boolean nowrap) {
		super();
		this.g = in;
		a.inflateInit(nowrap);
		f = false;
		a.next_in = d;
		a.next_in_index = 0;
		a.avail_in = 0;
	}

	public final int available() throws IOException {
		// An estimate, not an exact count: the buffer size whenever buffered or underlying input
		// remains.
		if (a.avail_in > 0 || g.available() > 0) {
			return b;
		}
		return 0;
	}

	public final int read() throws IOException {
		// Masking keeps byte 0xFF as 255, distinct from the -1 end marker.
		return read(e, 0, 1) == -1 ? -1 : (e[0] & 0xFF);
	}

	public final int read(byte[] buf, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}

		a.next_out = buf;
		a.next_out_index = off;
		a.avail_out = len;

		int err;
		do {
			// Refills only after the previous chunk is used up and before end of input, reading at
			// most b bytes.
			if (a.avail_in == 0 && !h) {
				a.next_in_index = 0;
				int count;
				// when nothing is available yet, block for one byte so end of input is seen
				if ((count = g.available()) == 0) {
					count = 1;
				}
				if (count > b) {
					count = b;
				}
				a.avail_in = g.read(d, 0, count);
				if (a.avail_in == -1) {
					a.avail_in = 0;
					h = true;
				}
				TrafficCounter.receivedBytes += a.avail_in;
			}
			err = f ? a.deflate(c) : a.inflate(c);
			if (h && err == -5) {
				return -1;
			}
			if (err != 0 && err != 1) {
				throw new ZStreamException((f ? "de" : "in") + "flating: "	+ a.msg);
			}
			// End is reported only when this call produced no bytes.
			if ((h || err == 1) && a.avail_out == len) {
				return -1;
			}
		} while (a.avail_out == len && err == 0);

		return len - a.avail_out;
	}

	public final void close() throws IOException {
		g.close();
	}

	public final long getTotalOut() {
		return a.total_out;
	}

	public final void setTotalOut(int n) {
		a.total_out = n;
	}
}
