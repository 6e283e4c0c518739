/*
 * Binds one named variable to one single interval and hands the integer sort flags to
 * NdAbstractConstraint, so the same object answers both the sort queries and the variable and
 * interval getters. Its text form is the variable name, a colon and then the interval's own
 * toString.
 */
package com.quarilix.verifier.cfa.spatial.intervals;

import com.quarilix.verifier.predicate.NdNamedTerm;

public class NdAbstractIntervalConstraint extends NdAbstractConstraint implements
		NdIntervalConstraint
{
	private final NdNamedTerm variable;

	protected final NdSingleInterval _interval;

	public NdAbstractIntervalConstraint(final int i, final NdNamedTerm variable,
			final NdSingleInterval interval)
	{
		super(i);
		this.variable = variable;
		_interval = interval;
	}

	/* (non-Javadoc)
	 * @see com.quarilix.verifier.cfa.spatial.intervals.NdIntervalConstraint#getInterval()
	 */
	public NdSingleInterval getInterval()
	{
		return _interval;
	}
	/* (non-Javadoc)
	 * @see com.quarilix.verifier.cfa.spatial.intervals.NdIntervalConstraint#getVariable()
	 */
	public NdNamedTerm getVariable()
	{
		return variable;
	}
	/* (non-Javadoc)
	 * @see com.quarilix.verifier.cfa.spatial.intervals.NdIntervalConstraint#getVariableName()
	 */
	public String getVariableName()
	{
		// The name is read from the term on every call rather than cached here.
		return variable.getName();
	}

	public String toString()
	{
		return new StringBuffer().append(variable.getName())
		.append(": ").append(_interval).toString();
	}
}
