/*
 * Binding of a file-handler element: each field is the element of the given hyphenated name, or of
 * the field name. Getters return null for an absent element, and the isSet methods tell an absent
 * element from one that was given, for example append false against no append at all.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Defaults of absent elements are read through XMLUtils.getDefaultValue.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class FileHandlerType extends CommonHandlerType {
	@XmlElement(name = "file-name")
	protected String fileName;
	@XmlElement(name = "valid-day", defaultValue = "1")
	protected Integer validDay;
	/**
	 * FileHandler, given a validHour above 0, cuts periods by hours and ignores validDay.
	 */
	@XmlElement(name = "valid-hour")
	protected Integer validHour;
	/**
	 * FileHandler reads validSize in kilobytes: 10 means rotating at 10240 bytes.
	 */
	@XmlElement(name = "valid-size")
	protected Integer validSize;
	@XmlElement(name = "enable-rotation", defaultValue = "true")
	protected Boolean enableRotation;
	/**
	 * FileHandler keeps every rotated file when the count is 0 or absent.
	 */
	@XmlElement(name = "rotation-count")
	protected Integer rotationCount;
	@XmlElement(name = "rotation-dir")
	protected String rotationDir;
	@XmlElement(name = "buffer-size", defaultValue = "20480")
	protected Integer bufferSize;
	@XmlElement(defaultValue = "true")
	protected Boolean append;
	/**
	 * FileHandler reads permission as a POSIX string such as rw-r----- and chown as a user name.
	 */
	protected String permission;
	protected String chown;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Integer getValidDay() {
		return validDay;
	}

	public Integer getValidHour() {
		return validHour;
	}

	public Integer getValidSize() {
		return validSize;
	}

	public Boolean getEnableRotation() {
		return enableRotation;
	}

	public void setEnableRotation(Boolean enableRotation) {
		this.enableRotation = enableRotation;
	}

	public boolean isSetEnableRotation() {
		return enableRotation != null;
	}

	public Integer getRotationCount() {
		return rotationCount;
	}

	public String getRotationDir() {
		return rotationDir;
	}

	public Integer getBufferSize() {
		return bufferSize;
	}

	public boolean isSetBufferSize() {
		return bufferSize != null;
	}

	public Boolean getAppend() {
		return append;
	}

	public boolean isSetAppend() {
		return append != null;
	}

	public String getPermission() {
		return permission;
	}

	public String getChown() {
		return chown;
	}
}
