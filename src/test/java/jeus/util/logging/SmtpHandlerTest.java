/*
 * Checks SmtpHandler against an in-process GreenMail SMTP server started on a free port before
 * each test and stopped after it. handlers builds a smtp-handler fragment for that server with a
 * chosen password and extra elements, passing the port through a mail.smtp.port property. One test
 * sends through a logger set up by configLogger; the other builds handlers directly with
 * setSmtpHandler and collects failures through an ErrorManager.
 */
package jeus.util.logging;

import static jeus.util.logging.TestSupport.setting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.ErrorManager;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jeus.xml.binding.jeusDD.SmtpHandlerType;

public class SmtpHandlerTest {
	private GreenMail greenMail;

	@Before
	public void startServer() {
		greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		// Creates the account the handler logs in with; any other password is rejected.
		greenMail.setUser("logger@example.com", "sender", "secret");
		greenMail.start();
	}

	@After
	public void stopServer() {
		greenMail.stop();
	}

	private static String handlers(int port, String password, String extra) {
		return "<handler><smtp-handler>" + extra + "<smtp-host-address>127.0.0.1</smtp-host-address>"
				+ "<sender-id>sender</sender-id><sender-password>" + password + "</sender-password>"
				+ "<from-address>logger@example.com</from-address><to-address>ops@ops.example</to-address>"
				+ "<cc-address>lead@lead.example</cc-address><bcc-address></bcc-address>"
				+ "<send-for-all-messages>true</send-for-all-messages>"
				+ "<property><key>mail.smtp.port</key><value>" + port + "</value></property>"
				+ "</smtp-handler></handler>";
	}

	@Test
	public void mailsLoggedRecordToEachAddress() throws Exception {
		Logger logger = Logger.getLogger("test.smtp");
		JeusLoggerConfiguration.configLogger(logger,
				setting(handlers(greenMail.getSmtp().getPort(), "{base64}c2VjcmV0", "<level>SEVERE</level>")),
				getClass().getClassLoader(), "unused");
		// The WARNING record is below the handler's SEVERE level, so only the SEVERE record is
		// mailed; the server counts two messages because the To and Cc recipients each receive a
		// copy.
		logger.warning("only noted");
		logger.severe("disk full");

		assertTrue(greenMail.waitForIncomingEmail(5000, 2));
		MimeMessage[] mails = greenMail.getReceivedMessages();
		assertEquals(2, mails.length);
		assertTrue(GreenMailUtil.getBody(mails[0]).contains("disk full"));
		assertEquals("lead@lead.example", mails[0].getRecipients(Message.RecipientType.CC)[0].toString());
	}

	@Test
	public void failuresAreReportedNotThrown() throws Exception {
		// Binding port 0 and closing the socket yields a port that most likely has no listener.
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		List<Exception> errors = new ArrayList<>();
		for (String handlers : new String[] { handlers(greenMail.getSmtp().getPort(), "wrong", ""),
				handlers(closedPort, "secret", "") }) {
			SmtpHandler handler = new SmtpHandler();
			SmtpHandlerType type = setting(handlers).getHandler().getSmtpHandler().get(0);
			// The ErrorManager is set after setSmtpHandler, so failures during publish land in
			// errors.
			JeusLoggerConfiguration.setSmtpHandler(type, handler, new PatternFormatter());
			handler.setErrorManager(new ErrorManager() {
				@Override
				public void error(String msg, Exception ex, int code) {
					errors.add(ex);
				}
			});
			// publish reports the failure to the ErrorManager instead of throwing: once for the
			// rejected password, once for the unreachable port.
			handler.publish(new LogRecord(Level.SEVERE, "lost"));
		}
		assertEquals(2, errors.size());
		assertFalse(greenMail.waitForIncomingEmail(200, 1));
	}
}
