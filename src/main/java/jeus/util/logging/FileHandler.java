package jeus.util.logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Map;
import java.util.logging.ErrorManager;
import java.util.logging.LogRecord;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes records to the log file that JeusLoggerConfiguration.setFileHandler names in its
 * properties, and rotates it. Periods are found from the records' times: a period of validHour
 * hours, else of validDay days, starts at a multiple of its length.
 */
public class FileHandler extends StreamHandler {
	private static final Pattern DATE = Pattern.compile("%d(\\{\\d*\\})?");
	private static final Pattern HOUR = Pattern.compile("%h(\\{\\d*\\})?");

	protected File file;
	private String fileName;
	private boolean dated;
	private boolean rotation;
	private String rotationDir;
	private String pattern;
	private int rotationCount;
	private int validDay;
	private int validHour;
	private long validSize;
	/** Start of the period of the latest record the file holds. */
	private long period;

	@Override
	public synchronized void setProperty(Map property) throws IOException {
		super.setProperty(property);
		fileName = (String) property.get("fileName");
		dated = DATE.matcher(fileName).find();
		bufferSize = (Integer) property.get("bufferSize");
		rotation = Boolean.TRUE.equals(property.get("enableRotation"));
		rotationDir = (String) property.get("rotationDir");
		pattern = (String) property.get("pattern");
		rotationCount = intValue(property.get("rotationCount"));
		validDay = intValue(property.get("validDay"));
		validHour = intValue(property.get("validHour"));
		validSize = intValue(property.get("validSize")) * 1024L;
		boolean append = Boolean.TRUE.equals(property.get("append"));

		period = periodStart(System.currentTimeMillis());
		file = new File(fill(fileName, period));
		if (file.length() > 0 && append) {
			period = periodStart(file.lastModified());
		} else if (file.length() > 0 && rotation && !dated) {
			moveAway(periodStart(file.lastModified()));
		}
		open(append);
	}

	private static int intValue(Object value) {
		return value == null ? 0 : (Integer) value;
	}

	/**
	 * Before the record is written, a file whose period has ended, or that has reached validSize,
	 * is rotated; a dated file name moves on to the record's period.
	 */
	@Override
	public synchronized void publish(LogRecord record) {
		if (!isLoggable(record)) {
			return;
		}
		long start = periodStart(record.getMillis());
		boolean periodEnded = start > period && (dated || (rotation && validSize == 0));
		boolean full = !dated && rotation && validSize > 0 && file.length() >= validSize;
		if (periodEnded || full) {
			delegator.flushAndClose();
			try {
				// An empty file is kept for the new period.
				if (!dated && file.length() > 0) {
					moveAway(period);
				}
				file = new File(fill(fileName, start));
				open(true);
			} catch (IOException e) {
				getErrorManager().error("cannot rotate " + file, e, ErrorManager.OPEN_FAILURE);
			}
		}
		period = Math.max(period, start);
		super.publish(record);
	}

	private long periodStart(long millis) {
		ZoneId zone = ZoneId.systemDefault();
		LocalDateTime time = LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), zone);
		if (validHour > 0) {
			time = time.truncatedTo(ChronoUnit.HOURS);
			time = time.minusHours(time.getHour() % validHour);
		} else {
			time = time.truncatedTo(ChronoUnit.DAYS);
			time = time.minusDays(validDay > 1 ? time.toLocalDate().toEpochDay() % validDay : 0);
		}
		return time.atZone(zone).toInstant().toEpochMilli();
	}

	/**
	 * %d{n} stands for the date yyyyMMdd, %h{n} for the hour HH.
	 */
	private static String fill(String name, long millis) {
		return fill(name, String.format("%tY%<tm%<td", millis), String.format("%tH", millis));
	}

	private static String fill(String name, String date, String hour) {
		return HOUR.matcher(DATE.matcher(name).replaceAll(date)).replaceAll(hour);
	}

	/**
	 * Moves the file into rotationDir under the pattern filled in for the given period, never over
	 * an earlier file, and keeps only rotationCount rotated files.
	 */
	private void moveAway(long periodStart) throws IOException {
		File dir = new File(rotationDir);
		dir.mkdirs();
		String name = new File(fill(pattern, periodStart)).getName();
		File target = new File(dir, name);
		for (int i = 1; target.exists(); i++) {
			target = new File(dir, name + "." + i);
		}
		Files.move(file.toPath(), target.toPath());
		if (rotationCount > 0) {
			String quoted = Pattern.quote(new File(pattern).getName());
			Pattern rotated = Pattern.compile(fill(quoted, Matcher.quoteReplacement("\\E\\d{8}\\Q"),
					Matcher.quoteReplacement("\\E\\d{2}\\Q")) + "(\\.\\d+)?");
			File[] files = dir.listFiles((d, n) -> rotated.matcher(n).matches());
			// Dates in the names sort the oldest first.
			Arrays.sort(files);
			for (int i = 0; i < files.length - rotationCount; i++) {
				files[i].delete();
			}
		}
	}

	/**
	 * Opens the file, making its missing folders, and gives it the permission and owner asked for.
	 */
	protected void open(boolean append) throws IOException {
		file.getAbsoluteFile().getParentFile().mkdirs();
		setOutputStream(new FileOutputStream(file, append));
		Path path = file.toPath();
		if (property.get("permission") != null) {
			Files.setPosixFilePermissions(path, PosixFilePermissions.fromString((String) property.get("permission")));
		}
		if (property.get("chown") != null) {
			Files.setOwner(path, path.getFileSystem().getUserPrincipalLookupService()
					.lookupPrincipalByName((String) property.get("chown")));
		}
	}

	/**
	 * After a failed write the file is opened again and appended to.
	 */
	@Override
	protected synchronized void makeLogFile() {
		try {
			output.close();
			open(true);
		} catch (IOException e) {
			getErrorManager().error("cannot reopen " + file, e, ErrorManager.OPEN_FAILURE);
		}
	}
}
