/*
 * Groups child differences under one parent difference. The constructor and setDifferences both go
 * through addChildren, which stores a copy of the given array and sets each child's parent to this
 * node.
 */
package com.quarilix.template.repository.query.java.diff;

public class NdPromDiffQueryStructuredDifference extends NdPromAbstractDiffQueryDifference
{
  private NdPromDiffQueryDifference[] differences;

  public NdPromDiffQueryStructuredDifference(Object left, Object right, java.lang.String name, int type, NdPromDiffQueryDifference[] differences)
  {
    super(left, right, name, type, 3);
    addChildren(differences);
  }

  protected void addChildren(NdPromDiffQueryDifference[] elements)
  {
    // Copying means later changes to the caller's array do not alter the stored children; a null
    // array fails here.
    differences = new NdPromDiffQueryDifference[elements.length];
    System.arraycopy(elements, 0, differences, 0, elements.length);

    // Each child must be an NdPromAbstractDiffQueryDifference or the cast throws
    // ClassCastException; a null element throws NullPointerException.
    for (int i = 0; i < differences.length; ++i)
    {
      ((NdPromAbstractDiffQueryDifference) differences[i]).setParent(this);
    }
  }

  public NdPromDiffQueryDifference[] getDifferences()
  {
    // Returns a fresh array so callers cannot replace stored children, though the child objects
    // themselves are shared.
    NdPromDiffQueryDifference[] copy = new NdPromDiffQueryDifference[differences.length];
    System.arraycopy(differences, 0, copy, 0, differences.length);
    return copy;
  }

  public void setDifferences(NdPromDiffQueryDifference[] elements)
  {
    addChildren(elements);
  }
}
