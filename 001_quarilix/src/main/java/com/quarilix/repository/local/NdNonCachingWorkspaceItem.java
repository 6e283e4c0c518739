/*
 * A workspace item that reads and writes straight through to its physical repository item on every
 * call. getContent and setContent run under the implicit lock. When the item is protected and
 * encryption is enabled, they decrypt or encrypt through the entry helper, while getRawContent and
 * setRawContent pass the stored content through unchanged. Mutators refuse items marked for
 * deletion, and isReadable and isWritable turn authorization failures into false.
 */
package com.quarilix.repository.local;

import com.quarilix.repository.base.NdRepositoryAuthorizationException;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryImplicitLock;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;

import java.util.Date;

public class NdNonCachingWorkspaceItem extends NdAbstractWorkspaceItem
{
NdNonCachingWorkspaceItem(NdRepositoryItem physicalEntry)
  {
    super(physicalEntry);
  }

  NdNonCachingWorkspaceItem(NdRepositoryItem physicalEntry, boolean markedForDeletion)
  {
    super(physicalEntry, markedForDeletion);

  }

  // NdRepositoryEntry methods.

  public String getName()
    throws NdRepositoryException
  {
    return getPhysicalRepositoryEntry().getName();
  }

  // NdRepositoryItem methods.

  public NdRepositoryItemContent getContent()
    throws NdRepositoryException
  {
    ensureNotDetached();
    checkReadAuthorization();

    NdRepositoryImplicitLock implicitLock = acquireImplicitLock(this);
    try {
      NdRepositoryItemContent content = ((NdRepositoryItem)getPhysicalRepositoryEntry()).getContent();
      // Content is decrypted only when the item is protected and encryption is enabled. Otherwise
      // the physical content is returned as it is.
      if (isProtected() && isEncryptionEnabled())
        content = createWorkspaceEntryHelper().decryptContent(content);
      
      return content;
    } finally {
      releaseImplicitLock(implicitLock);
    }  
  }

  /**
   * {@inheritDoc}
   */
  public NdRepositoryItemContent getRawContent()
    throws NdRepositoryException
  {
    ensureNotDetached();
    checkReadAuthorization();

    NdRepositoryImplicitLock implicitLock = acquireImplicitLock(this);
    try {
      // Returns the stored form without decryption, even for protected items.
      return ((NdRepositoryItem)getPhysicalRepositoryEntry()).getContent();
    } finally {
      releaseImplicitLock(implicitLock);
    }  
  }

  public Date getLastModified()
    throws NdRepositoryException
  {
    ensureNotDetached();

    // Reads the date without the implicit lock and without an authorization check.
    return ((NdRepositoryItem)getPhysicalRepositoryEntry()).getLastModified();
  }

  public boolean isReadable()
    throws NdRepositoryException
  {
    ensureNotDetached();

    try {
      checkReadAuthorization();
    } catch (NdRepositoryAuthorizationException e) {
      // Only authorization failures become false. Other repository exceptions still propagate.
      return false;
    }

    return ((NdRepositoryItem)getPhysicalRepositoryEntry()).isReadable();
  }

  public boolean isWritable()
    throws NdRepositoryException
  {
    ensureNotDetached();

    // A deleted item is reported not writable before authorization is consulted.
    if (isMarkedForDeletion()) 
      return false;

    try {
      // emptyContent stands in for real content so that write permission can be checked without
      // data.
      checkWriteAuthorization(emptyContent);
    } catch (NdRepositoryAuthorizationException e) {
      return false;
    }

    return ((NdRepositoryItem)getPhysicalRepositoryEntry()).isWritable();
  }

  public void setContent(NdRepositoryItemContent content)
    throws NdRepositoryException
  {
    ensureNotDetached();
    
    if (isMarkedForDeletion())
      throw new NdRepositoryException(NdStrings.getStringWithTwoArgs("OperationNotAllowedOnDeletedItem", "setContent", getLocation()));

    checkWriteAuthorization(content);

    NdRepositoryImplicitLock implicitLock = acquireImplicitLock(this);
    try {
      NdRepositoryItem physicalItem = (NdRepositoryItem)getPhysicalRepositoryEntry();
      if (isProtected() && isEncryptionEnabled())
        physicalItem.setContent(createWorkspaceEntryHelper().encryptContent(content));
      else
        physicalItem.setContent(content);
    } finally {
      releaseImplicitLock(implicitLock);
      // updateLocation runs in the finally after the lock is released, so it also runs when the
      // write throws.
      updateLocation(getLocation(), 1);      
    }  
  }

  /**
   * {@inheritDoc}
   */
  public void setRawContent(NdRepositoryItemContent content)
    throws NdRepositoryException
  {
    // Unlike setContent, this makes no detached, deletion or authorization check and never
    // encrypts.
    NdRepositoryImplicitLock implicitLock = acquireImplicitLock(this);
    try {
      ((NdRepositoryItem)getPhysicalRepositoryEntry()).setContent(content);
    } finally {
      releaseImplicitLock(implicitLock);
    }  
  }


  public void setLastModified(Date date)
    throws NdRepositoryException
  {
    ensureNotDetached();

    if (isMarkedForDeletion())
      throw new NdRepositoryException(NdStrings.getStringWithTwoArgs("OperationNotAllowedOnDeletedItem", "setLastModified", getLocation()));

    // Only the modification date changes. Content and location updates are not triggered.
    NdRepositoryImplicitLock implicitLock = acquireImplicitLock(this);
    try {
      ((NdRepositoryItem)getPhysicalRepositoryEntry()).setLastModified(date);
    } finally {
      releaseImplicitLock(implicitLock);
    }  
  }

}
