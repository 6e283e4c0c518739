package com.quarilix.template.repository.objects.rules;

/**
 * SRL string constant.
 * 
 */
public interface NdPromSrlConstString extends NdPromSrlExpression
{

  /**
   * Returns the value of the SRL string constant.
   */
  public abstract String getValue ( );
}
