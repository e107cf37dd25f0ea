/*
 * Checks the buffering StreamHandler, JeusOutputStreamWriter and FileHandler's recovery after a
 * failed write. HEAD_AND_TAIL writes < as head, each message followed by ; and > as tail, so the
 * output shows exactly when head, records and tail reached the stream.
 */
package jeus.util.logging;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StreamHandlerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static final Formatter HEAD_AND_TAIL = new Formatter() {
		@Override
		public String format(LogRecord record) {
			return record.getMessage() + ";";
		}

		@Override
		public String getHead(Handler h) {
			return "<";
		}

		@Override
		public String getTail(Handler h) {
			return ">";
		}
	};

	@Test
	public void writesHeadRecordsAndTail() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StreamHandler handler = new StreamHandler();
		handler.setFormatter(HEAD_AND_TAIL);
		// A buffer of 8 holds the 3 characters of the first output, so nothing reaches the stream
		// until flush.
		handler.bufferSize = 8;
		handler.setOutputStream(out);

		handler.publish(new LogRecord(Level.INFO, "a"));
		assertEquals("", out.toString());
		handler.flush();
		assertEquals("<a;", out.toString());
		handler.publish(new LogRecord(Level.INFO, "b"));
		// close writes the pending record and then the tail.
		handler.close();
		assertEquals("<a;b;>", out.toString());
	}

	@Test
	public void writerWritesBufferOncePastItsSize() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Buffer size 10: ten characters stay buffered; the eleventh write takes the content past
		// the size, so everything is written, é encoded as UTF-8.
		JeusOutputStreamWriter writer = new JeusOutputStreamWriter(out, "UTF-8", 10);
		writer.write("12345");
		writer.write("67890");
		assertEquals(0, out.size());
		writer.write("é");
		assertEquals("1234567890é", out.toString("UTF-8"));
		writer.write("!");
		writer.close();
		assertEquals("1234567890é!", out.toString("UTF-8"));
	}

	@Test
	public void writerLosesNoCharactersFromConcurrentWrites() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Four threads write 50000 single characters each through a 16-character buffer; 200000
		// bytes after flush means no character was lost or doubled.
		JeusOutputStreamWriter writer = new JeusOutputStreamWriter(out, "UTF-8", 16);
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++) {
			threads[t] = new Thread(() -> {
				try {
					for (int i = 0; i < 50000; i++) {
						writer.write('x');
					}
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			});
			threads[t].start();
		}
		for (Thread thread : threads) {
			thread.join();
		}
		writer.flush();
		assertEquals(200000, out.size());
	}

	@Test
	public void failedWriteOpensTheFileAgain() throws Exception {
		// The directories new/dir do not exist yet and are created when the handler opens the
		// file.
		File file = new File(folder.getRoot(), "new/dir/app.log");
		Map<String, Object> properties = new HashMap<>();
		properties.put("fileName", file.getPath());
		// Buffer 0 and append false write each record at once and start from an empty file.
		properties.put("bufferSize", 0);
		properties.put("append", false);
		FileHandler handler = new FileHandler();
		handler.setFormatter(HEAD_AND_TAIL);
		handler.setProperty(properties);

		handler.publish(new LogRecord(Level.INFO, "first"));
		// Closing the handler's output makes the next write fail and that record is lost; the
		// following publish opens the file again, writes the head again and keeps the earlier
		// content.
		handler.output.close();
		handler.publish(new LogRecord(Level.INFO, "lost"));
		handler.publish(new LogRecord(Level.INFO, "second"));
		handler.close();
		assertEquals("<first;<second;>", Files.readString(file.toPath()));
	}
}
