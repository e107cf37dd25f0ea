package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Settings every handler has. Cloned shallowly: subclasses hold only values that configLogger
 * replaces rather than changes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class CommonHandlerType implements Cloneable {
	protected String name;
	// An absent level lets the handler publish every record.
	@XmlElement(defaultValue = "FINEST")
	protected LevelType level;
	protected String encoding;
	@XmlElement(name = "filter-class")
	protected String filterClass;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public LevelType getLevel() {
		return level == null ? LevelType.FINEST : level;
	}

	public String getEncoding() {
		return encoding;
	}

	public String getFilterClass() {
		return filterClass;
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
