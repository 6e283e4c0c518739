/*
 * Represents a set of durations on one axis as a pair of bounds, each open or closed, and answers
 * the comparisons, splits and set operations that the spatial analysis asks of it. Bounds are
 * treated as discrete steps. Most methods first normalise an open left bound l to l.plusUnit() and
 * an open right bound r to r.minusUnit(), then work on the resulting closed range, so with a unit
 * of 1, (3, 7) and [4, 6] hold the same values. The tests eq, gt, lt, gte and lte report whether
 * every value satisfies a bound. Their Split partners fill a caller's array with pieces when only
 * some values do. Instances never change; intersect, splitBy and the splits build new ones.
 */
package com.quarilix.verifier.cfa.spatial.intervals;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.cfa.spatial.NdShape;
import com.quarilix.verifier.predicate.NdConstantDuration;
import com.quarilix.verifier.predicate.NdNamedTerm;

/**
 * Interval in the domain of Duration, mapped to a 1-dimensional coordinate axis.
 *
 */
public class NdDurationInterval implements NdSingleInterval {
	/**
	 * Values for the open flags: true means the bound value itself is excluded from the interval.
	 */
	protected final static boolean OPEN = true;
	protected final static boolean CLOSED = false;

	public final static NdIntervalType TYPE = NdIntervalType.DURATION;

	/**
	 * Open at both infinities. makeUniversum hands out this shared instance, and isUniversum
	 * compares against it by normalised bounds.
	 */
	public static final NdDurationInterval UNIVERSUM = new NdDurationInterval(OPEN, NdConstantDuration.negativeInfinity, NdConstantDuration.positiveInfinity, OPEN);
	/**
	 * Open on both sides of zero, so its normalised lower bound zero.plusUnit() lies above its
	 * upper bound zero.minusUnit() and isEmpty reports it as empty; intersect returns this shared
	 * instance when nothing overlaps.
	 */
	public static final NdDurationInterval EMPTY = new NdDurationInterval(OPEN, NdConstantDuration.zero, NdConstantDuration.zero, OPEN);

	private final NdConstantDuration leftBound;
	private final NdConstantDuration rightBound;
	private final boolean leftOpen;
	private final boolean rightOpen;

	/**
	 * Only null bounds are rejected. A left bound above the right one is accepted and gives an
	 * interval that isEmpty reports as empty.
	 */
	public NdDurationInterval(boolean leftOpen, NdConstantDuration leftBound, NdConstantDuration rightBound, boolean rightOpen) {
		NdBaseObject.advAssertNonNull(leftBound);
		NdBaseObject.advAssertNonNull(rightBound);

		this.leftBound = leftBound;
		this.rightBound = rightBound;
		this.leftOpen = leftOpen;
		this.rightOpen = rightOpen;
	}

	public NdDurationInterval(char leftBracket, NdConstantDuration leftBound, NdConstantDuration rightBound, char rightBracket) {
		this(isOpenBracket(leftBracket), leftBound, rightBound, isOpenBracket(rightBracket));
	}

	/**
	 * Only round parentheses mean open; any other character, such as a square bracket, gives a
	 * closed bound.
	 */
	private static boolean isOpenBracket(char bracket) {
		return bracket == '(' || bracket == ')';
	}

	/**
	 * True when bound is the smallest value inside: either the closed left bound itself, or the
	 * step just after an open one. For (3, 7] with unit 1, only 4 qualifies.
	 */
	private boolean coversLeftBound(NdConstantDuration bound) {
		return (bound.isEqualTo(this.leftBound) && !this.leftOpen) ||
			(bound.isEqualTo(this.leftBound.plusUnit()) && this.leftOpen);
	}

	/**
	 * Mirror of coversLeftBound: true when bound is the largest value inside, so for [3, 7) only 6
	 * qualifies.
	 */
	private boolean coversRightBound(NdConstantDuration bound) {
		return (bound.isEqualTo(this.rightBound) && !this.rightOpen) ||
			(bound.isEqualTo(this.rightBound.minusUnit()) && this.rightOpen);
	}

	/**
	 * True when the interval holds some value below bound. That is the case when leftBound is more
	 * than one step below it, which is enough even when the bound is open, or when leftBound is
	 * below it and closed. With bound 5, [4, 9] qualifies but (4, 9] does not, because its first
	 * value is 5.
	 */
	private boolean startsBefore(NdConstantDuration bound) {
		return this.leftBound.isLessThan(bound.minusUnit()) || (this.leftBound.isLessThan(bound) && !this.leftOpen);
	}

	/**
	 * Mirror of startsBefore: true when the interval holds some value above bound.
	 */
	private boolean endsAfter(NdConstantDuration bound) {
		return this.rightBound.isGreaterThan(bound.plusUnit()) || (this.rightBound.isGreaterThan(bound) && !this.rightOpen);
	}

	@Override
	public NdIntervalType getIntervalType() {
		return TYPE;
	}

	@Override
	public NdSingleInterval intersect(NdSingleInterval interval) {
		// The argument must be a duration interval; any other single interval makes this cast
		// throw.
		NdDurationInterval other = (NdDurationInterval) interval;
		NdDurationInterval result;

		// The branches pick each side by comparing normalised values, but they copy the raw bound
		// and flag of the chosen side, so the result keeps the original bracket form. Example with
		// unit 1: this [0, 10] and other (2, 20) give otherLower 3, which is above 0, and
		// otherUpper 19, which is not below 10, hence (2, 10].
		if (this.intersects(other)) {
			NdConstantDuration thisLower = (this.leftOpen) ? this.leftBound.plusUnit() : this.leftBound;
			NdConstantDuration thisUpper = (this.rightOpen) ? this.rightBound.minusUnit() : this.rightBound;
			NdConstantDuration otherLower = (other.leftOpen) ? other.leftBound.plusUnit() : other.leftBound;
			NdConstantDuration otherUpper = (other.rightOpen) ? other.rightBound.minusUnit() : other.rightBound;

			if (otherLower.isGreaterThan(thisLower)) {
				if (otherUpper.isLessThan(thisUpper)) {
					result = new NdDurationInterval(other.leftOpen, other.leftBound, other.rightBound, other.rightOpen);
				} else {
					result = new NdDurationInterval(other.leftOpen, other.leftBound, this.rightBound, this.rightOpen);
				}
			} else {
				// otherLower <= thisLower
				if (otherUpper.isLessThan(thisUpper)) {
					result = new NdDurationInterval(this.leftOpen, this.leftBound, other.rightBound, other.rightOpen);
				} else {
					result = new NdDurationInterval(this.leftOpen, this.leftBound, this.rightBound, this.rightOpen);
				}
			}
		} else {
			result = EMPTY;
		}

		return result;
	}

	public static NdDurationInterval makeUniversum() {
		return UNIVERSUM;
	}

	@Override
	public boolean isEmpty() {
		// Empty when the normalised lower bound lies above the normalised upper bound.
		NdConstantDuration thisLower = (this.leftOpen) ? this.leftBound.plusUnit() : this.leftBound;
		NdConstantDuration thisUpper = (this.rightOpen) ? this.rightBound.minusUnit() : this.rightBound;
		return thisLower.isGreaterThan(thisUpper);
	}

	@Override
	public boolean isUniversum() {
		// Compares normalised bounds, so an interval covering the same values with different
		// brackets also counts as the universum.
		return this.equivalent(UNIVERSUM);
	}

	@Override
	public NdShape makeShape(NdNamedTerm term) {
		// Binds this interval to the given term as a duration shape.
		return new NdVariableDurationInterval(term, this);
	}

	@Override
	public boolean isDegenerate() {
		return false;
	}

	/**
	 * True only for a closed single point [b, b]. An open interval such as (4, 6), which holds
	 * just 5, does not count.
	 */
	public boolean isEquality() {
		return this.leftBound.isEqualTo(this.rightBound) && !leftOpen && !rightOpen;
	}

	@Override
	public String toAnalyticalString(String variableName) {
		// Produces either (x = b) for a closed point or two conditions such as (x > 3) and (x <=
		// 7), with each operator chosen by its open flag. The outermost parentheses come from the
		// first and last appends.
		StringBuffer buffer = new StringBuffer();

		buffer
			.append('(')
			.append(variableName);

		if (this.isEquality()) {
			buffer
				.append(" = ")
				.append(this.leftBound);

		} else {
			buffer
				.append(this.leftOpen ? " > " : " >= ")
				.append(this.leftBound)
				.append(") and (")

				.append(variableName)
				.append(this.rightOpen ? " < " : " <= ")
				.append(this.rightBound);

		}

		buffer
			.append(')');

		return buffer.toString();
	}

	/**
	 * Whether this interval covers every value of the given interval.
	 */
	public boolean contains(NdDurationInterval interval) {
		// Compares normalised bounds, so with unit 1, [4, 6] contains (3, 7) even though the raw
		// bounds differ.
		NdConstantDuration intervalLower = (interval.leftOpen) ? interval.leftBound.plusUnit() : interval.leftBound;
		NdConstantDuration intervalUpper = (interval.rightOpen) ? interval.rightBound.minusUnit() : interval.rightBound;
		NdConstantDuration thisLower = (this.leftOpen) ? this.leftBound.plusUnit() : this.leftBound;
		NdConstantDuration thisUpper = (this.rightOpen) ? this.rightBound.minusUnit() : this.rightBound;

		return thisLower.isLessOrEqual(intervalLower) && thisUpper.isGreaterOrEqual(intervalUpper);
	}

	/**
	 * True when bound is both the first and the last value inside, that is, when the interval
	 * holds only that one value, whatever its bracket form.
	 */
	public boolean eq(NdConstantDuration bound) {
		return this.coversLeftBound(bound) && this.coversRightBound(bound);
	}

	/*
	 * Cases:
	 * - interval equals the single value bound: return 'true'
	 * - bound is the right-most value: split into two: [l, bound) and [bound, r]
	 * - bound is the left-most value: split into two: [l, bound] and (bound, r]
	 * - bound lies strictly inside: split into three: [l, bound) and [bound] and (bound, r]
	 * - otherwise nothing is split
	 */
	public boolean eqSplit(NdConstantDuration bound, NdInterval[] intervals) {
		// The result becomes true only when the whole interval equals bound. The split branches
		// leave it false and write into intervals, leaving unused slots untouched. All slots stay
		// untouched when bound lies outside.
		boolean result = false;

		if (this.eq(bound)) {
			result = true;

		} else if (this.coversRightBound(bound)) {
			// The right-end case is tested before the left-end case. For an interval with more
			// than one value, bound cannot be both ends, because eq has already caught the
			// single-value case.
			intervals[0] = new NdDurationInterval(this.leftOpen, this.leftBound, bound, OPEN);
			intervals[1] = new NdDurationInterval(CLOSED, bound, this.rightBound, this.rightOpen);

		} else if (this.coversLeftBound(bound)) {
			intervals[0] = new NdDurationInterval(this.leftOpen, this.leftBound, bound, CLOSED);
			intervals[1] = new NdDurationInterval(OPEN, bound, this.rightBound, this.rightOpen);

		} else if (this.startsBefore(bound) && this.endsAfter(bound)) {
			// startsBefore and endsAfter together mean there are values on both sides of bound, so
			// this branch produces three pieces with the closed point [bound, bound] in the middle
			// slot.
			intervals[0] = new NdDurationInterval(this.leftOpen, this.leftBound, bound, OPEN);
			intervals[1] = new NdDurationInterval(CLOSED, bound, bound, CLOSED);
			intervals[2] = new NdDurationInterval(OPEN, bound, this.rightBound, this.rightOpen);

		}

		return result;
	}

	/**
	 * Compares normalised bounds, unlike equals, which compares raw bounds and flags: with unit 1,
	 * (3, 7) and [4, 6] are equivalent but not equal.
	 */
	public boolean equivalent(NdDurationInterval interval) {
		NdConstantDuration intervalLower = (interval.leftOpen) ? interval.leftBound.plusUnit() : interval.leftBound;
		NdConstantDuration intervalUpper = (interval.rightOpen) ? interval.rightBound.minusUnit() : interval.rightBound;
		NdConstantDuration thisLower = (this.leftOpen) ? this.leftBound.plusUnit() : this.leftBound;
		NdConstantDuration thisUpper = (this.rightOpen) ? this.rightBound.minusUnit() : this.rightBound;

		return thisLower.isEqualTo(intervalLower) && thisUpper.isEqualTo(intervalUpper);
	}

	public NdConstantDuration getLeftBound() {
		return leftBound;
	}

	public NdConstantDuration getRightBound() {
		return rightBound;
	}

	/**
	 * True when every value exceeds bound: the left bound is above it, or equals it and is open.
	 */
	public boolean gt(NdConstantDuration bound) {
		return this.leftBound.isGreaterThan(bound) || (this.leftBound.isEqualTo(bound) && this.leftOpen);
	}

	/**
	 * True when every value is below bound: the right bound is below it, or equals it and is open.
	 */
	public boolean lt(NdConstantDuration bound) {
		return this.rightBound.isLessThan(bound) || (this.rightBound.isEqualTo(bound) && this.rightOpen);
	}

	public boolean gtSplit(NdConstantDuration bound, NdInterval[] intervals) {
		boolean gt = this.gt(bound);

		// Splits only when not every value exceeds bound but some do, using the same test as
		// endsAfter. Slot 1 receives the part that satisfies the comparison, (bound, r], and slot
		// 0 the rest, [l, bound]. ltSplit, gteSplit and lteSplit keep this slot order. Otherwise
		// the array is left unchanged.
		if (!gt && (this.rightBound.isGreaterThan(bound.plusUnit()) || this.rightBound.isGreaterThan(bound) && !this.rightOpen)) {
			intervals[1] = new NdDurationInterval(OPEN, bound, this.rightBound, this.rightOpen);
			intervals[0] = new NdDurationInterval(this.leftOpen, this.leftBound, bound, CLOSED);
		}

		return gt;
	}

	public boolean ltSplit(NdConstantDuration bound, NdInterval[] intervals) {
		boolean lt = this.lt(bound);

		// Splits only when some but not all values are below bound, using the test from
		// startsBefore. Slot 1 gets [l, bound) and slot 0 gets [bound, r].
		if (!lt && (this.leftBound.isLessThan(bound.minusUnit()) || this.leftBound.isLessThan(bound) && !this.leftOpen)) {
			intervals[1] = new NdDurationInterval(this.leftOpen, this.leftBound, bound, OPEN);
			intervals[0] = new NdDurationInterval(CLOSED, bound, this.rightBound, this.rightOpen);
		}

		return lt;
	}

	/**
	 * True when every value is at least bound: the left bound is at or above it, or sits one step
	 * below it and is open, as in (4, 9] for bound 5 with unit 1.
	 */
	public boolean gte(NdConstantDuration bound) {
		return this.leftBound.isGreaterOrEqual(bound) || (this.leftBound.isEqualTo(bound.minusUnit()) && this.leftOpen);
	}

	/**
	 * Mirror of gte: the right bound is at or below bound, or one step above it and open.
	 */
	public boolean lte(NdConstantDuration bound) {
		return this.rightBound.isLessOrEqual(bound) || (this.rightBound.isEqualTo(bound.plusUnit()) && this.rightOpen);
	}

	public boolean gteSplit(NdConstantDuration bound, NdInterval[] intervals) {
		boolean gte = this.gte(bound);

		// Splits when some value reaches bound but not all do. Slot 1 gets [bound, r] and slot 0
		// gets [l, bound).
		if (!gte && (this.rightBound.isGreaterThan(bound) || (this.rightBound.isEqualTo(bound) && !this.rightOpen))) {
			intervals[1] = new NdDurationInterval(CLOSED, bound, this.rightBound, this.rightOpen);
			intervals[0] = new NdDurationInterval(this.leftOpen, this.leftBound, bound, OPEN);
		}

		return gte;
	}

	public boolean lteSplit(NdConstantDuration bound, NdInterval[] intervals) {
		boolean lte = this.lte(bound);

		// Splits when some value is at or below bound but not all are. Slot 1 gets [l, bound] and
		// slot 0 gets (bound, r].
		if (!lte && (this.leftBound.isLessThan(bound) || (this.leftBound.isEqualTo(bound) && !this.leftOpen))) {
			intervals[1] = new NdDurationInterval(this.leftOpen, this.leftBound, bound, CLOSED);
			intervals[0] = new NdDurationInterval(OPEN, bound, this.rightBound, this.rightOpen);
		}

		return lte;
	}

	public boolean intersects(NdDurationInterval interval) {
		NdConstantDuration otherLower = (interval.leftOpen) ? interval.leftBound.plusUnit() : interval.leftBound;
		NdConstantDuration otherUpper = (interval.rightOpen) ? interval.rightBound.minusUnit() : interval.rightBound;
		NdConstantDuration thisLower = (this.leftOpen) ? this.leftBound.plusUnit() : this.leftBound;
		NdConstantDuration thisUpper = (this.rightOpen) ? this.rightBound.minusUnit() : this.rightBound;

		// Two normalised ranges overlap when each starts no later than the other ends. With unit
		// 1, [1, 5] and (5, 9] do not overlap, since the other's first value 6 lies above 5.
		return thisUpper.isGreaterOrEqual(otherLower) && thisLower.isLessOrEqual(otherUpper);
	}

	/**
	 * Splits <code>this</code> interval into up to three intervals: the intersection (located in the middle) and
	 * the non-intersecting remainder of both sides.
	 */
	void splitBy(NdDurationInterval interval, NdInterval[] intervals) {
		// The intersection fills one slot, and each remainder takes the opposite bracket at the
		// shared bound: an intersection [2, 5] inside [0, 9] gives [0, 2), [2, 5] and (5, 9]. The
		// two-piece branches write null to slot 2, which ends the copy loop in
		// NdDurationMultiInterval.insertInterval. That caller splits only an interval that the
		// argument overlaps without covering, so the intersection never spans this whole interval.
		NdConstantDuration thisLower = (this.leftOpen) ? this.leftBound.plusUnit() : this.leftBound;
		NdConstantDuration thisUpper = (this.rightOpen) ? this.rightBound.minusUnit() : this.rightBound;
		NdDurationInterval result = (NdDurationInterval) this.intersect(interval);
		NdConstantDuration resLower = (result.leftOpen) ? result.leftBound.plusUnit() : result.leftBound;
		NdConstantDuration resUpper = (result.rightOpen) ? result.rightBound.minusUnit() : result.rightBound;

		if (resLower.isEqualTo(thisLower)) {
			intervals[0] = result;
			intervals[1] = new NdDurationInterval(!result.rightOpen, result.rightBound, this.rightBound, this.rightOpen);
			intervals[2] = null;

		} else if (resUpper.isEqualTo(thisUpper)) {
			intervals[0] = new NdDurationInterval(this.leftOpen, this.leftBound, result.leftBound, !result.leftOpen);
			intervals[1] = result;
			intervals[2] = null;

		} else {
			intervals[0] = new NdDurationInterval(this.leftOpen, this.leftBound, result.leftBound, !result.leftOpen);
			intervals[1] = result;
			intervals[2] = new NdDurationInterval(!result.rightOpen, result.rightBound, this.rightBound, this.rightOpen);

		}
	}

	public boolean isLeftInfinite() {
		return this.leftBound.isEqualTo(NdConstantDuration.negativeInfinity);
	}

	public boolean isLeftOpen() {
		return leftOpen;
	}

	public boolean isRightInfinite() {
		return this.rightBound == NdConstantDuration.positiveInfinity;
	}

	public boolean isRightOpen() {
		return rightOpen;
	}

	@Override
	public String toString() {
		// Renders the raw bounds with brackets showing the flags, for example (3, 7].
		StringBuffer buffer = new StringBuffer();

		buffer
			.append((this.leftOpen) ? "(" : "[")
			.append(this.leftBound)
			.append(", ")
			.append(this.rightBound)
			.append((this.rightOpen)? ")" : "]");

		return buffer.toString();
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;

		if (this == o) {
			result = true;

		} else if (o != null && o instanceof NdDurationInterval) {
			NdDurationInterval interval = (NdDurationInterval) o;

			result = this.leftBound.isEqualTo(interval.leftBound) && this.rightBound.isEqualTo(interval.rightBound) &&
				this.leftOpen == interval.leftOpen && this.rightOpen == interval.rightOpen;

		}

		return result;
	}

	@Override
	public int hashCode() {
		return this.leftBound.hashCode() | this.rightBound.hashCode() | (leftOpen ? 0 : 0x10000000) | (rightOpen ? 0 : 0x01000000);
	}
}
