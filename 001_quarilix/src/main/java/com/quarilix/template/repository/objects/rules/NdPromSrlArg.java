package com.quarilix.template.repository.objects.rules;

/**
 * Argument of a call.
 * 
 */
public interface NdPromSrlArg extends NdPromSrlGenericArg
{

  /**
   * Returns the SRL expression associated with the current entity.
   */
  public abstract NdPromSrlExpression getSrlExpression ( );
}
