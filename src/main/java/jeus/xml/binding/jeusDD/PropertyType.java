/*
 * Holds one key/value pair bound from XML fields and read back through its two getters.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class PropertyType {
	protected String key;
	protected String value;

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
