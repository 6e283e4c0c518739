package com.quarilix.template.repository.objects.rules;

/**
 * Associated case action.
 * 
 */
public interface NdPromSrlCase extends NdPromSrlEntityNode
{

  /**
   * Returns the SRL expression associated with the current entity.
   */
  public abstract NdPromSrlExpression getSrlExpression ( );

  /**
   * Returns the SRL case action that can be applied to the case expression in
   * the current entity.
   */
  public abstract NdPromSrlCaseAction getSrlCaseAction ( );
}
