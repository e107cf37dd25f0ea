/*
 * Turns log records into text by walking a pattern string whose %-tokens are replaced with record
 * fields, then appends a line separator and, if an exception is attached, its stack traces between
 * marker lines. parseToken splits the pattern into literal runs and tokens, and format dispatches
 * on each token letter. The result is stored on a JeusLogRecord under a key built from
 * FORMATTER_ID and the pattern, so another formatter with the same key returns it without
 * reformatting. setProperty supplies both the level-name map used by %l and FORMATTER_ID.
 */
package jeus.util.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javax.jms.JMSException;
import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.jsp.JspException;

import jeus.util.JeusException;
import jeus.util.StringUtil;
import jeus.util.logging.properties.JeusLoggerProperties;

public class PatternFormatter extends JeusFormatter {

	private final String PATTERN_FORMATTER_ID_PREFIX = "JEUS_PATTERN_FORMATTER";

	public static final String DEFAULT_LOGGING_PATTERN = "[%d{yyyy.MM.dd HH:mm:ss}][%l] [%J-%T] [%M-%N] %m";

	private String LOGGING_PATTERN = DEFAULT_LOGGING_PATTERN;

	private char patternPreFix = '%';

	/**
	 * Static, so the setting is shared by every PatternFormatter; when true, stdout records bypass
	 * the pattern entirely.
	 */
	private static boolean logStdoutToRawFormat = true;

	private static Object[] noArgs = new Object[] {};
	private static Class oracleError;
	private static Method oracleErrorMethod;

	protected static String FORMATTER_ID_PREFIX = "JEUS_SIMPLE_FORMATTER";
	protected String FORMATTER_ID;
	/**
	 * Maps each Level to the text printed for %l; when null, %l falls back to the level's
	 * localized name.
	 */
	protected Map<Level, String> levelMap;
	protected boolean printLoggerName;
	protected static String lineSeparator = StringUtil.lineSeparator;
	protected boolean forcedNonLocalized = true;

	public static final String LEVEL_TYPE_KEY = "levelType";
	public static final String NUMBER_LEVEL_TYPE = "NUMBER";
	public static final String JEUS_LEVEL_TYPE = "JEUS";
	public static final String JAVA_LEVEL_TYPE = "JAVA";
	public static final String LOCALIZED_LEVEL_TYPE = "LOCALIZED";
	public static final String DEFAULT_LEVEL_TYPE = NUMBER_LEVEL_TYPE;
	public static final String LOGGER_NAME_KEY = "loggerName";
	public static final String stackTrPrefix = "<<__Exception__>>";
	public static final String stackTrPostfix = "<<__!Exception__>>";

	public static void setLogStdoutToRawFormat(boolean logStdoutToRawFormat) {
		PatternFormatter.logStdoutToRawFormat = logStdoutToRawFormat;
	}

	public static boolean isLogStdoutToRawFormat() {
		return logStdoutToRawFormat;
	}

	// Load Oracle-specific class (oracle.jdbc.xa.OracleXAException) and
	// method if available...
	static {
		try {
			// Loaded reflectively so this class loads without the Oracle driver; on any failure
			// both fields stay null and printStackTraces skips the Oracle line.
			oracleError = PatternFormatter.class.getClassLoader().loadClass("oracle.jdbc.xa.OracleXAException");
			oracleErrorMethod = oracleError.getMethod("getOracleError");
		} catch (ClassNotFoundException e) {
			// do nothing
		} catch (Throwable e) {
			// do nothing
		}
	}

	public PatternFormatter() {
		// FORMATTER_ID_PREFIX is static, so this assignment is seen by every instance; setProperty
		// combines it into FORMATTER_ID.
		FORMATTER_ID_PREFIX = PATTERN_FORMATTER_ID_PREFIX;
	}

	public PatternFormatter(Map properties) {
		FORMATTER_ID_PREFIX = PATTERN_FORMATTER_ID_PREFIX;
		this.setProperty(properties);
	}

	public void setLOGGING_PATTERN(String LOGGING_PATTERN) {
		this.LOGGING_PATTERN = LOGGING_PATTERN;
	}

	public String getLOGGING_PATTERN() {
		return this.LOGGING_PATTERN;
	}

	/**
	 * Formats record according to the logging pattern.
	 *
	 * @param logRecord
	 *            record to be formatted
     * @see #stackTrPrefix
     * @see #stackTrPostfix
	 */
	@Override
	public String format(LogRecord logRecord) {
		JeusLogRecord record = null;
		if (logRecord instanceof JeusLogRecord) {
			record = (JeusLogRecord) logRecord;
		}

		// Raw stdout records return their message unchanged: no pattern, no trailing line
		// separator, no stack trace and no caching.
		if (record != null && record.getType() == JeusLogRecord.Type.SYSTEM_OUT_RECORD && isLogStdoutToRawFormat()) {
			return logRecord.getMessage();
		}

		// System.out, System.err handled below
		StringBuilder text = new StringBuilder();
		// The cache key is the id (prefix, level type and logger-name flag) plus LOGGING_PATTERN.
		String cacheKey = FORMATTER_ID + "_" + LOGGING_PATTERN;

		if (record != null) {
			// Reuse the message already formatted for this formatter id
			String formattedMessage;
			// A hit means a formatter with the same id and pattern already formatted this record,
			// for example when the record is published to several handlers.
			if ((formattedMessage = record.getFormattedMessage(cacheKey)) != null) {
				return formattedMessage;
			}
		}

		int patternLength = LOGGING_PATTERN.length();
		String token;
		char ch;
		int index[] = new int[1];
		// parseToken leaves index[0] on the last character of the token it returns, and the loop's
		// i++ steps past it. With the default pattern the tokens start as "[", then "%dyyyy.MM.dd
		// HH:mm:ss" with the braces stripped, then "][", then "%l".
		for (int i = 0; i < patternLength; i++) {
			index[0] = i;
			token = parseToken(LOGGING_PATTERN, index);
			i = index[0];
			ch = token.charAt(0);
			if (ch == patternPreFix) {
				ch = token.charAt(1);

				switch (ch) {
				case'd':
					SimpleDateFormat sf = new SimpleDateFormat(token.substring(2));
					Date date = new Date(logRecord.getMillis());
					text.append(sf.format(date));
					break;
				case 'J':
					String jvmId;
					if (record != null) {
						jvmId = record.getJvmId();
					} else {
						jvmId = JeusLogRecord.JVM_ID;
					}
					if (jvmId != null) {
						text.append(jvmId);
					}
					break;

				case 'T':
					long threadId;
					if (record != null) {
						// A JeusLogRecord supplies its own thread id as a long, while plain
						// records fall back to the standard int id.
						threadId = record.getRealThreadID();
					} else {
						threadId = logRecord.getThreadID();
					}
					text.append(threadId);
					break;

				case 'l':
					Level level = logRecord.getLevel();
					String levelName;
					if (levelMap != null) {
						// A level absent from the map yields null, which StringBuilder appends as
						// the text "null"; the JEUS level type, for instance, has no DEV entry.
						levelName = levelMap.get(level);
					} else {
						levelName = level.getLocalizedName();
					}
					text.append(levelName);
					break;

				case 'a':
					if (record != null) {
						String appName = record.getAppName();
						if (record.getType() == JeusLogRecord.Type.ERROR_RECORD && appName != null
								&& !appName.equals("")) {
							text.append(appName);
						}
					}
					break;

				case 'c':
					text.append(logRecord.getLoggerName());
					break;

				case 'M':
					// %M and %N print only for error records whose message number is not -1, so a
					// general record turns "[%M-%N]" into "[-]".
					if (record != null && record.getType() == JeusLogRecord.Type.ERROR_RECORD) {
						int messageNumber = record.getMessageNumber();
						if (messageNumber != -1) {
							text.append(record.getSourceModuleName());
						}
					}
					break;

				case 'N':
					if (record != null && record.getType() == JeusLogRecord.Type.ERROR_RECORD) {
						int messageNumber = record.getMessageNumber();
						if (messageNumber != -1) {
							text.append(formatNumber(messageNumber));
						}
					}
					break;

				case 'm':
					if (record != null && record.getType() == JeusLogRecord.Type.ERROR_RECORD) {
						text.append(record.getLocalizedString());
					} else if (record != null && record.getType() == JeusLogRecord.Type.SYSTEM_OUT_RECORD) {
						// With raw stdout formatting off, stdout and stderr records get a stream
						// tag before the message; a logger name other than the two known ones gets
						// no tag.
						if (record.getLoggerName() == null) {
							text.append("[Unknown] ");
						} else if (record.getLoggerName().equals("jeus.system.out")) {
							text.append("[STDOUT] ");
						} else if (record.getLoggerName().equals("jeus.system.err")) {
							text.append("[STDERR] ");
						}
						text.append(record.getMessage());
					} else {
						text.append(formatMessage(logRecord));
					}
					break;

				default:
					throw new IllegalArgumentException("Illegal logging pattern component.");
				}

			} else {
				text.append(token);
			}
		}
		
		// Append line separator in last..
		text.append(lineSeparator);

		/* ---------
		 * Stacktrace
		 * ------- */
		if (logRecord.getThrown() != null) {
			try {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				// The trace is framed by the stackTrPrefix and stackTrPostfix lines; if printing
				// throws, the text built so far is kept, possibly without the closing marker.
				text.append(stackTrPrefix).append(StringUtil.lineSeparator);
				/* Print Stack traces in a special manner... */
				printStackTraces(logRecord.getThrown(), pw);
				pw.close();
				text.append(sw.toString());
				text.append(stackTrPostfix).append(StringUtil.lineSeparator);
			} catch (Exception ignored) {
			}
		}

		String formattedMessage = text.toString();
		if (record != null) {
			record.setFormattedMessage(cacheKey, formattedMessage);
		}

		return formattedMessage;
	}

	private String parseToken(String loggingPattern, int[] index) {
		StringBuilder buf = new StringBuilder();
		int i = index[0];
		int len = loggingPattern.length();
		char c = loggingPattern.charAt(i);
		char peek;
		// Literal run: collects characters up to the next % or the end of the pattern, and on a %
		// steps i back one so the caller's i++ lands on that %.
		if (c != patternPreFix) {
			for (; i < len; i++) {
				c = loggingPattern.charAt(i);
				if (c == patternPreFix) {
					i--;
					break;
				} else {
					buf.append(c);
				}
			}
		} else {
			buf.append(patternPreFix);
			i++;
			// A % must be followed by one of the token letters; a trailing % makes charAt throw
			// StringIndexOutOfBoundsException.
			peek = loggingPattern.charAt(i);
			switch (peek) {

			case 'd':
				buf.append(peek);
				// Assume the pattern does not have the complex form (graceful parsing)
				int s = loggingPattern.indexOf('{', i);
				int e = loggingPattern.indexOf('}', i);
				buf.append(loggingPattern.substring(s+1, e));
				i = e;
				break;
			case 'm':
			case 'J':
			case 'l':
			case 'a':
			case 'c':
			case 'M':
			case 'N':
			case 'T':
				buf.append(peek);
				break;
			default:
				throw new IllegalArgumentException("Illegal logging pattern component.");
			}
		}
		index[0] = i;
		return buf.toString();
	}

	/**
	 * Zero-pads to four digits: 7 becomes "0007" and 123 becomes "0123", while numbers of four or
	 * more digits are unchanged.
	 */
	protected String formatNumber(int n) {
		String format = String.valueOf(n);
		int len = format.length();
		
		switch (len) {
		case 1:
			format = "000" + format;
			break;
		case 2:
			format = "00" + format;
			break;
		case 3:
			format = "0" + format;
			break;
		}
		return format;
	}

	protected static void printStackTraces(Throwable e, PrintWriter w) {
		// For an Oracle XA exception the Oracle error code comes first, on a line of the form
		// "[ORA - code] : message".
		if (oracleError != null && oracleError.isInstance(e)) {
			try {
				w.println("[ORA - " + oracleErrorMethod.invoke(e, PatternFormatter.noArgs) + "] : " + e.getMessage());
			} catch (Throwable ignore) {
			}
		}
		e.printStackTrace(w);
		Throwable rootCause = getCauseException(e);
		if (e != rootCause) {
			w.println("Root Exception stack trace:");
			rootCause.printStackTrace(w);
		}
	}

	/**
	 * Finds real cause exception
	 */
	public static Throwable getCauseException(Throwable t) {
		Throwable o = null;
		// Follows each type's own link to the wrapped exception until the link is null, and
		// returns the last exception reached. SQLException uses its next exception and
		// JMSException its linked one. For example, a ServletException whose root cause is an
		// SQLException with no next exception returns that SQLException.
		while (true) {
			if (t instanceof JeusException) {
				o = ((JeusException) t).getCause();
			} else if (t instanceof RemoteException) {
				o = ((RemoteException) t).detail;
			} else if (t instanceof SQLException) {
				o = ((SQLException) t).getNextException();
			} else if (t instanceof NamingException) {
				o = ((NamingException) t).getRootCause();
			} else if (t instanceof ServletException) {
				o = ((ServletException) t).getRootCause();
			} else if (t instanceof JspException) {
				o = ((JspException) t).getCause();
			} else if (t instanceof JMSException) {
				o = ((JMSException) t).getLinkedException();
			} else {
				o = t.getCause();
			}
			if (o == null) {
				return t;
			}
			t = o;
		}
	}
	
	protected Map propertyMap;

	@Override
	public Map getProperty() {
		return propertyMap;
	}
	
	@Override
	public void setProperty(Map property) {
		this.propertyMap = property;
		
		// The level type comes from the map, then from the global logger property, then defaults
		// to NUMBER; the map itself must not be null.
		String levelType = (String)property.get(LEVEL_TYPE_KEY);
		if (levelType == null) {
			if (JeusLoggerProperties.LOGGING_FORMATTER_LEVEL_TYPE != null) {
				levelType = JeusLoggerProperties.LOGGING_FORMATTER_LEVEL_TYPE;
			} else
				levelType = DEFAULT_LEVEL_TYPE;
		}
		// Names compare case-insensitively, but FORMATTER_ID uses the value as given, so "jeus"
		// and "JEUS" build the same map under different cache keys. LOCALIZED keeps any earlier
		// map, so on a fresh formatter %l prints localized names.
		if (levelType.equalsIgnoreCase(JEUS_LEVEL_TYPE)) {
			levelMap = new HashMap<>();
			levelMap.put(Level.SEVERE, "FATAL");
			levelMap.put(Level.WARNING, "NOTICE");
			levelMap.put(Level.INFO, Level.INFO.getName());
			levelMap.put(Level.CONFIG, "DEBUG");
			levelMap.put(Level.FINE, Level.FINE.getName());
			levelMap.put(Level.FINER, Level.FINER.getName());
			levelMap.put(Level.FINEST, Level.FINEST.getName());
		} else if (levelType.equalsIgnoreCase(JAVA_LEVEL_TYPE)) {
			levelMap = new HashMap<>();
			levelMap.put(Level.SEVERE, "SEVERE");
			levelMap.put(Level.WARNING, "WARNING");
			levelMap.put(Level.INFO, "INFO");
			levelMap.put(Level.CONFIG, "CONFIG");
			levelMap.put(Level.FINE, "FINE");
			levelMap.put(Level.FINER, "FINER");
			levelMap.put(Level.FINEST, "FINEST");
			levelMap.put(JeusLevel.DEV, "DEV");
		} else if(levelType.equalsIgnoreCase(LOCALIZED_LEVEL_TYPE)){
			// levelMap is left unchanged
		} else {// NUMBER and any other level type
			levelMap = new HashMap<>();
			levelMap.put(Level.SEVERE, "0");
			levelMap.put(Level.WARNING, "1");
			levelMap.put(Level.INFO, "2");
			levelMap.put(Level.CONFIG, "3");
			levelMap.put(Level.FINE, "4");
			levelMap.put(Level.FINER, "5");
			levelMap.put(Level.FINEST, "6");
			levelMap.put(JeusLevel.DEV, "7");
			levelMap.put(JeusLevel.DUMP, "8");
		}
			
        String loggerName = (String)property.get(LOGGER_NAME_KEY);
        // True only when the value reads as "true" to Boolean.valueOf, ignoring case; a missing
        // key gives false.
        printLoggerName = loggerName != null && Boolean.valueOf(loggerName);
		
		// For a PatternFormatter with levelType NUMBER and no loggerName key, this gives
		// "JEUS_PATTERN_FORMATTER_NUMBER_false".
		FORMATTER_ID = FORMATTER_ID_PREFIX + "_" + levelType + "_" + printLoggerName;
	}
}
