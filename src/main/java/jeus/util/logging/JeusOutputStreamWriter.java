/*
 * Collects characters in a StringBuffer and, once its length passes bufferSize, encodes them in
 * the chosen charset and writes them to the wrapped stream. Every write appends under
 * bufferChangeLock and then calls checkFlush. checkFlush swaps in a fresh buffer and writes the
 * old one outside that lock, but under the stream's own monitor. flush does the same swap without
 * the size check and then flushes the stream. With bufferSize 0 or less, write(String) skips the
 * buffer and writes straight to the stream.
 */
package jeus.util.logging;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import jeus.util.properties.JeusBootstrapPropertyValues;

/**
 * Writer that buffers characters and writes them to the OutputStream
 * in the configured charset once the buffer size is exceeded.
 *
 */
public class JeusOutputStreamWriter extends Writer {

    private String charsetName;
	/**
	 * Extra capacity on each new buffer. With bufferSize 1000 a buffer starts at 1100 chars, so
	 * appends that overshoot the threshold by up to 100 chars fit without the StringBuffer
	 * growing.
	 */
	private static final int PADDING = 100;

	private int bufferSize;
	
	/**
	 * Replaced rather than cleared on each swap; volatile because checkFlush reads its length
	 * outside the lock.
	 */
	private volatile StringBuffer buffer;

    private final OutputStream output;
    
    private final Object bufferChangeLock = new Object();
	
	public JeusOutputStreamWriter(OutputStream out, String charsetName, int bufferSize){
		super(out);
		this.output = out;
		if(charsetName == null){
			charsetName = JeusBootstrapPropertyValues.FILE_ENCODING;
		}
		this.charsetName = charsetName;
		this.bufferSize = bufferSize;
		this.buffer = new StringBuffer(bufferSize + PADDING);
	}
	
	public JeusOutputStreamWriter(OutputStream out){
		this(out, null, 0);
	}
	
	public JeusOutputStreamWriter(OutputStream out, int size){
		this(out, null, size);
	}
	
	@Override
	public void flush() throws IOException{
		StringBuffer writeBuffer;
		synchronized (bufferChangeLock) {
			writeBuffer = buffer;
			this.buffer = new StringBuffer(bufferSize + PADDING);
		}
		writeBuffer(writeBuffer);
		this.output.flush();
	}

	@Override
	public void write(int c)  throws IOException
	{
		// Appends hold the lock, so none lands in a buffer that was already swapped out.
		synchronized (bufferChangeLock) {
			this.buffer.append((char)c);
		}
		checkFlush();
	}
	
	private void checkFlush(){
        // Unlocked pre-check, repeated under the lock, so when two threads both pass it only one
        // of them swaps and writes a given buffer.
        if( buffer.length() > bufferSize ) {
            StringBuffer writeBuffer = null;
            synchronized (bufferChangeLock) {
                if( buffer.length() > bufferSize ) {
                    writeBuffer = buffer;
                    buffer = new StringBuffer(bufferSize+PADDING);
                }
            }
            if( writeBuffer != null ) {
                // Encoding and the stream write run after bufferChangeLock is released, so other
                // threads can keep appending to the new buffer meanwhile.
                writeBuffer(writeBuffer);
            }
        }
	}

	private void writeBuffer(StringBuffer writeBuffer)
    {
		synchronized (this.output) {
			try{
				this.output.write(writeBuffer.toString().getBytes(this.charsetName));
			}catch (IOException e) {
				// writeBuffer declares no checked exceptions, so an IOException, including
				// UnsupportedEncodingException for an unknown charset name, is rethrown wrapped in
				// a RuntimeException.
				throw new RuntimeException(e);
			}
		}
	}
	
	@Override
	public void write(char cbuf[], int off, int len) throws IOException
	{
        synchronized (bufferChangeLock) {
            this.buffer.append(cbuf, off, len);
        }
        checkFlush();
	}
	
	@Override
	public void write(char cbuf[]) throws IOException
	{
        synchronized (bufferChangeLock) {
            this.buffer.append(cbuf);
        }
		checkFlush();
	}

	@Override
	public void write(String str, int off, int len) throws IOException
    {
		// Delegates to write(String), so the slice goes through the same bufferSize branch; off
		// and len must lie within str or substring throws.
		write(str.substring(off, off+len));
	}
	
	@Override
	public void write(String str)  throws IOException
    {
		if(this.bufferSize > 0)
        {
			synchronized (bufferChangeLock) {
				this.buffer.append(str);
			}
			checkFlush();
		}
		else
        {
			// Unbuffered path for bufferSize 0 or less: each string is encoded and written at once
			// under the stream's monitor.
			synchronized (this.output) {
				try{
					this.output.write(str.getBytes(this.charsetName));
				}catch (RuntimeException ignored) {}
			}
			
		}
	}
	
	@Override
	public void close() throws IOException
    {
        flush();
        buffer = null;
		output.close();
	}
}
