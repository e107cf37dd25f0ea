package jeus.util.logging;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.logging.LogRecord;

/**
 * A handler that writes formatted records to an output stream through its delegator.
 */
public class StreamHandler extends JeusHandler {
	protected final StreamHandlerDelegator delegator = new JeusSyncStreamHandlerDelegator(this);
	protected OutputStream output;
	protected int bufferSize;

	@Override
	public void publish(LogRecord record) {
		if (isLoggable(record)) {
			delegator.writeRecord(record, null);
		}
	}

	protected void setOutputStream(OutputStream out) {
		this.output = out;
		delegator.setWriter(out, getEncoding(), bufferSize);
	}

	/**
	 * The writer is made anew, since it converts with the encoding it was made with.
	 */
	@Override
	public synchronized void setEncoding(String encoding) throws UnsupportedEncodingException {
		super.setEncoding(encoding);
		if (output != null) {
			setOutputStream(output);
		}
	}

	/**
	 * Called after a failed write. A stream that is not a file has nothing to reopen.
	 */
	protected void makeLogFile() {
	}

	@Override
	public void flush() {
		delegator.flush();
	}

	@Override
	public void close() {
		delegator.close();
	}
}
