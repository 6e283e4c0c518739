/*
 * Models a boolean value as a single interval built around three shared instances: TRUE, FALSE and
 * EMPTY, which is flagged empty and holds false as its value. Intersection works by comparing
 * references between these instances. makeShape wraps an instance and a variable into an
 * NdVariableBooleanInterval. No instance ever reports itself as the universe or as degenerate.
 */
package com.quarilix.verifier.cfa.spatial.intervals;

import com.quarilix.verifier.cfa.spatial.NdShape;
import com.quarilix.verifier.predicate.NdNamedTerm;

public class NdBooleanInterval implements NdSingleInterval
{
	public static final NdBooleanInterval TRUE = new NdBooleanInterval(
			true, false);

	public static final NdBooleanInterval FALSE = new NdBooleanInterval(
			false, false);

	public static final NdBooleanInterval EMPTY = new NdBooleanInterval(false,
			true);

	protected final boolean value;

	private final boolean empty;

	public static final NdIntervalType TYPE = NdIntervalType.BOOLEAN;

	/**
	 * Protected, so code outside this package and its subclasses obtains instances only through
	 * the constants, which intersect compares by reference.
	 */
	protected NdBooleanInterval(final boolean value, final boolean empty)
	{
		this.value = value;
		this.empty = empty;
	}

	/* (non-Javadoc)
	 * @see com.quarilix.verifier.cfa.spatial.intervals.NdInterval#isEmpty()
	 */
	public boolean isEmpty()
	{
		return empty;
	}
	/* (non-Javadoc)
	 * @see com.quarilix.verifier.cfa.spatial.intervals.NdInterval#isUniversum()
	 */
	public boolean isUniversum()
	{
		return false;
	}

	/* (non-Javadoc)
	 * @see com.quarilix.verifier.cfa.spatial.intervals.NdInterval#makeShape(com.quarilix.verifier.predicate.NdNamedTerm)
	 */
	public NdShape makeShape(final NdNamedTerm variable)
	{
		return new NdVariableBooleanInterval(variable, this);
	}
	/* (non-Javadoc)
	 * @see com.quarilix.verifier.cfa.spatial.intervals.NdInterval#getIntervalType()
	 */
	public NdIntervalType getIntervalType()
	{
		return TYPE;
	}

	/* (non-Javadoc)
	 * @see com.quarilix.verifier.cfa.spatial.intervals.NdInterval#isDegenerate()
	 */
	public boolean isDegenerate()
	{
		return false;
	}

	public boolean getValue()
	{
		return value;
	}

	/**
	 * Only the stored value is compared, so EMPTY.eq(false) is true because EMPTY holds false.
	 */
	public boolean eq(final boolean v)
	{
		return value == v;
	}

	/* (non-Javadoc)
	 * @see com.quarilix.verifier.cfa.spatial.intervals.NdSingleInterval#intersect(com.quarilix.verifier.cfa.spatial.intervals.NdSingleInterval)
	 */
	public NdSingleInterval intersect(final NdSingleInterval interval)
	{
		// The cast throws ClassCastException for a non-boolean interval. The same instance returns
		// itself, so TRUE with TRUE gives TRUE. TRUE with FALSE, or any two distinct instances
		// even with equal values, give EMPTY.
		final NdBooleanInterval bi =
				(NdBooleanInterval) interval;
		if (bi == this)
		{
			return bi;
		}
		return EMPTY;
	}

	public String toString()
	{
		return new StringBuffer().append("[").append(value).append("]")
		.toString();

	}

	/* (non-Javadoc)
	 * @see com.quarilix.verifier.cfa.spatial.intervals.NdSingleInterval#toAnalyticalString(java.lang.String)
	 */
	public String toAnalyticalString(final String varName)
	{
		// For varName "flag" this prints "(flag = true)". Emptiness is not shown, so EMPTY prints
		// as "= false".
		final StringBuffer sb = new StringBuffer();
		sb.append('(');
		sb.append(varName);
		sb.append(" = ");
		sb.append(value ? "true" : "false");
		sb.append(')');
		return sb.toString();
	}
}
