package com.quarilix.verifier.predicate;

import com.quarilix.test.NdAssert;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.prom.NdVerificationContext;

/**
 * An interval over two child formulas, lower bound first, with a separate open or closed flag for
 * each end.
 */
public class NdConstantRangeFormula extends NdBinaryFormula {
  /* Flag showing whether the left part of the interval is open, i.e.
  * <code>true</code>.*/
  private final boolean leftOpen;

  /** Flag showing whether the right part of the interval is open, i.e.
   * <code>true</code>. */
  private final boolean rightOpen;

  /**
   * Computed once at construction from both bounds and both flags.
   */
  private final int hash;

  /**
   * Initialize this interval with the specified parameters.
   *
   * @param context   to use for the constant
   * @param openLeft  flag saying whether the left end is open
   * @param fromValue  to use
   * @param toValue    to use
   * @param openRight flag saying whether the right end is open
   * @throws NdFormulaException on init error
   */
  public NdConstantRangeFormula(NdVerificationContext context, boolean openLeft, NdFormula fromValue, NdFormula toValue, boolean openRight) throws
             NdFormulaException {
    // The bounds become children 0 and 1, which getLowerBound, getUpperBound and toString read.
    super(context, NdOperator.RANGE, fromValue, toValue);

    this.leftOpen = openLeft;
    this.rightOpen = openRight;
    // Addition binds tighter than |, so this is from | (to + flags). Example: bound hashes 4 and 1
    // with both ends open give 4 | 3 = 7. Both flags add the same amount, so (a, b] and [a, b)
    // hash alike, while equal ranges still hash equally. Both bounds must be non-null.
    this.hash = fromValue.hashCode() | toValue.hashCode() + (openLeft ? 1 : 0) + (openRight ? 1 : 0);
  }

  /**
   * Return a flag showing whether the left part of the interval is open.
   *
   * @return <code>true</code> means that the left part of the interval is open or <code>(</code> and <code>false</code> means closed or
   *         <code>[</code>
   */
  public boolean isLeftOpen() {
    return leftOpen;
  }

  /**
   * Return a flag showing whether the right part of the interval is open.
   *
   * @return <code>true</code> means that the right part of the interval is open or <code>)</code> and <code>false</code> means closed or
   *         <code>]</code>
   */
  public boolean isRightOpen() {
    return rightOpen;
  }

  /**
   * Return the lower bound of the interval.
   *
   * @return low end
   */
  public NdFormula getLowerBound() {
    return getChildren()[0];
  }

  /**
   * Return the higher bound of the interval.
   *
   * @return high end
   */
  public NdFormula getUpperBound() {
    return getChildren()[1];
  }

  /**
   * Visit this object.
   *
   * @param visitor  to call
   * @param argument to pass in
   *
   * @return object result of the visit
   *
   * @throws NdFormulaException on error
   */
  public Object accept(NdFormulaVisitor visitor, Object argument) throws NdFormulaException {
    return visitor.visit(this, argument);
  }

  /**
   * Return <code>true</code> if <code>other</code> is a range with equal bounds and the same open ends as this one.
   *
   * @param other to compare to
   *
   * @return <code>true</code> if both ranges are the same
   */
  public boolean equals(Object other) {
    boolean result = false;
    if (other instanceof NdConstantRangeFormula) {
      NdConstantRangeFormula that = (NdConstantRangeFormula) other;
      // All four parts must match: both bounds and both open flags.
      result =
          that.left.equals(this.left) && that.right.equals(this.right) && (that.leftOpen == this.leftOpen) && (that.rightOpen == this.rightOpen);

    }

    return result;
  }

  /**
   * Compare this range to <code>other</code>.
   *
   * @param other to compare to
   *
   * @return always 1
   */
  public int compareTo(Object other) {
    return 1;
  }

  /**
   * Return <code>true</code>.
   *
   * @return flag
   */
  public boolean isNegated() {
    return true;
  }

  /**
   * Return a <code>String</code> representation of this range.
   *
   * @return <code>String</code> representation of this range
   *
   * @see Object#toString()
   */
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append(leftOpen ? '(' : '[');
    // Example: an open left end, bounds 1 and 5 and a closed right end print as (1, 5].
    buffer.append(getChildren()[0]).append(", ").append(getChildren()[1]);
    buffer.append(rightOpen ? ')' : ']');

    return buffer.toString();
  }

  /**
   * Return the hash code value of this range.
   *
   * @return the hash code value for this range
   */
  public int hashCode() {
    return hash;
  }

  /**
   * Return a new range with the same open ends as this one and the children passed in as bounds.
   *
   * @param newChildren expected to hold two elements, lower bound first
   *
   * @return new range with the new bounds
   */
  public NdFormula withChildren(NdFormula[] newChildren) {
    NdAssert.assertTrue((newChildren != null) && (newChildren.length == 2));

    NdFormula result = null;
    try {
      result = new NdConstantRangeFormula(context, leftOpen, newChildren[0], newChildren[1], rightOpen);
    } catch (NdFormulaException bse) {
      NdBaseObject.advAssert(false); // this should never happen
    }

    return result;
  }

  /**
   * Return a new range with the same open ends as this one and the parameter <code>newChildren</code> as bounds.
   *
   * @param newChildren to use instead or existing ones
   *
   * @return new range
   *
   * @throws com.quarilix.verifier.predicate.NdFormulaException if the new children generate a state that is not currently allowed
   */
  public NdFormula withChildrenChecked(NdFormula[] newChildren) throws NdFormulaException {
    // Only the first two elements are used. Fewer than two throws ArrayIndexOutOfBoundsException.
    return new NdConstantRangeFormula(context, leftOpen, newChildren[ 0], newChildren[ 1], rightOpen);
  }
}
