/*
 * Wraps a timestamp interval attached to a named term so that it can be handled as a shape. Each
 * bound and openness query casts the stored interval back to NdTimeStampInterval and forwards the
 * call to it. accept passes this object to the visitor's overload for this class. The shape has a
 * null basis and NO_ELEMENTS as sub-shapes.
 */
package com.quarilix.verifier.cfa.spatial.intervals;

import com.quarilix.verifier.cfa.spatial.NdBasis;
import com.quarilix.verifier.cfa.spatial.NdShape;
import com.quarilix.verifier.cfa.spatial.NdShapeException;
import com.quarilix.verifier.cfa.spatial.NdShapeVisitor;
import com.quarilix.verifier.predicate.NdConstantTimeStamp;
import com.quarilix.verifier.predicate.NdNamedTerm;

public class NdVariableTimeStampInterval
extends NdAbstractIntervalConstraint implements NdShape
{
  public NdVariableTimeStampInterval( final NdNamedTerm tc, final NdTimeStampInterval interval )
  {
    super( 1, tc, interval );
  }

  public NdConstantTimeStamp getLeftBound()
  {
    // Bounds come back as NdConstantTimeStamp values; the cast relies on _interval still holding
    // the constructor's NdTimeStampInterval.
    return ((NdTimeStampInterval)_interval).getLeftBound();
  }

  public boolean isLeftOpen()
  {
    return ((NdTimeStampInterval)_interval).isLeftOpen();
  }

  public boolean isLeftInfinite()
  {
    return ((NdTimeStampInterval)_interval).isLeftInfinite();
  }

  public NdConstantTimeStamp getRightBound()
  {
    return ((NdTimeStampInterval)_interval).getRightBound();
  }

  public boolean isRightOpen()
  {
    return ((NdTimeStampInterval)_interval).isRightOpen();
  }

  public boolean isRightInfinite()
  {
    return ((NdTimeStampInterval)_interval).isRightInfinite();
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
