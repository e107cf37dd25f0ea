/*
 * Binding of a list of property elements. The list starts empty, and the getter returns that same
 * list to add to.
 */
package jeus.xml.binding.jeusDD;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class HandlerPropertySetType {
	protected List<PropertyType> property = new ArrayList<>();

	public List<PropertyType> getProperty() {
		return property;
	}
}
