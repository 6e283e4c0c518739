package com.quarilix.rma;

import com.quarilix.repository.naming.NdLocation;

/**
  This interface must be implemented by an object in order for that object
  to be considered as an entry in this repository management system
*/

public interface NdRmaEntry
{
  /**
    Gets the display name of this entry

    @return display name of this entry as a string
  */
  public String getDisplayName() throws NdRMAException;

  /**
    Gets the display path of this entry

    @return display path as an array of displayNames from the root
  */
  public String[] getDisplayPath() throws NdRMAException;

  /**
    Gets the location of this entry

    @return location of this repository entry
  */
  public NdLocation getLocation();

  /**
    Gets the type of this entry

    @return type of this entry, can be either one of FILE or DIRECTORY
  */
  public int getType();

  /**
    Gets the sub type of this entry

    @return sub type of this entry
  */
  public int getSubType();

  /**
    Gets the content type of this entry

    @return content type of this entry
  */
  public int getContentType();

  /**
    Gets the target of this entry

    @return target of this entry, can be one of SYSTEM or APPLICATION
  */
  public int getTarget();

  /**
    Gets the parent directory of this entry

    @return parent directory of this entry
  */
  public NdRmaDirectory getParentDirectory();

  /**
    Gets the repository project this entry belongs to

    @return project this entry belongs to
  */
  public NdRmaProject getProject();

  /**
    Gets versioning information about this entry


    @return NdRmaEntryVersioningInfo object which provides read-only access
            to versioning information for this file
  */
  public NdRmaEntryVersioningInfo getVersioningInfo();

  /**
    Gets versioning operation methods.

    @return NdRmaEntryVersioningOperations which provides methods for performing
            versioning operations on this entry
  */
  public NdRmaEntryVersioningOperations getVersioningOperations();
}
