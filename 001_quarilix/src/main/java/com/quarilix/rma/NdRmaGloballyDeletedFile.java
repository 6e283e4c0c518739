package com.quarilix.rma;

/**
  Represents a file that has been globally deleted (i.e. automatically hard-deleted
  from all its versions)
  
*/

public interface NdRmaGloballyDeletedFile extends NdRmaEntry
{
}
