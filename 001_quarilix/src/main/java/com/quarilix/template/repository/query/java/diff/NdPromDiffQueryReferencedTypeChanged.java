package com.quarilix.template.repository.query.java.diff;

/**
 * Describes that the type of an object being referenced from within some other object has changed.
 */
public class NdPromDiffQueryReferencedTypeChanged extends NdPromDiffQueryElementTypeChanged
{
  /**
   * Adds no state. The subtype only marks a referenced object's type change apart from the
   * object's own.
   */
  public NdPromDiffQueryReferencedTypeChanged(Object left, Object right, java.lang.String name, int modifier, int leftLine)
  {
    super(left, right, name, modifier, leftLine);
  }
}
