package com.quarilix.repository.file;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositoryItemContentDefConverterContext;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.util.NdIOUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

/**
 *	An {@link NdFileRepositoryItem} is the implementation of
 *	{@link NdRepositoryItem} for the file system repository.
 *
 *
 */
public class NdFileRepositoryItem extends NdFileRepositoryEntry implements NdRepositoryItem
{
	/**
	 *	Constructor
	 */
	NdFileRepositoryItem(NdFileRepositoryDirectory containerDirectory, String name, File entryFile)
	{
		super(containerDirectory, name, entryFile);
	}
		
	/**
	 *	Retrieve the content of this {@link NdRepositoryItem}.
	 *
	 *	@return an {@link NdRepositoryItemContent}
	 *
	 *	@exception NdRepositoryException
	 *		If the content cannot be retrieved.
	 */
	public NdRepositoryItemContent getContent() throws NdRepositoryException
	{
		NdRepository rep = NdRepositorySupport.getRepository(this);
		
		byte[] rawContent;

		try
    {
	    // The whole file is read into memory. Read failures are wrapped with the item name.
	    rawContent = NdIOUtil.readAllBytes(getFile());
    }
    catch (Exception e)
    {
			throw new NdFileEntryRepositoryException(NdStrings.formatOne("CouldNotReadContent",
				getName()), this, e);
    }
		
		NdRepositoryItemContent itemContent = new NdRepositoryItemContent(rawContent);
		// Converter and context are attached so conversions of this content use the repository's
		// converter and refer to this item.
		itemContent.setItemContentConverter(rep.getRepositoryItemContentConverter());
		itemContent.setItemContentConverterContext(new NdRepositoryItemContentDefConverterContext(rep, this));
		
		return itemContent;
	}
	
	/**
	 *	Set the content of this {@link NdRepositoryItem}.
	 *
	 *	@param content
	 *		an {@link NdRepositoryItemContent} object
	 *
	 *	@exception NdRepositoryException
	 *		If the content cannot be set
	 */
	public void setContent(NdRepositoryItemContent content) throws NdRepositoryException
	{
		NdFileRepository rep = (NdFileRepository) NdRepositorySupport.getRepository(this);

		try
		{
			checkWriteMode();

			content.setItemContentConverter(rep.getRepositoryItemContentConverter());
			content.setItemContentConverterContext(new NdRepositoryItemContentDefConverterContext(rep, this));
			
			File writeFile = getFile(); 
			// An existing read-only file gets its own error. A missing file is created by the
			// stream below.
			if (writeFile.exists() && (! writeFile.canWrite()))
				throw new NdFileEntryRepositoryException(NdStrings.formatOne("ReadOnlyFileError",
					getName()), this);

			byte[] rawContent = content.getRawData();
			// Opening the stream truncates the file, so the old content is replaced, not appended
			// to.
			FileOutputStream fos = new FileOutputStream(writeFile);
			fos.write(rawContent);
			fos.close();
			
      // The last-modified user is recorded only when a non-empty user id is set, and only after
      // the content is written; the container checks write mode again.
      String userId = rep.getUserId();
  		if (userId != null && userId.length() > 0)
      {
  			NdRepositoryEntryAttribute lastModifiedUser = new NdRepositoryEntryAttribute(
  					"innovatorLastModifiedUser",
  					userId);
  			NdRepositoryEntryAttribute[] lastModifiedUserAttr = {lastModifiedUser};
  			getContainerDirectory().setRepositoryEntryAttributes(this, lastModifiedUserAttr);
      }
		}

		catch (NdRepositoryException rex)
		{
			throw rex;
		}

		catch (Exception ex)
		{
			throw new NdFileEntryRepositoryException(NdStrings.formatOne("CouldNotWriteContent",
				getName()), this, ex);
		}
	}
	
	/**
	 * Gets the lastModified time of the file
	 * @return lastModified
	 *		Date object representing a lastModified time of the file
	 * @exception NdRepositoryException
	 *		If the lastModified time cannot be retrieved.
	 */
	public Date getLastModified() throws NdRepositoryException
	{
		// File.lastModified returns 0 for a missing file, which gives the epoch date.
		long millis = getFile().lastModified();
		return new java.util.Date(millis);
	}
	
	/**
	 *	Sets the lastModified time of a file.
	 * @param lastModified
	 *		Date object representing a lastModified time of the file
	 *	@exception NdRepositoryException
	 *		If the lastModified time cannot be set.
	 */
	public void setLastModified(Date lastModified) throws NdRepositoryException
	{
		try
		{
			// Resolved through the file-support lookup by canonical path; an IOException from
			// getCanonicalPath is wrapped.
			java.io.File item = NdDotNETLib.getFileSupport().getFile(getFile().getCanonicalPath());
			item.setLastModified(lastModified.getTime());
		}
		catch (java.io.IOException e)
		{
			throw new NdRepositoryException(e);
		}
	}

	/**
	 *	Indicates if the item's file can be read.
	 */
	public boolean isReadable() throws NdRepositoryException
	{
		return getFile().canRead();
	}
	
	/**
	 *	Indicates if the item's file can be written.
	 */
	public boolean isWritable() throws NdRepositoryException
	{
		return getFile().canWrite();
	}
}
