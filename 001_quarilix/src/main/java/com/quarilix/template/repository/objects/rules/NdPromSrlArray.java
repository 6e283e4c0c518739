package com.quarilix.template.repository.objects.rules;

/**
 * Array type for a type variable, parameter or argument.
 * 
 */
public interface NdPromSrlArray extends NdPromSrlGenericType
{

  /**
   * Returns the SRL generic type associated with the array type.
   */
  public abstract NdPromSrlGenericType getSrlGenericType ( );

  /**
   * Returns the fixed indicator. True means the array has fixed size.
   */
  public abstract boolean getFixed ( );

  /**
   * Returns the array dimension value.
   */
  public abstract int getDimension ( );
}
