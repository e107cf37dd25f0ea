package jeus.util;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import jeus.util.logging.JeusLogRecord;

/**
 * Standard output or error turned into records: each printed line goes to the logger
 * jeus.system.out or jeus.system.err as a SYSTEM_OUT_RECORD.
 */
public class JeusPrintStream extends PrintStream {
	private static PrintStream originalOut = System.out;

	/** Set while this thread publishes a line; what it prints then goes to the original stream. */
	private static final ThreadLocal<Boolean> publishing = new ThreadLocal<>();

	private JeusPrintStream(PrintStream original, String loggerName) {
		super(new OutputStream() {
			private final ByteArrayOutputStream line = new ByteArrayOutputStream();

			@Override
			public void write(int b) {
				if (publishing.get() != null) {
					original.write(b);
					return;
				}
				String text;
				// The line keeps its end, since a raw record is written as its bare message.
				synchronized (line) {
					line.write(b);
					if (b != '\n') {
						return;
					}
					text = line.toString();
					line.reset();
				}
				publishing.set(Boolean.TRUE);
				try {
					JeusLogRecord record = JeusLogRecord.newGeneralRecord(Level.INFO, text,
							JeusLogRecord.Type.SYSTEM_OUT_RECORD, true);
					record.setLoggerName(loggerName);
					Logger.getLogger(loggerName).log(record);
				} finally {
					publishing.remove();
				}
			}
		}, true);
	}

	/**
	 * Replaces System.out and System.err once; the streams they held stay the original ones.
	 */
	public static synchronized void setJeusStream() {
		if (System.out instanceof JeusPrintStream) {
			return;
		}
		originalOut = System.out;
		System.setOut(new JeusPrintStream(originalOut, "jeus.system.out"));
		System.setErr(new JeusPrintStream(System.err, "jeus.system.err"));
	}

	public static PrintStream getOriginalOut() {
		return originalOut;
	}
}
