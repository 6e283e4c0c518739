package com.quarilix.verifier.cfa.spatial.intervals;

/**
 * An interval is the range of values some variable can legally assume
 * within the program under analysis.
 */
public interface NdInterval
{
    
   /**
    * Symbolic representation of the interval
    * @return a String symbolic representation of this Interval
    */
   String  toAnalyticalString(String variable);
   
   /**
    * @return true if this Interval represents a single value
    */
   boolean isDegenerate();
    
   /**
    * @return the type of values handled by this Interval 
    */
   NdIntervalType getIntervalType();   
   
}
