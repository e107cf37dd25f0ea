/*
 * Acts as a server that uses the logging library. It reads SETTINGS.xml with StAX and unmarshals
 * each system-logging element into a SystemLoggingType, then makes a console JeusLogger under that
 * setting's name. A setting with handlers gets them through configLogger; one without handlers
 * goes to createDefaultConsoleHandler. The first logger then logs a plain record and a numbered
 * record, the second logs an access record, and every handler is closed at the end. The settings
 * file must hold at least two system-logging elements, since the second logger is read by index.
 */
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import jeus.util.logging.JeusLogger;
import jeus.util.logging.JeusLoggerConfiguration;
import jeus.util.logging.JeusLoggerUtil;
import jeus.xml.binding.jeusDD.SystemLoggingType;

/**
 * Plays the server that uses the library: java LoggingExample.java SETTINGS.xml BASE_LOG_DIR
 */
public class LoggingExample {
	public static void main(String[] args) throws Exception {
		// Made absolute before configLogger receives it as the base directory.
		String baseDir = new File(args[1]).getAbsolutePath();
		JeusLoggerUtil.initializeLogger("server1");

		List<JeusLogger> loggers = new ArrayList<>();
		Unmarshaller unmarshaller = JAXBContext.newInstance(SystemLoggingType.class).createUnmarshaller();
		XMLStreamReader reader = XMLInputFactory.newInstance().createXMLStreamReader(new FileInputStream(args[0]));
		while (reader.hasNext()) {
			if (reader.next() == XMLStreamReader.START_ELEMENT && reader.getLocalName().equals("system-logging")) {
				// Unmarshalling from the reader consumes the whole element, so the loop goes on
				// after its end tag.
				SystemLoggingType setting = unmarshaller.unmarshal(reader, SystemLoggingType.class).getValue();
				JeusLogger logger = JeusLogger.createDefaultConsoleJeusLogger(setting.getName());
				loggers.add(logger);
				if (setting.getHandler() == null) {
					JeusLoggerConfiguration.createDefaultConsoleHandler(setting);
				} else {
					JeusLoggerConfiguration.configLogger(logger, setting, LoggingExample.class.getClassLoader(), baseDir);
				}
			}
		}

		JeusLogger jeus = loggers.get(0);
		jeus.log(Level.INFO, "LoggingExample", "main", "server started", null, null, null, false);
		jeus.log(Level.SEVERE, "LoggingExample", "main", 2, new Object[] { "disk.log" },
				new IllegalStateException("disk full"));
		System.out.println("a line printed to standard output");

		// A request and response as the web container would hand them over
		ClassLoader servletLoader = HttpServletRequest.class.getClassLoader();
		// Every method other than the three named answers "HTTP/1.1", which covers getProtocol.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(servletLoader,
				new Class[] { HttpServletRequest.class }, (proxy, method, margs) -> switch (method.getName()) {
				case "getRemoteAddr" -> "127.0.0.1";
				case "getMethod" -> "GET";
				case "getRequestURI" -> "/index.html";
				default -> "HTTP/1.1";
				});
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(servletLoader,
				new Class[] { HttpServletResponse.class }, (proxy, method, margs) -> 200);
		loggers.get(1).accessLog(request, response, 12, System.currentTimeMillis());

		// Closing lets handlers write out what they hold. A ConsoleHandler's stream flushes
		// instead of closing, so the original standard output stays open.
		for (JeusLogger logger : loggers) {
			for (Handler handler : logger.getHandlers()) {
				handler.close();
			}
		}
	}
}
