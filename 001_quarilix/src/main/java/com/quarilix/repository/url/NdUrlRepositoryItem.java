package com.quarilix.repository.url;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.naming.NdLocation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

/** Read-only repository item whose content is read from a URL. */
public class NdUrlRepositoryItem extends NdUrlRepositoryEntry implements NdRepositoryItem
{
	NdUrlRepositoryItem(NdUrlRepositoryDirectory parentDir, NdLocation l)
	{
		super(parentDir, l);
	}

	/** Get reader for URL (changes based on encoding). */
    protected BufferedReader getReader(URL url, String encoding) throws IOException
	{
        // The caller must close the reader.
        return new BufferedReader(new InputStreamReader(url.openStream(), encoding));
	}

	// ===============================
	// Methods for NdRepositoryItem
	// ===============================

	/** Get URL content. */
	public NdRepositoryItemContent getContent()
		throws NdRepositoryException
	{
		String contentString;
		try
		{
			URL url = getURL();

            // Content is always decoded as UTF-8, whatever the source declares.
            BufferedReader reader = getReader(url, "UTF-8");

			StringBuffer contentBuffer = new StringBuffer();
			char[] chars = new char[4096];
			int count;
			// The content is kept as served, line ends included.
			while((count = reader.read(chars)) != -1)
				contentBuffer.append(chars, 0, count);

			// Close reader and set contentString...
			reader.close();
			contentString = contentBuffer.toString();
		}
		catch(NdRepositoryException e) { throw e; }
		catch(Exception e)
		{
			// I/O and URL failures are wrapped together with the entry name.
			throw new NdUrlEntryRepositoryException(NdStrings.format("CouldNotReadContent",
				getName()), this, e);
		}
		
		return new NdRepositoryItemContent(contentString);
	}

    /** Set URL content. */
    public void setContent(NdRepositoryItemContent olmItemContent) throws NdRepositoryException
    {
		throw new NdUrlEntryRepositoryException(NdStrings.format("UnsupportedItemContentSet",
			this), this);
    }

	/** Get LastModified. */
	public Date getLastModified()
		throws NdRepositoryException
	{
		try
		{
			URL myURL = getURL();
                     // Last modified time is taken from a connection opened to the URL
                     URLConnection uCon = myURL.openConnection();

                     // The connection is opened only to read the header. An unknown time gives 0,
                     // that is a Date at the epoch.
                     return new Date(uCon.getLastModified());
		}
		catch (Exception e)
		{
			throw new NdRepositoryException(e);
		}
	}

    /** Set LastModified. Currently unsupported. */
    public void setLastModified(Date olmDate) throws NdRepositoryException
	{
		// Always throws.
		throw new NdRepositoryException();
	}

	/** Returns true if user can read. */
    public boolean isReadable() throws NdRepositoryException
	{
		// Always true; the URL is not checked.
		return true;
	}

	/** This is used for writing. */
    public boolean isWritable() throws NdRepositoryException
	{
		// Always false, since the repository is read-only.
		return false;
	}
}
