package com.quarilix.template.engine;

/**
 * A thin wrapper around a value.  It simply exposes a name and associates 
 * a value with that name.
 * 
 */
public class NdProviderStaticSingleArg extends NdProviderStaticArg {
	/**
	 * Constructs a new <code>NdProviderStaticSingleArg</code> with the name
	 * given in <code>name</code> and the value given in <code>initialValue</code>.
	 */
	public NdProviderStaticSingleArg(String name , String initialValue) {
		super(name);
		// The value may be null; hashCode and equals both allow for it.
		value = initialValue;
	}

	/**
	 * Returns if <code>isSingleValue</code> is <code>true</code>.
	 */
	public boolean isSingleValue() {
		return true;
	}

	/**
	 * Returns if <code>isMultiValue</code> is <code>true</code>.
	 */
	public boolean isMultiValue() {
		return false;
	}

	/**
	 * Returns if <code>isListValue</code> is <code>true</code>.
	 */
	public boolean isListValue() {
		return false;
	}

	/**
	 * Returns the value of the single argument.
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Forbidden method.
	 */
	NdProviderStaticSingleArg[] getSingleArgs() {
		throw new NdTemplateRuntimeException(NdStrings.formatOne("ArgNotStaticMultiValue",getName()));
	}

	/**
	 * Sets the value of the argument.
	 */
	void setValue(String newValue) {
		// The hash follows the value, so changing it while the argument sits in a hash-based
		// collection leaves it misfiled.
		value = newValue;
	}

	/**
	 * Returns the hash code of the argument based on its value,
	 * or zero if there is no value.
	 */
	public int hashCode() {
		return value == null ? 0 : value.hashCode();
	}

	/**
	 * Compares the supplied object with this instance for equality.
	 */
	public boolean equals(Object o) {
		try {
			NdProviderArg arg = (NdProviderStaticArg)o;
			// A list argument with the same name passes this test; the cast below then throws and
			// the handler returns false.
			if (!arg.isMultiValue() && getName().equals(arg.getName())) {
				NdProviderStaticSingleArg arg2 = (NdProviderStaticSingleArg)arg;
				// A null value equals only another null value.
				if (value == null && arg2.value == null) {
					return true;
				} else if (value == null || arg2.value == null) {
					return false;
				} else {
					return value.equals(arg2.value);
				}
			} else {
				return false;
			}
		} catch (ClassCastException cce) {
			return false;
		}
	}

	/***************************************************************
	 *
	 * Data members
	 *

	 ***************************************************************/

	private String value;
}
