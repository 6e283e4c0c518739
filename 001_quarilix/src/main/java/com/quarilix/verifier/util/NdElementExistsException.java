/*
 * Unchecked exception; NdNDimLattice.addNew throws it with the variable name when the path already
 * existed.
 */
package com.quarilix.verifier.util;

public class NdElementExistsException extends RuntimeException{

    public NdElementExistsException(){
        super();
    }
    public NdElementExistsException(String message){
        super(message);
    }
}
