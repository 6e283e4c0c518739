package com.quarilix.template.engine;

/**
 * Thrown during instantiation if valid values of a valued template are not
 * correct.
 */
public class NdInvalidValuesRuntimeException extends
    NdInstantiationRuntimeException
{
    /**
     * Requires a cause, a detail and a node; the message prefix comes from the superclass.
     */
    public NdInvalidValuesRuntimeException(Throwable t, String detail,
        NdInstantiationElement node)
    {
        super(t, detail, node);
    }
}
