package com.quarilix.template.engine;

/**
 * Static list arguments are arguments whose values
 * are known at template authoring time and not determined
 * at run time.
 * 
 */
public class NdProviderStaticListArg extends NdProviderStaticArg {
	/**
	 * Constructs a new <code>NdProviderStaticListArg</code> with the name
	 * given in <code>name</code> and the values given in <code>values</code>.
	 */
	NdProviderStaticListArg(String name, String[] values) {
		super(name);
		listValues = values;
	}

	/**
	 * Constructs a new <code>NdProviderStaticListArg</code> with the name
	 * given in <code>name</code> and the values given in <code>args</code>.  The
	 * values of <code>args</code> are kept separate as individual elements in 
	 * the list.
	 */
	NdProviderStaticListArg(String name, NdProviderStaticListArg[] args) {
		super(name);
		// Flattens the given list arguments into one list, in order; e.g. lists of 2 and 3 values
		// yield 5 values, the first two from args[0]. Their names are not kept.
		int total = 0;
		for (int k = 0; k < args.length; k++) {
			total+=args[k].listValues.length;
		}
		listValues = new String[total];
		int offset=0;
		for (int j = 0; j<args.length; j++) {
			System.arraycopy(args[j].listValues,0,listValues,offset,args[j].listValues.length);
			offset+=args[j].listValues.length;
		}
	}


	/**
	 * Returns if <code>isSingleValue</code> is <code>true</code>.
	 */
	public boolean isSingleValue() {
		return false;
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
		return true;
	}

	/**
	 * Returns the list values of this argument.  The returning
	 * array is copied from the internal value.
	 */
	public String[] getListValue() {
		String[] values;
		// listValues is null when built with a null array; callers then get an empty array, never
		// null.
		if (listValues != null) {
			values = new String[listValues.length];
			System.arraycopy(listValues,0,values,0,listValues.length);
		} else {
			values = new String[0];
		}
		return values;
	}

	/**
	 * Forbidden method.
	 */
	void setValue(String value) {
		throw new NdTemplateRuntimeException(NdStrings.formatOne("ArgNotStaticSingleValue",getName()));
	}

	/**
	 * Forbidden method.
	 */
	NdProviderStaticSingleArg[] getSingleArgs() {
		throw new NdTemplateRuntimeException(NdStrings.formatOne("ArgNotStaticMultiValue",getName()));
	}


	/**
	 * Returns the hash code based on the first element in the list of values
	 * or zero if there is no element.
	 */
	public int hashCode() {
		// Only the first value is hashed, which agrees with equals because equal lists share their
		// first value.
		if (listValues!= null && listValues.length!= 0) {
			return listValues[0].hashCode();
		} else {
			return 0;
		}
	}

	/**
	 * Compares the supplied object with this instance for equality.
	 */
	public boolean equals(Object o) {
		try {
			// Objects that are not static arguments end in the ClassCastException handler and
			// compare unequal.
			NdProviderArg arg = (NdProviderStaticArg)o;
			if (arg.isListValue() && getName().equals(arg.getName())) {
				NdProviderStaticListArg arg2 = (NdProviderStaticListArg)o;
				if (arg2.listValues == null && listValues == null) {
					return true;
				} else if (arg2.listValues== null || listValues == null) {
					return false;
				} else if (arg2.listValues.length == listValues.length) {
					for (int i=0; i<listValues.length; i++) {
						if (!(listValues[i].equals(arg2.listValues[i]))) {
							return false;
						}
					}
					return true;
				}
			}
		} catch (ClassCastException cce) {
		}
		return false;
	}

	/**
	 * Clones this <code>NdProviderStaticListArg</code> and returns a new
	 * identical instance.  Note that the list value elements are not 
	 * cloned, but are instead shared between the original and cloned objects.
	 */
	public Object clone() {
		// A fresh array keeps later changes to either object's array apart; the String elements
		// themselves are shared.
		NdProviderStaticListArg arg =(NdProviderStaticListArg)super.clone();
		if (listValues != null) {
			arg.listValues = new String[listValues.length];
			System.arraycopy(listValues,0,arg.listValues,0,listValues.length);
		}
		return arg;
	}

	/***************************************************************
	 *
	 * Data members
	 *

	 ***************************************************************/

	private String[] listValues;
}
