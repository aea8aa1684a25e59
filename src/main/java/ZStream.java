/**
 * Holds the buffers and counters shared with InflateState and DeflateState. Each next* is a buffer
 * index and each avail* the bytes left from it.
 */
public final class ZStream
{
	public byte[] inputBuffer;
	public int nextIn;
  public int availIn;
  public long totalIn;

	public byte[] outputBuffer;
	public int nextOut;
	public int availOut;
	public long totalOut;

	public String message;

  DeflateState deflateState;
  InflateState inflateState;


	public long adler;
	Adler32 checksum=new Adler32();

	/**
   * Initializes the stream for decompression with 15 window bits.
   *
	 * @param noHeader whether the data has no zlib header
   * @return the result code
   */
	public final int inflateInit(boolean noHeader)
	{
    // Create a new inflate stream
		return startInflate(15, noHeader);
	}



  private int startInflate(int w, boolean noHeader)
  {
    inflateState = new InflateState();
    // Negative window bits mean no header. For example, 15 becomes -15.
    return inflateState.init(this, noHeader ? -w : w);
	}


	/**
   * Pulls uncompressed data through the stream.
   *
   * @param w the flush mode
   * @return the result code, or -2 if the stream is not initialized
   */
	public final int inflate(int w)
	{
    if(inflateState == null) return -2;
    return InflateState.inflate(this, w);
	}


	/**
   * Cleans up this inflate stream.
   * 
	 * @return the result code, or -2 if the stream is not initialized
   */
	public final int inflateEnd()
	{
		if(inflateState == null) return -2;
		int r = inflateState.end(this);
		// The state is dropped so later calls return -2 until the next init.
		inflateState = null;
		return r;
	}

	/**
   * Initializes the stream for compression with 15 window bits.
   *
   * @param level the level of compression
	 * @param noHeader whether to write no zlib header
	 * @return the result code
   */
	public final int deflateInit(int level, boolean noHeader)
	{
		return startDeflate(level, 15, noHeader);
	}



  private int startDeflate(int level, int w, boolean noHeader)
  {
    deflateState = new DeflateState();
    return deflateState.init(this, level, noHeader ? -w : w);
	}


	/**
   * Pulls compressed data through the stream.
   *
   * @param w the flush mode
   * @return the result code, or -2 if the stream is not initialized
   */
	public final int deflate(int w)
	{
    if(deflateState == null) return -2;
    return deflateState.deflate(this, w);
	}

	/**
   * Cleans up this deflate stream.
   *
	 * @return the result code, or -2 if the stream is not initialized
   */
	public final int deflateEnd()
	{
		if(deflateState == null) return -2;
		int ret=deflateState.end();
		deflateState = null;
    return ret;
	}


	// Copies as much pending deflate output as fits into the output buffer.
	final void flushOutput(){

    int len=deflateState.pendingCount;

    // Copies min(pending, availOut) bytes. For example, with 100 pending and availOut 40, 40 are
    // copied and 60 stay pending from offset + 40.
    if(len>availOut) len=availOut;
    if(len == 0) return;

    // These checks only print diagnostics. The copy below runs regardless.
    if((deflateState.pendingBuffer.length <= deflateState.pendingOffset) ||
       (outputBuffer.length <= nextOut) ||
       (deflateState.pendingBuffer.length < (deflateState.pendingOffset+len)) ||
       (outputBuffer.length < (nextOut+len))){
      System.out.println(deflateState.pendingBuffer.length+", "+deflateState.pendingOffset+", "+
              outputBuffer.length+", "+nextOut+", "+len);
      System.out.println("avail_out="+availOut);
    }

    System.arraycopy(deflateState.pendingBuffer, deflateState.pendingOffset, outputBuffer, nextOut, len);

    nextOut+=len;
    deflateState.pendingOffset+=len;
    totalOut+=len;
    availOut-=len;
    deflateState.pendingCount-=len;
    // Once drained, the offset is reset so pending output starts again at index 0.
    if(deflateState.pendingCount == 0) {
      deflateState.pendingOffset=0;
    }
	}


	// Copies up to size input bytes into buf, updating the checksum when a header is used.
	final int readInput(byte[] buf, int start, int size)
	{
    int len=availIn;

    if(len>size) len=size;
    if(len == 0) return 0;

    availIn-=len;

    // The checksum is updated only when a header is written. This reads deflateState, so it needs
    // deflate to be initialised.
    if(deflateState.noHeader==0) adler=Adler32.update(adler, inputBuffer, nextIn, len);

    System.arraycopy(inputBuffer, nextIn, buf, start, len);
    nextIn+=len;
    totalIn+=len;
    return len;
	}

	public final void free()
	{
    // The inflate and deflate states are not ended here. Call inflateEnd or deflateEnd first.
    inputBuffer=null;
    outputBuffer=null;
		message=null;
		checksum=null;
	}

}
