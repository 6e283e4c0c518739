package com.quarilix.template.engine.provider;

/**********************************************************************
* A special subclass which a design provider can use to declare an
* argument which refers to a template parameter.
*
**********************************************************************/

public class NdDesignProviderTemplateParameterArg
		extends NdDesignProviderArg
{
	/**
	 * Null until set. The descriptor is held by reference, so later changes to it are seen here.
	 */
	private NdDesignProviderTemplateArg templateDescriptor = null;
	/**
	 * The defaults differ: list parameters start disallowed and scalar ones start allowed. A new
	 * descriptor therefore accepts only non-list parameters.
	 */
	private boolean listParameterAllowed;
	private boolean nonListParameterAllowed = true;

/**********************************************************************
* Create a design provider argument descriptor which refers to
* a template parameter.
*
* @param	pName	the argument name
*
**********************************************************************/
	public NdDesignProviderTemplateParameterArg(String pName)
	{
		super(pName);
	}

/**********************************************************************
* Get the template descriptor which holds the template parameter(s).
*
* @return	the template descriptor, or null
**********************************************************************/
	public NdDesignProviderTemplateArg getTemplateDescriptor()
	{
		return templateDescriptor;
	}

/**********************************************************************
* Set the template descriptor which holds the template parameter(s).
*
* @param	pDescriptor	the template descriptor, or null
**********************************************************************/
	public void setTemplateDescriptor(NdDesignProviderTemplateArg pDescriptor)
	{
		// Any concrete subclass may be passed, since NdDesignProviderTemplateArg is abstract.
		templateDescriptor = pDescriptor;
	}

/**********************************************************************
* Return true if list template parameters are allowed.
*
* @return	true if list template parameters are allowed
**********************************************************************/
	public boolean isListParameterAllowed()
	{
		return listParameterAllowed;
	}

/**********************************************************************
* Set this flag to true to allow list template parameters.
*
* @param	pAllowed	true to allow a list template parameter
**********************************************************************/
	public void setListParameterAllowed(boolean pAllowed)
	{
		listParameterAllowed = pAllowed;
	}

/**********************************************************************
* Return true if non-list (scalar) template parameters are allowed.
*
* @return	true if non-list template parameters are allowed
**********************************************************************/
	public boolean isNonListParameterAllowed()
	{
		return nonListParameterAllowed;
	}

/**********************************************************************
* Set this flag to true to allow non-list (scalar) template parameters.
*
* @param	pAllowed	true to allow a non-list template parameter
**********************************************************************/
	public void setNonListParameterAllowed(boolean pAllowed)
	{
		// Both flags may be set false at once. Nothing here prevents that.
		nonListParameterAllowed = pAllowed;
	}

} // end NdDesignProviderTemplateParameterArg
