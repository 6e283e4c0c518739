package com.quarilix.template.repository.objects.rules;

/**
 * SRL integer constant.
 * 
 */
public interface NdPromSrlConstInteger extends NdPromSrlExpression
{

  /**
   * Returns the value of the SRL integer constant.
   */
  public abstract long getValue ( );
}
