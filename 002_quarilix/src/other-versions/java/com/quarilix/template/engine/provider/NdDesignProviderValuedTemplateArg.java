package com.quarilix.template.engine.provider;

/**********************************************************************
* A special subclass which a design provider can use to declare an
* argument which deals with valid template names.
*
**********************************************************************/

public class NdDesignProviderValuedTemplateArg
		extends NdDesignProviderTemplateArg
{

	/**
	 * Compile-time constant, inlined by callers that use it.
	 */
	public static final String NON_LIST_PROVIDER_FILTER = "non-list-provider-filter";

	/**
	 * List-valued templates start disallowed and non-list-valued ones start allowed. A new
	 * descriptor therefore accepts only non-list-valued templates.
	 */
	private boolean listValuedTemplateAllowed;

	private boolean nonListValuedTemplateAllowed = true;
	/**
	 * Null means no provider class is required. The name is kept as a string and is not resolved
	 * to a class here.
	 */
	private String allowedProviderClassName;
	/**
	 * Starts false, so item-type value providers are excluded until enabled.
	 */
	private boolean itemTypeProvidersAllowed;


/**********************************************************************
* Create a design provider argument descriptor which deals
*   with valid template names.
*
* @param	pName	the argument name
**********************************************************************/
	public NdDesignProviderValuedTemplateArg(String pName)
	{
		// The inherited built-in, global and local flags also start false.
		super(pName);
	}

/**********************************************************************
* Return true if list-valued templates are allowed.
*
* @return	true if list-valued templates are allowed
**********************************************************************/
	public boolean isListValuedTemplateAllowed()
	{
		return listValuedTemplateAllowed;
	}

/**********************************************************************
* Set this flag to true to allow list-valued templates.
*
* @param	pAllowed	true to allow a list-valued template
**********************************************************************/
	public void setListValuedTemplateAllowed(boolean pAllowed)
	{
		listValuedTemplateAllowed = pAllowed;
	}

/**********************************************************************
* Return true if non-list-valued templates are allowed.
*
* @return	true if non-list-valued templates are allowed
**********************************************************************/
	public boolean isNonListValuedTemplateAllowed()
	{
		return nonListValuedTemplateAllowed;
	}

/**********************************************************************
* Set this flag to true to allow non-list-valued templates.
*
* @param	pAllowed	true to allow a non-list-valued template
**********************************************************************/
	public void setNonListValuedTemplateAllowed(boolean pAllowed)
	{
		nonListValuedTemplateAllowed = pAllowed;
	}

/********************************************************************
* Return the required provider class name, if not null.
*
* @return	the provider class name, or null
**********************************************************************/
	public String getAllowedProviderClassName()
	{
		return allowedProviderClassName;
	}

/********************************************************************
* Set the required provider class name.
*
* @param	pClassName	the provider class name, or null
**********************************************************************/
	public void setAllowedProviderClassName(String pClassName)
	{
		// Stored as given. Null removes the requirement.
		allowedProviderClassName = pClassName;
	}

/**********************************************************************
* Return true if item-type value providers are allowed.
*
* @return	the item-type value attribute
**********************************************************************/
	public boolean isItemTypeProvidersAllowed()
	{
		return itemTypeProvidersAllowed;
	}

/**********************************************************************
* Set to true to allow item-type value providers.
*
* @param	pAllowed	the item-type value attribute
**********************************************************************/
	public void setItemTypeProvidersAllowed(boolean pAllowed)
	{
		itemTypeProvidersAllowed = pAllowed;
	}
}
