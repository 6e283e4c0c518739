package com.quarilix.template.repository.objects.rules;

/**
 * Cast an entity into a new type.
 * 
 */
public interface NdPromSrlCast extends NdPromSrlExpression
{

  /**
   * Returns the SRL expression associated with the current entity.
   */
  public abstract NdPromSrlExpression getSrlExpression ( );

  /**
   * Returns the SRL generic type associated with the cast entity.
   */
  public abstract NdPromSrlGenericType getSrlGenericType ( );
}
