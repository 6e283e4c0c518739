package com.quarilix.repository.base;

/**
 * The base class for repository server exceptions.
 */
public class NdRepositoryServerException extends NdRepositoryException {

    /**
     * Create an exception with no cause or message.
     * It should normally store some kind of cause or message.
     */
    public NdRepositoryServerException() {
    }

    /**
     * Create an exception with no cause or message but initialized with a set of objects.
     *
     * @param objects Objects to be stored.
     */
    public NdRepositoryServerException(Object objects[]) {
        // The array is stored as passed and not copied, so later changes made by the caller show
        // through getObjects.
        this.objects = objects;
    }

    /**
     * Create an exception with no cause but initialized with a message and a set of objects.
     *
     * @param objects Objects to be stored.
     * @param msg Message for the exception.
     */
    public NdRepositoryServerException(Object objects[], String msg) {
        super(msg);
        this.objects = objects;
    }

    /**
     * Create an exception with based on a cause.
     *
     * @param cause The cause.
     */
    public NdRepositoryServerException(Throwable cause) {
        // Constructors that take no objects array leave the field null.
        super(cause);
    }

    /**
     * Create an exception with based on a message.
     *
     * @param msg The message.
     */
    public NdRepositoryServerException(String msg) {
        super(msg);
    }

    /**
     * Create an exception with based on a message and a cause.
     *
     * @param msg   The message.
     * @param cause The cause.
     */
    public NdRepositoryServerException(String msg, Throwable cause) {
        super(msg, cause);
    }

    /**
     * Retrieve the objects stored in this exception.
     *
     * @return The objects.
     */
    public Object[] getObjects() {
        // Returns null, not an empty array, when no objects array was given.
        return objects;
    }

    private Object objects[] = null;
}
