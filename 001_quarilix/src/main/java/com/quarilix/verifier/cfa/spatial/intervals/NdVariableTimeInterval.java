/*
 * Wraps a time interval attached to a named term so that it can be handled as a shape. Each bound
 * and openness query casts the stored interval back to NdTimeInterval and forwards the call to it.
 * accept passes this object to the visitor's overload for this class. The shape reports a null
 * basis and NO_ELEMENTS, so it has no sub-shapes to walk.
 */
package com.quarilix.verifier.cfa.spatial.intervals;

import com.quarilix.verifier.cfa.spatial.NdBasis;
import com.quarilix.verifier.cfa.spatial.NdShape;
import com.quarilix.verifier.cfa.spatial.NdShapeException;
import com.quarilix.verifier.cfa.spatial.NdShapeVisitor;
import com.quarilix.verifier.predicate.NdConstantTime;
import com.quarilix.verifier.predicate.NdNamedTerm;

public class NdVariableTimeInterval
extends NdAbstractIntervalConstraint implements NdShape
{
  public NdVariableTimeInterval( final NdNamedTerm tc, final NdTimeInterval interval )
  {
    super( 1, tc, interval );
  }

  public NdConstantTime getLeftBound()
  {
    // The cast relies on _interval still holding the NdTimeInterval that was given to the
    // constructor.
    return ((NdTimeInterval)_interval).getLeftBound();
  }

  public boolean isLeftOpen()
  {
    return ((NdTimeInterval)_interval).isLeftOpen();
  }

  public boolean isLeftInfinite()
  {
    return ((NdTimeInterval)_interval).isLeftInfinite();
  }

  public NdConstantTime getRightBound()
  {
    return ((NdTimeInterval)_interval).getRightBound();
  }

  public boolean isRightOpen()
  {
    return ((NdTimeInterval)_interval).isRightOpen();
  }

  public boolean isRightInfinite()
  {
    return ((NdTimeInterval)_interval).isRightInfinite();
  }

  public Object accept( final NdShapeVisitor visitor, final Object o ) throws NdShapeException
  {
    return visitor.visit( this, o );
  }

  public NdBasis getBasis()
  {
    return null;
  }

  public NdShape[] getElements()
  {
    return NO_ELEMENTS;
  }
}
