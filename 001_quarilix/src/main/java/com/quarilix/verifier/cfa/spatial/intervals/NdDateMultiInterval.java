/*
 * Keeps the date pieces of one variable in a list. On the first insertion the list starts as the
 * whole universe, and each inserted interval then cuts the pieces it partly overlaps. merge
 * inserts the other multi-interval's pieces one by one, in list order.
 */
package com.quarilix.verifier.cfa.spatial.intervals;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.predicate.NdNamedTerm;

import java.util.List;

public class NdDateMultiInterval extends NdMultiInterval
{
	public NdDateMultiInterval(final NdNamedTerm variable)
	{
		super(variable);
	}
	/* (non-Javadoc)
	 * @see com.quarilix.verifier.cfa.spatial.intervals.NdInterval#getIntervalType()
	 */
	public NdIntervalType getIntervalType()
	{
		return NdDateInterval.TYPE;
	}
	/* (non-Javadoc)
	 * @see com.quarilix.verifier.cfa.spatial.intervals.NdInterval#isDegenerate()
	 */
	public boolean isDegenerate()
	{
		return false;
	}
	/* (non-Javadoc)
	 * @see com.quarilix.verifier.cfa.spatial.intervals.NdMultiInterval#cloneMe()
	 */
	public NdInterval cloneMe()
	{
		final NdMultiInterval cp = new NdDateMultiInterval(variable);
		cp.intervals.addAll(intervals);
		return cp;
	}

	/* (non-Javadoc)
	 * @see com.quarilix.verifier.cfa.spatial.intervals.NdMultiInterval#insertInterval(com.quarilix.verifier.cfa.spatial.intervals.NdSingleInterval)
	 */
	public void insertInterval(final NdSingleInterval si)
	{
		// Only date intervals are accepted, and the assertion runs before the cast.
		NdBaseObject.advAssert(si.getIntervalType() == NdDateInterval.TYPE);
		final NdDateInterval integerInterval = (NdDateInterval) si;
		int i;
		int endCount = intervals.size();
		if (endCount == 0)
		{
			intervals.add(NdDateInterval.makeUniversum());
			++endCount;
		}
		i = 0;
		// A single three-slot array is reused for every split made during this call.
		final NdSingleInterval[] splintz = new NdSingleInterval[3];
		// endCount grows with every part added by a split, so every original piece is visited.
		for (; i < endCount; ++i)
		{
			final NdDateInterval di = 
					(NdDateInterval) intervals.get(i);
			// Pieces that miss the inserted interval, or lie wholly inside it, are kept as they
			// are; only a partial overlap gets cut.
			if (di.intersects(integerInterval) &&
					!integerInterval.contains(di))
			{
				di.subtractInto(integerInterval, splintz);
				// Parts are read up to the first null slot. The first part replaces the piece at i
				// and the rest are inserted right after it, so they keep the order of the parts
				// and are checked again in later iterations.
				for (int j = 0; j < splintz.length &&
				splintz[j] != null; ++j)
				{
					if (j == 0)
					{
						intervals.set(i, splintz[j]);
					}
					else
					{
						intervals.add(i + j, splintz[j]);
						++endCount;
					}
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.quarilix.verifier.cfa.spatial.intervals.NdMultiInterval#merge(com.quarilix.verifier.cfa.spatial.intervals.NdMultiInterval)
	 */
	public void merge(final NdMultiInterval mi)
	{
		final List l = mi.getIntervals();
		for (int k = 0, kEnd = l.size() ; k < kEnd; ++k)
		{
			// Each piece is cast to NdDateInterval, so merging a multi-interval of another type
			// throws ClassCastException.
			insertInterval((NdDateInterval) l.get(k));
		}
	}
}
