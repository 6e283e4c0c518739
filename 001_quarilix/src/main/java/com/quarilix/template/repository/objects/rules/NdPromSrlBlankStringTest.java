package com.quarilix.template.repository.objects.rules;

/**
 * Blank string test expression.
 * 
 */
public interface NdPromSrlBlankStringTest extends NdPromSrlUnaryExpression
{

  /**
   * Returns the indicator of whether the negation operation is applied.
   */
  public abstract boolean getNegated ( );
}
