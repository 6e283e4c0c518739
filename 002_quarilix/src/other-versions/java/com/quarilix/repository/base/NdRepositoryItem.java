package com.quarilix.repository.base;

import java.util.Date;

/**
 * Specifies the methods which all objects in the repository which
 * hold entry data must support.
 *
 */
public interface NdRepositoryItem extends NdRepositoryEntry
{
	/**
	 * Gets the content that is used for this NdRepositoryItem.
	 *
	 * @exception NdRepositoryException  if the content cannot be obtained.
	 */
	public NdRepositoryItemContent getContent() throws NdRepositoryException;

	/**
	 * Sets the content that is used for this NdRepositoryItem.
	 *
	 * @exception NdRepositoryException  if the content cannot be set.
	 */
	public void setContent(NdRepositoryItemContent content) throws NdRepositoryException;

	/**
	 * Gets the last modified date and time for this entry.
	 *
	 * @exception NdRepositoryException  if the last modified date and time cannot be obtained.
	 */
	public Date getLastModified() throws NdRepositoryException;

	/**
	 * Sets the last modified date and time for this entry.
	 *
	 * @exception NdRepositoryException  if the last modified date and time cannot be set.
	 */
	public void setLastModified(Date lastModified)
		throws NdRepositoryException;

	/**
	 * Determines if the associated repository item is marked as deleted.
	 *
	 * @exception NdRepositoryException  if the deleted state cannot be obtained.
	 */
	public boolean isDeleted() throws NdRepositoryException;

	/**
	 * Sets whether the associated repository item is marked as deleted.
	 */
	public void setDeleted( boolean deleted) throws NdRepositoryException;

	/**
	 * Returns a String containing the user id of the user who created this item.
	 *
	 * @exception NdRepositoryException if thrown while obtaining the required data
	 *		to fulfill the request.
	 */
	public String getCreationUserId() throws NdRepositoryException;

	/**
	 * Tells if this NdRepositoryItem is readable.
	 */
	public boolean isReadable() throws NdRepositoryException;

	/**
	 * Tells if this NdRepositoryItem is writable.
	 */
	public boolean isWritable() throws NdRepositoryException;
}
