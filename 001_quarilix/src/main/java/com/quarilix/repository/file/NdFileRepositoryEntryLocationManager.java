package com.quarilix.repository.file;

import com.quarilix.repository.base.NdRepositoryEntryLocationManager;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;

import java.io.File;
import java.io.IOException;

/**
 *	A basic implementation of the {@link NdRepositoryEntryLocationManager} interface
 *	for a file repository.
 *
 *
 */
public class NdFileRepositoryEntryLocationManager implements NdRepositoryEntryLocationManager
{
	public static final char SEPARATOR = '/';
	private String basePath;
	
	/**
	 *	Create a {@link NdRepositoryEntryLocationManager} specific to a File Repository.
	 *	@param basePath the base path of the repository location.
	 */
	public NdFileRepositoryEntryLocationManager(String basePath)
	{
		this.basePath = basePath;
	}
	
	public NdLocation translatePhysicalLocation(String physicalLocation) throws NdRepositoryException
	{
		try
		{
			// Only paths containing ".." are canonicalized, so the prefix match below sees the
			// resolved path. Example: "/repo/a/../b" becomes "/repo/b".
			if (physicalLocation.indexOf("..") >= 0)
			{
				File f = new File(physicalLocation);
				physicalLocation = f.getCanonicalPath();
			}
		}
		
		catch (IOException ex)
		{
			throw new NdRepositoryException(ex);
		}
		
		// Plain string prefix match; a path outside the base path is kept whole.
		if (physicalLocation.startsWith(basePath))
		{
			physicalLocation = physicalLocation.substring(basePath.length());
		}
		
		// Example: with base "/repo", "/repo/dir/x" becomes "/dir/x". On Windows the backslashes
		// are also turned into "/".
		return NdLocationFactory.createLocation(
					physicalLocation.replace(File.separatorChar, SEPARATOR));
	}
	
	public String translateLocation(NdLocation location) throws NdRepositoryException
	{
		// The logical location is returned as is; the base path is not added back.
		return location.toString();
	}
}
