package com.quarilix.template.repository.objects.rules;

/**
 * Built in primitive value.
 * 
 */
public interface NdPromSrlConstBuiltIn extends NdPromSrlExpression
{

  /** Built in primitive value for true. */
  public static final int TRUE = 1;

  /** Built in primitive value for false. */
  public static final int FALSE = 2;

  /** Built in primitive value for null. */
  public static final int NULL = 3;

  /** Built in primitive value for known. */
  public static final int KNOWN = 4;

  /** Built in primitive value for unknown. */
  public static final int UNKNOWN = 5;

  /** Built in primitive value for available. */
  public static final int AVAILABLE = 6;

  /** Built in primitive value for unavailable. */
  public static final int UNAVAILABLE = 7;

  /**
   * Returns the integer representation of the built in constant. One of the
   * following values {'TRUE', 'FALSE', 'NULL', 'KNOWN', 'UNKNOWN',
   * 'AVAILABLE', 'UNAVAILABLE'}.
   */
  public abstract int getValue ( );
}
