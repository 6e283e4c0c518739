package com.quarilix.repository.url;

import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.util.NdIOUtil;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Directory of a read-only URL repository. Listing returns nothing and every change throws. The
 * repository itself is the top-level directory.
 */
public class NdUrlRepositoryDirectory extends NdUrlRepositoryEntry implements NdRepositoryDirectory
{
	/** Attribute support. */
	private NdUrlRepositoryAttributeSupport attributeSupport;

	/** Base URL for directory. */
	private URL baseUrl;

	/** Create directory in repository. */
	NdUrlRepositoryDirectory(NdUrlRepositoryDirectory parentDir, NdLocation l)
		throws NdRepositoryException
	{
		// The entry constructor stores parent and location before the attribute support is created
		// with this directory.
		super(parentDir, l);

		// Intialize the attribute support...
		createAttributeSupport();
	}

	/** Create directory (used for top-level directory in repository). */
	NdUrlRepositoryDirectory() { }

	/** Create attribute support. */
	protected void createAttributeSupport()
		throws NdRepositoryException
	{
		this.attributeSupport = new NdUrlRepositoryAttributeSupport(this);
	}
	
	/** Get entries in repository. */
	public NdRepositoryEntry[] getRepositoryEntries()
		throws NdRepositoryException
	{
		// Always empty, because URLs cannot be listed; entries are reached only through
		// lookupRepositoryEntry.
		return new NdRepositoryEntry[0];
	}

    /** Get entries in repository (internal use only). */
    NdRepositoryEntry[] listEntries() throws NdRepositoryException { return new NdRepositoryEntry[0]; }

	/** Create a repository directory. */
	public NdRepositoryDirectory createRepositoryDirectory(String directoryName)
		throws NdRepositoryException
	{
		// This and every other change method throw, because the repository is read-only.
		throw new NdUrlEntryRepositoryException(NdStrings.format("UnsupportedDirectoryCreation",
			directoryName), this);
	}

	/** Add existing a repository directory to this directory. */
    public void addRepositoryDirectory(NdRepositoryDirectory dir, NdRepositoryEntryAttribute[] attbs) throws NdRepositoryException
	{
		throw new NdUrlEntryRepositoryException(NdStrings.format("UnsupportedDirectoryAdd", dir), this);
	}

	/** Remove a repository dir from this directory. */
    public void removeRepositoryDirectory(NdRepositoryDirectory dir) throws NdRepositoryException
	{
		throw new NdUrlEntryRepositoryException(NdStrings.format("UnsupportedDirectoryRemove", dir), this);
	}

    /** Create a repository item. */
    public NdRepositoryItem createRepositoryItem(NdLocation l)
        throws NdRepositoryException
    {
        throw new NdUrlEntryRepositoryException(NdStrings.format("UnsupportedItemCreate", l), this);
    }

	/** Create a repository item. */
	public NdRepositoryItem createRepositoryItem(String logicalName)
		throws NdRepositoryException
	{
		throw new NdUrlEntryRepositoryException(NdStrings.format("UnsupportedItemCreate", logicalName), this);
	}

	/** Add an existing repository item to this directory. */
	public void addRepositoryItem(NdRepositoryItem item, NdRepositoryItemContent content, NdRepositoryEntryAttribute[] attbs)
		throws NdRepositoryException
	{
		throw new NdUrlEntryRepositoryException(NdStrings.format("UnsupportedItemAdd", item), this);
	}

	/** Remove an item from this directory. */
    public void removeRepositoryItem(NdRepositoryItem item) throws NdRepositoryException
	{
		throw new NdUrlEntryRepositoryException(NdStrings.format("UnsupportedItemAdd", item), this);
	}

	/** Renaming fails too, since the repository is read-only. */
    public void rename(NdRepositoryEntry entry, String newName, NdRepositoryEntryAttribute[] attbs) throws NdRepositoryException
	{
		throw new NdUrlEntryRepositoryException(NdStrings.format("UnsupportedEntryRename", entry), this);
	}

	/** Get attributes of given entry: a URL carries none. */
    public NdRepositoryEntryAttribute[] getRepositoryEntryAttributes(NdRepositoryEntry entry) throws NdRepositoryException
	{
		return new NdRepositoryEntryAttribute[0];
	}

	/** Set attributes for given entry. */
    public void setRepositoryEntryAttributes(NdRepositoryEntry entry, NdRepositoryEntryAttribute[] attbs) throws NdRepositoryException
	{
		throw new NdUrlEntryRepositoryException(NdStrings.format("UnsupportedEntryAttbsSet", entry), this);
	}

	/** Look-up (get) an item using the logical name. */
	public NdRepositoryEntry lookupRepositoryEntry(String logicalNameURL)
		throws NdRepositoryException
	{
		NdRepositoryEntry entry;
		try 
		{
			// The repository's factory decides the entry kind; the default factory always gives an
			// item.
			NdUrlRepositoryEntryFactory factory = getRepository().getRepositoryEntryFactory();
			entry = factory.getUrlRepositoryEntry(this, logicalNameURL);
		}
		catch (NdRepositoryException e) 
		{ 
			throw e; 
		}
		return entry;
	}

	/** Gets base URL. */
	protected URL getBaseURL() throws MalformedURLException, NdRepositoryException
	{
		// Cached after the first success.
		if (baseUrl == null)
		{
			// The trailing "/" makes entry names resolve under this directory: "file:/data/main"
			// becomes "file:/data/main/". Any conversion failure is reported as a
			// MalformedURLException with no detail.
			String urlStr = getURL().toExternalForm() + "/";
			try
			{
				baseUrl = new URL(NdIOUtil.convertToURL(urlStr));
			}
			catch (Exception e)
			{
				throw new MalformedURLException();
			}
		}
		return baseUrl;
	}
}
