package com.quarilix.template.engine.provider;

/**********************************************************************
* A special subclass which a design provider can use to declare an
* argument which can hold one of several specific type values.
*
**********************************************************************/

public class NdDesignProviderTypedArg
	extends NdDesignProviderSingleArg
{
/**********************************************************************
* Create an argument which can have one of several given types.
*
* @param	pName	the argument name
**********************************************************************/
	public NdDesignProviderTypedArg(String pName)
	{
		super(pName);
	}

/**********************************************************************
* Return the current selection type value.
*
* @return	the current selection type
**********************************************************************/
	public int getType()
	{
		return type;
	}

/**********************************************************************
* Set the current selection type value.
*
* @param	pType	the selection type
**********************************************************************/
	public void setType(int pType)
	{
		// Any int is accepted. The meaning of each value is left to the caller.
		type = pType;
	}

	/**
	 * Declared after the methods. It starts at 0 until setType is called.
	 */
	private int type;
}
