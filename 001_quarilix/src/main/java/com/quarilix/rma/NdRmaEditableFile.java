package com.quarilix.rma;

/**
  Represents an editable file
*/
public interface NdRmaEditableFile extends NdRmaFile
{
  /**
    Gets the instance the file is desigend for editing

    @return instance that the file represents
  */
  public NdRmaInstance getInstance();

  /**
    Tests whether this instance is stored separately from its parent instance.

    @return true if this instance is stored separately from its parent instance, false if not.
  */
  public boolean isStoredSeparately();
  
  /**
    Tests whether the content of this file has "locally" been modified

    @return true if the content of this file has "locally" been modified, false if not
  */
  public boolean isModified();
  
  /**
    Saves this file, if content has been modified
    
    @throws NdRMAException exception
  */
  public void save() throws NdRMAException;
  
  /**
    SAves this file in another location
    
    @param parentDirectory Parent directory
    @param filename name of the file
    @return file in the new location
    @throws NdRMAException exception
  */
  public NdRmaFile saveAs(NdRmaDirectory parentDirectory, String filename) throws NdRMAException;
  
  /**
    Sets the new name of the file. No other parameter of the file is changed.

    @param newFilename New name of the file
    @throws NdRMAException exception
  */
  public void rename(String newFilename) throws NdRMAException;
}
