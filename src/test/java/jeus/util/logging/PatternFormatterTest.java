/*
 * Checks PatternFormatter's directives and its stack-trace layout. formatsEachDirective sets the
 * static JeusLogRecord.JVM_ID, formats one numbered error record, then formats the same record
 * with a second formatter to show that a result is not reused across patterns.
 */
package jeus.util.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.SQLException;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.Test;

import jeus.util.JeusException;

public class PatternFormatterTest {
	private static final String NL = System.lineSeparator();

	@Test
	public void formatsEachDirective() {
		// The levelType JEUS property prints SEVERE as FATAL under %l.
		PatternFormatter formatter = new PatternFormatter(Collections.singletonMap("levelType", "JEUS"));
		formatter.setLOGGING_PATTERN("%d{yyyyMMdd}|%J|%l|%c|%M|%N|%m");
		JeusLogRecord.JVM_ID = "vm1";
		JeusLogRecord record = JeusLogRecord.newErrorRecord(Level.SEVERE, 3);
		record.setParameters(new Object[] { "h1" });
		record.setLoggerName("jeus.test");
		record.setMillis(0);
		String text = formatter.format(record);
		assertTrue(text, text.matches("19700101\\|vm1\\|FATAL\\|jeus.test\\|LOGGING\\|0003\\|Handler h1 failed and was removed." + NL));

		// A formatter with another pattern formats the record anew, not from the cache.
		PatternFormatter message = new PatternFormatter(Collections.singletonMap("levelType", "JEUS"));
		message.setLOGGING_PATTERN("%m");
		// The second formatter returns only the message, and the first still returns its full text
		// afterwards.
		assertEquals("Handler h1 failed and was removed." + NL, message.format(record));
		assertEquals(text, formatter.format(record));

		LogRecord plain = new LogRecord(JeusLevel.DUMP, "value {0}");
		plain.setParameters(new Object[] { 7 });
		// With an empty property map %l prints the DUMP level as 8, and {0} in the message is
		// filled from the parameters.
		assertEquals("8 value 7" + NL, new PatternFormatter(Collections.emptyMap()) {
			{
				setLOGGING_PATTERN("%l %m");
			}
		}.format(plain));
	}

	@Test
	public void stackTraceIsMarkedWithRootCause() {
		// A chained SQLException wrapped in a JeusException: the next exception, deadlock, is
		// reported as the root after the stackTrPrefix marker, and the text ends with
		// stackTrPostfix.
		SQLException sql = new SQLException("statement failed");
		sql.setNextException(new SQLException("deadlock"));
		LogRecord record = new LogRecord(Level.WARNING, "failed");
		record.setThrown(new JeusException("wrapped", sql));
		String text = new PatternFormatter(Collections.emptyMap()).format(record);

		int start = text.indexOf(PatternFormatter.stackTrPrefix + NL);
		int root = text.indexOf("Root Exception stack trace:" + NL + "java.sql.SQLException: deadlock");
		assertTrue(text, start > 0 && root > start);
		assertTrue(text, text.endsWith(PatternFormatter.stackTrPostfix + NL));
	}
}
