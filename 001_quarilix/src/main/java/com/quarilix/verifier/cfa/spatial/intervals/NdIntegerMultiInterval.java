/*
 * Holds a variable's integer range as a list of intervals that each inserted interval refines.
 * insertIntegerInterval seeds an empty list with the universum, then splits every stored interval
 * that partly overlaps the incoming one through subtractInterval, so the incoming bounds become
 * piece boundaries. merge feeds another multi-interval's intervals through the same path, one by
 * one.
 */
package com.quarilix.verifier.cfa.spatial.intervals;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.predicate.NdNamedTerm;

import java.util.List;

public class NdIntegerMultiInterval extends NdMultiInterval {

	public NdIntegerMultiInterval(NdNamedTerm variable){
		super(variable);
	}
	
	public NdIntervalType getIntervalType(){
		return(NdIntegerInterval.TYPE);
	}
	
	public boolean isDegenerate(){
		return(false); // cannot be degenerate
	}

	/** Copy holding the same variable and intervals */
	public NdInterval cloneMe(){
		NdMultiInterval result = new NdIntegerMultiInterval(this.variable);
		result.intervals.addAll(this.intervals);
		return(result);
	}
    
    /** Inserts every interval of the argument */
    public void merge(NdMultiInterval toMerge){
    	List intervals = toMerge.getIntervals();
    	int size = intervals.size();
    	for (int i=0; i<size; i++){
		   this.insertInterval((NdIntegerInterval)intervals.get(i));
    	}
    }
    
    public void insertInterval(NdSingleInterval interval){
    	NdBaseObject.advAssert(interval.getIntervalType() == NdIntegerInterval.TYPE);
    	this.insertIntegerInterval((NdIntegerInterval)interval);
    }
     
   public void insertIntegerInterval(NdIntegerInterval incomingInterval){
       int mysize = intervals.size();

       // insert first/default (superbounding) interval
      if (mysize == 0){
         // Starting from the universum keeps the pieces covering all longs; inserting [5, 10]
         // first yields [MIN, 5), [5, 10], (10, MAX].
         this.intervals.add(incomingInterval.makeUniversum());
         mysize++;
      }
      
      // splits the existing intervals that partly overlap the incoming interval
      NdIntegerInterval result[] = new NdIntegerInterval[3];
       // mysize grows with each added piece, so new pieces are also visited; each lies wholly
       // inside or outside the incoming interval and stays unchanged.
       for (int i=0; i<mysize; i++){
         NdIntegerInterval myInterval = (NdIntegerInterval)(this.intervals.get(i));
         if (myInterval.intersects(incomingInterval)){
            if (!incomingInterval.contains(myInterval)) {
               myInterval.subtractInterval(incomingInterval, result);
               for (int k=0; k<result.length; k++){
                   if (result[k] != null){
                     if (k == 0){
                         // Slot 0 replaces the split interval in place and later slots follow it,
                         // keeping ascending order; a null slot ends the pieces.
                         this.intervals.set(i, result[k]);
                     }
                     else {
                         this.intervals.add(i+k, result[k]);
                         mysize++;
                     }
                   }
                   else {
                      break;
                   }
               }
            }
         }
      }
	} // end-insertIntegerInterval

}
