/*
 * Defines a single lookup that picks the comparator used to diff a left and right target.
 */
package com.quarilix.template.repository.query.java.diff;

import com.quarilix.template.repository.query.NdRomQueryException;

public interface NdPromQueryComparatorFactory {
  public NdPromQueryComparator getComparator(
      Object leftTarget, Object rightTarget)
      throws NdRomQueryException;
}
