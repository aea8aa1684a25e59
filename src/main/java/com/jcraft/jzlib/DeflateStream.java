/*
 * Inflates zlib data read from a wrapped InputStream: each read refills the ZStream's input from
 * buffer in chunks of at most bufferSize bytes, adds each chunk's size to
 * TrafficCounter.receivedBytes, and inflates into the caller's array. The single-byte read and
 * available() both work through the ZStream's state.
 */
package com.jcraft.jzlib;

import java.io.IOException;
import java.io.InputStream;

import bridano.TrafficCounter;

public final class DeflateStream extends InputStream {

	protected ZStream	stream	= new ZStream();

	protected int							bufferSize	= 512;

	protected int							flushMode	= 0;

	protected byte							buffer[]	= new byte[bufferSize];
	protected byte							singleByte[]	= new byte[1];

	protected boolean						compress;

	protected InputStream					in	= null;

	private boolean							endOfInput	= false;

	public DeflateStream(InputStream in) {
		this(in, false);
	}

	private DeflateStream(InputStream in, boolean nowrap) {
		super();
		this.in = in;
		stream.inflateInit(nowrap);
		compress = false;
		stream.next_in = buffer;
		stream.next_in_index = 0;
		stream.avail_in = 0;
	}

	public final int available() throws IOException {
		if (stream.avail_in > 0 || in.available() > 0) {
			// Not an exact count: bufferSize is returned whenever compressed input is pending here
			// or in the wrapped stream.
			return bufferSize;
		}
		return 0;
	}

	public final int read() throws IOException {
		// Masking turns a byte such as -1 into 255, keeping it apart from end of stream.
		return read(singleByte, 0, 1) == -1 ? -1 : (singleByte[0] & 0xFF);
	}

	public final int read(byte[] buf, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}

		stream.next_out = buf;
		stream.next_out_index = off;
		stream.avail_out = len;

		int err;
		do {
			// Refills only after the previous chunk is used up and before end of input, reading at
			// most bufferSize bytes.
			if (stream.avail_in == 0 && !endOfInput) {
				stream.next_in_index = 0;
				int count;
				// when nothing is available yet, block for one byte so end of input is seen
				if ((count = in.available()) == 0) {
					count = 1;
				}
				if (count > bufferSize) {
					count = bufferSize;
				}
				stream.avail_in = in.read(buffer, 0, count);
				// -1 marks end of input; avail_in goes back to 0 so the traffic count below adds
				// nothing.
				if (stream.avail_in == -1) {
					stream.avail_in = 0;
					endOfInput = true;
				}
				TrafficCounter.receivedBytes += stream.avail_in;
			}
			err = compress ? stream.deflate(flushMode) : stream.inflate(flushMode);
			// Error -5 after end of input means nothing more can be inflated.
			if (endOfInput && err == -5) {
				return -1;
			}
			if (err != 0 && err != 1) {
				throw new ZStreamException((compress ? "de" : "in") + "flating: "	+ stream.msg);
			}
			// Returns -1 only when this call produced no byte at all.
			if ((endOfInput || err == 1) && stream.avail_out == len) {
				return -1;
			}
		} while (stream.avail_out == len && err == 0);

		// For example, len 100 with 60 bytes of room left returns 40.
		return len - stream.avail_out;
	}

	public final void close() throws IOException {
		in.close();
	}

	public final long getTotalOut() {
		return stream.total_out;
	}

	public final void setTotalOut(int n) {
		stream.total_out = n;
	}
}
