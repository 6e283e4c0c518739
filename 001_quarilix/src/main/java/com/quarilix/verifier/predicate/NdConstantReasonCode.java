package com.quarilix.verifier.predicate;

import com.quarilix.verifier.type.NdModelReasonCodeListType;
import com.quarilix.verifier.type.NdModelReasonCodeType;
import com.quarilix.verifier.type.NdModelType;

/**
 * Constant wrapping one reason code. Its type is the reason code list the code belongs to, so all
 * codes from one list share a type.
 */
public class NdConstantReasonCode extends NdConstantTerm {
  /**
   * Reason code list type that this reason code belongs to.
   */
  public final NdModelReasonCodeListType reasonCodeListType;

  /**
   * Reason code reflected by this object.
   */
  private final NdModelReasonCodeType reasonCode;

  /**
   * Initialize this object.
   *
   * @param reasonCodeType to set
   */
  public NdConstantReasonCode(NdModelReasonCodeType reasonCodeType) {
    reasonCode = reasonCodeType;
    // reasonCodeType must not be null. The list type is read once here and kept.
    reasonCodeListType = reasonCodeType.getReasonCodeListType();
  }

  /**
   * Return the verification type of this instance, i.e. its reason code list type.
   *
   * @return reason code list type
   */
  public NdModelType getType() {
    return reasonCodeListType;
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
   * Return the <code>NdModelReasonCodeType</code> of this object.
   *
   * @return model reason code type
   */
  public Object getObjectValue() {
    return reasonCode;
  }

  /**
   * Return the numeric rank corresponding to this object.
   *
   * @return rank value
   */
  public long getRank() {
    return reasonCode.getRank();
  }

  /**
   * Return a <code>String</code> representation of this model reason code type, <code>reasonCode</code>.
   *
   * @return a <code>String</code> representation of this model reason code type, <code>reasonCode</code>
   *
   * @see Object#toString()
   */
  public String toString() {
    return reasonCode.getTypeName();
  }

  /**
   * Return <code>true</code> if that is "equal to" <code>this</code>.
   *
   * @param other the reference object with which to compare
   *
   * @return <code>true</code> if the other object is a reason code constant for the same reason code
   *
   * @see Object#equals(Object)
   */
  public boolean equals(Object other) {
    // Reason codes are compared by identity. This matches hashCode, which delegates to the same
    // object.
    return (this == other) || ((other != null) && (other instanceof NdConstantReasonCode) && (((NdConstantReasonCode) other).reasonCode == reasonCode));

  }

  /**
   * Return this object's hash code.
   *
   * @return this object's hash code
   */
  public int hashCode() {
    return reasonCode.hashCode();
  }
}
