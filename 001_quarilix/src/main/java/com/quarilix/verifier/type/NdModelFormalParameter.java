package com.quarilix.verifier.type;

/**
 * A formal parameter is an argument given to a method or function. Such
 * consists of a name and a type.
 */
public interface NdModelFormalParameter
{

    /**
     * Get the parameter name.
     * 
     * @return the name
     */
    String getName();

    /**
     * Get the parameter type.
     * 
     * @return the type
     */
    NdModelType getType();

    /**
     * Tells if the parameter is sent back to the calling block.
     * 
     * @return true if the parameter is sent back
     */
    boolean isOut();

    /**
     * Tells if the parameter is received from a calling block.
     * 
     * @return true if the parameter is received from a calling part
     */
    boolean isIn();

}
