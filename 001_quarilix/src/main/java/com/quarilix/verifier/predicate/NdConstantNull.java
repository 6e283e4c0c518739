package com.quarilix.verifier.predicate;

import com.quarilix.template.repository.objects.rules.NdPromSrlConstBuiltIn;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdVerificationStaticContextImpl;
import com.quarilix.verifier.type.NdModelType;

/**
 * Two singletons, null and not null. The constructor is private, so identity comparison
 * distinguishes them.
 */
public class NdConstantNull extends NdConstantTerm {
  /**
   * Null type corresponding to the instances of this class.
   */
  public static final NdModelType nullType = NdVerificationStaticContextImpl.getInstance().getNullType();

  /**
   * Singleton instance of this class reflecting null.
   */
  public static final NdConstantNull nullConstant = new NdConstantNull(true);

  /**
   * Singleton instance of this class reflecting not null.
   */
  public static final NdConstantNull notNullConstant = new NdConstantNull(false);

  /**
   * <code>true</code> if this reflects null, and <code>false</code> otherwise.
   */
  private final boolean nullFlag;

  /**
   * Initialize this object with the specified value,
   * where <code>true</code> means null, and
   * <code>false</code> means not null.
   *
   * @param nullFlag to set
   */
  private NdConstantNull(boolean nullFlag) {
    this.nullFlag = nullFlag;
  }

  /**
   * Return one of the singleton instances of this class corresponding to the parameter.
   *
   * @param constant to use
   *
   * @return null or not null
   */
  public static NdConstantNull fromBuiltIn(NdPromSrlConstBuiltIn constant) {
    // Only built-in value 3 is accepted, and it always gives nullConstant. notNullConstant is
    // reached only through negate.
    NdBaseObject.advAssert(constant.getValue() == 3);
    return nullConstant;
  }

  /**
   * Return the opposite constant for the parameter.
   *
   * @param constant to flip
   *
   * @return null if the parameter is not null, and not null if it's null
   */
  public static NdConstantNull negate(NdConstantNull constant) {
    NdConstantNull result;
    // Anything other than nullConstant yields nullConstant, and that includes a null argument.
    if (constant == nullConstant) {
      result = notNullConstant;
    } else {
      result = nullConstant;
    }

    return result;
  }

  /**
   * Return <code>true</code>if this object represents null.
   *
   * @return flag value
   */
  public boolean isNull() {
    return nullFlag;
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
   * Return this object.
   *
   * @return this
   */
  public Object getObjectValue() {
    return this;
  }

  /**
   * Return the string representation of this instance, i.e. {@link #toString}.
   *
   * @return null or not null
   */
  public String getText() {
    return toString();
  }

  /**
   * Return the string representation of this object.
   *
   * @return null or not null
   *
   * @see Object.toString()
   */
  public String toString() {
    return nullFlag ? "null" : "not null";
  }

  /**
   * Return the verification type of this instance,i.e. null.
   *
   * @return null type
   */
  public NdModelType getType() {
    return nullType;
  }
}
