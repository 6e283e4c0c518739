package com.quarilix.verifier.type;

/**
 * An association or index array. Such is an object that maps a key to another object.
 */
public interface NdModelAssociationType extends NdModelType
{

    /**
     * Get the type for keys
     * 
     * @return the key type
     */
    NdModelType getKeyType();

    /**
     * Get the type for values
     * 
     * @return the value type
     */
    NdModelType getValueType();

}
