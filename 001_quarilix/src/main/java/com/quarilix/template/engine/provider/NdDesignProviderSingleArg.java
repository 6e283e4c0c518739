package com.quarilix.template.engine.provider;

/**
 * A <code>NdDesignProviderSingleArg</code> defines a single argument with a
 * default value.
 */
public class NdDesignProviderSingleArg extends NdDesignProviderArg {
	/**
	 * Null when no default was set. Selectable subclasses store one of their choice strings here.
	 */
	private Object defaultValue;
	private String dependentArgName = null;

	/**
	 * Creates a new instance of <code>NdDesignProviderSingleArg</code> with
	 * the given name. This name is the name used when instantiating the
	 * provider.
	 * 
	 * @param name
	 *            the name of the argument.
	 */
	public NdDesignProviderSingleArg(String name) {
		super(name);
	}

	/**
	 * Gets the default value of this argument. If the argument did not get
	 * instantiated when the provider was instantiated, the default value of the
	 * argument will be used.
	 * 
	 * @return the default value of the argument.
	 */
	public Object getDefaultValue() {
		return defaultValue;
	}

	/**
	 * Sets the default value of this argument. If the argument did not get
	 * instantiated when the provider was instantiated, the default value of the
	 * argument will be used.
	 * 
	 * @param defaultValue
	 *            the default value of the argument.
	 */
	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * Associates this argument with another argument, so that some kinds of
	 * argument editors can honor this association, e.g. to define
	 * valid/invalid combinations in the new-item-menu.
	 */
	public void setDependentArgName(String argName) {
		// Only stored here. Argument editors read it back through getDependentArgName.
		this.dependentArgName = argName;
	}

	/**
	 * Return the name of the associated argument.
	 */
	public String getDependentArgName() {
		return dependentArgName;
	}
}
