package com.quarilix.template.repository.objects.rules;

/**
 * SRL real constant.
 * 
 */
public interface NdPromSrlConstReal extends NdPromSrlExpression
{

  /**
   * Returns the value of the SRL real constant.
   */
  public abstract double getValue ( );
}
