package com.quarilix.template.repository.objects.rules;

/**
 * String concatenation.
 * 
 */
public interface NdPromSrlConcat extends NdPromSrlExpression
{

  /**
   * Returns the first expression associated with the concatenation.
   */
  public abstract NdPromSrlExpression getSrlExpression1 ( );

  /**
   * Returns the second expression associated with the concatenation.
   */
  public abstract NdPromSrlExpression getSrlExpression2 ( );
}
