/*
 * Checks that after JeusPrintStream.setJeusStream, text printed to standard output and error
 * arrives as records on the jeus.system.out and jeus.system.err loggers, and that a handler
 * printing to standard output while publishing does not feed itself. Each test attaches a
 * RecordingHandler and removes it in finally, since loggers are shared by name.
 */
package jeus.util.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.PrintStream;
import java.util.Collections;
import java.util.logging.Logger;

import org.junit.Test;

import jeus.util.JeusPrintStream;
import jeus.util.logging.TestSupport.RecordingHandler;

public class JeusPrintStreamTest {
	private static final String NL = System.lineSeparator();

	@Test
	public void printedLinesBecomeRecords() {
		JeusLoggerUtil.initializeLogger("vm1");
		PrintStream out = System.out;
		JeusPrintStream.setJeusStream();
		// System.out is still the same object, so the redirection works inside that stream rather
		// than by replacing it.
		assertSame(out, System.out);

		Logger jeus = Logger.getLogger("jeus");
		RecordingHandler handler = new RecordingHandler();
		PatternFormatter formatter = new PatternFormatter(Collections.emptyMap());
		formatter.setLOGGING_PATTERN("%m");
		handler.setFormatter(formatter);
		jeus.addHandler(handler);
		try {
			System.out.println("to out");
			System.err.println("to err");
			// With raw format off, standard-output records get a [STDOUT] prefix and an extra line
			// separator; the flag is static, so finally sets it back to true.
			PatternFormatter.setLogStdoutToRawFormat(false);
			System.out.println("tagged");
			// printLoggerInformation writes through standard output, so its lines become records 3
			// and 4.
			JeusLoggerConfiguration.printLoggerInformation(jeus);
		} finally {
			PatternFormatter.setLogStdoutToRawFormat(true);
			jeus.removeHandler(handler);
		}
		assertEquals("jeus.system.out", handler.records.get(0).getLoggerName());
		assertEquals(JeusLogRecord.Type.SYSTEM_OUT_RECORD, ((JeusLogRecord) handler.records.get(0)).getType());
		assertEquals("to out" + NL, handler.texts.get(0));
		assertEquals("jeus.system.err", handler.records.get(1).getLoggerName());
		assertEquals("[STDOUT] tagged" + NL + NL, handler.texts.get(2));
		assertEquals("[STDOUT] ***** logger name : jeus" + NL + NL, handler.texts.get(3));
		assertTrue(handler.texts.get(4).contains("logger level"));
	}

	@Test
	public void handlerPrintingToStandardOutputDoesNotLoop() {
		JeusLoggerUtil.initializeLogger("vm1");
		Logger logger = Logger.getLogger("jeus.system.out");
		RecordingHandler handler = new RecordingHandler() {
			@Override
			public void publish(java.util.logging.LogRecord record) {
				super.publish(record);
				System.out.println("echo " + record.getMessage());
			}
		};
		handler.setFormatter(new PatternFormatter());
		logger.addHandler(handler);
		try {
			System.out.println("once");
		} finally {
			logger.removeHandler(handler);
		}
		// The echo printed inside publish does not come back as another record, so exactly one is
		// recorded.
		assertEquals(1, handler.records.size());
	}
}
