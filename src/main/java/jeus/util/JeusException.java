package jeus.util;

/**
 * Base of the server's checked exceptions; PatternFormatter follows its cause to the root.
 */
public class JeusException extends Exception {
	public JeusException(String message, Throwable cause) {
		super(message, cause);
	}
}
