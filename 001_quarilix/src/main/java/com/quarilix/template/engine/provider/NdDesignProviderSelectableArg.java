package com.quarilix.template.engine.provider;

/**
 * A <code>NdDesignProviderSelectableArg</code> defines an argument with a
 * multiple-choice list of choices. It allows to provide a list of choices and
 * their display value.
 */
public class NdDesignProviderSelectableArg extends NdDesignProviderSingleArg {
	/**
	 * choices and displayChoices are parallel: displayChoices[i] is shown for choices[i], so keep
	 * both arrays the same length and order. Both are null until set and are stored by reference.
	 */
	private String[] choices;
	private String[] displayChoices;
	/**
	 * Separate from the single dependentArgName inherited from NdDesignProviderSingleArg.
	 */
	private String[] dependentArgNames;
	/**
	 * Not editable unless setEditable(true) is called.
	 */
	private boolean editable = false;

	/**
	 * Creates a new instance of <code>NdDesignProviderSelectableArg</code>
	 * with the given name. This name is the name used when instantiating the
	 * provider.
	 * 
	 * @param name
	 *            the name of the argument.
	 */
	public NdDesignProviderSelectableArg(String name) {
		super(name);
	}

	/**
	 * Gets the array of choices defined for this argument.
	 * 
	 * @return String[] of argument choices.
	 */
	public String[] getChoices() {
		return choices;
	}

	/**
	 * Sets the array of choices defined for this argument.
	 * 
	 * @param choices
	 *            String [] of argument choices.
	 */
	public void setChoices(String[] choices) {
		this.choices = choices;
	}

	/**
	 * Gets the array of choices defined for this argument, with display names.
	 * 
	 * @return String[] of argument choices.
	 */
	public String[] getDisplayChoices() {
		return displayChoices;
	}

	/**
	 * Sets the array of choices defined for this argument, with display names.
	 * 
	 * @param choices
	 *            String [] of argument choices.
	 */
	public void setDisplayChoices(String[] choices) {
		this.displayChoices = choices;
	}

	public String[] getDependentArgNames() {
		return dependentArgNames;
	}

	public void setDependentArgNames(String[] dependentArgNames) {
		this.dependentArgNames = dependentArgNames;
	}

	/**
	 * Indicates whether this argument is editable or not.
	 * 
	 * @return whether this argument is editable.
	 */
	public boolean isEditable() {
		return editable;
	}

	/**
	 * Sets whether this argument is editable or not.
	 * 
	 * @param editable
	 *            whether this argument is editable
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}
}
