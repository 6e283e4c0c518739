package com.quarilix.verifier.util;

/** Interface for the elements of a value lattice.
 */
public interface NdLatticeElement extends Cloneable, Comparable{
  /** meet of two elements */
  NdLatticeElement meet(NdLatticeElement element);
  /** join of two elements */
  NdLatticeElement join(NdLatticeElement element);
  /** returns instance with appropriate top value */
  NdLatticeElement top();
  /** returns instance with appropriate bottom value */
  NdLatticeElement bottom();
  /** returns true for top value */
  boolean isTop();
  /** returns true for bottom value */
  boolean isBottom();
  /** returns deep clone of this object */
  Object clone();
}
