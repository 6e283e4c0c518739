package com.quarilix.verifier.predicate;

import com.quarilix.template.repository.objects.rules.NdPromSrlConstBuiltIn;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdVerificationStaticContextImpl;
import com.quarilix.verifier.type.NdModelType;

/**
 * The constructor is private, so the only instances are the five constants below, and logical
 * values can be compared with ==. Each constant's code indexes valuesByIndex and the rows and
 * columns of the and, or and not tables in this order: true 0, false 1, unavailable 2, unknown 3,
 * null 4. Static fields initialize in textual order. builtInIndex must stay above the constants,
 * or their initializers would index a null array. valuesByIndex and the tables must stay below the
 * constants, or they would hold nulls. Example: andTable[trueValue.code][unknownValue.code] is
 * andTable[0][3], which is unknown, and orTable[1][2] gives unavailable. false in an and always
 * yields false, and true in an or always yields true.
 */
public class NdConstantLogical extends NdConstantTerm implements NdFormulaErrors {
  /**
   * Verification type for the instances of this class.
   */
  public static final NdModelType logicalType = NdVerificationStaticContextImpl.getInstance().getLogicalType();

  /**
   * Mapping from the built-in constant values to the codes of the instances of this class; -1 marks values with no logical constant.
   */
  private static int[] builtInIndex = new int[] {-1, 0, 1, 4, -1, 3, -1, 2};

  /**
   * The value <code>true</code>.
   */
  public static final NdConstantLogical trueValue = new NdConstantLogical(builtInIndex[1], "true");

  /**
   * The value <code>false</code>.
   */
  public static final NdConstantLogical falseValue = new NdConstantLogical(builtInIndex[2], "false");

  /**
   * The value <code>null</code>.
   */
  public static final NdConstantLogical nullValue = new NdConstantLogical(builtInIndex[3], "null");

  /**
   * The value <code>unknown</code>.
   */
  public static final NdConstantLogical unknownValue = new NdConstantLogical(builtInIndex[5], "unknown");

  /**
   * The value <code>unavailable</code>.
   */
  public static final NdConstantLogical unavailableValue = new NdConstantLogical(builtInIndex[7], "unavailable");

  /**
   * Values of this class indexed by the {@link #code type safe enum code}.
   */
  private static final NdConstantLogical[] valuesByIndex = new NdConstantLogical[] {trueValue, falseValue, unavailableValue, unknownValue,
                                                                                    nullValue};

  /** Table of the results of the 'and' logical operator. */
  public static NdConstantLogical[][] andTable = new NdConstantLogical[][] { {trueValue, falseValue, unavailableValue, unknownValue,
                                                                              unavailableValue},
                                                                             {falseValue, falseValue, falseValue, falseValue, falseValue},
                                                                             {unavailableValue, falseValue, unavailableValue,
                                                                              unavailableValue, unavailableValue},
                                                                             {unknownValue, falseValue, unavailableValue, unknownValue,
                                                                              unavailableValue},
                                                                             {unavailableValue, falseValue, unavailableValue,
                                                                              unavailableValue, unavailableValue}};

  /** Table of the results of the 'or' logical operator. */
  public static NdConstantLogical[][] orTable = new NdConstantLogical[][] { {trueValue, trueValue, trueValue, trueValue, trueValue},
                                                                            {trueValue, falseValue, unavailableValue, unknownValue,
                                                                             unavailableValue},
                                                                            {trueValue, unavailableValue, unavailableValue, unavailableValue,
                                                                             unavailableValue},
                                                                            {trueValue, unknownValue, unavailableValue, unknownValue,
                                                                             unavailableValue},
                                                                            {trueValue, unavailableValue, unavailableValue,
                                                                             unavailableValue, unavailableValue}};

  /** Table of the results of the 'not' logical operator. */
  public static NdConstantLogical[] notTable = new NdConstantLogical[] {falseValue, trueValue, unavailableValue, unknownValue,
                                                                        unavailableValue};

  /**
   * Index of this constant in the value tables.
   */
  public final int code;

  /**
   * This constant as a <code>String</code>.
   */
  private final String text;

  /**
   * Create an instance of this class from the corresponding value of the built-in type <code>NdPromSrlConstBuiltIn</code).
   *
   * @param builtIn forms the builtIn constant
   *
   * @return corresponding verification logical constant
   */
  public static NdConstantLogical fromBuiltIn(NdPromSrlConstBuiltIn builtIn) {
    // Built-in values map through builtInIndex as 1 true, 2 false, 3 null, 5 unknown and 7
    // unavailable. Values 0, 4 and 6 have no logical constant and fail the assertion. Values
    // outside 0 to 7 throw ArrayIndexOutOfBoundsException.
    int index = builtInIndex[builtIn.getValue()];
    NdBaseObject.advAssert(index != -1);

    return valuesByIndex[index];
  }

  /**
   * Create an instance of this class from the corresponding special value.
   *
   * @param special to form the logical constant from
   *
   * @return corresponding verification logical constant
   */
  public static NdConstantLogical fromSpecial(NdConstantSpecial special) {
    // Only unknown and unavailable have logical counterparts. known, available and infinity fail
    // the assertion, and null is returned if execution continues past it.
    NdConstantLogical logical;
    if (special == NdConstantSpecial.unavailable) {
      logical = unavailableValue;
    } else if (special == NdConstantSpecial.unknown) {
      logical = unknownValue;
    } else {
      NdBaseObject.advAssert(false);
      logical = null;
    }

    return logical;
  }

  /**
   * Return one of the built-in constants matching the specified input, i.e. either <code>true</code> or <code>false</code>.
   *
   * @param truth to return constant for
   *
   * @return corresponding verification logical constant
   */
  public static NdConstantLogical fromBoolean(boolean truth) {
    return truth ? trueValue : falseValue;
  }

  /**
   * Initialize the constant from its text representation and its index in the table of all constants.
   *
   * @param code to set
   * @param text to set
   */
  private NdConstantLogical(int code, String text) {
    this.code = code;
    this.text = text;
  }

  /**
   * Return the logical constant corresponding to the string parameter.
   *
   * @param valueOptionallyQuoted to parse for logical values
   *
   * @return the corresponding logical constant
   *
   * @throws NdFormulaException if the parameter is not 'true', 'false', 'unknown', 'unavailable' or 'null'
   */
  public static NdConstantLogical fromString(String valueOptionallyQuoted) throws NdFormulaException {
    // Matching is exact and case-sensitive against the constant texts. Surrounding quotes or
    // whitespace are not stripped, so such input ends in the exception. A null argument throws
    // NullPointerException here.
    if (valueOptionallyQuoted.equals(trueValue.text)) {
      return trueValue;
    } else if (valueOptionallyQuoted.equals(falseValue.text)) {
      return falseValue;
    } else if (valueOptionallyQuoted.equals(unknownValue.text)) {
      return unknownValue;
    } else if (valueOptionallyQuoted.equals(unavailableValue.text)) {
      return unavailableValue;
    } else if (valueOptionallyQuoted.equals(nullValue.text)) {
      return nullValue;
    } else {
      throw new NdFormulaException("LogicalIllegalFormat", valueOptionallyQuoted);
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
   * Return this object.
   *
   * @return this
   */
  public Object getObjectValue() {
    return this;
  }

  /**
   * Return this object as a logical constant.
   *
   * @return this
   */
  public NdConstantLogical asLogical() {
    return this;
  }

  /**
   * Return the verification type of this instance,i.e. logical.
   *
   * @return logical type
   */
  public NdModelType getType() {
    return logicalType;
  }

  /**
   * Return the string representation of this object
   *
   * @return string representation
   */
  public String toString() {
    return text;
  }
}
