package com.quarilix.verifier.cfa.spatial;

import com.quarilix.verifier.predicate.NdNamedTerm;

/**
 * Base interface for all convex shapes.
 */
   
public interface NdConvexShape extends NdShape {

   boolean isContinuous();

   NdConvexShape cloneMe();

   String toAnalyticalString();

   boolean isDegenerate();

   boolean isValid();

   boolean isEmptySet();

   boolean isUniversum();

   /**
    * Return the intersection of this and sibling.
    *
    * @param sibling The sibling to intersect with.
    * @return Intersection of this and sibling.
    */

   NdConvexShape intersect(NdConvexShape sibling) throws NdShapeException;

   /**
    * Return the projection of this shape on the remaining variables.
    *
    * @param removedVars Variables projected out.
    * @return Projection of this.
    */

   NdConvexShape projection(NdNamedTerm[] removedVars) throws NdShapeException;

   /**
    * Expresses this shape over newBasis. NdComboShape does not support it and fails with an
    * assertion pointing to the spatial engine.
    */
   NdConvexShape transpose(NdBasis newBasis) throws NdShapeException;
}//- NdConvexShape
