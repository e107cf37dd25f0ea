/*
 * Holds the file.encoding system property, read once at class load.
 */
package jeus.util.properties;

public class JeusBootstrapPropertyValues {
	public static final String FILE_ENCODING = System.getProperty("file.encoding");
}
