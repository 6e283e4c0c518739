package com.quarilix.template.engine;

/**
 * <p>
 * Thrown to indicate that a syntactically
 * invalid type name was parsed.&#160;
 * </p>
 */

public class NdTypeParsingException extends NdTemplateException {

    /**
     * Constructs a new exception with <code>null</code>
     * as its detail message.
     */
    public NdTypeParsingException() {
    }

    /**
     * <code>NdTypeParsingException</code> can be constructed
     * with a custom message via this constructor
     *
     * @param message the custom message for this exception
     */
    public NdTypeParsingException(String message) {
        // The message is kept in this class's own field, not passed to the superclass.
        setMessage(message);
    }

    /**
     * Constructs a new exception with the specified cause.
     *
     * @param cause the cause.
     */
    public NdTypeParsingException(Exception cause) {
        super(cause);
    }

    public void setMessage(String name) {
        name_illegal_msg = name;
    }

    /**
     * Returns only the locally stored message. It is null for the no-argument and cause
     * constructors.
     */
    public String getMessage() {
        return name_illegal_msg;
    }

    private String name_illegal_msg;

}
