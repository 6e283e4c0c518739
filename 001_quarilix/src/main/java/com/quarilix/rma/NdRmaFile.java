package com.quarilix.rma;

import java.util.Date;

/**
  Represents a file

*/
public interface NdRmaFile extends NdRmaEntry
{
  /**
    Tests whether this instance is only memory and not associated with a repository

    @return true if this instance is only memory and not associated with a repository, false if it is associated
  */
  public boolean isNew();
  
  /**
    Gets the date of the last modification of this file, based on the versioning information of that file.

    @return the date of the last modification of this file
  */
  public Date getLastModifiedDate() throws NdRMAException;
   
  /**
    Tests whether this file is logically deleted

    @return true if this file is logically deleted, false if not
  */
  public boolean isLogicallyDeleted() throws NdRMAException;  
  
  /**
    Reloads the content of this file
  */
  public void reloadContent() throws NdRMAException;

  /**
    Tests whether this file is an unmodifiable version of another file

    @return true if this file is an unmodifiable version of another file, false otherwise
  */
  public boolean isFileVersion();

  /**
    Gets the original tip version entry if this file is a version.
    If this file is not a file version, then this method returns
    this file itself

    @return the tip version entry from which this file version comes
  */
  public NdRmaEntry getOriginalTipEntry();


  /**
    Gets the root instance file of this sub-instance.

    @return the root instance file of this sub-instance.
            Returns null if this file is not a sub-instance file.
  */
  public NdRmaInstanceFile getRootInstanceFile();

  /**
    Gets the instance path (including any sub-sections) that locates
    this file's instance inside its root instance.

    @return the instance path of this file's instance.
            Returns null if this file is not a sub-instance file.
  */
  public String getSubInstancePath();

  /**
    Gets the name of section (instance path without its node indexes)
    that locates this file's instance inside its root instance.

    @return the section name of this file's instance.
            Returns null if this file is not a sub-instance file.
  */
  public String getSubInstanceSectionName();

  /**
    Gets the instance path (including any sub-sections) that locates
    this file's instance using the IDE notation (no pointers)

    @return the IDE instance path of this file's instance.
            Returns null if this file is not a sub-instance file.
  */
  public String getSubInstanceIdePath();
}
