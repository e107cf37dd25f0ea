package jeus.util.logging;

import java.util.logging.Handler;

/**
 * The factory configLogger uses unless it is given another.
 */
public class ErrorHandlerFactory implements HandlerFactory {
	public static final HandlerFactory handlerFactory = new ErrorHandlerFactory();

	@Override
	public Handler createFileHandler(JeusFormatter formatter) {
		Handler handler = new FileHandler();
		handler.setFormatter(formatter);
		return handler;
	}
}
