package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationException;
import com.quarilix.template.engine.NdInstantiationRuntimeException;
import com.quarilix.template.engine.NdInvalidInstantiationException;

/**
 * Represents the exception that is thrown when an invalid NdInstanceNode is
 * created. An NdInvalidInstanceNodeException wraps an
 * NdInvalidInstantiationException and provides access to the corresponding
 * instance nodes.
 */
public class NdInvalidInstanceNodeException
    extends Exception
{
    /**
     * The registry is kept so that nodes can be built later, on request, from the wrapped
     * exception's elements.
     */
    NdInvalidInstanceNodeException(
        NdInvalidInstantiationException exception,
        TemplateBeanRegistry registry)
    {
        this.instantiationException = exception;
        this.nodeFactory = registry;
    }

    /**
     * Gets an NdInstanceNode for the underlying instantiation (this is
     * equivalent to getValidatedNode on the underlying
     * NdInvalidInstantiationException).
     */
    public NdInstanceNode getValidatedNode()
    {
        // Each call builds a new node from the registry, and the result is not cached.
        NdInstantiationElement el = instantiationException.getElement();
        try {
            return nodeFactory.createInstanceNode(el);
        }
        catch (NdInstantiationException ex)
        {
            // The checked factory exception is rethrown unchecked and carries the failing element.
            throw new NdInstantiationRuntimeException(ex, el);
        }
    }

    /**
     * Returns an NdInvalidInstanceNodeInfoList for this exception.
     * This can incur a performance penalty if this exception represents
     * and NdInstantiation with many nodes.
     */
    public NdInvalidInstanceNodeInfoList getProblemNodes()
    {
        // The first call builds one node per problem element, and later calls return the same
        // list.
        if (problemNodes == null)
            this.problemNodes =
                new NdInvalidInstanceNodeInfoList(instantiationException,
                                                  nodeFactory);
        return problemNodes;
    }

    /**
     * Returns the underlying exception message.
     */
    public String getMessage()
    {
        // This is overridden because the constructor passes no message to Exception.
        return instantiationException.getMessage();
    }

    /**
     * Returns the underlying short exception message.
     */
    public String getShortMessage()
    {
        return instantiationException.getShortMessage();
    }

    //==============================================================
    // Fields.
    //==============================================================

    //
    // The corresponding instantiation exception.
    //
    private NdInvalidInstantiationException instantiationException;

    //
    // A cached node registry.
    //

    private TemplateBeanRegistry nodeFactory;

    //
    // The information about the invalid nodes.
    // Only built when 'getProblemNodes()' is called.
    //
    private NdInvalidInstanceNodeInfoList problemNodes;
}
