/*
 * Warning exception with no extra state; both constructors pass straight to
 * NdMetaphorWarningException.
 */
package com.quarilix.template.metaphor;

public class NdMetaphorModifiedException extends NdMetaphorWarningException {
    public NdMetaphorModifiedException(){
        super();
    }

    public NdMetaphorModifiedException(String msg){
        super(msg);
    }
}
