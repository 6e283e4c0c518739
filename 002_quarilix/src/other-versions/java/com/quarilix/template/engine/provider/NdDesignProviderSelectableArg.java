package com.quarilix.template.engine.provider;

/**
 * A selectable argument to be used with provider. It holds a list of possible choices
 * and, optionally, the strings displayed for them.
*/
public class NdDesignProviderSelectableArg extends NdDesignProviderSingleArg
{
	// List of possible choices.
	private String[] choices;
	// Display strings for the choices, in the same order as values found in choices.
	private String[] displayChoices;	
	
	public NdDesignProviderSelectableArg(String name)
	{
		super(name);
	}
	
	public String[] getChoices()
	{
		return(choices);
	}
	
	public void setChoices(String[] choice)
	{
		choices = choice;
	}
	
	/**
	 * Get values for choices that are displayed instead of actual string values to the users.
	 */
	public String[] getDisplayChoices()
	{
		return(displayChoices);
	}
	/**
	 * Stores the caller's array itself, with no length check against choices.
	 */
	public void setDisplayChoices(String[] dispChoices)
	{
		displayChoices = dispChoices;
	}
}
