package com.quarilix.repository.url;

import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.util.NdIOUtil;

import java.net.MalformedURLException;
import java.net.URL;

/** Base entry of repository. */
public class NdUrlRepositoryEntry implements NdRepositoryEntry
{
	/** Directory that contains this entry. */
	private NdUrlRepositoryDirectory containerDirectory;

	/** Name (location) of entry. */
	private NdLocation location;

	/** URL for entry. */
	private URL url;

	NdUrlRepositoryEntry(NdUrlRepositoryDirectory dir, NdLocation l)
	{
		this.containerDirectory = dir;
		setLocation(l);
	}

	/**
	 * Used by the top-level directory, which has no container, so getRepository must be overridden
	 * there (NdUrlRepository does this).
	 */
	NdUrlRepositoryEntry() { this.containerDirectory = null; }

	/** Returns containing directory. */
	public NdRepositoryDirectory getContainerDirectory() { return this.containerDirectory; }

	/** Returns the directory containing this entry. */
	NdUrlRepositoryDirectory getDirectory() { return this.containerDirectory; }

	/** Gets repositqory that his entry is in. */
	NdUrlRepository getRepository() { return containerDirectory.getRepository(); }

	/** Set location for entry. */
    void setLocation(NdLocation l) { this.location = l; }

	/** Get URL from parentDirectory and name. */
	protected URL getURL()
    	throws  MalformedURLException, NdRepositoryException
	{
		// Has URL been computed for repository?
		if(url == null)
		{
			// The translated name must not be empty, since charAt(0) throws on an empty name.
			String nm = getName();
			
			// If starts with '/', takes the '/' off (since getBaseURL has the '/').
			if (nm.charAt(0) == '/')
				nm = nm.substring(1, nm.length());

			// "file:/data/main/" plus "rules/a.txt" gives "file:/data/main/rules/a.txt"; the slash
			// removed above avoids "//".
			String urlStr = containerDirectory.getBaseURL().toString() + nm;
			try
			{
				url = new URL(NdIOUtil.convertToURL(urlStr));
			}
			catch (Exception ex)
			{
				throw new MalformedURLException();
			}
		}
		return this.url;
	}

	/** Check write mode (error if repository not in write mode). */
	protected void checkWriteMode()
		throws NdRepositoryException
	{
		int repositoryMode = getRepository().getRepositoryMode();
		// Only mode 1 counts as writing. openConnection accepts only 0, so for this repository the
		// check always throws.
		if(repositoryMode != 1)
			throw new NdRepositoryException(NdStrings.format("WriteModeError", String.valueOf(repositoryMode)));
	}

	// ================================
	// Methods for NdRepositoryEntry
	// ================================
	/** Get the name of the entry (the entry "handle" in the repository). */
	public String getName() throws NdRepositoryException
	{
		return getRepository().getRepositoryEntryLocationManager().translateLocation(this.location);
	}


	/** Get URL of entry (null until it has been computed). */
	public Object getPhysicalDescription()
	{
		// Null until getURL has run once.
		return this.url;
	}

	/** True when the URL of the entry can be opened. */
	public boolean exists()
	{
		try
		{
			getURL().openStream().close();
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
