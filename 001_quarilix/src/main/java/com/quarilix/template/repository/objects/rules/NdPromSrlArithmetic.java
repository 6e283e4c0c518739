package com.quarilix.template.repository.objects.rules;

/**
 * 
 * The current entity itself branches into sub-types.
 * 
 */
public interface NdPromSrlArithmetic extends NdPromSrlBinaryExpression
{

  /** The sub-type of this entity type. */
  public static final int PLUS = 1;

  /** The sub-type of this entity type. */
  public static final int MINUS = 2;

  /** The sub-type of this entity type. */
  public static final int TIMES = 3;

  /** The sub-type of this entity type. */
  public static final int DIVIDED_BY = 4;

  /** The sub-type of this entity type. */
  public static final int INT_DIV = 5;

  /** The sub-type of this entity type. */
  public static final int MOD = 6;

  /**
   * Returns the SRL arithmetic operator.
   */
  public abstract int getSrlArithmeticOp ( );
}
