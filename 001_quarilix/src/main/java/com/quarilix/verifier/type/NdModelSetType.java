package com.quarilix.verifier.type;

/**
 * A set type.
 */
public interface NdModelSetType extends NdModelType
{
    /**
     * Get the contained type.
     * 
     * @return the set contained type
     */
    NdModelType getContainedType();
}
