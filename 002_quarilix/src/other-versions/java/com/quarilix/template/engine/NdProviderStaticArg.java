package com.quarilix.template.engine;

/**
 * Static provider arguments have values determined entirely during the population
 * of the template.  They do not have their values filled in during template 
 * instantiation.  
 * 
 */
public abstract class NdProviderStaticArg extends NdProviderArg {
	/**
	 * Constructor to set the name of a static provider argument.
	 */
	public NdProviderStaticArg(String name) {
		super(name);
	}

	/**
	 * Returns whether the static argument is
	 * dynamic.
	 */
	public boolean isDynamic() {
		// Fixed for every static argument, since its value is settled when the template is
		// populated and never during instantiation.
		return false;
	}

	/**
	 * Marks the argument as not available.
	 */
	void markNotAvailable() {
		// The flag starts false and nothing here resets it, so once marked the argument stays
		// unavailable.
		unavailable = true;
	}

	/**
	 * Returns whether the static argument is
	 * not available.
	 */
	public boolean isNotAvailable() {
		return unavailable;
	}

	/**
	 * Returns the containing <code>NdTemplate</code>
	 * for this provider arg.
	 */
	NdTemplate getContainingTemplate() {
		return template;
	}

	/**
	 * Sets the containing <code>NdTemplate</code>
	 * for this provider arg.
	 */
	void setContainingTemplate(NdTemplate containing) {
		template = containing;
	}

	/**
	 * Returns the single value arguments represented by this
	 * provider argument.  A <code>NdProviderStaticMultiArg</code> returns
	 * the single value arguments bundled together in it; other kinds
	 * of static arguments throw.
	 */
	abstract NdProviderStaticSingleArg[] getSingleArgs();

	/**
	 * Sets the value of this <code>NdProviderStaticArg</code> to
	 * <code>value</code>.  The name is not changed.
	 */
	abstract void setValue(String value);

	/***************************************************************
	 *
	 * Data members
	 *

	 ***************************************************************/

	private boolean unavailable;
	/**
	 * Stays null until setContainingTemplate is called.
	 */
	private NdTemplate template;
}
