package com.quarilix.template.engine.provider;

/**
 * A multi-arg to be used with provider. It groups the descriptors of several other arguments.
 */ 
public class NdDesignProviderMultiArg extends NdDesignProviderArg
{
	/**
	 * The array is kept by reference, and may stay null until set.
	 */
	private NdDesignProviderArg[] argumentDescriptors;
	
	public NdDesignProviderMultiArg(String name)
	{
		super(name);
	}
	
	/**
	 * Stores the caller's array itself, so later changes to it show through.
	 */
	public void setArgumentDescriptors(NdDesignProviderArg[] args)
	{
		argumentDescriptors = args;
	}
	
	public NdDesignProviderArg[] getArgumentDescriptors()
	{
		return argumentDescriptors;
	}
}
