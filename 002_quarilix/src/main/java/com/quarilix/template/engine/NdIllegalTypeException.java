package com.quarilix.template.engine;

/**
 * <code>NdIllegalTypeException</code> is thrown when an unrecognized or incompatible data type has been encountered.
 */
public class NdIllegalTypeException extends NdTemplateException {

    /**
     * The message is passed to NdTemplateException unchanged.
     */
    public NdIllegalTypeException(String message) {
        super(message);
    }
}
