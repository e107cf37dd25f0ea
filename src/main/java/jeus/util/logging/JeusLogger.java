package jeus.util.logging;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * A logger for numbered error, general and access records. The handlers it was made with stay its
 * default handlers until a configuration replaces them.
 */
public abstract class JeusLogger extends Logger {
	private static final String PREDEFINED_LEVEL_PREFIX = "jeus.logging.level.";

	private Handler[] defaultHandlers = new Handler[0];
	private Handler smtpHandler;

	protected JeusLogger(String name) {
		super(name, null);
	}

	public abstract void log(Level level, String sourceClass, String sourceMethod, int msgNum, Object[] params,
			Throwable thrown);

	public abstract void log(Level level, String sourceClass, String sourceMethod, String msg, Object[] params,
			Throwable thrown, JeusLogRecord.Type type, boolean isRaw);

	public abstract void accessLog(Object request, Object response, long processingTime, long lastCompletionTime);

	public Handler[] getDefaultHandlers() {
		return defaultHandlers;
	}

	public void clearDefaultHandlers() {
		defaultHandlers = new Handler[0];
	}

	/**
	 * Keeps an SMTP handler that is not sent every record.
	 */
	public void setSmtpHandler(Handler handler) {
		this.smtpHandler = handler;
	}

	/**
	 * The level given by the system property jeus.logging.level.&lt;logger name&gt;, else null.
	 */
	public static Level getPredefinedLevel(String loggerName) {
		String level = System.getProperty(PREDEFINED_LEVEL_PREFIX + loggerName);
		return level == null ? null : JeusLevel.parse(level);
	}

	/**
	 * Registers a logger that writes to the console at its predefined level. A JeusLogger already
	 * registered under the name is returned as it is.
	 */
	public static synchronized JeusLogger createDefaultConsoleJeusLogger(String name) {
		LogManager manager = LogManager.getLogManager();
		Logger registered = manager.getLogger(name);
		if (registered instanceof JeusLogger) {
			return (JeusLogger) registered;
		}
		JeusLogger logger = new JeusSyncLogger(name);
		Handler handler = new ConsoleHandler();
		logger.defaultHandlers = new Handler[] { handler };
		logger.addHandler(handler);
		logger.setLevel(getPredefinedLevel(name));
		manager.addLogger(logger);
		return logger;
	}
}
