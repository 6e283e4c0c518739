package com.quarilix.rma;

/**
  Represents an instance file (a file that represents an instance of
  a repository template definition), which gives access to internal PROM
  methods
*/

public interface NdRmaInternalInstanceFile extends NdRmaInstanceFile
{
  /**
    Runs a PROM operation using the appropriate lock (read or write)

    @param promOperation PROM operation to run
  */
  public void runRmaPromOperation(NdRmaPromOperation promOperation) throws NdRMAException;


  /**
    Refresh the in-memory content of this internal instance file
  */
  public void refreshContent() throws NdRMAException;
}
