package com.quarilix.template.engine.provider;

/**********************************************************************
* A special subclass which a design provider can use to declare an
* argument which deals with a set of structured templates.
*
**********************************************************************/

public class NdDesignProviderStructuredTemplateArg
		extends NdDesignProviderTemplateArg
{

	/**
	 * Both lists stay null until set. The arrays are kept by reference, so later changes by the
	 * caller show through the getters.
	 */
	private String[] allowedTemplateFamilies;
	private String[] disallowedTemplateFamilies;

/**********************************************************************
* Create a design provider argument descriptor which deals
*   with valid template names.
*
* @param	pName	the argument name
**********************************************************************/
	public NdDesignProviderStructuredTemplateArg(String pName)
	{
		super(pName);
	}

/**********************************************************************
* Return the list of allowed template family names.
*
* @return	the allowed template family name list, or null
**********************************************************************/
	public String[] getAllowedTemplateFamilies()
	{
		return allowedTemplateFamilies;
	}

/**********************************************************************
* Set the list of allowed template family names.
*
* @param	pNames	the allowed template family name list, or null
**********************************************************************/
	public void setAllowedTemplateFamilies(String[] pNames)
	{
		// Assignment keeps the caller's array itself. No copy is made.
		allowedTemplateFamilies = pNames;
	}

/**********************************************************************
* Return the list of disallowed template family names.
*
* @return	the disallowed template family name list, or null
***********************************************************************/
	public String[] getDisallowedTemplateFamilies()
	{
		return disallowedTemplateFamilies;
	}

/**********************************************************************
* Set the list of disallowed template family names.
*
* @param	pNames	the disallowed template family name list
**********************************************************************/
	public void setDisallowedTemplateFamilies(String[] pNames)
	{
		// Null is stored like any other value, the same as for the allowed list.
		disallowedTemplateFamilies = pNames;
	}
}
