/*
 * Builds virtual workspace items within one workspace: it looks up the directory above the given
 * location, decrypts the text when the attributes mark it protected, then passes location,
 * directory, text and attributes to the item constructor.
 */
package com.quarilix.repository.local;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryFactory;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.naming.NdLocation;

public class NdVirtualWorkspaceItemFactory implements NdRepositoryEntryFactory
  {
  private NdWorkspace workspace;
  
  
  
  public NdVirtualWorkspaceItemFactory(NdWorkspace workspace)
    {
    this.workspace = workspace;
    }
  
    
    
  public NdRepositoryItem newItem(NdLocation location, String contentText, NdRepositoryEntryAttribute[] attributes) throws NdRepositoryException
    {
    // A parent entry that is not a workspace directory makes the cast on the next line throw
    // ClassCastException; a null lookup result passes through as a null container directory.
    NdLocation parentLocation = location.removeLastExternalComponent();
    NdWorkspaceDirectory parentDirectory = (NdWorkspaceDirectory)NdRepositorySupport.lookupWorkspaceEntry(workspace, parentLocation);
    
    // The content text is passed through decryptProtectedContent only when isProtected accepts the attributes.
    // Otherwise it is stored as given.
    if (NdWorkspaceSupport.isProtected(attributes))
      contentText = NdWorkspaceSupport.decryptProtectedContent(workspace, contentText);
    
    // The attributes go to the item unchanged, so it keeps the protection attribute even though
    // its text is already decrypted.
    return new NdVirtualWorkspaceItem(location, parentDirectory, contentText, attributes);
    }
  }
