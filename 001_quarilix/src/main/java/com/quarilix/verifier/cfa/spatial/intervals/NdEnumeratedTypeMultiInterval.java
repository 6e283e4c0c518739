/*
 * Holds the intervals of a variable of an enumerated type and reads the item array from the
 * variable's type at construction, so the term's type must be an enumerated type. Insertion checks
 * the interval kind and hands it to the integer multi-interval logic. The range runs from position
 * 0 to the last item position.
 */
package com.quarilix.verifier.cfa.spatial.intervals;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.predicate.NdNamedTerm;
import com.quarilix.verifier.type.NdModelEnumeratedItemType;
import com.quarilix.verifier.type.NdModelEnumeratedType;

/**
 * Multi-interval representing an enumerated type.
 *
 */
public class NdEnumeratedTypeMultiInterval extends NdIntegerMultiInterval {
	private final NdModelEnumeratedItemType[] items;

	public NdEnumeratedTypeMultiInterval(NdNamedTerm term) {
		super(term);

		items = ((NdModelEnumeratedType) this.variable.getType()).getItems();
	}

	@Override
	public NdIntervalType getIntervalType() {
		return NdEnumeratedTypeInterval.TYPE;
	}

	@Override
	public boolean isDegenerate() {
		return false;
	}

	@Override
	public NdInterval cloneMe() {
		// The copy gets its own list but shares the interval objects with this one.
		NdMultiInterval clone = new NdEnumeratedTypeMultiInterval(this.variable);
		clone.intervals.addAll(this.intervals);
		return clone;
	}

	/**
	 * Largest item index, used as the upper end of the range.
	 */
	public long getPositiveInfinity() {
		return items.length - 1;
	}

	public long getNegativeInfinity() {
		return 0L;
	}

	/**
	 * Insert an interval to this interval coordinate.
	 *
	 * @param interval  interval to insert
	 */
	@Override
	public void insertInterval(NdSingleInterval interval) {
		NdBaseObject.advAssert(interval.getIntervalType() == NdEnumeratedTypeInterval.TYPE);

		super.insertIntegerInterval((NdIntegerInterval) interval);
	}
}
