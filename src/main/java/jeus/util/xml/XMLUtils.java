package jeus.util.xml;

import java.lang.reflect.Field;

import javax.xml.bind.annotation.XmlElement;

public class XMLUtils {
	/**
	 * The defaultValue of the named field's XmlElement, looked up in the class and its superclasses
	 * and converted by the type's valueOf(String); null when the field gives none.
	 */
	public static Object getDefaultValue(Class clazz, String fieldName, Class type) throws Exception {
		for (Class c = clazz; c != null; c = c.getSuperclass()) {
			Field field;
			try {
				field = c.getDeclaredField(fieldName);
			} catch (NoSuchFieldException e) {
				continue;
			}
			XmlElement element = field.getAnnotation(XmlElement.class);
			if (element == null || element.defaultValue().equals("\u0000")) {
				return null;
			}
			if (type == String.class) {
				return element.defaultValue();
			}
			return type.getMethod("valueOf", String.class).invoke(null, element.defaultValue());
		}
		return null;
	}
}
