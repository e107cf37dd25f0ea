/*
 * Checks the socket handler built from a socket-handler setting: records reach a listening peer as
 * text lines, and a port with no listener makes configuration fail with no handler left on the
 * logger. configure sets pattern %m, so each line holds just the message.
 */
package jeus.util.logging;

import static jeus.util.logging.TestSupport.setting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Logger;

import org.junit.Test;

public class SocketHandlerTest {
	private static void configure(Logger logger, int port) throws Exception {
		JeusLoggerConfiguration.configLogger(logger, setting("<formatter-pattern>%m</formatter-pattern><handler>"
				+ "<socket-handler><address>127.0.0.1</address><port>" + port + "</port></socket-handler></handler>"),
				SocketHandlerTest.class.getClassLoader(), "unused");
	}

	@Test
	public void peerReadsEachRecord() throws Exception {
		// The handler connects during configure, before accept is called, so the connection waits
		// in the backlog of 1.
		try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Logger logger = Logger.getLogger("test.socket");
			configure(logger, peer.getLocalPort());
			logger.info("one");
			logger.info("two");
			try (Socket socket = peer.accept()) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				assertEquals("one", reader.readLine());
				assertEquals("two", reader.readLine());
				// Closing the handler closes the connection, so the next read returns end of
				// stream.
				logger.getHandlers()[0].close();
				assertEquals(null, reader.readLine());
			}
		}
	}

	@Test
	public void portWithoutListenerFailsConfiguration() throws Exception {
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		Logger logger = Logger.getLogger("test.socket.closed");
		try {
			configure(logger, closedPort);
			fail("no listener, no handler");
		} catch (ConnectException expected) {
		}
		// The handler whose connection failed was not left attached.
		assertEquals(0, logger.getHandlers().length);
	}
}
