/*
 * Represents one contiguous range of doubles whose two ends are each open or closed, plus two
 * shared flagged instances for the whole line and the empty set. Instances are immutable. Every
 * operation that cuts an interval builds new pieces through makeInterval and writes them into a
 * caller-supplied array. For the four ordering splits, index 1 holds the part that satisfies the
 * predicate. NdRealMultiInterval uses intersects, contains and splitBy to refine a partition of
 * the real line into these pieces.
 */
package com.quarilix.verifier.cfa.spatial.intervals;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.cfa.spatial.NdShape;
import com.quarilix.verifier.predicate.NdNamedTerm;

public class NdRealInterval implements NdSingleInterval {

    private final double rightBound;
    private final double leftBound;

    private final boolean rightOpen;
    private final boolean leftOpen;

    /**
     * Set only through the private constructor, so among instances of this class only UNIVERSUM
     * has universum true and only EMPTY has empty true; an interval built publicly as (-inf, +inf)
     * still reports isUniversum false.
     */
    private final boolean universum;
    private final boolean empty;

    public static final NdIntervalType TYPE = NdIntervalType.REAL;

    /**
     * true means open; the boolean constructors and makeInterval take these in the order left
     * flag, left bound, right bound, right flag.
     */
    protected static final boolean OPEN = true;
    protected static final boolean CLOSED = !OPEN;

    public static final NdRealInterval UNIVERSUM = new NdRealInterval(
            OPEN, // left
            Double.NEGATIVE_INFINITY, // leftBound
            Double.POSITIVE_INFINITY, // rightBound
            OPEN, // right
            true, // universum
            false); // empty

    /**
     * Open bounds 0 and 0 would fail the constructor check, which is skipped here because empty is
     * true.
     */
    public static final NdRealInterval EMPTY = new NdRealInterval(
            OPEN, // left
            0.,   // leftBound
            0.,   // rightBound
            OPEN, // right
            false, // universum
            true); // empty


    /**
     * no empty intervals can be constructed.
     *
     * @param leftBracket - open bracket chars:
     *
     * '(' '%28' \u0028.
     *
     * ')' '%29' \u0029 All other chars are treated as a closed bracket.
     *
     * @param leftBound - left bound of the interval
     * @param rightBound - right bound of the interval
     * @param rightBracket - as for the left.
     */
    public NdRealInterval(char leftBracket, double leftBound, double rightBound, char rightBracket) {
        // isOpenChar treats only '(' and ')' as open, so '[' , ']' or any other char gives a
        // closed end; ('[', 0, 5, ')') builds [0, 5).
        this(isOpenChar(leftBracket), leftBound, rightBound, isOpenChar(rightBracket));
    }

    /**
     * Constructs an interval of the form (leftBound, rightBound). For the intervals with only a
     * single point (leftBound, leftBound) both bounds must be closed, basically it
     * is an equality. An assertion fails for empty intervals (if leftBound > rightBound or
     * leftBound = rightBound and at least one of the bounds is open).
     *
     * @param leftOpen - true (or OPEN) if left bound is open, false (or CLOSED) - for the closed.
     * @param leftBound - left bound
     * @param rightBound - right bound
     * @param rightOpen - true (or OPEN) if right bound is open, false (or CLOSED) - for the
     *      closed.
     */
    public NdRealInterval(boolean leftOpen, double leftBound, double rightBound, boolean rightOpen)
    {
        this(leftOpen, leftBound, rightBound, rightOpen, false, false);
    }

    /**
     * Only this constructor allows to construct empty and universum intervals.
     * @param leftOpen leftOpen
     * @param leftBound leftBound
     * @param rightBound rightBound
     * @param rightOpen rightOpen
     * @param universum universum
     * @param empty empty
     */
    private NdRealInterval(boolean leftOpen, double leftBound, double rightBound, boolean rightOpen,
                           boolean universum, boolean empty)
    {
        // The check lets a single closed point [c, c] through but rejects (c, c], [c, c) and any
        // reversed pair; skipping it for empty is what allows EMPTY's open 0..0 bounds.
        if(!empty) {
            NdBaseObject.advAssert(leftBound < rightBound
                        ||  leftBound == rightBound && !leftOpen && !rightOpen);
        }

        this.leftBound = leftBound;
        this.leftOpen = leftOpen;

        this.rightBound = rightBound;
        this.rightOpen = rightOpen;

        this.universum = universum;
        this.empty = empty;
    }

    public boolean isEmpty() {
        return empty;
    }

    public boolean isUniversum() {
        return universum;
    }

    public NdShape makeShape(NdNamedTerm tc) {
        return new NdVariableRealInterval(tc, this);
    }

    public NdIntervalType getIntervalType() {
        return TYPE;
    }

    protected static boolean isOpenChar(char bracket) {
        return bracket == '(' || bracket == ')';
    }

    /**
     * Every split and intersection builds its pieces here; the method is protected and not final,
     * so a subclass can override it to produce its own interval type.
     */
    protected NdSingleInterval makeInterval(
        boolean leftOpen, double leftBound, double rightBound, boolean rightOpen)
    {
        return new NdRealInterval(leftOpen, leftBound, rightBound, rightOpen);
    }

    protected NdSingleInterval makeInterval(char leftBracket, double leftBound, double rightBound,
                                            char rightBracket)
    {
        return new NdRealInterval(leftBracket, leftBound, rightBound, rightBracket);
    }

    /**
     * Returns the shared constant rather than a new instance, so the universum flag is kept.
     */
    protected NdRealInterval makeUniversum() {
        return NdRealInterval.UNIVERSUM;
    }

    public boolean isDegenerate() {
        return false;
    }

    public double getRightBound() {
        return rightBound;
    }

    public double getLeftBound() {
        return leftBound;
    }

    public boolean isLeftOpen() {
        return leftOpen;
    }

    /**
     * Checks only the bound value; openness is not considered.
     */
    public boolean isLeftInfinite() {
        return leftBound == Double.NEGATIVE_INFINITY;
    }

    public boolean isRightOpen() {
        return rightOpen;
    }

    public boolean isRightInfinite() {
        return rightBound == Double.POSITIVE_INFINITY;
    }

    /**
     * True when every point lies strictly above bound: (5, 9] gt 5 is true, [5, 9] gt 5 is false.
     */
    public boolean gt(double bound) {
        return leftBound > bound
               || leftBound == bound && leftOpen;
    }

    public boolean lt(double bound) {
        return rightBound < bound
               || rightBound == bound && rightOpen;
    }

    /**
     * When the interval is not wholly above bound but reaches past it, cuts it at bound: [0, 10]
     * with 5 gives intervals[0] = [0, 5] and intervals[1] = (5, 10]. If the right end is at or
     * below bound, nothing is written and only the return value answers.
     */
    public boolean gtSplit(double bound, NdInterval[] intervals) {
        boolean gt = gt(bound);
        if(!gt && rightBound > bound) {
            intervals[1] = makeInterval(OPEN, bound, rightBound, rightOpen);
            intervals[0] = makeInterval(leftOpen, leftBound, bound, CLOSED);
        }
        return gt;
    }

    /**
     * Mirror of gtSplit: [0, 10] with 5 gives intervals[1] = [0, 5), which satisfies lt, and
     * intervals[0] = [5, 10].
     */
    public boolean ltSplit(double bound, NdInterval[] intervals) {
        boolean lt = lt(bound);
        if(!lt && leftBound < bound) {
            intervals[1] = makeInterval(leftOpen, leftBound, bound, OPEN);
            intervals[0] = makeInterval(CLOSED, bound, rightBound, rightOpen);
        }
        return lt;
    }

    /**
     * Compares the left bound only, ignoring openness: (5, 9] and [5, 9] both give true for 5.
     */
    public boolean gte(double bound) {
        return leftBound >= bound;
    }

    public boolean lte(double bound) {
        return rightBound <= bound;
    }

    /**
     * Cuts only if some point reaches bound, that is, the right end lies above it or is a closed
     * end equal to it: [0, 5] with 5 gives intervals[0] = [0, 5) and intervals[1] = [5, 5].
     */
    public boolean gteSplit(double bound, NdInterval[] intervals) {
        boolean gte = gte(bound);
        if(!gte) {
            if(rightBound > bound || (rightBound == bound && !rightOpen)) {
                intervals[1] = makeInterval(CLOSED, bound, rightBound, rightOpen);
                intervals[0] = makeInterval(leftOpen, leftBound, bound, OPEN);
            }
        }
        return gte;
    }

    /**
     * Cuts only if the left end lies below bound or is a closed end at it: [5, 10] with 5 gives
     * intervals[1] = [5, 5] and intervals[0] = (5, 10].
     */
    public boolean lteSplit(double bound, NdInterval[] intervals) {
        boolean lte = lte(bound);
        if(!lte) {
            if(leftBound < bound || (leftBound == bound && !leftOpen)) {
                intervals[1] = makeInterval(leftOpen, leftBound, bound, CLOSED);
                intervals[0] = makeInterval(OPEN, bound, rightBound, rightOpen);
            }
        }
        return lte;
    }

    /**
     * True only for a single point at bound.
     */
    public boolean eq(double bound) {
        return leftBound == bound && rightBound == bound;
    }

    /**
     * Separates the point bound from the rest. A closed right end at bound gives [left, bound) and
     * then [bound, bound]; a closed left end gives the point first and then (bound, right]. An
     * interior bound, such as 5 in [0, 10], fills three slots with [0, 5), [5, 5] and (5, 10], so
     * the array needs three slots. A bound outside the range or at an open end leaves the array
     * untouched and returns false.
     */
    public boolean eqSplit(double bound, NdInterval[] intervals) {
        boolean result = false;
        if(eq(bound)) {
            result = true;
        }
        else if(bound == rightBound && !rightOpen) {
            intervals[0] = makeInterval(leftOpen, leftBound, bound, OPEN);
            intervals[1] = makeInterval(CLOSED, bound, rightBound, rightOpen);
        }
        else if(leftBound == bound && !leftOpen) {
            intervals[0] = makeInterval(leftOpen, leftBound, bound, CLOSED);
            intervals[1] = makeInterval(OPEN, bound, rightBound, rightOpen);
        }
        else if(leftBound < bound && rightBound > bound) {
            intervals[0] = makeInterval(leftOpen, leftBound, bound, OPEN);
            intervals[1] = makeInterval(CLOSED, bound, bound, CLOSED);
            intervals[2] = makeInterval(OPEN, bound, rightBound, rightOpen);
        }
        return  result;
    }
    
    /**
     * Cuts this interval into the part before interval, the overlap and the part after, in that
     * order. It writes null into intervals[2] when there are only two pieces, and it writes all
     * three slots on every call, so a reused array keeps no stale entries. The overlap must be
     * non-empty and interval must not contain this one; insertInterval checks both. Without them,
     * a leftover piece such as (c, c] would fail the constructor check. Example: this [0, 10] and
     * (0, 5] give [0, 0], (0, 5], (5, 10].
     */
    void splitBy(NdSingleInterval interval, NdInterval[] intervals) {
        NdRealInterval intersection = (NdRealInterval)intersect(interval);
        if(intersection.leftBound == leftBound) {
            // The shared left end is closed in this interval but open in the overlap, so the lone
            // end point becomes its own first piece.
            if(intersection.leftOpen != leftOpen) {
                intervals[0] = makeInterval(CLOSED, leftBound, leftBound, CLOSED);
                NdBaseObject.advAssert(intersection.leftOpen);
                intervals[1] = intersection;
                intervals[2] = intersection.rightBound == rightBound
                        && intersection.rightOpen == rightOpen ? null : makeInterval(
                    !intersection.rightOpen,
                    intersection.rightBound,
                    rightBound,
                    rightOpen);
            }
            else {
                intervals[0] = intersection;
                intervals[1] = makeInterval(
                    !intersection.rightOpen,
                    intersection.rightBound,
                    rightBound,
                    rightOpen);
                intervals[2] = null;
            }
        }
        else if(intersection.rightBound == rightBound) {
            if(intersection.rightOpen != rightOpen) {
                intervals[0] = makeInterval(
                        leftOpen,
                        leftBound,
                        intersection.leftBound,
                        !intersection.leftOpen);
                intervals[1] = intersection;
                NdBaseObject.advAssert(intersection.rightOpen);
                intervals[2] = makeInterval(CLOSED, rightBound, rightBound, CLOSED);
            }
            else {
                intervals[0] = makeInterval(
                        leftOpen,
                        leftBound,
                        intersection.leftBound,
                        !intersection.leftOpen);
                intervals[1] = intersection;
                intervals[2] = null;
            }
        }
        else {
            intervals[0] = makeInterval(
                        leftOpen,
                        leftBound,
                        intersection.leftBound,
                        !intersection.leftOpen);
            intervals[1] = intersection;
            intervals[2] = makeInterval(
                        !intersection.rightOpen,
                        intersection.rightBound,
                        rightBound,
                        rightOpen);
        }
    }

    /**
     * Two ranges meet when neither one's left end passes the other's right end; touching ends
     * count only if both are closed: [0, 5] and [5, 9] intersect, [0, 5) and [5, 9] do not.
     */
    public boolean intersects(NdRealInterval interval) {
        final double otherLeft = interval.leftBound;
        final double otherRight = interval.rightBound;

        final boolean otherLeftClosed = !interval.leftOpen;
        final boolean otherRightClosed = !interval.rightOpen;

        final double thisLeft = leftBound;
        final double thisRight = rightBound;

        final boolean thisLeftClosed = !leftOpen;
        final boolean thisRightClosed = !rightOpen;

        return (thisRight > otherLeft || thisRight == otherLeft && thisRightClosed && otherLeftClosed)
            && (thisLeft < otherRight || thisLeft == otherRight && thisLeftClosed && otherRightClosed);
    }

    /**
     * Takes the larger left end and the smaller right end; where both inputs share an end, the
     * result is open there if either input is. [0, 10] with (0, 5] gives (0, 5]. Disjoint inputs
     * return the shared EMPTY. The argument is cast to NdRealInterval, so another interval type
     * throws ClassCastException.
     */
    public NdSingleInterval intersect(NdSingleInterval interval) {
        NdRealInterval other = (NdRealInterval)interval;
        NdSingleInterval result;
        if(intersects(other)) {
            if(other.leftBound > leftBound) {
                if(other.rightBound < rightBound) {
                    result = makeInterval(
                            other.leftOpen,
                            other.leftBound,
                            other.rightBound,
                            other.rightOpen);
                }
                else if (other.rightBound == rightBound) {
                    result = makeInterval(
                            other.leftOpen,
                            other.leftBound,
                            other.rightBound,
                            other.rightOpen | rightOpen);
                }
                else {
                    result = makeInterval(other.leftOpen, other.leftBound, rightBound, rightOpen);
                }
            }
            else {
                boolean resultLeftOpen;
                if(other.leftBound == leftBound) {
                    resultLeftOpen = other.leftOpen | leftOpen;
                }
                else {
                    resultLeftOpen = leftOpen;
                }
                if(other.rightBound < rightBound) {
                    result = makeInterval(
                            resultLeftOpen,
                            leftBound,
                            other.rightBound,
                            other.rightOpen);
                }
                else if (other.rightBound == rightBound) {
                    result = makeInterval(
                             resultLeftOpen,
                             leftBound,
                             other.rightBound,
                             other.rightOpen | rightOpen);
                }
                else {
                    result = makeInterval(resultLeftOpen, leftBound, rightBound, rightOpen);
                }
            }
        }
        else {
            result = NdRealInterval.EMPTY;
        }
        return  result;
    }

    /**
     * Checks whether this interval contains the given one.
     *
     * @param interval interval
     *
     * @return true if this interval contains the given one and false otherwise.
     */
    public boolean contains(NdRealInterval interval) {
        final double otherLeft = interval.leftBound;
        final double otherRight = interval.rightBound;

        final boolean otherLeftClosed = !interval.leftOpen;
        final boolean otherRightClosed = !interval.rightOpen;

        final double thisLeft = leftBound;
        final double thisRight = rightBound;

        final boolean thisLeftClosed = !leftOpen;
        final boolean thisRightClosed = !rightOpen;

        // At a shared end, this fails to contain the other only when its own end is open and the
        // other's is closed: (0, 5) does not contain [0, 5), but [0, 5] contains (0, 5).
        return (thisLeft < otherLeft
                    || thisLeft == otherLeft
                       && (thisLeftClosed == otherLeftClosed || !otherLeftClosed))
                   &&
               (thisRight > otherRight
                   || thisRight == otherRight
                       && (thisRightClosed == otherRightClosed || !otherRightClosed));
    }

    /**
     * Ignores the universum and empty flags, so UNIVERSUM equals any publicly built open (-inf,
     * +inf) interval.
     */
    public boolean equivalent(NdRealInterval interval) {
        return leftBound == interval.leftBound
               && leftOpen == interval.leftOpen
               && rightBound == interval.rightBound
               && rightOpen == interval.rightOpen;
    }

    public boolean equals(Object o) {
        boolean result = false;
        if(this == o) {
            result = true;
        }
        else if(o != null) {
            if(o instanceof NdRealInterval) {
                result = equivalent((NdRealInterval)o);
            }
        }
        return result;
    }

    /**
     * Folds the 64 bits of the value into an int the same way Double.hashCode does.
     */
    private int doubleHash(double value) {
        long doubleToLongBits = Double.doubleToLongBits(value);
        return (int)(doubleToLongBits ^ (doubleToLongBits >>> 32));
    }

    /**
     * ORs the two bound hashes together and sets bit 28 for a closed left end and bit 24 for a
     * closed right end.
     */
    public int hashCode() {
        return
            doubleHash(leftBound)
                | doubleHash(rightBound)
                | (leftOpen ? 0 : (1 << 28))
                | (rightOpen ? 0 : (1 << 24));
    }

    /**
     * Checks whether this interval is an equality of type x = C.
     *
     * @return true if this interval is an equality of type
     * x = C.
     */
    public boolean isEquality() {
        return leftBound == rightBound && !leftOpen && !rightOpen;
    }


    /**
     * For example, [0, 5) prints as "Real: [0.0, 5.0)".
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Real: ");
        buffer.append(leftOpen ? '(' : '[');
        buffer.append(leftBound).append(", ").append(rightBound);
        buffer.append(rightOpen ? ')' : ']');
        return buffer.toString();
    }

    private String boundToString(double bound) {
    	// -0.0 == 0.0 holds in Java, so both zeros print as "0"; other values go through
    	// Double.toString, so 3.0 prints as "3.0".
    	if (bound == 0.0) return "0";
    	return Double.toString(bound);
    }

    /**
     * An infinite left end yields a single upper-bound clause, so (-inf, 3] for x gives "(x <=
     * 3.0)", while [1, 2) gives "(x >= 1.0) and (x < 2.0)". Because the left-infinite case is
     * tested first, UNIVERSUM renders as "(x < Infinity)".
     */
    public String toAnalyticalString(String varName) {
        StringBuffer buffer = new StringBuffer();
        buffer.append('(').append(varName);
        if(leftBound == Double.NEGATIVE_INFINITY) {
            buffer.append(rightOpen ? " < " : " <= ");
            buffer.append(boundToString(rightBound));
        }
        else if(rightBound == Double.POSITIVE_INFINITY) {
            buffer.append(leftOpen ? " > " : " >= " );
            buffer.append(boundToString(leftBound));
        }
        else if(isEquality()) {
            buffer.append(" = ");
            buffer.append(boundToString(leftBound));
        }
        else {
            buffer.append(leftOpen ? " > " : " >= " );
            buffer.append(boundToString(leftBound));
            buffer.append(") and (");
            buffer.append(varName);
            buffer.append(rightOpen ? " < " : " <= ");
            buffer.append(boundToString(rightBound));
        }
        buffer.append(')');
        return buffer.toString();
    }
}
