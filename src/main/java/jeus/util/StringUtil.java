/*
 * Holds the platform line separator, read once when the class loads.
 */
package jeus.util;

public class StringUtil {
	public static final String lineSeparator = System.lineSeparator();
}
