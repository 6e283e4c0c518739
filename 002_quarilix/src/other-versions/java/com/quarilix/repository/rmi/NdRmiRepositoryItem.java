package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;

import java.rmi.RemoteException;
import java.util.Date;

/**
 * Physical item accesible through repository.
 *
 **/
public class NdRmiRepositoryItem extends NdRmiRepositoryEntry implements NdRepositoryItem
{
	/**
	 * Constructor.
	 * Creates repository connected item and add it to given directory.
	 *
	 * @param directory repository directory which will be the parent of this item
	 * @param entryName name of the item in the directory
	 **/
	public NdRmiRepositoryItem(NdRmiRepositoryDirectory directory, String entryName) throws NdRepositoryException
	{
		super(directory, entryName);
	}
	
	// ==============================================
	//	NdRepositoryItem interface implementation
	// ==============================================
	
	/**
	 * Returns item content object.
	 *
	 * @return repository item content
	 **/
	public NdRepositoryItemContent getContent() throws NdRepositoryException
	{
		// Fetched by session id and full path; a remote failure is reported with this item and the
		// cause attached.
		checkConnection();
		
			NdRepositoryItemContent content = null;
			try
			{
				content = getRmiRepositoryAccessor().getItemContent(getRepository().getSessionId(), getFullPath());
			}
			catch (RemoteException ex)
			{
				throw new NdRmiEntryRepositoryException(NdStrings.format("CouldNotReadContent", getName()), this, ex);
			}

			return content;
	}
	
	/**
	 * Replaces item content with given content.
	 *
	 * @param content new item content
	 **/
	public void setContent(NdRepositoryItemContent content) throws NdRepositoryException
	{
		// Write mode is verified before the connection check is made.
		checkWriteMode();
		checkConnection();
		
			try
			{
				getRmiRepositoryAccessor().setItemContent(getRepository().getSessionId(), getFullPath(), content);
			}
			catch (RemoteException ex)
			{
				throw new NdRmiEntryRepositoryException(NdStrings.format("CouldNotWriteContent", getName()), this, ex);
			}
			// Listeners are notified only after the remote write returns without an exception.
			getRepository().fireRepositoryEvent(new NdRmiRepositoryEntryChangedEvent(getRepository(), this));

	}
	
	
	/**
	 * Always returns true.
	 */
	public boolean isReadable() throws NdRepositoryException
	{
		return true;
	}
	
	/**
	 * Always returns true.
	 */
	public boolean isWritable() throws NdRepositoryException
	{
		return true;
	}
	
	/**
	 * Returns last modification date and time of the item.
	 *
	 * @return last modified date and time
	 */
	public Date getLastModified() throws NdRepositoryException
	{
		checkConnection();
		try
		{
			return getRmiRepositoryAccessor().getLastModified(getRepository().getSessionId(), getFullPath());
		}
		catch (RemoteException ex)
		{
			// Unlike the other failures in this class, this one is not tied to the item in the
			// exception.
			throw new NdRmiEntryRepositoryException(NdStrings.format("RemoteException", ex.getMessage()), ex);
		}
	}
	
	/**
	 * Not supported; always throws.
	 * 
	 * @param lastModifiedTime new new last modified time
	 */
	public void setLastModified(Date lastModifiedTime) throws NdRepositoryException
	{
		throw new NdRepositoryException();
	}
	
	/**
	 * Returns value of the deleted flag for this item.
	 *
	 * @return true if item is flagged deleted, false otherwise
	 */
	public boolean isDeleted() throws NdRepositoryException
	{
		String[] attbNames = {"innovatorItemDeletedFlag"};
		NdRepositoryEntryAttribute[] attbValues = getDirectory().getRepositoryEntryAttributes(this, attbNames);
		
		// A null or empty result counts as not deleted; so does any value except the exact marker
		// string.
		if (attbValues != null && attbValues.length > 0)
		{
			// only the first returned attribute value is checked
			if ("com.quarilix.item.flag.deleted".equals(attbValues[0].getAttbValue()))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Sets deleted flag for this item.
	 *
	 * @param isDeleted new deleted flag value
	 */
	public void setDeleted(boolean isDeleted) throws NdRepositoryException
	{
		// Clearing the flag writes an empty value instead of removing the attribute, which
		// isDeleted reads as not deleted.
		String attbValue = "";
		if (isDeleted)
			attbValue = "com.quarilix.item.flag.deleted";
		
		// Attributes are stored through the parent directory, so the item must have one.
		NdRepositoryEntryAttribute attb = new NdRepositoryEntryAttribute("innovatorItemDeletedFlag", attbValue);
		NdRepositoryEntryAttribute[] attbs = {attb};
		getDirectory().setRepositoryEntryAttributes(this, attbs);
	}
	
	/**
	 * Returns user identifier of an user who created this item.
	 *
	 * @return item creation user id
	 */
	public String getCreationUserId() throws NdRepositoryException
	{
		String[] attbNames = {"innovatorItemCreationId"};
		NdRepositoryEntryAttribute[] attbValues = getDirectory().getRepositoryEntryAttributes(this, attbNames);
		
		// Null when the directory returns no attribute; otherwise the first value as returned.
		if (attbValues != null && attbValues.length > 0)
			return attbValues[0].getAttbValue();
		else
			return null;
	}
}
