package com.quarilix.template.engine.provider;

/**
 * Design provider argument description. This class is abstract; use one of its
 * subclasses (single, multi, selectable etc).
 */
public abstract class NdDesignProviderArg
{
	// Internal argument name
	private String name;
	// Display name
	private String displayName;
	/**
	 * Stored and returned as given. This class attaches no other meaning to it.
	 */
	private String newCmdName;
	// Argument description
	private String description;
	// Group name of the argument
	private String group;
	// Key (if any) to be used for initial name and description for this argument
	private String displayKey;
	// Flag that specifies if the value must be provided for this argument
	private boolean mandatory;
	// Specifies if more than one value may be supplied for this argument
	private boolean multiple;	
	// Flag that specifies if this argument may be set only in override(s)
	private boolean overrideOnly;
	// Flag that specifies if this argument may only be dynamic
	private boolean dynamicOnly;

	/**
	 * Only the name is set. The flags start false and the other strings start null.
	 */
	public NdDesignProviderArg(String theName)
	{
		name = theName;
	}
	
	public String getName()
	{
		return name;
	}

	public void setName(String theName)
	{
		name = theName;
	}

	/**
	 * Get non-null display name, falling back to name if null. 
	*/	
	public String getDisplayName()
	{
		// Never returns null while a name is set, so a tool always has a label to show.
		if(displayName != null)
			return displayName;
		else {
			// If display name was not provided, fall back to internal name
			return getName();
		}
	}

	public void setDisplayName(String theDisplayName)
	{
		displayName = theDisplayName;
	}

	public String getNewCmdName()
	{
		return(newCmdName);
	}

	public void setNewCmdName(String theNewCmdName)
	{
		newCmdName = theNewCmdName; 
	}

	public String getDescription()
	{
		return(description);
	}

	public void setDescription(String desc)
	{
		description = desc;
	}

	public String getGroup()
	{
		return(group);
	}

	public void setGroup(String theGroupName)
	{
		group = theGroupName;
	}

	public String getDisplayKey()
	{
		return(displayKey);
	}

	public void setDisplayKey(String theKey)
	{
		displayKey = theKey;
	}

	/**
	 * These flags are plain stored values. Subclasses may override the getters, and
	 * NdDesignProviderDynamicArg does so to ignore the setters.
	 */
	public boolean isMandatory()
	{
		return(mandatory);
	}

	public void setMandatory(boolean isMand)
	{
		mandatory = isMand;
	}
	
	public boolean isMultiple()
	{
		return(multiple);
	}
	
	/**
	 * Specify if more than one value may be used with this argument
	 */
	public void setMultiple(boolean multipleOk)
	{
		multiple = multipleOk;
	}
	
	public boolean isOverrideOnly()
	{
		return overrideOnly;
	}

	public void setOverrideOnly(boolean overrideOnly)
	{
		this.overrideOnly = overrideOnly;
	}
	
	public boolean isDynamicOnly()
	{
		return(dynamicOnly);
	}
	
	public void setDynamicOnly(boolean isDynamic)
	{
		dynamicOnly = isDynamic;
	}
}
