package com.quarilix.rma;

/**
  Represents the content of a file object
*/
public interface NdRmaFileContent
{
  /**
    Gets the reference ID of this User file, if available.

    @return the reference ID of this User file, null if not available
  */
  public String getReferenceId() throws NdRMAException;

  /**
    Gets the file to which this content belongs.
    
    @return the file to which this content belongs.
  */
  public NdRmaFile getFile();
}
