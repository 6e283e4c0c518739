package com.quarilix.template.engine;

/**
 * Describes a path to replace by a path starting from another
 * instantiation.
 */
public class NdPathReplacement
{
	private String			destinationPath;
	private String			sourcePath;
	private NdName		sourceInstantiationName;

	/**
	 * @param sourceInstantiationName name of source template instantiation.
	 * @param sourcePath path within source instantiation to another
	 *	instantiation that will be used in place of path described by
	 *	destinationPath.
	 * @param destinationPath path to replace in destination instantiation.
	 */
	public NdPathReplacement (
		String destinationPath, NdName sourceInstantiationName,
		String sourcePath)
	{
		this.destinationPath = destinationPath;
		this.sourceInstantiationName = sourceInstantiationName;
		this.sourcePath = sourcePath;
	}

	public String getDestinationPath ()
	{
		return destinationPath;
	}

	public String getSourcePath ()
	{
		return sourcePath;
	}

	public NdName getSourceInstantiationName ()
	{
		return sourceInstantiationName;
	}
}
