package com.quarilix.verifier.type;

/**
 * The type for a function.
 */
public interface NdModelFunctionalType extends NdModelType
{

    /**
     * Get the formal parameters of the function.
     * 
     * @return the parameters
     */
    NdModelFormalParameter[] getFormalParameters();

    /**
     * Find a formal parameter by name.
     * 
     * @param name the name of the parameter
     * @return the parameter with that name
     */
    NdModelFormalParameter findFormalParameter( String name );

    /**
     * Get the return type.
     * 
     * @return the return type
     */
    NdModelType getReturnType();

    /**
     * Get the name.
     * 
     * @return the name
     */
    String getName();

}
