/*
 * Exception whose message NdRmaViewSupport treats as a view error message, not as a fatal
 * exception.
 */
package com.quarilix.rma;

public class NdRmaViewErrorMessageException extends NdRMAException  {

    public NdRmaViewErrorMessageException(String message) {
        super(message);
    }

    public String getErrorMessage() {
        return super.getMessage();
    }

}
