/*
 * Carries no fields of its own; the two constructors only call the NdMetaphorWarningException
 * constructors, with or without a message.
 */
package com.quarilix.template.metaphor;

public class NdMetaphorNoConditionsOrActionsException extends NdMetaphorWarningException {
    public NdMetaphorNoConditionsOrActionsException(){
        super();
    }

    public NdMetaphorNoConditionsOrActionsException(String msg){
        super(msg);
    }
}
