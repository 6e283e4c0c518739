package com.quarilix.template.repository.objects;

/**
 * Holds the name/value pair for an attribute.
 */

public class NdTemplateRepositoryAttribute {

	private String name;
	private String value;

	/**
	 * Package-private, so only classes in this package, such as the element factory, build
	 * attributes.
	 */
	NdTemplateRepositoryAttribute(String name, String value) {

		// There are no setters, so name and value stay fixed once built.
		this.name = name;
		this.value = value;
	}

	/**
	 * @return the attribute name
	 */
	public String getName() {

		return name;
	}

	/**
	 * @return the attribute value
	 */
	public String getValue() {

		return value;
	}
}
