package jeus.util.logging;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Handler;

/**
 * Base of the handlers that a setting configures, user handler classes among them.
 */
public abstract class JeusHandler extends Handler {
	protected String name;
	protected Map property;

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Takes the handler's properties; subclasses set themselves up from them.
	 */
	public void setProperty(Map property) throws IOException {
		this.property = property;
	}
}
