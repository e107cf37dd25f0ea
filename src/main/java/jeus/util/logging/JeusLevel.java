package jeus.util.logging;

import java.util.logging.Level;

/**
 * The server's levels below FINEST: DEV for development traces and DUMP, finer still, for dumps.
 */
public class JeusLevel extends Level {
	public static final Level DEV = new JeusLevel("DEV", 250);
	public static final Level DUMP = new JeusLevel("DUMP", 200);

	protected JeusLevel(String name, int value) {
		super(name, value);
	}

	/**
	 * Declared here, not only inherited, so that DEV and DUMP exist before the name is looked up.
	 */
	public static Level parse(String name) {
		return Level.parse(name);
	}
}
