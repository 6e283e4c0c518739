package com.quarilix.template.engine.provider;

/**
 * A <code>NdDesignProviderArg</code> implementation for special case
 * selectable args with {Yes/True, No/False} choices.
 */
public class NdDesignProviderBooleanArg extends NdDesignProviderSelectableArg {
	/**
	 * Index 0 is the true value and index 1 the false value, and displayChoices2 follows the same
	 * order. These static arrays are shared by every instance and handed over by reference.
	 */
	private static final String choices2[] = {
			NdBooleanProvider.DEFAULT_TRUE_VALUE,
			NdBooleanProvider.DEFAULT_FALSE_VALUE };
	/**
	 * The display strings are looked up once, when the class is initialised.
	 */
	private static final String displayChoices2[] = {
			NdStrings.getString("BooleanTrue"),
			NdStrings.getString("BooleanFalse") };

	/**
	 * Creates a new instance of <code>NdDesignProviderBooleanArg</code> with
	 * the given name and its default value.
	 * 
	 * @param name
	 *            the name of the argument.
	 * @param defaultValue
	 *            default state of the argument, where <code>true</code>
	 *            corresponds to Yes/True and <code>false</code> correspond to
	 *            No/False.
	 */
	public NdDesignProviderBooleanArg(String name, boolean defaultValue) {
		super(name);
		setChoices(choices2);
		setDisplayChoices(displayChoices2);
		// The default is stored as one of the choice strings, not as a Boolean.
		setDefaultValue(defaultValue ? NdBooleanProvider.DEFAULT_TRUE_VALUE
				: NdBooleanProvider.DEFAULT_FALSE_VALUE);
	}
}
