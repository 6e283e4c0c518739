package com.quarilix.repository.base;

import java.util.Date;

/**
 * Representation of an item in the repository. A repository item represents the actual content to be persisted.
 */
public interface NdRepositoryItem extends NdRepositoryEntry
{
  /**
   * Get item's content
   * @return Content
   */
  public NdRepositoryItemContent getContent() throws NdRepositoryException;

  /**
   * Set item's content
   * @param content The content
   */
  public void setContent(NdRepositoryItemContent content) throws NdRepositoryException;

  /**
   * Get last modified time
   * @return Last modified date
   */
  public Date getLastModified()	throws NdRepositoryException;

  /**
   * Sets item's last modified date
   * @param lastModified modified date
   */
  public void setLastModified(Date lastModified) throws NdRepositoryException;

  /**
   * Read permission for this item.
   * @return True if readable
   */
  public boolean isReadable() throws NdRepositoryException;

  /**
   * Write permission for this item.
   * @return True if writable
   */
  public boolean isWritable() throws NdRepositoryException;
}
