package com.quarilix.rma;

/**
  Represents a browsable list of files and/or other directories
*/
public interface NdRmaDirectory extends NdRmaEntry
{
  /**
    Tests whether this directory has any files or other directories in it.

    @return true if this directory has any files or other directories in it, false otherwise
  */
  public boolean hasEntries() throws NdRMAException;

  /**
    Gets the files and other directories in this directory

    @return the files and other directories in this directory
  */
  public NdRmaEntry[] getEntries() throws NdRMAException;

  /**
    Resets any files and directories in this folder.
  */
  public void resetEntries() throws NdRMAException;

  /**
    Tests whether this directory (or any of its child directories) has any globally deleted files in it.

    @return true if this directory (or any of its child directories) has any globally deleted files in it, false otherwise
  */
  public boolean hasGloballyDeletedFiles() throws NdRMAException;

  /**
    Gets the globally deleted files in this directory (or any of its child directories)

    @return the globally deleted files in this directory (or any of its child directories)
  */
  public NdRmaGloballyDeletedFile[] getGloballyDeletedFiles() throws NdRMAException;

  /**
    Resets any globally deleted file in this folder.
  */
  public void resetGloballyDeletedFiles() throws NdRMAException;


  /**
    Creates a new child directory with the given name in this directory

    @param directoryName name of the directory to create
    @return the new created child directory
  */
  public NdRmaDirectory createDirectory(String directoryName) throws NdRMAException;

  /**
    Renames this entry.

    @param newName new name for this directory
  */
  public void rename(String newName) throws NdRMAException;

  /**
    Deletes an entry in this directory.

    @param entry entry to delete
  */
  public void deleteEntry(NdRmaEntry entry) throws NdRMAException;
  
  /**
    Gets the versioning information for this directory, which can be bulk loaded
    for a folder and its child objects

    @return versioning information object group
  */
  public NdRmaDirectoryVersioningInfos getVersioningInfos();
}
