package com.quarilix.template.engine.provider;

/**
 * The abstract description of a provider's arguments as returned by the
 * provider. The goal of the description of a provider's arguments is to allow
 * user interfaces to provide a consistent experience for users of the
 * provider.
 * <p>
 * An array of <code>NdDesignProviderArg</code> instances is returned by a
 * provider from the
 * <code>NdDesignProvider.getArgumentDescriptors(NdProviderContext)</code>
 * method.
 */
public abstract class NdDesignProviderArg {
	/**
	 * The name is the key used when the provider is instantiated. It also serves as the fallback
	 * display name.
	 */
	private String name;
	private String displayName;
	private String newCmdName;
	private String description;
	private String group;
	private String displayKey;
	/**
	 * All flags start false. mandatory is false here, unlike NdDefaultProviderArgDefinition, whose
	 * true default is copied over by initDesignProviderArg.
	 */
	private boolean mandatory;
	private boolean multiple;
	private boolean dynamicOnly;
	private boolean overrideOnly;
	private boolean dynamicOverrideDisabled;

	/**
	 * Creates a new instance of <code>NdDesignProviderArg</code> with the
	 * given name. This is the argument's name used when the provider gets
	 * instantiated.
	 * 
	 * @param name
	 *            the argument's name.
	 */
	public NdDesignProviderArg(String name) {
		this.name = name;
	}

	/**
	 * Gets the argument's name, which is the name used for the argument when
	 * instantiating a provider.
	 * 
	 * @return the argument's name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the argument's name, which is the name used for the argument when
	 * instantiating a provider.
	 * 
	 * @param name
	 *            the name of the argument.
	 */
	public void setName(String name) {
		// Renaming also changes the display name when none was set.
		this.name = name;
	}

	/**
	 * Gets the argument's display name, which is the value to be used when
	 * displayed in a list of arguments in a user interface. Falls back to the
	 * argument's name when no display name was set.
	 * 
	 * @return the argument's display name.
	 */
	public String getDisplayName() {
		// Only null falls back to the name, so an empty display name is returned as is.
		return displayName != null ? displayName : getName();
	}

	/**
	 * Sets the argument's display name, which is the value to be used when
	 * displayed in a list of arguments in a user interface.
	 * 
	 * @param displayName
	 *            the argument's display name.
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * Gets the name of the menu item to be made available when adding a new
	 * instance of the argument that corresponds to this descriptor.
	 * 
	 * @return the name of the new command.
	 */
	public String getNewCmdName() {
		return newCmdName;
	}

	/**
	 * Sets the name of the menu item to be made available when adding a new
	 * instance of the argument that corresponds to this descriptor.
	 * 
	 * @param newCmdName
	 *            the name of the new command.
	 */
	public void setNewCmdName(String newCmdName) {
		this.newCmdName = newCmdName;
	}

	/**
	 * Unlike the display name, there is no fallback here. The value is null until set.
	 */
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getDisplayKey() {
		return displayKey;
	}

	public void setDisplayKey(String displayKey) {
		this.displayKey = displayKey;
	}

	/**
	 * Determines whether an argument is mandatory. When set to true an argument
	 * will be mandatory for a user to enter. When false, the argument is
	 * optional.
	 * 
	 * @return true if an argument is mandatory for a user to enter.
	 */
	public boolean isMandatory() {
		return mandatory;
	}

	/**
	 * Determines whether an argument is mandatory. When set to true a user must
	 * enter a value for this argument. When false, the argument is optional.
	 * 
	 * @param mandatory
	 *            a value indicating whether a user must enter a value for this
	 *            argument.
	 */
	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public boolean isMultiple() {
		return multiple;
	}

	public void setMultiple(boolean multiple) {
		this.multiple = multiple;
	}

	public boolean isOverrideOnly() {
		return overrideOnly;
	}

	public void setOverrideOnly(boolean overrideOnly) {
		this.overrideOnly = overrideOnly;
	}

	public boolean isDynamicOverrideDisabled() {
		return dynamicOverrideDisabled;
	}

	public void setDynamicOverrideDisabled(boolean dynamicOverrideDisabled) {
		this.dynamicOverrideDisabled = dynamicOverrideDisabled;
	}

	public boolean isDynamicOnly() {
		return dynamicOnly;
	}

	public void setDynamicOnly(boolean dynamicOnly) {
		this.dynamicOnly = dynamicOnly;
	}
}
