/*
 * Binding of a handler element that holds one list per handler kind, each empty when no such
 * element appears. Its clone builds fresh lists of cloned settings, so a copy's lists and entries
 * can be changed or renamed without touching the original. Each entry is itself a shallow copy
 * made by CommonHandlerType.clone.
 */
package jeus.xml.binding.jeusDD;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class HandlerType implements Cloneable {
	@XmlElement(name = "file-handler")
	protected List<FileHandlerType> fileHandler = new ArrayList<>();
	@XmlElement(name = "smtp-handler")
	protected List<SmtpHandlerType> smtpHandler = new ArrayList<>();
	@XmlElement(name = "socket-handler")
	protected List<SocketHandlerType> socketHandler = new ArrayList<>();
	@XmlElement(name = "user-handler")
	protected List<UserHandlerType> userHandler = new ArrayList<>();

	public List<FileHandlerType> getFileHandler() {
		return fileHandler;
	}

	public List<SmtpHandlerType> getSmtpHandler() {
		return smtpHandler;
	}

	public List<SocketHandlerType> getSocketHandler() {
		return socketHandler;
	}

	public List<UserHandlerType> getUserHandler() {
		return userHandler;
	}

	/**
	 * Every handler setting is cloned, so renaming a clone's handler leaves this one unchanged.
	 */
	@Override
	public Object clone() {
		// Built anew rather than through super.clone, which would share the four lists with the
		// original.
		HandlerType copy = new HandlerType();
		copy.fileHandler = cloneAll(fileHandler);
		copy.smtpHandler = cloneAll(smtpHandler);
		copy.socketHandler = cloneAll(socketHandler);
		copy.userHandler = cloneAll(userHandler);
		return copy;
	}

	/**
	 * The cast holds because CommonHandlerType.clone returns super.clone, an object of the same
	 * runtime class.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends CommonHandlerType> List<T> cloneAll(List<T> handlers) {
		List<T> copy = new ArrayList<>();
		for (T handler : handlers) {
			copy.add((T) handler.clone());
		}
		return copy;
	}
}
