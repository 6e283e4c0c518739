package com.quarilix.template.engine.provider;

import com.quarilix.objects.base.NdDesignExternalClassProvider;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalEnumeration;
import com.quarilix.util.DeterminatorKey;

/**
 * Provider functionality for class names.
 */
final class ClassObjectModelProvider
        extends AbstractObjectModelProvider
{
	/**
	 * The Names used in the getDynamicEntityNames method.
	 */
	private static String [] dynamicEntityNames = { "class" };

	/**
	 * The value used for my determinator type.
	 */
	private static final DeterminatorKey determinatorType = new DeterminatorKey(null);

	/**
	 * Return the section name to bind to.
	 */
	protected String getSectionName()
	{
		return "class";
	}

	/**
	 * Return <code>true</code> if the given external class is supposed to be visible to
	 * external (template) users. Classes only, no enumerations.
	 */
	protected boolean isUserVisibleClass(NdDesignExternalClassProvider ndecp, NdExternalClass ndec)
	{
		// Enumerations are removed here, so the shared collector lists plain classes only.
		return  !(ndec instanceof NdExternalEnumeration)
			 && super.isUserVisibleClass(ndecp, ndec);
	}

	/**
	 * Return an object to represent a variation of the dynamic entity
	 * you are dealing with.
	 */
	public Object getDeterminatorType()
	{
		// Every instance returns the same static key object.
		return determinatorType;
	}

	/**
	 * Returns an array of names of dynamic entities.
	 */
	public String [] getDynamicEntityNames()
	{
		// The shared static array is returned itself, so a caller that changes it changes it for
		// all providers.
		return dynamicEntityNames;
	}
}
