package com.quarilix.template.engine;

/**
 * Exception that occurs when a fatal error is encountered
 * instantiating a template section.
 */
public class NdTemplateInstantiateSectionException extends NdTemplateException {
    
    /**
     * The node where instantiation failed; getMessage reads its path.
     */
    private NdInstantiationElement node;

    /**
     * Construct a NdTemplateInstantiateSectionException with the specified
     * node and cause.
     *
     * @param t    the cause.
     * @param node the node where the exception occurred.
     */
    NdTemplateInstantiateSectionException(Throwable t,NdInstantiationElement node) {
        super(t);
        this.node = node;
    }

    /**
     * Construct a NdTemplateInstantiateSectionException with the specified
     * node and detail message.
     *
     * @param message the detail message.
     * @param node    the node where the exception occurred.
     */
    NdTemplateInstantiateSectionException(String message,NdInstantiationElement node) {
        super(message);
        this.node = node;
    }

    /**
     * @return the instantiation node where the problem occurred.
     */
    public NdInstantiationElement getNode() {
        return(node);
    }

    public String getMessage() {
        // Prefixes the node's path to the base message, so node must not be null when the message
        // is built.
        return(NdStrings.formatTwo("ContentErrorAt",node.getPath(),super.getMessage()));
    }

}
