/*
 * Creates a file handler already set to use the given formatter.
 */
package jeus.util.logging;

import java.util.logging.Handler;

public interface HandlerFactory {
	Handler createFileHandler(JeusFormatter formatter);
}
