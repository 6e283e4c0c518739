/*
 * Represents a virtual item whose content is a byte array held in memory. Content is read and
 * written by wrapping and unwrapping that array, and the raw variants share the same bytes.
 */
package com.quarilix.repository.split;

import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.naming.NdLocation;

import java.util.Date;

/**
 * This class represents a virtual repository item. It offers only a very restricted set of repository functions.
 */
public class NdExternalSystemFolderVirtualItem extends NdExternalSystemFolderVirtualEntry implements NdWorkspaceItem
{
  /**
   * The bytes returned as this item's content, taken from the constructor or replaced by
   * `setContent`. They may be null if the constructor was given null.
   */
  private byte[] rawData;

  public NdExternalSystemFolderVirtualItem(NdLocation location, NdRepositoryDirectory containerDirectory,
      NdRepositoryEntryAttribute[] entryAttributes, byte[] rawData)
  {
    super(location, containerDirectory, entryAttributes);
    this.rawData = rawData;
  }

  public NdRepositoryItemContent getContent() throws NdRepositoryException
  {
    // Wraps the current bytes in a new `NdRepositoryItemContent` on every call.
    return new NdRepositoryItemContent(rawData);
  }

  public void setContent(NdRepositoryItemContent content) throws NdRepositoryException
  {
    // Replaces the stored bytes with those of the given content. This method does not consult
    // `isWritable`, which returns false.
    rawData = content.getRawData();
  }

  public Date getLastModified() throws NdRepositoryException
  {
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "getLastModified")); //$NON-NLS-1$ //$NON-NLS-2$
  }

  public void setLastModified(Date date) throws NdRepositoryException
  {
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "setLastModified")); //$NON-NLS-1$ //$NON-NLS-2$
  }

  public boolean isReadable() throws NdRepositoryException
  {
    return true;
  }

  public boolean isWritable() throws NdRepositoryException
  {
    return false;
  }

  public NdRepositoryItemContent getRawContent() throws NdRepositoryException
  {
    // The raw content and the normal content are the same bytes, because each raw accessor
    // delegates to its plain counterpart.
    return getContent();
  }

  public void setRawContent(NdRepositoryItemContent content) throws NdRepositoryException
  {
    setContent(content);
  }
}
