package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Level of a logger or handler setting, named as the java.util.logging levels.
 */
@XmlType(name = "levelType")
@XmlEnum
public enum LevelType {
	OFF, SEVERE, WARNING, INFO, CONFIG, FINE, FINER, FINEST, ALL;

	public String value() {
		return name();
	}
}
