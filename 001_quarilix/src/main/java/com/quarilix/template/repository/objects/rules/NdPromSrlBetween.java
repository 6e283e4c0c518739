package com.quarilix.template.repository.objects.rules;

/**
 * Between expression.
 * 
 */
public interface NdPromSrlBetween extends NdPromSrlExpression
{

  /**
   * Returns the SRL expression.
   */
  public abstract NdPromSrlExpression getSrlExpression ( );

  /**
   * Returns the SRL lower limit of the between expression.
   */
  public abstract NdPromSrlLowerLimit getSrlLowerLimit ( );

  /**
   * Returns the SRL upper limit of the between expression.
   */
  public abstract NdPromSrlUpperLimit getSrlUpperLimit ( );

  /**
   * Returns True if the comparison should be performed case insensitive.
   */
  public abstract boolean getCaseInsensitive ( );

  /**
   * Returns the indicator of whether negation operator is applied.
   */
  public abstract boolean getNegated ( );
}
