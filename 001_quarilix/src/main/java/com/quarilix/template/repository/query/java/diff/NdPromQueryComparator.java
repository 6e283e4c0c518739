package com.quarilix.template.repository.query.java.diff;

import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryResultItem;

/**
 *  This class represents a compare helper object. It is used by the
 *  <code>NdPromQueryTraversalEngine</code> to extract,
 *  compare and report any differences that were found between the
 *  source and target <code>NdPromItem</code>. Subclasses are
 *  responsible for implementing this class.
 **/
public interface NdPromQueryComparator {
  /**
   *  Compares the target objects for differences, 
   *  If they are different, the 
   *  difference is reported and added to the  
   *  result set.
   *
   * @param leftTarget
   * @param rightTarget
   **/
  public NdRomQueryResultItem compareTargetElements(
      Object leftTarget, Object rightTarget)
      throws NdRomQueryException;
}
