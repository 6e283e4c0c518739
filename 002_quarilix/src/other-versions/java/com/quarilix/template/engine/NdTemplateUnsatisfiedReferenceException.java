/*
 * Reports a content element whose reference to an instantiation element could not be satisfied. It
 * carries both nodes and a flag telling whether the cause was a missing parameter. All three
 * package-private constructors funnel into the four-argument one. getMessage builds a localized
 * text from the instantiation node's path when no message was supplied.
 */
package com.quarilix.template.engine;

/**
 * Thrown when a reference from a content element to an instantiation
 * element cannot be satisfied.
 */
public class NdTemplateUnsatisfiedReferenceException extends NdTemplateException
{
    private NdContentElement node;
    private NdInstantiationElement instantiationNode;
    /**
     * Set to true by the two-argument constructor; the other constructors take it from the caller.
     */
    private boolean parameterNotFound;

    /**
     * Treats a missing parameter as the cause and passes no message, so getMessage falls back to
     * the generated text.
     */
    NdTemplateUnsatisfiedReferenceException( NdContentElement node,
                                             NdInstantiationElement instantiationNode )
    {
        this( node, instantiationNode, true, null );
    }

    NdTemplateUnsatisfiedReferenceException( NdContentElement node,
                                             NdInstantiationElement instantiationNode,
                                             boolean parameterNotFound )
    {
        this( node, instantiationNode, parameterNotFound, null );
    }

    NdTemplateUnsatisfiedReferenceException( NdContentElement node,
                                             NdInstantiationElement instantiationNode,
                                             boolean parameterNotFound,
                                             String message )
    {
        super( message );
        this.node = node;
        this.instantiationNode = instantiationNode;
        this.parameterNotFound = parameterNotFound;
    }

    public NdContentElement getNode()
    {
        return node;
    }

    public NdInstantiationElement getInstantiationNode()
    {
        return instantiationNode;
    }

    public boolean isParameterNotFound()
    {
        return parameterNotFound;
    }

    public String getMessage()
    {
        String message = super.getMessage();
        // Fall back to a generated message when none was given
        if (message == null || message.length() == 0) {
            // The generated text uses only the instantiation node's path, so instantiationNode
            // must be non-null whenever the message is null or empty.
            message = NdStrings.formatOne( "UnsatisfiedRefToInstantiationModel",
                                           instantiationNode.getPath() );
        }
        return message;
    }
}
