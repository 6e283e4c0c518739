/*
 * Represents a range of dates by handing all range arithmetic to an NdIntegerInterval built from
 * each date's getValue. The two NdConstantDate bounds are kept only for printing and the getters.
 * Results that come back as integer intervals, from intersect and from the split and subtract
 * calls, are turned back into date intervals through the private constructor, which rebuilds the
 * bound dates with NdConstantDate.fromTicks. Equality and hashing look only at the integer
 * interval.
 */
package com.quarilix.verifier.cfa.spatial.intervals;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.cfa.spatial.NdShape;
import com.quarilix.verifier.predicate.NdConstantDate;
import com.quarilix.verifier.predicate.NdNamedTerm;

public class NdDateInterval implements NdSingleInterval
{
	/**
	 * OPEN and CLOSED name the boolean passed as leftOpen and rightOpen, so true means that bound
	 * itself is excluded.
	 */
	protected static final boolean OPEN = true;

	protected static final boolean CLOSED = false;

	public static final NdIntervalType TYPE = NdIntervalType.DATE;

	/**
	 * The universe runs from negativeInfinity to positiveInfinity, with both ends open.
	 */
	public static final NdDateInterval UNIVERSUM = new NdDateInterval(
	true, NdConstantDate.negativeInfinity,
		NdConstantDate.positiveInfinity, OPEN);

	/**
	 * isEmpty compares against this instance's integer interval with equivalent, not by reference.
	 */
	public static final NdDateInterval EMPTY = new NdDateInterval(
			NdIntegerInterval.EMPTY);

	private final NdIntegerInterval interval;

	private final NdConstantDate leftDate;

	private final NdConstantDate rightDate;

	private NdConstantDate toDate(final long t)
	{
		return NdConstantDate.fromTicks(t);
	}

	/**
	 * Used for integer results. The bound dates are derived from the tick bounds, so they can be
	 * different objects from the dates a caller first passed in.
	 */
	private NdDateInterval(final NdIntegerInterval i)
	{
		interval = i;
		rightDate = toDate(interval.getRightBound());
		leftDate = toDate(interval.getLeftBound());
	}

	public NdDateInterval(final boolean leftOpen, 
			final NdConstantDate leftDate,
			final NdConstantDate rightDate, boolean rightOpen)
	{
		NdBaseObject.advAssertNonNull(leftDate);
		NdBaseObject.advAssertNonNull(rightDate);
		interval = new NdIntegerInterval(leftOpen, leftDate.getValue(),
				rightDate.getValue(), rightOpen);		
		this.leftDate = leftDate;
		this.rightDate = rightDate;
	}

	/**
	 * Same as the boolean form, except that the bound kinds are given as chars and interpreted by
	 * the NdIntegerInterval constructor.
	 */
	public NdDateInterval(final char leftBoundType, 
			final NdConstantDate leftDate,
			final NdConstantDate rightDate, final char rightBoundType)
	{
		NdBaseObject.advAssertNonNull(leftDate);
		NdBaseObject.advAssertNonNull(rightDate);
		interval = new NdIntegerInterval(leftBoundType, leftDate.getValue(),
				rightDate.getValue(), rightBoundType);
		this.leftDate = leftDate;
		this.rightDate = rightDate;
	}

	/**
	 * Replaces each non-null slot in place with a date wrapper, casting it to NdIntegerInterval
	 * first. Null slots stay null, so a null end marker survives.
	 */
	private void wrapIntervals(final NdInterval[] ia)
	{
		for (int i = 0; i < ia.length; ++i)
		{
			if (ia[i] != null)
			{
				ia[i] = new NdDateInterval(
					(NdIntegerInterval) ia[i]);
			}
		}
	}

	/**
	 * Reverse of wrapIntervals: every non-null slot must hold an NdDateInterval and is replaced by
	 * its integer interval.
	 */
	private void unwrapIntervals(final NdInterval[] ia)
	{
		for (int i = 0; i < ia.length; ++i)
		{
			if (ia[i] != null)
			{
				ia[i] = ((NdDateInterval) ia[i]).interval;
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.quarilix.verifier.cfa.spatial.intervals.NdInterval#getIntervalType()
	 */
	public NdIntervalType getIntervalType()
	{
		return TYPE;
	}

	/* (non-Javadoc)
	 * @see com.quarilix.verifier.cfa.spatial.intervals.NdSingleInterval#intersect(com.quarilix.verifier.cfa.spatial.intervals.NdSingleInterval)
	 */
	public NdSingleInterval intersect(final NdSingleInterval si)
	{
		// Intersects the two tick ranges and wraps the result, so a fresh object comes back even
		// when both inputs are equal.
		final NdDateInterval di = (NdDateInterval) si;
		final NdIntegerInterval ii = (NdIntegerInterval) interval
		.intersect(di.interval);
		return new NdDateInterval(ii);
	}

	public static NdDateInterval makeUniversum()
	{
		return UNIVERSUM;
	}

	/* (non-Javadoc)
	 * @see com.quarilix.verifier.cfa.spatial.intervals.NdInterval#isEmpty()
	 */
	public boolean isEmpty()
	{
		return interval.equivalent(EMPTY.interval);
	}

	/* (non-Javadoc)
	 * @see com.quarilix.verifier.cfa.spatial.intervals.NdInterval#isUniversum()
	 */
	public boolean isUniversum()
	{
		return interval.equivalent(UNIVERSUM.interval);
	}

	/* (non-Javadoc)
	 * @see com.quarilix.verifier.cfa.spatial.intervals.NdInterval#makeShape(com.quarilix.verifier.predicate.NdNamedTerm)
	 */
	public NdShape makeShape(final NdNamedTerm variable)
	{
		return new NdVariableDateInterval(variable, this);
	}

	/* (non-Javadoc)
	 * @see com.quarilix.verifier.cfa.spatial.intervals.NdInterval#isDegenerate()
	 */
	public boolean isDegenerate()
	{
		return false;
	}

	/**
	 * True only for a closed single point. Bounds 5 and 5, both closed, give true; (5;5] or [5;6]
	 * give false.
	 */
	public boolean isEquality()
	{
		return interval.getLeftBound() == interval.getRightBound() &&
		!interval.isLeftOpen() && !interval.isRightOpen();
	}

	/* (non-Javadoc)
	 * @see com.quarilix.verifier.cfa.spatial.intervals.NdSingleInterval#toAnalyticalString(java.lang.String)
	 */
	public String toAnalyticalString(final String varName)
	{
		final StringBuffer sb = new StringBuffer();
		final boolean lo = interval.isLeftOpen();
		final boolean ro = interval.isRightOpen();
		sb.append('(').append(varName);
		// For an open left bound and a closed right bound this yields "(d > L) and (d <= R)", with
		// L and R printed by the dates themselves. An equality prints just "(d = L)".
		if (isEquality())
		{
			sb.append(" = ");
			sb.append(leftDate);
		}
		else
		{
			
			sb.append(lo ? " > " : " >= ");
			sb.append(leftDate);
			sb.append(") and (");
			sb.append(varName);
			sb.append(ro ? " < " : " <= ");
			sb.append(rightDate);
		}
		sb.append(')');
		return sb.toString();
	}

	public String toString()
	{
		final StringBuffer sb = new StringBuffer();
		final long lt = interval.getLeftBound();
		final long rt = interval.getRightBound();
		final boolean lo = interval.isLeftOpen();
		final boolean ro = interval.isRightOpen();
		// Same test as isEquality, printed as "[L]". Otherwise the brackets show whether each end
		// is open, e.g. "(L; R]".
		if (lt == rt && !lo && !ro)
		{
			sb.append("[").append(leftDate).append("]");
		}
		else
		{
			sb.append(lo ? "(" : "[");
			sb.append(leftDate);
			sb.append("; ");
			sb.append(rightDate);
			sb.append(ro ? ")" : "]");
		}
		return sb.toString();
	}

	public boolean contains(final NdDateInterval which)
	{
		return interval.contains(which.interval);
	}

	public boolean eq(final NdConstantDate x)
	{
		return interval.eq(x.getValue());
	}

	public boolean eqSplit(final NdConstantDate x, final NdInterval[] ia)
	{
		// Splits the tick range at the value of x into ia through the integer interval, then wraps
		// every non-null part. The boolean result of the integer call is passed through unchanged.
		// The other split methods below follow the same pattern.
		final boolean rv = interval.eqSplit(x.getValue(), ia);
		wrapIntervals(ia);
		return rv;
	}

	public boolean equivalent(final NdDateInterval which)
	{
		return interval.equivalent(which.interval);
	}

	public NdConstantDate getLeftBound()
	{
		return leftDate;
	}

	public NdConstantDate getRightBound()
	{
		return rightDate;
	}

	public boolean gt(final NdConstantDate x)
	{
		return interval.gt(x.getValue());
	}

	public boolean gte(final NdConstantDate x)
	{
		return interval.gte(x.getValue());
	}

	public boolean gteSplit(final NdConstantDate x, final NdInterval[] ia)
	{
		final boolean rv = interval.gteSplit(x.getValue(), ia);
		wrapIntervals(ia);
		return rv;
	}

	public boolean gtSplit(final NdConstantDate x, final NdInterval[] ia)
	{
		final boolean rv = interval.gtSplit(x.getValue(), ia);
		wrapIntervals(ia);
		return rv;
	}

	public boolean intersects(final NdDateInterval which)
	{
		return interval.intersects(which.interval);
	}

	void subtractInto(final NdDateInterval which,
			final NdInterval[] targetList)
	{
		// Unwrapping first keeps every non-null slot an integer interval while subtractInterval
		// runs. The wrap pass that follows casts each non-null slot to NdIntegerInterval, so it
		// would otherwise meet a date wrapper left in the array by an earlier call that reused it.
		unwrapIntervals(targetList);
		interval.subtractInterval(which.interval,
				targetList);
		wrapIntervals(targetList);
	}

	public boolean isLeftMin()
	{
		// Needs the left date to report isMin and the left end to be closed; an open bound at the
		// minimum gives false.
		return leftDate.isMin() && !interval.isLeftOpen();
	}

	public boolean isRightMax()
	{
		return rightDate.isMax() && !interval.isRightOpen();
	}

	public boolean isLeftInfinite()
	{
		return interval.isLeftInfinite();
	}

	public boolean isLeftOpen()
	{
		return interval.isLeftOpen();
	}

	public boolean isRightInfinite()
	{
		return interval.isRightInfinite();
	}

	public boolean isRightOpen()
	{
		return interval.isRightOpen();
	}

	public boolean lt(final NdConstantDate x)
	{
		return interval.lt(x.getValue());
	}

	public boolean lte(final NdConstantDate x)
	{
		return interval.lte(x.getValue());
	}

	public boolean lteSplit(final NdConstantDate x, final NdInterval[] ia)
	{
		final boolean rv = interval.lteSplit(x.getValue(), ia);
		wrapIntervals(ia);
		return rv;
	}

	public boolean ltSplit(final NdConstantDate x, final NdInterval[] ia)
	{
		final boolean rv = interval.ltSplit(x.getValue(), ia);
		wrapIntervals(ia);
		return rv;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(final Object obj)
	{
		boolean rv = false;
		if (this == obj)
		{
			rv = true;
		}
		else if (obj != null && obj instanceof NdDateInterval)
		{
			final NdDateInterval odi = (NdDateInterval) obj;
			// Two date intervals with the same integer interval are equal even when their stored
			// bound date objects differ; hashCode uses that same integer interval.
			rv = interval.equals(odi.interval);
		}
		return rv;
	}
	public int hashCode()
	{
		return interval.hashCode();
	}
}
