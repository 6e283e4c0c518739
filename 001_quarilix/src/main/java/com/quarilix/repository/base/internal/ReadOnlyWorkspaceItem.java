/*
 * Workspace item wrapper that changes its protected flag while keeping the item content in place,
 * and reads the workspace's cached lock info for its entry.
 */
package com.quarilix.repository.base.internal;

import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItemContent;

public class ReadOnlyWorkspaceItem extends WorkspaceEntryOperations
{
  public ReadOnlyWorkspaceItem(NdInternalWorkspaceItem item)
  {
    super(item);
  }

  /**
   * An unchanged value returns at once. The content is read before the attribute changes and
   * written back with setContent afterward. If either step throws NdRepositoryException, the
   * opposite value is applied through the superclass and the exception is rethrown.
   */
  void applyProtectedAttribute(boolean value) throws NdRepositoryException
  {
    if (value == isProtected())
      return;

    try {

      NdInternalWorkspaceItem iwi = (NdInternalWorkspaceItem) getEntry();
      NdRepositoryItemContent ndc = iwi.getContent();

      super.applyProtectedAttribute(value); // should throw exception if don't have privilege
      
      iwi.setContent(ndc);
    }
    catch (NdRepositoryException nrade)
    {
      super.applyProtectedAttribute(!value); // restore the previous value

      throw nrade;
    }
  }

  public NdRepositoryEntryLockInfo getCachedLockInfo()
  {
    return getWorkspace().getCachedLockInfo(getEntry());
  }
}
