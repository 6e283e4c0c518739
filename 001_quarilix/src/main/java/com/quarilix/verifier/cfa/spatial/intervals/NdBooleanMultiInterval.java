/*
 * Keeps the boolean pieces of one variable. The first insertInterval call seeds the list with
 * FALSE and then TRUE. Later inserts leave it as it is, and merge has no body.
 */
package com.quarilix.verifier.cfa.spatial.intervals;

import com.quarilix.verifier.predicate.NdNamedTerm;

public class NdBooleanMultiInterval extends NdMultiInterval
{
	public NdBooleanMultiInterval(final NdNamedTerm variable)
	{
		super(variable);
	}

	/* (non-Javadoc)
	 * @see com.quarilix.verifier.cfa.spatial.intervals.NdInterval#getIntervalType()
	 */
	public NdIntervalType getIntervalType()
	{
		return NdBooleanInterval.TYPE;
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
		// The copy's list receives the same element references, in the same order, through addAll.
		final NdMultiInterval cp =
				new NdBooleanMultiInterval(variable);
		cp.intervals.addAll(intervals);
		return cp;
	}
	/* (non-Javadoc)
	 * @see com.quarilix.verifier.cfa.spatial.intervals.NdMultiInterval#merge(com.quarilix.verifier.cfa.spatial.intervals.NdMultiInterval)
	 */
	public void merge(final NdMultiInterval mi)
	{
	}
	/* (non-Javadoc)
	 * @see com.quarilix.verifier.cfa.spatial.intervals.NdMultiInterval#insertInterval(com.quarilix.verifier.cfa.spatial.intervals.NdSingleInterval)
	 */
	public void insertInterval(final NdSingleInterval si)
	{
		// The argument is not read; only whether the list is still empty decides what happens.
		if (intervals.isEmpty())
		{
			intervals.add(NdBooleanInterval.FALSE);
			intervals.add(NdBooleanInterval.TRUE);
		}
	}
}
