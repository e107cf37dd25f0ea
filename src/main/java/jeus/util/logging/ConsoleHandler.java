/*
 * Formats records with PatternFormatter and writes them to the standard output that
 * JeusPrintStream saved, bypassing whatever System.out now holds, then flushes after every
 * publish.
 */
package jeus.util.logging;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.util.logging.LogRecord;

import jeus.util.JeusPrintStream;

/**
 * Writes records unbuffered to the process's original standard output, which closing never
 * closes.
 */
public class ConsoleHandler extends StreamHandler {
	public ConsoleHandler() {
		setFormatter(new PatternFormatter());
		setOutputStream(new FilterOutputStream(JeusPrintStream.getOriginalOut()) {
			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				// Forwards the whole array at once, since FilterOutputStream would otherwise write
				// it one byte at a time.
				out.write(b, off, len);
			}

			@Override
			public void close() throws IOException {
				flush();
			}
		});
	}

	@Override
	public void publish(LogRecord record) {
		super.publish(record);
		flush();
	}
}
