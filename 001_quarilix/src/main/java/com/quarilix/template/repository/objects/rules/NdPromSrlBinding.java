package com.quarilix.template.repository.objects.rules;

/**
 * Parametric polymorpic binding.
 * 
 */
public interface NdPromSrlBinding extends NdPromSrlGenericArg
{

  /**
   * Returns the formal parameter name associated with the binding.
   */
  public abstract String getParameterName ( );

  /**
   * Returns the actual SRL expression associated with the binding.
   */
  public abstract NdPromSrlExpression getSrlExpression ( );
}
