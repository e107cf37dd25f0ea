package jeus.util.logging;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A record that knows its kind, the JVM, thread and application it was made in, and the text
 * each formatter made of it.
 */
public class JeusLogRecord extends LogRecord {
	public enum Type {
		ERROR_RECORD, GENERAL_RECORD, ACCESS_RECORD, SYSTEM_OUT_RECORD
	}

	public static String JVM_ID;

	/** Numbered messages: each entry gives the module name, a '|', and the text. */
	private static final ResourceBundle MESSAGES = ResourceBundle.getBundle("jeus.util.logging.LogMessages");

	private final Type type;
	private final int messageNumber;
	private final String jvmId = JVM_ID;
	private final long realThreadID = Thread.currentThread().getId();
	private final String appName;
	private final Map<String, String> formattedMessages = new HashMap<>();

	protected JeusLogRecord(Level level, String msg, Type type, int messageNumber) {
		super(level, msg);
		this.type = type;
		this.messageNumber = messageNumber;
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		boolean jdkLoader = loader == null || loader == ClassLoader.getSystemClassLoader()
				|| loader == ClassLoader.getPlatformClassLoader();
		this.appName = jdkLoader ? null : loader.getName();
	}

	public static JeusLogRecord newErrorRecord(Level level, int msgNum) {
		return new JeusLogRecord(level, null, Type.ERROR_RECORD, msgNum);
	}

	/**
	 * isRaw marks a message that is printed as it is; PatternFormatter decides that by type.
	 */
	public static JeusLogRecord newGeneralRecord(Level level, String msg, Type type, boolean isRaw) {
		return new JeusLogRecord(level, msg, type, -1);
	}

	/**
	 * The message is one access line: client, "METHOD URI PROTOCOL", status, processing time.
	 */
	public static JeusLogRecord newAccessRecord(Object request, Object response, long processingTime,
			long lastCompletionTime) {
		HttpServletRequest req = (HttpServletRequest) request;
		String msg = req.getRemoteAddr() + " \"" + req.getMethod() + " " + req.getRequestURI() + " "
				+ req.getProtocol() + "\" " + ((HttpServletResponse) response).getStatus() + " " + processingTime;
		return new JeusLogRecord(Level.INFO, msg, Type.ACCESS_RECORD, -1);
	}

	public Type getType() {
		return type;
	}

	public int getMessageNumber() {
		return messageNumber;
	}

	public String getJvmId() {
		return jvmId;
	}

	public long getRealThreadID() {
		return realThreadID;
	}

	public String getAppName() {
		return appName;
	}

	public String getSourceModuleName() {
		return catalogEntry()[0];
	}

	/**
	 * The catalog's text for the message number, with the record's parameters filled in.
	 */
	public String getLocalizedString() {
		return MessageFormat.format(catalogEntry()[1], getParameters());
	}

	private String[] catalogEntry() {
		String key = String.valueOf(messageNumber);
		String entry = MESSAGES.containsKey(key) ? MESSAGES.getString(key) : "UNKNOWN|message " + key;
		return entry.split("\\|", 2);
	}

	public synchronized String getFormattedMessage(String formatterId) {
		return formattedMessages.get(formatterId);
	}

	public synchronized void setFormattedMessage(String formatterId, String formattedMessage) {
		formattedMessages.put(formatterId, formattedMessage);
	}
}
