package com.quarilix.repository.split;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.base.NdWorkspaceEntry;

/**
 * <p>An External System Folder loader is a class that loads entries from external systems and makes them
 * available to the workspace as entries.</p>
 * <p>The main method of the loader is the @link #load(NdWorkspaceDirectory directory) method of the external ESF loader.
 * The load method gets the ESF directory object, and needs to return
 * an array of @link NdWorkspaceEntry's that will "show" in the workspace under that ESF directory.</p>
 */
public interface NdExternalSystemFolderLoader {
  /**
   * Name of the tag holding the source home path of the ESF entry.
   */
  public static final String SOURCE_HOME_PATH_TAG = "SourceHomePath";

  /**
   * Loads the external entries, creating the workspace entries representing them.
   *
   * @param directory Workspace directory in which we want to create ESF related entries.
   * @return Array of created workspace entries (files and folders).
   * @throws NdRepositoryException When something fails during the entries generation process.
   */
  public NdWorkspaceEntry[] load(NdWorkspaceDirectory directory) throws NdRepositoryException;

  /**
   * Create the external entry for the physical one.
   *
   * @param parent       Workspace parent object (ESF folder) of the entry to be created.
   * @param relativePath Path of entry being created, relative to the ESF folder.
   * @return Returns the external system entry (ESF entry object) corresponding to the physical repo path.
   */
  public NdWorkspaceEntry createExternalEntry(NdWorkspaceDirectory parent, String relativePath) throws NdRepositoryException;

  /**
   * Returns the external system source path of the entries handled by this loader.
   *
   * @return String representing the root of all ESF loaded entries handled by this object.
   */
  public String getSystemFolderSourcePath();
}
