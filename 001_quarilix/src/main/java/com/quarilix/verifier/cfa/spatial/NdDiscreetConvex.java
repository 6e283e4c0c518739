package com.quarilix.verifier.cfa.spatial;

import com.quarilix.verifier.cfa.spatial.intervals.NdSingleInterval;

/**
 * Convex shape whose intervals, one per variable name, each hold a single element.
 */
public interface  NdDiscreetConvex extends  NdConvexShape {

   /**
    * Discreet shapes have only single element intervals.
    *
    * @param varName Variable for which the interval is asked.
    * @return Interval associated with variable.
    */

   NdSingleInterval getInterval(String varName);

   /**
    * Add single element interval to this discreet shape for the given variable.
    *
    * @param varName Name of variable the interval is associated with
    * @param interval Single element interval object
    */

   void putInterval(String varName, NdSingleInterval interval);
}//- NdDiscreetConvex
