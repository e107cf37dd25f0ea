package jeus.util.logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.logging.ErrorManager;

/**
 * Writes records to the log file that JeusLoggerConfiguration.setFileHandler names in its
 * properties.
 */
public class FileHandler extends StreamHandler {
	protected File file;

	@Override
	public synchronized void setProperty(Map property) throws IOException {
		super.setProperty(property);
		file = new File((String) property.get("fileName"));
		bufferSize = (Integer) property.get("bufferSize");
		open(Boolean.TRUE.equals(property.get("append")));
	}

	/**
	 * Opens the file, making its missing folders.
	 */
	protected void open(boolean append) throws IOException {
		file.getAbsoluteFile().getParentFile().mkdirs();
		setOutputStream(new FileOutputStream(file, append));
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
