package com.quarilix.verifier.type;

/**
 * A class property.
 */
public interface NdModelProperty
{

    /**
     * Gets the owner/class of the property.
     * 
     * @return the class
     */
    NdModelExtClassType getInstanceType();
    
    /**
     * Get the property name.
     * 
     * @return the name
     */
    String getName();

    /**
     * Get the property type.
     * 
     * @return the type
     */
    NdModelType getType();

}
