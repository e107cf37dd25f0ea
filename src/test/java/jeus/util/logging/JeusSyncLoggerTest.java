/*
 * Checks JeusLogger: numbered error records are rendered from a message code and parameters,
 * access records are built from servlet request and response objects, and setUseParentHandlers
 * decides whether a record also reaches the parent's handlers. recorder builds a RecordingHandler
 * whose formatter uses only the given pattern and an empty property map, so each test controls the
 * exact text.
 */
package jeus.util.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

import jeus.util.logging.TestSupport.RecordingHandler;

public class JeusSyncLoggerTest {
	private static RecordingHandler recorder(String pattern) {
		RecordingHandler handler = new RecordingHandler();
		PatternFormatter formatter = new PatternFormatter(Collections.emptyMap());
		formatter.setLOGGING_PATTERN(pattern);
		handler.setFormatter(formatter);
		return handler;
	}

	@Test
	public void logsNumberedErrorAndAccessRecords() {
		JeusLogger logger = JeusLogger.createDefaultConsoleJeusLogger("test.sync");
		RecordingHandler handler = recorder("%M-%N %m");
		logger.addHandler(handler);

		// Error number 1 with parameter db formats under %M-%N %m as module LOGGING, number padded
		// to 0001, and the message text with db filled in.
		logger.log(Level.SEVERE, "Caller", "run", 1, new Object[] { "db" }, null);
		ClassLoader loader = HttpServletRequest.class.getClassLoader();
		// Dynamic proxies implement the servlet interfaces without a container: the request
		// answers remote address, method and URI, and any other call returns the protocol string;
		// every response call returns 201.
		Object request = Proxy.newProxyInstance(loader, new Class[] { HttpServletRequest.class },
				(proxy, method, args) -> method.getName().equals("getRemoteAddr") ? "10.0.0.9"
						: method.getName().equals("getMethod") ? "POST"
								: method.getName().equals("getRequestURI") ? "/order" : "HTTP/1.1");
		Object response = Proxy.newProxyInstance(loader, new Class[] { HttpServletResponse.class },
				(proxy, method, args) -> 201);
		// 42 is printed after the status in the access line, and 1000 becomes the record's time in
		// milliseconds.
		logger.accessLog(request, response, 42, 1000L);

		assertEquals("LOGGING-0001 Logger db could not be configured." + System.lineSeparator(),
				handler.texts.get(0));
		assertEquals("test.sync", handler.records.get(0).getLoggerName());
		assertEquals("- 10.0.0.9 \"POST /order HTTP/1.1\" 201 42" + System.lineSeparator(),
				handler.texts.get(1));
		assertEquals(1000L, handler.records.get(1).getMillis());
	}

	@Test
	public void useParentHandlersStopsTheChain() {
		Logger parent = Logger.getLogger("test.chain");
		RecordingHandler parentHandler = recorder("%m");
		parent.addHandler(parentHandler);
		JeusLogger child = JeusLogger.createDefaultConsoleJeusLogger("test.chain.child");
		Logger source = Logger.getLogger("test.chain.source");
		RecordingHandler childHandler = recorder("%m");
		source.addHandler(childHandler);
		// After replaceHandlers the child holds just the one handler taken from source.
		JeusLoggerConfiguration.replaceHandlers(child, source);
		assertEquals(1, child.getHandlers().length);

		// With parent handlers off, own reaches only the child's handler; turned back on, both
		// also reaches test.chain, the parent by name.
		child.setUseParentHandlers(false);
		child.info("own");
		child.setUseParentHandlers(true);
		child.info("both");

		assertEquals(2, childHandler.texts.size());
		assertEquals(1, parentHandler.texts.size());
		// startsWith, because the recorded text ends with a line separator.
		assertTrue(parentHandler.texts.get(0).startsWith("both"));
	}
}
