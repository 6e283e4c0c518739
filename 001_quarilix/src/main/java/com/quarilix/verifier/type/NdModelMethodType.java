package com.quarilix.verifier.type;

/**
 * A method model type.
 */
public interface NdModelMethodType extends NdModelFunctionalType
{

    /**
     * Get the instance type of the owner.
     * 
     * @return the instance type
     */
    NdModelExtClassType getInstanceType();

}
