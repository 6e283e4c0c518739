package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositoryItemContentDefConverterContext;

import java.rmi.RemoteException;

/**
 * NdRmiRepositoryItem supports access to an item in an RMI repository.
 */

public class NdRmiRepositoryItem
  extends NdRmiRepositoryEntry
  implements NdRepositoryItem
{
  /**
   * Builds an object that supports access to an item in an RMI repository.
   * @param parent                    The parent directory.
   * @param name                      The entry name.
   * @exception NdRepositoryException
   */
  public NdRmiRepositoryItem(NdRmiRepositoryDirectory parent, String name)
    throws NdRepositoryException
  {
    super(parent, name);
  }

  /**
   * Gets the item's content.
   * @return The item's content.
   * @exception NdRepositoryException
   */
  public NdRepositoryItemContent getContent()
    throws NdRepositoryException
  {
    checkConnection();
    NdRepositoryItemContent itemContent = null;
    try
    {
      itemContent = getRmiRepositoryAccessor().
        getItemContent(getRmiRepository().getSessionId(), getPath());
    }
    catch (RemoteException e)
    {
      throw new NdRmiEntryRepositoryException(
        NdStrings.getFormattedString("CouldNotReadContent", getName()), this, e);
    }
    // Converter and context are attached on the client after the fetch, so the content converts
    // with this repository's settings. A null result from the server would fail here.
    itemContent.setItemContentConverter(
      getRmiRepository().getRepositoryItemContentConverter());
    itemContent.setItemContentConverterContext(
      new NdRepositoryItemContentDefConverterContext(
        getRmiRepository(), this));
    return itemContent;
  }

  /**
   * Replaces the item's content with new content.
   * @param content                   The new content.
   * @exception NdRepositoryException
   */
  public void setContent(NdRepositoryItemContent content)
    throws NdRepositoryException
  {
    // Both checks run before the content is touched, so a refused write leaves the caller's
    // content object unchanged.
    checkWriteMode();
    checkConnection();
    try
    {
      // The caller's content object is modified in place: its converters and context are replaced
      // with this repository's before it is sent.
      content.setItemContentConverter(
        this.getRmiRepository().getRepositoryItemContentConverter());
      content.setSerializationConverter(
        this.getRmiRepository().getSerializationConverter());
      content.setItemContentConverterContext(
        new NdRepositoryItemContentDefConverterContext(
          this.getRmiRepository(), this));
      getRmiRepositoryAccessor().
        setItemContent(getRmiRepository().getSessionId(), getPath(), content);
    }
    catch (RemoteException e)
    {
      throw new NdRmiEntryRepositoryException(
        NdStrings.getFormattedString("CouldNotWriteContent", getName()), this, e);
    }
  }

  /**
   * Gets the last-modified date of the item.
   * @return The last-modified date.
   * @exception NdRepositoryException
   */
  public java.util.Date getLastModified()
    throws NdRepositoryException
  {
    checkConnection();
    try
    {
      return getRmiRepositoryAccessor().
        getLastModified(getRmiRepository().getSessionId(), getPath());
    }
    catch (RemoteException e)
    {
      // Unlike the content methods, this exception carries only the message and cause, not the
      // item.
      throw new NdRmiEntryRepositoryException(
        NdStrings.getFormattedString("RemoteException", e.getMessage()), e);
    }
  }

  /**
   * Sets the last-modified date for the item.
   * @param date                      The new last-modified date.
   * @exception NdRepositoryException
   */
  public void setLastModified(java.util.Date date)
    throws NdRepositoryException
  {
    // RMI items do not support a settable last-modified date.
    throw new NdRepositoryException();
  }

  /**
   * Indicates whether the item is readable.
   * @return True if the item is readable.
   * @exception NdRepositoryException
   */
  public boolean isReadable()
    throws NdRepositoryException
  {
    // Always true; lock and checkout state are not consulted here.
    return true;
  }

  /**
   * Indicates whether the item is writable.
   * @return True if the item is writable.
   * @exception NdRepositoryException
   */
  public boolean isWritable()
    throws NdRepositoryException
  {
    // Always true, like isReadable; setContent still applies checkWriteMode.
    return true;
  }
}
