/*
 * Each record that passes isLoggable becomes one mail. The session comes from the handler's mail.*
 * properties, the subject is the level and logger name, and the body is the formatter's output.
 * Any failure goes to the error manager instead of the caller. Nothing is kept between records, so
 * flush and close have nothing to do.
 */
package jeus.util.logging;

import java.util.Map;
import java.util.Properties;
import java.util.logging.ErrorManager;
import java.util.logging.LogRecord;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Mails each loggable record, formatted, with the mail.* settings of its properties.
 */
public class SmtpHandler extends JeusHandler {
	@Override
	public void publish(LogRecord record) {
		if (!isLoggable(record)) {
			return;
		}
		try {
			Properties mailProperties = new Properties();
			for (Object o : property.entrySet()) {
				Map.Entry entry = (Map.Entry) o;
				// Null values are skipped, and keys outside mail.*, such as username and password,
				// stay out of the session. Values become strings so that getProperty can find
				// them.
				if (entry.getValue() != null && String.valueOf(entry.getKey()).startsWith("mail.")) {
					mailProperties.put(entry.getKey(), String.valueOf(entry.getValue()));
				}
			}
			MimeMessage message = new MimeMessage(Session.getInstance(mailProperties));
			message.setFrom(new InternetAddress((String) property.get("mail.from.address")));
			addRecipients(message, Message.RecipientType.TO, "mail.to.recipients");
			addRecipients(message, Message.RecipientType.CC, "mail.to.ccrecipients");
			addRecipients(message, Message.RecipientType.BCC, "mail.to.bccrecipients");
			message.setSubject(record.getLevel() + " " + record.getLoggerName());
			message.setText(getFormatter().format(record));
			// Authentication happens only when mail.smtp.auth reads "true", ignoring case; an
			// absent key gives false.
			if (Boolean.parseBoolean(mailProperties.getProperty("mail.smtp.auth"))) {
				Transport.send(message, (String) property.get("username"), (String) property.get("password"));
			} else {
				Transport.send(message);
			}
		} catch (Exception e) {
			reportError("cannot mail the record", e, ErrorManager.WRITE_FAILURE);
		}
	}

	private void addRecipients(MimeMessage message, Message.RecipientType type, String key) throws Exception {
		String addresses = (String) property.get(key);
		// A null or blank key leaves that recipient field empty. A present value may list several
		// comma-separated addresses.
		if (addresses != null && !addresses.trim().isEmpty()) {
			message.addRecipients(type, InternetAddress.parse(addresses));
		}
	}

	@Override
	public void flush() {
	}

	@Override
	public void close() {
	}
}
