package com.quarilix.verifier.util;

/**
 * Unchecked, so callers need not declare it.
 */
public class NdNoElementsException extends RuntimeException {

    public NdNoElementsException(){
        super();
    }
    public NdNoElementsException(String message){
        super(message);
    }
}
