package com.quarilix.verifier.cfa.spatial.intervals;

import com.quarilix.verifier.predicate.NdConstantMoney;
import com.quarilix.verifier.type.NdModelEnumeratedItemType;

/**
 * Defines the polymorphic operations on interval of any type
 *
 */

public interface NdIntervalOperator {


	/**
	 * Checks if covering interval is covered with respect to the given value.
	 *
	 * @param coveringInterval Interval to check.
	 * @return TRUE if the interval is covered.
	 */
	public boolean isIntervalCovered(NdBooleanInterval coveringInterval, boolean intervalType);
	public boolean isIntervalCovered(NdReferenceTypeInterval coveringInterval, boolean intervalType);
	public boolean isIntervalCovered(NdRealInterval coveringInterval, double intervalToCover);
	public boolean isIntervalCovered(NdIntegerInterval coveringInterval, long intervalToCover);
	public boolean isIntervalCovered(NdStringInterval coveringInterval, String intervalToCover);
	public boolean isIntervalCovered(NdEnumeratedTypeInterval coveringInterval, NdModelEnumeratedItemType intervalType);
	public boolean isIntervalCovered(NdMoneyInterval coveringInterval, NdConstantMoney intervalType);
	
	/**
	 * Splits interval into sub-interval to cover.
	 *
	 * @param intervalType Type of interval to split.
	 * separatePoint Point that separates interval to split into sub-intervals.
	 * @return Array of sub-intervals.
	 */
	public NdBooleanInterval[] splitDomain(boolean intervalType);
	public NdReferenceTypeInterval[] splitDomain(NdReferenceTypeInterval intervalType);
	public NdRealInterval[] splitDomain(double separatePoint);
	public NdIntegerInterval[] splitDomain(long separatePoint);
	public NdStringInterval[] splitDomain(String separatePoint);
	public NdEnumeratedTypeInterval[] splitDomain(NdModelEnumeratedItemType intervalType);
	public NdMoneyInterval[] splitDomain(NdConstantMoney separatePoint);

	/**
	 * createInterval builds an interval of the operator's type from one value. As with the other
	 * overloads, a float argument selects the double version.
	 */
	public NdBooleanInterval createInterval(boolean value);
	public NdReferenceTypeInterval createInterval(NdReferenceTypeInterval value);
	public NdRealInterval createInterval(double value);
	public NdIntegerInterval createInterval(long value);
	public NdStringInterval createInterval(String value);
	public NdEnumeratedTypeInterval createInterval(NdModelEnumeratedItemType value);
	public NdMoneyInterval createInterval(NdConstantMoney value);

	public boolean cutInterval(NdBooleanInterval coveringInterval, NdInterval[] newIntervals, boolean intervalType);
	public boolean cutInterval(NdReferenceTypeInterval coveringInterval, NdInterval[] newIntervals, NdReferenceTypeInterval intervalType);
	public boolean cutInterval(NdRealInterval coveringInterval, NdInterval[] newIntervals, double separatePoint);
	public boolean cutInterval(NdIntegerInterval coveringInterval, NdInterval[] newIntervals, long separatePoint);
	public boolean cutInterval(NdStringInterval coveringInterval, NdInterval[] newIntervals, String separatePoint);
	public boolean cutInterval(NdEnumeratedTypeInterval coveringInterval, NdInterval[] newIntervals, NdModelEnumeratedItemType separatePoint);
	public boolean cutInterval(NdMoneyInterval coveringInterval, NdInterval[] newIntervals, NdConstantMoney separatePoint);

	/**
	 * Checks if the operator is compatible to the given interval type.
	 *
	 * @return TRUE if compatible.
	 */
	public boolean isCompatibleTo(NdIntervalType type);

}
