package com.quarilix.template.repository.objects.rules;

/**
 * Class test expression.
 * 
 */
public interface NdPromSrlClassTest extends NdPromSrlExpression
{

  /**
   * Returns the SRL expression which is tested on being an instance of SRL
   * generic type.
   */
  public abstract NdPromSrlExpression getSrlExpression ( );

  /**
   * Returns the SRL generic type against which the SRL expression is tested.
   */
  public abstract NdPromSrlGenericType getSrlGenericType ( );

  /**
   * Returns the indicator of whether the negation operation is applied.
   */
  public abstract boolean getNegated ( );
}
