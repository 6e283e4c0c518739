package com.quarilix.template.repository.objects.rules;

/**
 * Association generic type for a type variable, parameter or argument.
 * 
 */
public interface NdPromSrlAssociation extends NdPromSrlGenericType
{

  /**
   * Returns the SRL association from associated with the association type.
   */
  public abstract NdPromSrlAssociationFrom getSrlAssociationFrom ( );

  /**
   * Returns the SRL association to associated with the association type.
   */
  public abstract NdPromSrlAssociationTo getSrlAssociationTo ( );
}
