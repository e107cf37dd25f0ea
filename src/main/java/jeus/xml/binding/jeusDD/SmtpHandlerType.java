/*
 * Binds the settings of a mail-sending log handler from its XML element: server host, sender
 * credentials, sender and recipient addresses, a send-for-all flag and extra key/value properties.
 * Values are only read through getters, and the test code passes an instance to
 * JeusLoggerConfiguration.setSmtpHandler to set up an SmtpHandler.
 */
package jeus.xml.binding.jeusDD;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class SmtpHandlerType extends CommonHandlerType {
	@XmlElement(name = "smtp-host-address")
	protected String smtpHostAddress;
	@XmlElement(name = "sender-id")
	protected String senderId;
	@XmlElement(name = "sender-password")
	protected String senderPassword;
	@XmlElement(name = "from-address")
	protected String fromAddress;
	@XmlElement(name = "to-address")
	protected String toAddress;
	@XmlElement(name = "cc-address")
	protected String ccAddress;
	@XmlElement(name = "bcc-address")
	protected String bccAddress;
	@XmlElement(name = "send-for-all-messages", defaultValue = "false")
	protected Boolean sendForAllMessages;
	/**
	 * Starts as an empty list, so a new instance returns an empty list rather than null from
	 * getProperty.
	 */
	protected List<PropertyType> property = new ArrayList<>();

	public String getSmtpHostAddress() {
		return smtpHostAddress;
	}

	public String getSenderId() {
		return senderId;
	}

	public String getSenderPassword() {
		return senderPassword;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public String getToAddress() {
		return toAddress;
	}

	public String getCcAddress() {
		return ccAddress;
	}

	public String getBccAddress() {
		return bccAddress;
	}

	/**
	 * An absent element reads as false, matching the declared default, so callers never get null.
	 */
	public Boolean getSendForAllMessages() {
		return sendForAllMessages != null && sendForAllMessages;
	}

	/**
	 * Returns the live list, so changes made by a caller alter this setting.
	 */
	public List<PropertyType> getProperty() {
		return property;
	}
}
