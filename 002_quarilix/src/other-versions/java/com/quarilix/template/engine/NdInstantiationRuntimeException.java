/*
 * Unchecked exception that carries the instantiation node where a failure happened, with an
 * optional detail string and an optional cause kept by NdWrappedRuntimeException. Its message
 * starts with a localized line built from the node's path, followed by the detail text if there is
 * any. Subclasses can override getErrorMessage or getMessage to change either part.
 */
package com.quarilix.template.engine;

import com.quarilix.util.NdWrappedRuntimeException;

public class NdInstantiationRuntimeException extends NdWrappedRuntimeException {

    private NdInstantiationElement node;

    public NdInstantiationRuntimeException(NdInstantiationElement node) {
        this.node = node;
    }

    public NdInstantiationRuntimeException(Throwable t, String detail,
        NdInstantiationElement node)
    {
        super(detail, t);
        this.node = node;
    }

    public NdInstantiationRuntimeException(Throwable t,
        NdInstantiationElement node)
    {
        super(t);
        this.node = node;
    }

    public NdInstantiationRuntimeException(String details,
        NdInstantiationElement node)
    {
        super(details);
        this.node = node;
    }

    public Throwable getException() {
        return getSourceThrowable();
    }

    public NdInstantiationElement getNode() {
        return node;
    }

    /**
     * Gives subclasses the base message without the node-path prefix that getMessage adds.
     */
    protected String getErrorMessage() {
        return super.getMessage();
    }

    public String getMessage() {
        StringBuffer msg = new StringBuffer();
        // The node must be non-null for a message to be built, since its path starts every
        // message.
        msg.append(NdStrings.formatOne("ErrorAtNode", node.getPath()));

        String errorMessage = getErrorMessage();
        // The detail line is added only when the superclass holds a message; for example detail
        // "bad value" gives the path line, a newline, then "bad value".
        if (null != errorMessage) {
            msg.append("\n");
            msg.append(errorMessage);
        }

        return msg.toString();
    }
}
