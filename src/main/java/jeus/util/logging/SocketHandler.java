/*
 * Opens the socket once, when the properties are set, and writes through StreamHandler's
 * delegator. Without both host and port, no stream is set.
 */
package jeus.util.logging;

import java.io.IOException;
import java.net.Socket;
import java.util.Map;

/**
 * Sends each formatted record, unbuffered, to socket.host.addr:socket.host.port.
 */
public class SocketHandler extends StreamHandler {
	@Override
	public synchronized void setProperty(Map property) throws IOException {
		super.setProperty(property);
		Object host = property.get("socket.host.addr");
		Object port = property.get("socket.host.port");
		if (host != null && port != null) {
			setOutputStream(new Socket((String) host, (Integer) port).getOutputStream());
		}
	}
}
