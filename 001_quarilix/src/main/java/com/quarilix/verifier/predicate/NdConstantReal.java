package com.quarilix.verifier.predicate;

import com.quarilix.template.repository.objects.rules.NdPromSrlConstReal;
import com.quarilix.verifier.NdVerificationStaticContextImpl;
import com.quarilix.verifier.type.NdModelType;

/**
 * Real constant. Zero and the infinities are shared instances, but other equal values may be
 * separate objects.
 */
public class NdConstantReal extends NdConstantTerm implements NdFormulaErrors {
  /**
   * Verification type for the instances of each constant.
   */
  public static final NdModelType realType = NdVerificationStaticContextImpl.getInstance().getRealType();

  /**
   * The real zero value of this type.
   */
  public static final NdConstantReal zero = new NdConstantReal(0.0D);

  /**
   * The single negative infinity instance.
   */
  private static final NdConstantReal negativeInfinity = new NdConstantReal(Double.NEGATIVE_INFINITY);

  /**
   * The single positive infinity instance.
   */
  private static final NdConstantReal positiveInfinity = new NdConstantReal(Double.POSITIVE_INFINITY);

  /**
   * Evaluator to use to compare for equality.
   */
  private static final NdFormulaEvaluator evaluator = NdVerificationStaticContextImpl.getInstance().getConstantFormulaEvaluator();

  /**
   * Hash code for this term.
   */
  private final int hash;

  /**
   * Double value of this term.
   */
  private final double value;

  /** Numeric Java value of this term. */
  private final Double boxedValue;

  /**
   * Initialize this object with the numeric value of <code>valueAsDouble</code>.
   *
   * @param valueAsDouble numeric value to set
   */
  public NdConstantReal(double valueAsDouble) {
    value = valueAsDouble;
    boxedValue = new Double(valueAsDouble);
    long bits = Double.doubleToLongBits(valueAsDouble);
    // Same formula as Double.hashCode, so hash equals boxedValue.hashCode(). 0.0 and -0.0 differ
    // in their bits and get different hashes.
    hash = (int) (bits ^ (bits >>> 32));
  }

  /**
   * Initialize this object with that of <code>real</code>.
   *
   * @param real object to use
   */
  public NdConstantReal(NdPromSrlConstReal real) {
    this(real.getValue());
  }

  /**
   * Create an instance of this class from the <code>String</code> representation of the real number parameter.
   *
   * @param real to parse
   *
   * @return real constant corresponding to the parameter
   *
   * @throws NdFormulaException on format problems
   */
  public static NdConstantReal fromString(String real) throws NdFormulaException {
    try {
      // Double.valueOf trims whitespace and accepts forms such as "NaN", "Infinity" and "1e3".
      // Only NumberFormatException is wrapped, so a null string throws NullPointerException.
      return new NdConstantReal(Double.valueOf(real).doubleValue());
    } catch (NumberFormatException e) {
      throw new NdFormulaException("RealIllegalFormat", real, e);
    }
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
   * Return the boxed value of this object.
   *
   * @return boxed value
   */
  public Object getObjectValue() {
    return boxedValue;
  }

  /**
   * Return the Java double value of this object.
   *
   * @return real value
   */
  public double getValue() {
    return value;
  }

  /**
   * Return <code>true</code> if this is positive infinity,
   * and <code>false</code> otherwise.
   *
   * @return <code>true</code> if this is infinity and sign value is positive
   */
  public boolean isMax() {
    return value == Double.POSITIVE_INFINITY;
  }

  /**
   * Return positive infinty single instance.
   *
   * @return positive infinity
   */
  public NdConstantTerm max() {
    return positiveInfinity;
  }

  /**
   * Return <code>true</code> if this is negative infinity,
   * and <code>false</code> otherwise.
   *
   * @return <code>true</code> if this is infinity and sign value is negative
   */
  public boolean isMin() {
    return value == Double.NEGATIVE_INFINITY;
  }

  /**
   * Return negative infinty single instance.
   *
   * @return negative infinity
   */
  public NdConstantTerm min() {
    return negativeInfinity;
  }

  /**
   * Return <code>true</code> if this is zero,
   * and <code>false</code> otherwise.
   *
   * @return <code>true</code> if this is zero
   */
  public boolean isZero() {
    return value == 0.0D;
  }

  /**
   * Return zero single instance.
   *
   * @return zero
   */
  public NdConstantTerm zero() {
    return zero;
  }

  /**
   * Return the verification type of this instance,i.e. real.
   *
   * @return real type
   */
  public NdModelType getType() {
    return realType;
  }

  /**
   * Return a <code>String</code> representing the real number corresponding to this object.
   *
   * @return real number as string
   */
  public String toString() {
    // -0.0 also prints "0", since it compares equal to 0.0. Other values use Double.toString, e.g.
    // 2.5 gives "2.5" and 1e7 gives "1.0E7".
    return value == 0.0D ? "0" : Double.toString(value);
  }

  /**
   * Return <code>true</code> if the parameter has the same value of this object.
   *
   * @param other real object to compare to
   *
   * @return <code>true</code> if the parameter object reflects the same value as this one
   */
  public boolean equals(Object other) {
    try {
      // Any constant term can compare equal, not only reals. The evaluator decides, and only an eq
      // result identical to trueValue counts. Evaluator errors give false.
      return (other == this) || ((other != null) && (other instanceof NdConstantTerm) &&
                                 (NdConstantLogical.trueValue == evaluator.eq(this, (NdConstantTerm) other)));

    } catch (NdFormulaException bse) {
      return false;
    }
  }

  /**
   * Return the hash code value of this constant.
   *
   * @return the hash code value for this constant
   */
  public int hashCode() {
    return hash;
  }
}
