package com.quarilix.template.engine;

public class NdAttribute implements Cloneable {

	private String name;

	private String value;

	public NdAttribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * The value stays null until setValue is called.
	 */
	NdAttribute(String name) {
		this.name = name;
	}

	/**
	 * The name of the attribute.
	 */
	public String getName() {
		return name;
	}

	/**
	 * The value associated with the attribute. May be null.
	 */
	public String getValue() {
		return (value);
	}

	void setValue(String value) {
		this.value = value;
	}

	public Object clone() {
		try {
			// This is a shallow copy, so the clone shares the name and value strings.
			return super.clone();
		} catch (CloneNotSupportedException ex) {
			return null;
		}
	}

}
