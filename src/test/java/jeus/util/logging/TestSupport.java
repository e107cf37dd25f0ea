package jeus.util.logging;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.LogRecord;

import javax.xml.bind.JAXBContext;
import javax.xml.transform.stream.StreamSource;

import jeus.xml.binding.jeusDD.SystemLoggingType;

public class TestSupport {
	/**
	 * Reads a setting as the server does; the text goes inside &lt;system-logging&gt;.
	 */
	public static SystemLoggingType setting(String xml) throws Exception {
		return JAXBContext.newInstance(SystemLoggingType.class).createUnmarshaller()
				.unmarshal(new StreamSource(new StringReader("<system-logging>" + xml + "</system-logging>")),
						SystemLoggingType.class)
				.getValue();
	}

	/**
	 * A user handler that keeps its properties, the records it gets and their formatted text.
	 */
	public static class RecordingHandler extends JeusHandler {
		public final List<LogRecord> records = new ArrayList<>();
		public final List<String> texts = new ArrayList<>();

		public Map properties() {
			return property;
		}

		@Override
		public void publish(LogRecord record) {
			if (isLoggable(record)) {
				records.add(record);
				texts.add(getFormatter().format(record));
			}
		}

		@Override
		public void flush() {
		}

		@Override
		public void close() {
		}
	}
}
