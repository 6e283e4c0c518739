package com.quarilix.template.engine;

import com.quarilix.util.NdWrappedException;

/**
 * Identifies exceptions that occur during the instantiation of a template hierarchy.
 *
 * <p>This type of exception can only occur within the context of a <code>
 * NdInstantiation</code> object, and always specifies the node at which the exception has
 * occurred.</p>
 */
public class NdInstantiationException extends NdWrappedException {

    /**
     * The <code>NdInstantiationElement</code> node at which the exception occurs.
     */
    private NdInstantiationElement node;

    /**
     * Creates an instance of the exception with a specified node, and references an existing
     * throwable.
     *
     * @param throwable
     *      An existing <code>Throwable</code>.
     * @param message
     *      Short message describing what went wrong.
     * @param node
     *      The node at which the exception occurred.
     */
    public NdInstantiationException(Throwable throwable, String message,
        NdInstantiationElement node) {
        super(message, throwable);
        this.node = node;
    }

    /**
     * Creates an instance of the exception with a specified node, and references an existing
     * throwable.
     *
     * @param throwable
     *      An existing <code>Throwable</code>.
     * @param node
     *      The node at which the exception has occurred.
     */
    public NdInstantiationException(Throwable throwable, NdInstantiationElement node) {
        super(throwable);
        this.node = node;
    }

    /**
     * Creates an instance of the exception with a descriptive message, and specifies the node at
     * which the exception occurred.
     *
     * @param message
     *      Exception description.
     * @param node
     *      Reference to the node at which the exception occurred. Helpful when attempting to find
     *      the exception's cause.
     */
    public NdInstantiationException(String message, NdInstantiationElement node) {
        super(message);
        this.node = node;
    }

    /**
     * Creates an instance of the exception, specifying the node at which the exception occured.
     *
     * @param node
     *      Reference to the node at which the exception occurred. Helpful when attempting to find
     *      the exception's cause.
     */
    public NdInstantiationException(NdInstantiationElement node) {
        // No message or cause is passed on, so getMessage shows only the node path.
        this.node = node;
    }

    /**
     * Returns the <code>java.lang.Throwable</code> that caused this exception.
     *
     * @return  The throwable that caused this exception, or null if there was none.
     */
    public Throwable getException() {
        // Kept as an accessor for the wrapped cause; it returns whatever getSourceThrowable holds.
        return getSourceThrowable();
    }

    /**
     * Returns the node in the instantiation model at which the exception has occurred.
     *
     * @return  Reference to the node in the instantiation model at which the exception has occurred.
     */
    public NdInstantiationElement getNode() {
        return node;
    }

    /**
     * Returns the message describing the exception, which includes a reference to the exception's
     * originating element.
     */
    public String getMessage() {
        StringBuffer msg = new StringBuffer();
        // The node is required: this dereferences it without a null check, so every constructor
        // must be given a non-null node.
        msg.append(NdStrings.formatOne("ErrorAtNode", node.getPath()));

        // With no message of its own, only the node line is returned; otherwise the message
        // follows on a second line, as "<ErrorAtNode text>\n<message>".
        String exceptionMsg = super.getMessage();
        if (exceptionMsg != null) {
            msg.append("\n");
            msg.append(exceptionMsg);
        }

        return msg.toString();
    }
}
