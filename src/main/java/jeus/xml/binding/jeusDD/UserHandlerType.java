/*
 * Binds a handler whose class is named in the setting, together with two separate property sets,
 * one for the handler and one for its formatter. The configuration test shows the handler receives
 * the first set and the formatter's level naming follows the second.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class UserHandlerType extends CommonHandlerType {
	@XmlElement(name = "handler-class")
	protected String handlerClass;
	@XmlElement(name = "handler-property")
	protected HandlerPropertySetType handlerProperty;
	@XmlElement(name = "formatter-property")
	protected HandlerPropertySetType formatterProperty;

	public String getHandlerClass() {
		return handlerClass;
	}

	public HandlerPropertySetType getHandlerProperty() {
		return handlerProperty;
	}

	public HandlerPropertySetType getFormatterProperty() {
		return formatterProperty;
	}
}
