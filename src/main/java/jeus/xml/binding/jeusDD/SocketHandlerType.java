/*
 * Binds the address and port of a handler that writes records to a network peer; either is null
 * when absent.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class SocketHandlerType extends CommonHandlerType {
	protected String address;
	protected Integer port;

	public String getAddress() {
		return address;
	}

	public Integer getPort() {
		return port;
	}
}
