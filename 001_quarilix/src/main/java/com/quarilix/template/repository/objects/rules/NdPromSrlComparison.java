package com.quarilix.template.repository.objects.rules;

/**
 * Comparison ordinal and string.
 * 
 */
public interface NdPromSrlComparison extends NdPromSrlBinaryExpression
{

  /** Constants for ordinal comparison operations: less. */
  public static final int LT = 1;

  /** Constants for ordinal comparison operations: greater. */
  public static final int GT = 2;

  /** Constants for ordinal comparison operations: less or equal. */
  public static final int LE = 3;

  /** Constants for ordinal comparison operations: greater or equal. */
  public static final int GE = 4;

  /** Constants for ordinal comparison operations: equal. */
  public static final int EQ = 5;

  /** Constants for ordinal comparison operations: not equal. */
  public static final int NE = 6;

  /**
   * Constants for string comparison operations: starts with.
   */
  public static final int STRING_STARTS_WITH = 7;

  /**
   * Constants for string comparison operations: ends with.
   */
  public static final int STRING_ENDS_WITH = 8;

  /**
   * Constants for string comparison operations: contains.
   */
  public static final int STRING_CONTAINS = 9;

  /**
   * Constants for string comparison operations: is contained in.
   */
  public static final int STRING_IS_CONTAINED_IN = 10;

  /**
   * Constants for string comparison operations: regular expression exactly
   * matches.
   */
  public static final int STRING_REGEX_EXACTLY_MATCHES = 11;

  /**
   * Constants for string comparison operations: regular expression contains a
   * match.
   */
  public static final int STRING_REGEX_CONTAINS_MATCH = 12;

  /**
   * Returns the SRL comparison operator.
   */
  public abstract int getSrlComparisonOp ( );

  /**
   * Returns True if the comparison should be performed case insensitive.
   */
  public abstract boolean getCaseInsensitive ( );

  /**
   * Returns the indicator of whether the negation operation is applied.
   */
  public abstract boolean getNegated ( );
}
