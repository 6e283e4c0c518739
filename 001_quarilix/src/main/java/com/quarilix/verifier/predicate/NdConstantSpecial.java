package com.quarilix.verifier.predicate;

import com.quarilix.template.repository.objects.rules.NdPromSrlConstBuiltIn;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdVerificationStaticContextImpl;
import com.quarilix.verifier.type.NdModelType;

/**
 * Five singletons compared by identity. known and unknown form one opposite pair, and available
 * and unavailable form the other. infinity has no opposite.
 */
public class NdConstantSpecial extends NdConstantTerm {
  /**
   * Verification type correspodning to the instances of this class.
   */
  public static final NdModelType specialType = NdVerificationStaticContextImpl.getInstance().getSpecialType();

  /**
   * The "known" value corresponding to the boolean attribute of verification reflected by this type.
   */
  public static final NdConstantSpecial known = new NdConstantSpecial("known");

  /**
   * The "unknown" value corresponding to the boolean attribute of verification reflected by this type.
   */
  public static final NdConstantSpecial unknown = new NdConstantSpecial("unknown");

  /**
   * The "available" value corresponding to the boolean attribute of verification reflected by this type.
   */
  public static final NdConstantSpecial available = new NdConstantSpecial("available");

  /**
   * The "unavailable" value corresponding to the boolean attribute of verification reflected by this type.
   */
  public static final NdConstantSpecial unavailable = new NdConstantSpecial("unavailable");

  /**
   * The "infinity" value.
   */
  public static final NdConstantSpecial infinity = new NdConstantSpecial("infinity");

  /**
   * Mapping between this special values by their built-in index.
   */
  private static final NdConstantSpecial[] byIndex = new NdConstantSpecial[] {null, null, null, known, unknown, available, unavailable};

  /**
   * Textual representation of the value of this special constant.
   */
  private final String name;

  /**
   * Initialize the constant from its textual representation.
   *
   * @param name to set
   */
  private NdConstantSpecial(String name) {
    this.name = name;
  }

  /**
   * Create an instance of this class from the corresponding value of the built-in type <code>NdPromSrlConstBuiltIn</code).
   *
   * @param builtIn forms the builtIn constant
   *
   * @return corresponding special verification constant
   */
  public static NdConstantSpecial fromBuiltIn(NdPromSrlConstBuiltIn builtIn) {
    int index = builtIn.getValue();

    // Accepted built-in values are 4 to 7, mapped to byIndex[value - 1]: 4 known, 5 unknown, 6
    // available, 7 unavailable. infinity cannot be produced here. byIndex slots 0 to 2 are never
    // read once the assertions pass.
    NdBaseObject.advAssert(index <= byIndex.length);
    NdBaseObject.advAssert(index >= 4);

    return byIndex[index - 1];
  }

  /**
   * Return the "opposite" of the parameter constant within the pairs (known, unknown) and (available, unavailable).
   *
   * @param constant to "flip"
   *
   * @return the flipped version of <code>constant</code>, or <code>constant</code> itself if it has no opposite
   */
  public static NdConstantSpecial opposite(NdConstantSpecial constant) {
    NdConstantSpecial result;
    if (constant == known) {
      result = unknown;
    } else if (constant == unknown) {
      result = known;
    } else if (constant == available) {
      result = unavailable;
    } else if (constant == unavailable) {
      result = available;
    } else {
      // infinity is returned unchanged, and so is a null argument.
      result = constant;
    }

    return result;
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
   * Return the name representation of this object.
   *
   * @return name
   *
   * @see #toString()
   */
  public String getName() {
    return toString();
  }

  /**
   * Return the string representation of this special value.
   *
   * @return one of the defined values
   */
  public String toString() {
    return name;
  }

  /**
   * Return the verification type of this instance,i.e. special.
   *
   * @return special type
   */
  public NdModelType getType() {
    return specialType;
  }
}
