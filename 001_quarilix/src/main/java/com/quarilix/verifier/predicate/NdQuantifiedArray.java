/*
 * Holds a cardinality range min..max for a named target term, plus a set of elements that grows
 * through addElements. Equality and hashing use only the target and the bounds, so adding elements
 * never changes how an instance behaves in hashed collections.
 */
package com.quarilix.verifier.predicate;

import com.quarilix.test.NdAssert;

import java.util.HashSet;
import java.util.Set;

public class NdQuantifiedArray
{
  /**
   * An upper bound equal to this means there is no upper limit.
   */
  public static final int UNBOUNDED = Integer.MAX_VALUE;

  private final int          min;
  private final int          max;
  private final NdNamedTerm  target;
  private       Set          elements;

  public NdQuantifiedArray ( NdNamedTerm target, int min, int max )
  {
    // Equal bounds are allowed, e.g. 1..1, which isExactlyOne reports.
    NdAssert.assertTrue  ( min <= max );
    NdAssert.assertNotNull ( target      );
    this.min      = min;
    this.max      = max;
    this.target   = target;
    this.elements = new HashSet();
  }

  public void addElements ( Set elements )
  { this.elements.addAll ( elements ); }

  public int getMin ( )
  { return min; }

  public int getMax ( )
  { return max; }

  public boolean isExactlyOne ( )
  { return min == 1 && max == 1; }

  /**
   * This is true when the upper bound is UNBOUNDED, whatever the lower bound: 1..UNBOUNDED answers true.
   */
  public boolean isUnbounded ( )
  { return max == UNBOUNDED; }

  public NdNamedTerm getTarget ( )
  { return target; }

  public boolean equals ( Object obj )
  {
    boolean eq = (this == obj);

    if (!eq && obj instanceof NdQuantifiedArray)
    {
      NdQuantifiedArray qa = (NdQuantifiedArray)obj;
      eq = (qa.target.equals ( target ) &&
            qa.min == min && qa.max == max);
    }

    return eq;
  }

  /**
   * ORs the target hash shifted by 8, min shifted by 4, and max; large values overlap bits, so
   * different ranges may share a hash and equals decides.
   */
  public int hashCode ( )
  { return target.hashCode() << 8 | min << 4 | max; }

  public String toString()
  { return super.toString(); }

}
