package com.jcraft.jzlib;

import java.io.IOException;
import java.io.InputStream;

import bridano.TrafficCounter;

public final class b extends InputStream {

	protected f	a	= new f();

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
		a.a(nowrap);
		f = false;
		a.a_2 = d;
		a.b = 0;
		a.c_2 = 0;
	}

	public final int available() throws IOException {
		// An estimate, not an exact count: the buffer size whenever buffered or underlying input
		// remains.
		if (a.c_2 > 0 || g.available() > 0) {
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

		a.e = buf;
		a.f = off;
		a.g = len;

		int err;
		do {
			// Refills only after the previous chunk is used up and before end of input, reading at
			// most b bytes.
			if (a.c_2 == 0 && !h) {
				a.b = 0;
				int count;
				// nothing can be read without blocking
				if ((count = g.available()) == 0) {
					return 0;
				}
				if (count > b) {
					count = b;
				}
				a.c_2 = g.read(d, 0, count);
				if (a.c_2 == -1) {
					a.c_2 = 0;
					h = true;
				}
				TrafficCounter.receivedBytes += a.c_2;
			}
			err = f ? a.b(c) : a.a(c);
			if (h && err == -5) {
				return -1;
			}
			if (err != 0 && err != 1) {
				throw new d((f ? "de" : "in") + "flating: "	+ a.i);
			}
			// End is reported only when this call produced no bytes.
			if ((h || err == 1) && a.g == len) {
				return -1;
			}
		} while (a.g == len && err == 0);

		return len - a.g;
	}

	public final void close() throws IOException {
		g.close();
	}
}
