package com.quarilix.template.repository.objects.rules;

/**
 * Sub-Type of this element can occur as a statement.
 * 
 */
public interface NdPromSrlAssignment extends NdPromSrlStatement
{

  /**
   * Returns the SRL expression associated with the assignment operation this
   * assignment can be performed on.
   */
  public abstract NdPromSrlExpression getAssigneeSrlExpression ( );

  /**
   * Returns the SRL expression associated with the current expression.
   */
  public abstract NdPromSrlExpression getSrlExpression ( );
}
