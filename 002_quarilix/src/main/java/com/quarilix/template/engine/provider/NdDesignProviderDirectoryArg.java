package com.quarilix.template.engine.provider;

/**
 * Argument whose value is a directory name.
 */
public class NdDesignProviderDirectoryArg extends NdDesignProviderSingleArg
{
	/**
	 * Adds no behaviour. The type alone tells a tool to treat the value as a directory name.
	 */
	public NdDesignProviderDirectoryArg(String name)
	{
		super(name);
	}
}
