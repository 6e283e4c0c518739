package com.quarilix.verifier.type;

/**
 * An array type.
 */
public interface NdModelArrayType extends NdModelType
{

    /**
     * Get the length of the array.
     * 
     * @return the length of the array
     */
    int getLength();

    /**
     * Get the contained type.
     * 
     * @return the contained type
     */
    NdModelType getContainedType();

}
