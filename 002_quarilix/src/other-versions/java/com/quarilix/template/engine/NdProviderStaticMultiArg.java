package com.quarilix.template.engine;

import java.util.Vector;

/**
 * A multi static provider argument represents a collection of static single value
 * arguments bundled together into and exposed as a single argument.  
 * 
 */
public class NdProviderStaticMultiArg extends NdProviderStaticArg {
	/**
	 * Constructs a new <code>NdProviderStaticMultiArg</code> with the name
	 * given in <code>name</code> and the set of arguments given in
	 * <code>args</code>.
	 */
	public NdProviderStaticMultiArg(String name, NdProviderStaticSingleArg[] args) {
		super(name);
		// With null args the array stays null, which getMultiValue reports as empty. The copy
		// keeps later changes to the caller's array out.
		if (args != null) {
			singleArgs = new NdProviderStaticSingleArg[args.length];
			System.arraycopy(args,0,singleArgs,0,args.length);
		}
	}

	/**
	 * Constructs a new <code>NdProviderStaticMultiArg</code> with the name
	 * given in <code>name</code> without any arguments.  The arguments are
	 * set after construction.
	 */
	NdProviderStaticMultiArg(String name) {
		super(name);
	}

	/**
	 * Sets the arguments by copying the supplied array.
	 */
	void setArgsFromArray(NdProviderArg[] args) {
		// Every element must be a NdProviderStaticSingleArg, or System.arraycopy throws
		// ArrayStoreException.
		singleArgs = new NdProviderStaticSingleArg[args.length];
		System.arraycopy(args,0,singleArgs,0,args.length);
	}

	/**
	 * Sets the arguments using the supplied <code>java.util.Vector</code>.
	 */
	void setArgsFromVector(Vector vector) {
		// As with the array setter, a Vector element of any other type makes copyInto throw
		// ArrayStoreException.
		singleArgs = new NdProviderStaticSingleArg[vector.size()];
		vector.copyInto(singleArgs);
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
		return true;
	}

	/**
	 * Returns if <code>isListValue</code> is <code>true</code>.
	 */
	public boolean isListValue() {
		return false;
	}

	/**
	 * Returns a list of the individual single arguments.  The
	 * returning array is a copy of the internal array.
	 */
	public NdProviderStaticSingleArg[] getMultiValue() {
		NdProviderStaticSingleArg[] args;
		if (singleArgs != null) {
			args = new NdProviderStaticSingleArg[singleArgs.length];
			System.arraycopy(singleArgs,0,args,0,singleArgs.length);
		} else {
			args = new NdProviderStaticSingleArg[0];
		}
		return args;
	}

	/**
	 * Returns the individual single argument array.  The returning array is
	 * not a copy, but the actual internal array.
	 */
	NdProviderStaticSingleArg[] getSingleArgs() {
		// Callers share this array, so writes into it change this argument; it is null if no
		// arguments were ever set.
		return singleArgs;
	}

	/**
	 * Forbidden method.
	 */
	void setValue(String value) {
		throw new NdTemplateRuntimeException(NdStrings.formatOne("ArgNotStaticSingleValue",getName()));
	}


	/**
	 * Returns the hash code of the multi-arg based on the first argument in 
	 * the list.
	 */
	public int hashCode() {
		// Hashing only the first argument agrees with equals, which requires equal arguments in
		// the same positions.
		if (singleArgs!= null && singleArgs.length!= 0 ) {
			return singleArgs[0].hashCode();
		} else {
			return 0;
		}
	}

	/**
	 * Compares the supplied object with this instance for equality.
	 */
	public boolean equals(Object o) {
		try {
			NdProviderArg arg = (NdProviderStaticArg)o;
			if (arg.isMultiValue() && getName().equals(arg.getName())) {
				NdProviderStaticMultiArg arg2 = (NdProviderStaticMultiArg)o;
				if (arg2.singleArgs == null && singleArgs == null) {
					return true;
				} else if (arg2.singleArgs == null || singleArgs == null) {
					return false;
				} else if (arg2.singleArgs.length == singleArgs.length) {
					// Order matters: the same arguments in another order compare unequal.
					for (int i=0; i<singleArgs.length; i++) {
						if (!(singleArgs[i].equals(arg2.singleArgs[i]))) {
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
	 * Clones the object and all of its children.  The objects within the
	 * individual arg array are all cloned and not shared.
	 */
	public Object clone() {
		try {
			NdProviderStaticMultiArg arg  = (NdProviderStaticMultiArg)super.clone();
			if (singleArgs != null) {
				// Each single argument is cloned, so setValue on a clone's argument leaves the
				// original untouched.
				arg.singleArgs = new NdProviderStaticSingleArg[singleArgs.length];
				for (int i=0; i<singleArgs.length; i++) {
					arg.singleArgs[i] = (NdProviderStaticSingleArg) singleArgs[i].clone();
				}
				return arg;
			} else {
				return arg;
			}
		} catch (ClassCastException cce) {
			throw new NdTemplateRuntimeException(NdStrings.formatOne("CouldNotClone",getClass().getName()));
		}
	}

	/***************************************************************
	 *
	 * Data members
	 *

	 ***************************************************************/

	private NdProviderStaticSingleArg[] singleArgs;
}
