/*
 * Adds nothing to NdMetaphorWarningException; both constructors forward to it, with or without a
 * message.
 */
package com.quarilix.template.metaphor;

public class NdMetaphorNoActionInDoubleAxisException extends NdMetaphorWarningException {
    public NdMetaphorNoActionInDoubleAxisException(){
        super();
    }

    public NdMetaphorNoActionInDoubleAxisException(String msg){
        super(msg);
    }
}
