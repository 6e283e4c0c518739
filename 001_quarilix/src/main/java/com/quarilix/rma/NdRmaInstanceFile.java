package com.quarilix.rma;

/**
  Represents an instance file (a file that represents an instance of
  a repository template definition).
  
*/

public interface NdRmaInstanceFile extends NdRmaEditableFile
{
}
