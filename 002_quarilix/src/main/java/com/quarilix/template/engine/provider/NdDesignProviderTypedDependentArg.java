package com.quarilix.template.engine.provider;

/**********************************************************************
* A special subclass which a design provider can use to declare an
* argument which can hold one of several specific type values, and
* which names a dependent argument.
*
**********************************************************************/

public class NdDesignProviderTypedDependentArg
	extends NdDesignProviderTypedArg
{
/**********************************************************************
* Create an argument which can have one of several given types.
*
* @param	pName	the argument name
**********************************************************************/
	public NdDesignProviderTypedDependentArg(String pName)
	{
		// Adds only a dependent argument name to the inherited type value.
		super(pName);
	}

/**********************************************************************
* Return the name of the argument which depends on this attribute.
* If not null, the value of the dependent argument depends on the
* declared type.
*
* @return	the dependent argument name, or null
**********************************************************************/
	public String getDependentArgName()
	{
		return dependentArgName;
	}

/**********************************************************************
* Set the name of the argument which depends on this attribute's
* value.
*
* @param	pName	the dependent argument name, or null
**********************************************************************/
	public void setDependentArgName(String pName)
	{
		// Stored as given. Null clears the dependency.
		dependentArgName = pName;
	}

	/**
	 * Null until set, meaning no argument depends on the declared type.
	 */
	private String dependentArgName;
}
