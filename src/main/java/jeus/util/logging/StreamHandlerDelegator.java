package jeus.util.logging;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.logging.LogRecord;

/**
 * Does a StreamHandler's writing: the handler decides what and where, the delegator how.
 */
public abstract class StreamHandlerDelegator {
	protected final StreamHandler handler;
	protected Writer writer;
	protected boolean doneHeader;

	protected StreamHandlerDelegator(StreamHandler handler) {
		this.handler = handler;
	}

	public abstract void flush();

	public abstract void flushAndClose();

	public abstract void close();

	public abstract void setWriter(OutputStream out, String encoding, int size);

	public abstract void writeRecord(LogRecord record, String formatMsg);

	/**
	 * The head goes before the first text the writer gets.
	 */
	protected void writeMsg(String msg, LogRecord record) throws IOException {
		if (!doneHeader) {
			writer.write(handler.getFormatter().getHead(handler));
			doneHeader = true;
		}
		writer.write(msg);
	}

	protected void makeLogFile() {
		handler.makeLogFile();
	}

	protected void reportError(String msg, Exception ex, int code) {
		handler.getErrorManager().error(msg, ex, code);
	}
}
