/*
 * A formatter set up from a property map, which can be read back through getProperty.
 */
package jeus.util.logging;

import java.util.Map;
import java.util.logging.Formatter;

public abstract class JeusFormatter extends Formatter {
	public abstract Map getProperty();

	public abstract void setProperty(Map property);
}
