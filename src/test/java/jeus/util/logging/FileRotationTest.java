/*
 * Checks how file handlers built by JeusLoggerConfiguration.configLogger split output across files
 * by day, hour and size, how they treat a file that already exists, and which permission and owner
 * new files get. configure wraps a file-handler fragment in a setting with pattern %m and buffer
 * size 0, so each record is on disk before it is read back. log stamps each record with a chosen
 * day and hour in the local zone, and that stamp, not the clock, drives rotation. Each test uses
 * its own logger name, because Logger.getLogger returns one shared instance per name.
 */
package jeus.util.logging;

import static jeus.util.logging.TestSupport.setting;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileRotationTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static final String NL = System.lineSeparator();

	private Logger configure(String name, String fileHandler) throws Exception {
		Logger logger = Logger.getLogger(name);
		// The temporary folder is the base directory, so relative file names and rotation
		// directories resolve under it.
		JeusLoggerConfiguration.configLogger(logger, setting("<formatter-pattern>%m</formatter-pattern><handler>"
				+ "<file-handler><buffer-size>0</buffer-size>" + fileHandler + "</file-handler></handler>"),
				getClass().getClassLoader(), folder.getRoot().getPath());
		return logger;
	}

	private static void log(Logger logger, String message, int day, int hour) {
		LogRecord record = new LogRecord(Level.INFO, message);
		// Minute 30 keeps each record inside its hour, so only the day and hour arguments decide
		// which file it belongs to.
		record.setMillis(LocalDateTime.of(2030, 1, day, hour, 30).atZone(ZoneId.systemDefault()).toInstant()
				.toEpochMilli());
		logger.log(record);
	}

	private String read(String path) throws Exception {
		return Files.readString(new File(folder.getRoot(), path).toPath());
	}

	private String[] list(String dir) {
		String[] names = new File(folder.getRoot(), dir).list();
		// Sorted because File.list returns names in no fixed order.
		Arrays.sort(names);
		return names;
	}

	@Test
	public void rotatesDailyKeepingCountWithPermission() throws Exception {
		// Four daily records with rotation count 2: each new day moves the previous file into
		// old/, and only the two newest rotated files are kept, so day 1's file is dropped, days 2
		// and 3 stay, and day 4 is still in app.log.
		Logger logger = configure("test.rotate.day", "<file-name>app.log</file-name><rotation-dir>old</rotation-dir>"
				+ "<rotation-count>2</rotation-count><permission>rw-r-----</permission>");
		for (int day = 1; day <= 4; day++) {
			log(logger, "day" + day, day, 10);
		}
		assertArrayEquals(new String[] { "app_20300102.log", "app_20300103.log" }, list("old"));
		assertEquals("day3" + NL, read("old/app_20300103.log"));
		assertEquals("day4" + NL, read("app.log"));
		// The permission element also applies to rotated files; getPosixFilePermissions needs a
		// file system with POSIX attributes.
		assertEquals("rw-r-----", PosixFilePermissions.toString(
				Files.getPosixFilePermissions(new File(folder.getRoot(), "old/app_20300102.log").toPath())));
	}

	@Test
	public void rotatesByHourAndBySize() throws Exception {
		// valid-day 0 with valid-hour 2 rotates every two hours: records at hours 0 and 1 share
		// one file, hour 2 starts a new one, and the finished file is named by its date and
		// starting hour.
		Logger hourly = configure("test.rotate.hour", "<file-name>h.log</file-name><valid-day>0</valid-day>"
				+ "<valid-hour>2</valid-hour>");
		log(hourly, "one", 1, 0);
		log(hourly, "two", 1, 1);
		log(hourly, "three", 1, 2);
		assertEquals("one" + NL + "two" + NL, read("h_20300101_00.log"));

		// valid-size 1 with 700-character records: two records fit in a file and the third forces
		// rotation, so five records give two rotated files of two records each, the second with a
		// .1 suffix because both carry the same date, and one record left in s.log.
		Logger sized = configure("test.rotate.size", "<file-name>s.log</file-name><valid-size>1</valid-size>");
		String text = "x".repeat(700);
		for (int i = 0; i < 5; i++) {
			log(sized, text, 1, 5);
		}
		assertEquals(2 * (text + NL).length(), new File(folder.getRoot(), "s_20300101.log").length());
		assertEquals(2 * (text + NL).length(), new File(folder.getRoot(), "s_20300101.log.1").length());
		assertEquals(text + NL, read("s.log"));
	}

	@Test
	public void datedFileNameWritesEachDayToItsOwnFile() throws Exception {
		// A name that already holds the %d{1} day directive names each day's file directly, so
		// nothing is moved; the full path is given because such names are not put under the base
		// directory.
		Logger logger = configure("test.rotate.dated", "<file-name>" + folder.getRoot() + "/d_%d{1}.log</file-name>");
		log(logger, "first", 1, 10);
		log(logger, "second", 2, 10);
		assertEquals("first" + NL, read("d_20300101.log"));
		assertEquals("second" + NL, read("d_20300102.log"));
	}

	@Test
	public void existingFileIsAppendedOverwrittenOrRotated() throws Exception {
		// Three files exist before any handler opens them, each with one old line.
		for (String name : new String[] { "a", "o", "r" }) {
			Files.writeString(new File(folder.getRoot(), name + ".log").toPath(), "old" + NL);
		}
		// A modification time of zero makes r.log look like it belongs to an earlier day, so
		// opening it with rotation on moves it to a file named by that day, computed here in the
		// local zone.
		new File(folder.getRoot(), "r.log").setLastModified(0);
		// With rotation off, append true keeps the old line and append false truncates the file.
		log(configure("test.append", "<file-name>a.log</file-name><enable-rotation>false</enable-rotation>"
				+ "<append>true</append>"), "new", 1, 1);
		log(configure("test.overwrite", "<file-name>o.log</file-name><enable-rotation>false</enable-rotation>"
				+ "<append>false</append>"), "new", 1, 1);
		log(configure("test.rotate.old", "<file-name>r.log</file-name>"), "new", 1, 1);

		assertEquals("old" + NL + "new" + NL, read("a.log"));
		assertEquals("new" + NL, read("o.log"));
		assertEquals("new" + NL, read("r.log"));
		assertEquals("old" + NL, read(String.format("r_%tY%<tm%<td.log", 0L)));
	}

	@Test
	public void domainOwnerAppliesWhenHandlerSetsNone() throws Exception {
		// Changing a file's owner needs root, so for any other user the test is skipped.
		assumeTrue("root".equals(System.getProperty("user.name")));
		// The domain owner is static state, so it is reset in finally and later tests start
		// without it; the handler fragment sets no owner of its own.
		JeusLoggerConfiguration.setDomainLogChown("nobody");
		try {
			configure("test.owner", "<file-name>owned.log</file-name>");
		} finally {
			JeusLoggerConfiguration.setDomainLogChown(null);
		}
		assertEquals("nobody", Files.getOwner(new File(folder.getRoot(), "owned.log").toPath()).getName());
	}
}
