package com.quarilix.template.engine;

/**
 * This is the base class for all business template categories.
 */
public abstract class NdBusinessTemplateCategory implements Cloneable {

	/**
	 * Any extension data that is being carried along by the business template
	 * category.
	 */
	private String extensionData;

	/**
	 * Provide a means for creating the appropriate type of business template
	 * based on the associated category.
	 * 
	 * @throws NdTemplateException
	 *             if the category cannot be identified.
	 */
	public static NdBusinessTemplateCategory create(String name)
			throws NdTemplateException {
		// Names match exactly and are case-sensitive, and each call returns a new instance. A null
		// name throws NullPointerException, not NdTemplateException.
		if (name.equals("expression"))
			return (new NdBusinessTemplateExpressionCategory());
		if (name.equals("condition"))
			return (new NdBusinessTemplateConditionCategory());
		if (name.equals("action"))
			return (new NdBusinessTemplateActionCategory());
		throw new NdTemplateException(NdStrings.format1("InvalidBttCategory",
				name));
	}

	/**
	 * Identify the type associated with the class. This provides a means for
	 * generic processing across all business template categories.
	 */
	abstract public String getCategoryType();

	/**
	 * Provide access to any extension data that's being carried by the category
	 * instance.
	 * 
	 * @return the extension data carried by the category, or null if no
	 *         extension data is present.
	 */
	public String getExtensionData() {
		return (extensionData);
	}

	/**
	 * Allow extension data to be associated with a business template category
	 * instance for use by a business template.
	 */
	public void setExtensionData(String value) {
		extensionData = value;
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException ex) {
			// The checked exception becomes unchecked, so callers need no catch. The clone shares
			// the extension data string.
			throw new RuntimeException(ex.getMessage());
		}
	}

}
