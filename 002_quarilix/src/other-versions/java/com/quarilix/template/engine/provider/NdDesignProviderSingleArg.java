package com.quarilix.template.engine.provider;

/**
 * A single-valued argument to be used with provider, with an optional default value.
 */
public class NdDesignProviderSingleArg extends NdDesignProviderArg
{
	/**
	 * Any object may be stored. Null means no default was given.
	 */
	private Object defaultValue;
	
	public NdDesignProviderSingleArg(String name)
	{
		super(name);
	}
	
	public Object getDefaultValue()
	{
		return(defaultValue);
	}
	
	public void setDefaultValue(Object theDefaultValue )
	{
		defaultValue = theDefaultValue; 
	}
}
