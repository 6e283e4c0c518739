package com.quarilix.verifier.predicate;

import com.quarilix.template.repository.objects.rules.NdPromSrlConstString;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdVerificationStaticContextImpl;
import com.quarilix.verifier.type.NdModelType;

/**
 * String constant whose text must not be null. The flipped flag records operand order only.
 * equals, hashCode and compareTo ignore it, so a string and its flip are equal.
 */
public class NdConstantString extends NdConstantTerm {
  /**
   * Verification type for the instances of each constant.
   */
  public static final NdModelType stringType = NdVerificationStaticContextImpl.getInstance().getStringType();

  /**
   * Char sequence of this word.
   */
  private final String value;

  /**
   * Hash code for this term.
   */
  private final int hash;

  /**
   * Was the order of operands flipped when creating this object?
   */
  private boolean flipped;

  /**
   * Created through the one-argument constructor, so it is marked flipped.
   */
  public static final NdConstantString empty = new NdConstantString("");

  /**
   * Initialize this object with that of <code>string</code>.
   *
   * @param string to use
   */
  public NdConstantString(NdPromSrlConstString string) {
    // This path leaves flipped false, unlike the one-argument String constructor, which sets it to
    // true.
    value = string.getValue();
    NdBaseObject.advAssertNonNull(value);
    hash = value.hashCode();
  }

  /**
   * Initialize this word with the specified text.
   *
   * @param text to use
   * @param flipped was the string operator flipped initially?
   */
  public NdConstantString(String text, boolean flipped) {
    NdBaseObject.advAssertNonNull(text);
    this.value = text;
    this.hash = text.hashCode();
    this.flipped = flipped;
  }

  /**
   * Initialize this word with the specified text, marked as flipped.
   *
   * @param text to use
   */
  public NdConstantString(String text) {
    this(text, true);
  }

  /**
   * Return <code>true</code> if the text is empty,
   * and <code>false</code> otherwise.
   *
   * @return <code>true</code> if the text is empty
   */
  public boolean isZero() {
    return value.length() == 0;
  }

  /**
   * Return a copy of <code>string</code> with the <code>flipped</code> flag swapped,
   *
   * @param string to swap
   *
   * @return cloned object
   */
  public static NdConstantString flip(NdConstantString string) {
    // Always returns a new object, even for the empty string.
    return new NdConstantString(string.getStringValue(), !string.isFlipped());
  }

  /**
   * Return <code>true</code> if the order of operands was flipped when creating this object.
   *
   * @return flag
   */
  public boolean isFlipped() {
    return flipped;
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
   * Return the text of this object.
   *
   * @return text
   */
  public Object getObjectValue() {
    return value;
  }

  /**
   * Return the string corresponding to this string constant.
   *
   * @return string without quotes
   */
  public String getStringValue() {
    return value;
  }

  /**
   * Return a <code>String</code> representing this string constant.
   *
   * @return string
   */
  public String toString() {
    // The text is not escaped, so a value containing a double quote prints with an unbalanced
    // quote inside.
    return "\"" + value + "\"";
  }

  /**
   * Return the verification type of this instance,i.e. string.
   *
   * @return string type
   */
  public NdModelType getType() {
    return stringType;
  }

  /**
   * Return <code>true</code> if <code>text</code> has the same text as this object.
   *
   * @param other to compare to
   *
   * @return <code>true</code> reflects the same word as the parameter <code>NdConstantString</code>
   */
  public boolean equals(Object other) {
    return (other == this) ||
           ((other != null) && (other instanceof NdConstantString) && (((NdConstantString) other).value.equals(value)));
  }

  /**
   * Return the hash code value of the text of this constant.
   *
   * @return the hash code value for the text
   */
  public int hashCode() {
    return hash;
  }

  /**
   * Compare the text of this constant with that of <code>other</code>.
   *
   * @param other to compare to
   *
   * @return result of comparing the texts, or 1 if <code>other</code> is not a <code>NdConstantString</code>
   */
  public int compareTo(Object other) {
    // A null or non-string argument compares as 1. Otherwise the order is String.compareTo by
    // UTF-16 code units, e.g. "B" sorts before "a".
    return ((other == null) || !(other instanceof NdConstantString)) ? 1 : value.compareTo(((NdConstantString) other).value);
  }
}
