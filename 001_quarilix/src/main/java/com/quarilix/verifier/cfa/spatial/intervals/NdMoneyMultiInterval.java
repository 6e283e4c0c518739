package com.quarilix.verifier.cfa.spatial.intervals;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.predicate.NdNamedTerm;

import java.util.List;

/**
 * A multi-interval made of money intervals. As intervals are inserted,
 * they are used to carve up the interval space into disjoint
 * sub-intervals.
 */
public class NdMoneyMultiInterval extends NdMultiInterval {

	public NdMoneyMultiInterval(NdNamedTerm variable) {
		super(variable);
	}

	public NdIntervalType getIntervalType() {
		return NdMoneyInterval.TYPE;
	}

	public boolean isDegenerate() {
		return false;
	}

	public NdInterval cloneMe() {
		// Only the list is copied. The interval objects inside it are shared, and their fields are
		// final.
		NdMultiInterval mi = new NdMoneyMultiInterval(variable);
		mi.intervals.addAll(intervals);
		return mi;
	}

	public void insertInterval(NdSingleInterval interval) {
		NdBaseObject.advAssert(interval.getIntervalType() == NdMoneyInterval.TYPE);
		NdMoneyInterval mi = (NdMoneyInterval)interval;
		
		// On the first insert, the list is seeded with the universum in the inserted interval's
		// currency, so the pieces cover the whole real line.
		int N = intervals.size();
		if(N==0) {
			intervals.add(NdMoneyInterval.makeUniversum(mi.getCurrency()));
			N++;
		}

		// Now subdivide the current space into sections. For each intervals,
		// determine whether there's a point of intersection. If so continue
		// until we fall out
		
		NdMoneyInterval me;
		// A split yields at most three pieces. This array is reused for every list entry, and
		// reading stops at the first null slot.
		NdSingleInterval[]   outs = new NdSingleInterval[3];
		
		for(int i=0; i<N; i++) {			
			me = (NdMoneyInterval)intervals.get(i);
			
			// An entry lying wholly inside mi is left as it is. An entry that only partly overlaps
			// mi is replaced by its pieces, which are inserted directly after position i in split
			// order.
			if(me.intersects(mi) && !mi.contains(me)) {
				me.subtractInto(mi, outs);
				
				// Now add outs into the main, replacing the current interval
				// with the subtracted result, pushing the inserted result
				int k;
				for(k=0; k<outs.length && outs[k]!=null; k++) {
					if(k==0) {
						intervals.set(i, outs[k]);
					}
					else {
						intervals.add(i+k, outs[k]);
					}
				}
				if(k>0) {
					N += k-1;
					i += k-1;
				}
			}
		}
	}

	public void merge(NdMultiInterval i) {
		final List x = i.getIntervals();
		for(int k = 0, N = x.size(); k<N; k++) {
			// Every interval in the other multi-interval must be a money interval. They are
			// inserted one at a time.
			insertInterval((NdMoneyInterval)x.get(k));
		}
		
	}

}
