package com.quarilix.template.repository.query.java.diff;

import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.query.NdRomQueryException;

/**
 *  This interface represents a helper object designed to execute a traversal.
 *  Subclasses must implement this interface
 *  in order to define how traversal is performed. 
 **/
public interface NdPromQueryTraversalEngine {
/**
 *  Returns an array containing the next target entries.
 **/
  public NdPromEntry[] nextTargetEntries()
      throws NdRomQueryException;
/**
 *  Returns an array containing the next targets.
 **/
  public Object[] nextTargets()
      throws NdRomQueryException;
}
