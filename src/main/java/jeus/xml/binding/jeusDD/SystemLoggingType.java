/*
 * Holds one logger setting bound from XML and supplies defaults for absent values, so callers of
 * the getters never see null for level or use-parent-handlers.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * One &lt;system-logging&gt; setting: a logger's name, level, filter, formatter pattern and
 * handlers.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SystemLoggingType implements Cloneable {
	protected String name;
	@XmlElement(defaultValue = "INFO")
	protected LevelType level;
	@XmlElement(name = "use-parent-handlers", defaultValue = "false")
	protected Boolean useParentHandlers;
	@XmlElement(name = "filter-class")
	protected String filterClass;
	@XmlElement(name = "formatter-pattern")
	protected String formatterPattern;
	protected HandlerType handler;

	public String getName() {
		return name;
	}

	public LevelType getLevel() {
		// An absent level reads as INFO, the same as the element's declared default.
		return level == null ? LevelType.INFO : level;
	}

	public Boolean getUseParentHandlers() {
		// null reads as false, so a setting without the element turns parent handlers off.
		return useParentHandlers != null && useParentHandlers;
	}

	public String getFilterClass() {
		return filterClass;
	}

	public String getFormatterPattern() {
		return formatterPattern;
	}

	/**
	 * Only null counts as unset, so callers can tell a missing pattern from any given one.
	 */
	public boolean isSetFormatterPattern() {
		return formatterPattern != null;
	}

	public HandlerType getHandler() {
		return handler;
	}

	/**
	 * The handlers are cloned too, so configLogger's changes to the clone never reach this setting.
	 */
	@Override
	public Object clone() {
		try {
			// super.clone copies fields shallowly; the strings, Boolean and enum are immutable and
			// may be shared, so only the handler reference is replaced.
			SystemLoggingType copy = (SystemLoggingType) super.clone();
			if (handler != null) {
				copy.handler = (HandlerType) handler.clone();
			}
			return copy;
		} catch (CloneNotSupportedException e) {
			// Cannot happen because the class implements Cloneable; wrapping keeps clone free of a
			// checked exception.
			throw new IllegalStateException(e);
		}
	}
}
