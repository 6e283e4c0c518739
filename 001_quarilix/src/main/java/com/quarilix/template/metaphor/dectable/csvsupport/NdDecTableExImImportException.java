package com.quarilix.template.metaphor.dectable.csvsupport;

/**
 * The exception that is thrown when an error occurs during importing.
 * This exception provides a message which can be passed on to the user.
 *
 */
public class NdDecTableExImImportException extends RuntimeException {

    /**
     * Constructor.
     * @param message The exception message to provide to the user.
     */
    public NdDecTableExImImportException(final String message) {
        // This is an unchecked exception, so callers need not catch or declare it, even where a
        // method's throws clause names it.
        super(message);
    }

    /**
     * Default constructor.
     */
    public NdDecTableExImImportException() {
        super();
    }
}
