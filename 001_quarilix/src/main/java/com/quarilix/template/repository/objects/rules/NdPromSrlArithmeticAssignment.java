package com.quarilix.template.repository.objects.rules;

/**
 * 
 * The current entity itself branches into sub-types.
 * 
 */
public interface NdPromSrlArithmeticAssignment extends NdPromSrlStatement
{

  /** The sub-type of this entity type. */
  public static final int INCREMENT_BY = 1;

  /** The sub-type of this entity type. */
  public static final int DECREMENT_BY = 2;

  /** The sub-type of this entity type. */
  public static final int MUTIPLY_BY = 3;

  /** The sub-type of this entity type. */
  public static final int DIVIDE_BY = 4;

  /**
   * Returns the SRL expression associated with the assignment operation this
   * assignment can be performed on.
   */
  public abstract NdPromSrlExpression getAssigneeSrlExpression ( );

  /**
   * Returns the SRL arithmetic assignment operator.
   */
  public abstract int getSrlArithmeticAssignmentOp ( );

  /**
   * Returns the SRL expression associated with the current arithmetic entity.
   */
  public abstract NdPromSrlExpression getArithmeticAssignmentSrlExpression ( );
}
