/*
 * Exercises JeusLoggerConfiguration on settings unmarshalled by TestSupport.setting: applying
 * level, formatter and handlers to a logger, creating a default console logger, passing handler
 * and formatter properties to a user handler, restoring the logger when a handler fails, letting a
 * system property override the level, and deriving file handler properties. fileHandlerProperties
 * runs one file-handler fragment through setFileHandler with a RecordingHandler, whose
 * properties() returns the map it was given, so paths and defaults can be checked without opening
 * files.
 */
package jeus.util.logging;

import static jeus.util.logging.TestSupport.setting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jeus.util.logging.TestSupport.RecordingHandler;
import jeus.xml.binding.jeusDD.SystemLoggingType;

public class LoggerConfigurationTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static final String USER_HANDLER = "<user-handler><handler-class>" + RecordingHandler.class.getName()
			+ "</handler-class>";

	@Test
	public void configuresLoggerFromSetting() throws Exception {
		// Registers sub and app as this logger's default directory and file name; the setting
		// names no file, so the handler writes to sub/app.log under the base.
		JeusLoggerConfiguration.putDefaultFilePath("test.config", "sub", "app");
		JeusLogger logger = JeusLogger.createDefaultConsoleJeusLogger("test.config");
		SystemLoggingType setting = setting("<name>test.config</name><level>FINE</level>"
				+ "<formatter-pattern>%l|%c|%m</formatter-pattern>"
				+ "<handler><file-handler><encoding>UTF-16LE</encoding><buffer-size>0</buffer-size></file-handler></handler>");
		JeusLoggerConfiguration.configLogger(logger, setting, getClass().getClassLoader(), folder.getRoot().getPath());

		logger.fine("hello");
		assertEquals(Level.FINE, logger.getLevel());
		// The setting has no use-parent-handlers element, which reads as false.
		assertFalse(logger.getUseParentHandlers());
		Handler[] handlers = logger.getHandlers();
		// The console handler from createDefaultConsoleJeusLogger stays first and the configured
		// file handler follows; both share one formatter instance.
		assertTrue(handlers[0] instanceof ConsoleHandler);
		assertSame(handlers[0].getFormatter(), handlers[1].getFormatter());
		// Read as UTF-16LE because the encoding element applies to the file; %l prints FINE as 4
		// here.
		String log = Files.readString(new File(folder.getRoot(), "sub/app.log").toPath(), StandardCharsets.UTF_16LE);
		assertEquals("4|test.config|hello" + System.lineSeparator(), log);
		// The caller's setting is untouched: the generated handler name went to a clone.
		assertEquals(null, setting.getHandler().getFileHandler().get(0).getName());
	}

	@Test
	public void settingWithoutHandlersGetsConsoleLogger() throws Exception {
		// A setting without a handler element yields a JeusSyncLogger registered with the
		// LogManager under the setting's name and given a console handler;
		// createDefaultConsoleJeusLogger afterwards returns that same instance.
		JeusLoggerConfiguration.createDefaultConsoleHandler(setting("<name>test.console</name>"));
		Logger logger = LogManager.getLogManager().getLogger("test.console");
		assertTrue(logger instanceof JeusSyncLogger);
		assertTrue(logger.getHandlers()[0] instanceof ConsoleHandler);
		assertSame(logger, JeusLogger.createDefaultConsoleJeusLogger("test.console"));
	}

	@Test
	public void userHandlerGetsItsOwnProperties() throws Exception {
		Logger logger = Logger.getLogger("test.user");
		// The base path is never used because no file handler is configured; levelType JAVA in the
		// formatter properties makes the level appear by its java.util.logging name, as the
		// [WARNING] check shows.
		JeusLoggerConfiguration.configLogger(logger, setting("<handler>" + USER_HANDLER
				+ "<handler-property><property><key>target</key><value>audit</value></property></handler-property>"
				+ "<formatter-property><property><key>levelType</key><value>JAVA</value></property>"
				+ "</formatter-property></user-handler></handler>"), getClass().getClassLoader(), "unused");

		logger.warning("careful");
		RecordingHandler handler = (RecordingHandler) logger.getHandlers()[0];
		// The handler received the handler-property entries, kept apart from the formatter's
		// entries.
		assertEquals("audit", handler.properties().get("target"));
		assertTrue(handler.texts.get(0), handler.texts.get(0).contains("[WARNING]"));
	}

	@Test
	public void failedHandlerRollsLoggerBack() throws Exception {
		Logger logger = Logger.getLogger("test.rollback");
		RecordingHandler original = new RecordingHandler();
		logger.addHandler(original);
		logger.setLevel(Level.WARNING);
		try {
			// The file handler is built first; the user handler class cannot be loaded, so
			// ClassNotFoundException leaves configLogger.
			JeusLoggerConfiguration.configLogger(logger, setting("<level>FINE</level><handler><file-handler/>"
					+ "<user-handler><handler-class>no.such.Handler</handler-class></user-handler></handler>"),
					getClass().getClassLoader(), folder.getRoot().getPath());
			fail("a handler class that cannot be loaded fails the configuration");
		} catch (ClassNotFoundException expected) {
		}
		// The logger has exactly its original handler, level WARNING and parent handlers on again,
		// so the file handler and level FINE were undone.
		assertEquals(Arrays.asList(original), Arrays.asList(logger.getHandlers()));
		assertEquals(Level.WARNING, logger.getLevel());
		assertTrue(logger.getUseParentHandlers());
	}

	@Test
	public void predefinedLevelWinsOverSetting() throws Exception {
		// A system property named jeus.logging.level plus the logger name sets a level that beats
		// the setting's SEVERE; it is cleared in finally because system properties outlive the
		// test.
		System.setProperty("jeus.logging.level.test.predefined", "DEV");
		try {
			JeusLogger logger = JeusLogger.createDefaultConsoleJeusLogger("test.predefined");
			JeusLoggerConfiguration.configLogger(logger, setting("<level>SEVERE</level><handler>" + USER_HANDLER
					+ "</user-handler></handler>"), getClass().getClassLoader(), "unused");
			assertSame(JeusLevel.DEV, logger.getLevel());
		} finally {
			System.clearProperty("jeus.logging.level.test.predefined");
		}
	}

	@Test
	public void fileHandlerPathsAndDefaults() throws Exception {
		String base = folder.getRoot().getPath();
		// Empty fragment with directory servlet and name access: the file is
		// base/servlet/access.log, the rotation pattern puts _%d{1} before the extension, rotated
		// files stay in the same directory, buffer 20480, append false and one day per file.
		Map map = fileHandlerProperties("", base, "servlet", "access");
		assertEquals(base + "/servlet/access.log", map.get("fileName"));
		assertEquals(base + "/servlet/access_%d{1}.log", map.get("pattern"));
		assertEquals(base + "/servlet", map.get("rotationDir"));
		assertEquals(20480, map.get("bufferSize"));
		assertEquals(false, map.get("append"));
		assertEquals(1, map.get("validDay"));
		// detachTimePattern strips the _%d{1} part again, giving back the plain name.
		assertEquals("access", JeusLoggerConfiguration.detachTimePattern(1, "access_%d{1}", 0));

		// Without a directory, app.txt sits at the base; valid-day 0 and valid-hour 6 add _%h{6},
		// rotation-dir old resolves under the base, and with rotation off append comes out true,
		// unlike the first case.
		map = fileHandlerProperties("<file-name>app.txt</file-name><valid-day>0</valid-day><valid-hour>6</valid-hour>"
				+ "<enable-rotation>false</enable-rotation><rotation-dir>old</rotation-dir>", base, null, "x");
		assertEquals(base + "/app_%d{1}_%h{6}.txt", map.get("pattern"));
		assertEquals(base + "/old", map.get("rotationDir"));
		assertEquals(true, map.get("append"));
		assertEquals(6, map.get("validHour"));

		// A name that already holds a %d directive is kept as given, not put under the base, and
		// gets an empty rotation pattern; valid-size passes through unchanged.
		map = fileHandlerProperties("<file-name>logs/day_%d{1}.log</file-name><valid-size>4</valid-size>", base, null, "x");
		assertEquals("logs/day_%d{1}.log", map.get("fileName"));
		assertEquals("", map.get("pattern"));
		assertEquals(4, map.get("validSize"));
	}

	private Map fileHandlerProperties(String xml, String base, String dir, String name) throws Exception {
		RecordingHandler handler = new RecordingHandler();
		JeusLoggerConfiguration.setFileHandler(
				setting("<handler><file-handler>" + xml + "</file-handler></handler>").getHandler().getFileHandler().get(0),
				dir, name, handler, new PatternFormatter(), base);
		return handler.properties();
	}
}
