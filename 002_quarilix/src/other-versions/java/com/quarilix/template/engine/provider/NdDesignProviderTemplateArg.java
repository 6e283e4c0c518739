package com.quarilix.template.engine.provider;

/**********************************************************************
* A special subclass which a design provider can use to declare an
* argument which deals with valid template names.
*
**********************************************************************/

public abstract class NdDesignProviderTemplateArg
		extends NdDesignProviderArg
{
	/**
	 * This is a compile-time constant, so other classes inline its text. They must be recompiled
	 * if it changes.
	 */
	public static final String PARENT_FILTER =
		"parent-filter";

	/**
	 * Also a compile-time constant that callers inline.
	 */
	public static final String DUPLICATE_TEMPLATE_FILTER = "duplicate-template-filter";

	/**
	 * All four flags start false. A new descriptor allows no built-in, global or local template,
	 * and requires no imported one, until a setter is called.
	 */
	private boolean builtinTemplateAllowed = false;
	private boolean globalTemplateAllowed = false;
	private boolean localTemplateAllowed = false;
	private boolean templateImported = false;

	/**
	 * Null until set. getExclusionFilters returns the stored array itself, not a copy.
	 */
	private String[] exclusionFilters;

/**********************************************************************
* Create a design provider argument descriptor which deals
*   with valid template names.
*
* @param	pName	the argument name
*
**********************************************************************/
	public NdDesignProviderTemplateArg(String pName)
	{
		// The constructor is public, but it can only be reached through a subclass because this
		// class is abstract.
		super(pName);
	}

/**********************************************************************
* Return true if built-in templates are allowed as the value.
*
* @return	true if builtin templates are allowed
**********************************************************************/
	public boolean isBuiltinTemplateAllowed()
	{
		return builtinTemplateAllowed;
	}

/**********************************************************************
* Set this flag to true to allow built-in templates as the value.
*
* @param	pAllowed	true for usable builtin templates
**********************************************************************/
	public void setBuiltinTemplateAllowed(boolean pAllowed)
	{
		builtinTemplateAllowed = pAllowed;
	}

/**********************************************************************
* Return true if global (public) templates are allowed as the value.
*
* @return	true if global templates are allowed
**********************************************************************/
	public boolean isGlobalTemplateAllowed()
	{
		return globalTemplateAllowed;
	}

/**********************************************************************
* Set this flag to true to allow global (public) templates as the
*   value.
*
* @param	pAllowed	true for usable global templates
**********************************************************************/
	public void setGlobalTemplateAllowed(boolean pAllowed)
	{
		globalTemplateAllowed = pAllowed;
	}

/**********************************************************************
* Return true if local templates are allowed as the value.
*
* @return	true if local templates are allowed
**********************************************************************/
	public boolean isLocalTemplateAllowed()
	{
		return localTemplateAllowed;
	}

/**********************************************************************
* Set this flag to true to allow local templates as the value.
*
* @param	pAllowed	true for usable local templates
**********************************************************************/

	public void setLocalTemplateAllowed(boolean pAllowed)
	{
		localTemplateAllowed = pAllowed;
	}

/**********************************************************************
* Return true if this value argument requires the imported
* template.
*
* @return	true if the argument requires an imported template
**********************************************************************/
	public boolean isTemplateImported()
	{
		return templateImported;
	}

/**********************************************************************
* Set this flag to true to require the template value
*   to be an imported template.
*
* @param	pAllowed	true for an imported template
**********************************************************************/
	public void setTemplateImported(boolean pAllowed)
	{
		// True makes an imported template a requirement. The other setters here widen what is
		// allowed instead.
		templateImported = pAllowed;
	}

/**********************************************************************
* Return a list of exclusion filter names that exclude
*   template names from the generated display values list at design
*   time.
*
* @return	the exclusion filter names, or null
**********************************************************************/
	public String[] getExclusionFilters()
	{
		return exclusionFilters;
	}

/**********************************************************************
* Set the list of filters that exclude
*   template names from the generated list of values at design
*   time.
*
* @param	pFilterNames	the filter names, or null
**********************************************************************/
	public void setExclusionFilters(String[] pFilterNames)
	{
		exclusionFilters = pFilterNames;
	}

} // end NdDesignProviderTemplateArg
