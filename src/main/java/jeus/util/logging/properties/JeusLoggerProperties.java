package jeus.util.logging.properties;

/**
 * Logging switches, read once from system properties.
 */
public class JeusLoggerProperties {
	/** Publishes a record with the caller's stack trace whenever a handler is closed. */
	public static final boolean DEBUG_HANDLER_CLOSE = Boolean.getBoolean("jeus.logging.debugHandlerClose");

	/** Level type of PatternFormatters whose properties give none (NUMBER, JEUS, JAVA, LOCALIZED). */
	public static final String LOGGING_FORMATTER_LEVEL_TYPE = System.getProperty("jeus.logging.formatter.levelType");
}
