/*
 * Classifies a constraint by a bit set given at construction: each SORT constant is its own bit,
 * so flags 5 (1 | 4) make isDenseLinearOrder and isDiscreet true while isPolyhedral stays false.
 */
package com.quarilix.verifier.cfa.spatial.intervals;

import com.quarilix.verifier.cfa.spatial.NdConstraint;

public abstract class NdAbstractConstraint implements NdConstraint
{
	protected static final int SORT_DENSE_LINEAR_ORDER = 1;

	protected static final int SORT_POLYHEDRAL = 2;

	protected static final int SORT_DISCREET = 4;

	private final int flags;

	public NdAbstractConstraint(final int flags)
	{
		this.flags = flags;
	}

	public boolean isDenseLinearOrder()
	{
		return (flags & SORT_DENSE_LINEAR_ORDER) != 0;
	}

	public boolean isDiscreet()
	{
		return (flags & SORT_DISCREET) != 0;
	}

	public boolean isPolyhedral()
	{
		return (flags & SORT_POLYHEDRAL) != 0;
	}
}
