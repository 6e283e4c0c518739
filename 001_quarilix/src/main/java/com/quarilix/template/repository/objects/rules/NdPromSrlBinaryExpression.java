package com.quarilix.template.repository.objects.rules;

/**
 * 
 * This entity type represents binary operators.
 * 
 */
public interface NdPromSrlBinaryExpression extends NdPromSrlExpression
{

  /**
   * Returns the first expression associated with the binary the current
   * expression represents. This call is defined from the type perspective of
   * the current element because the current element does not have a sub-type
   * that could provide the same functionality.
   */
  public abstract NdPromSrlExpression getSrlExpression1 ( );

  /**
   * Returns the second expression associated with the binary the current
   * expression represents. This call is defined from the type perspective of
   * the current element because the current element does not have a sub-type
   * that could provide the same functionality.
   */
  public abstract NdPromSrlExpression getSrlExpression2 ( );
}
