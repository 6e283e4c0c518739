package com.quarilix.repository.base;

/**
 * A version error has occurred that prevented a particular operation
 * from being performed due to security problems with an external
 * version manager.
 */
public class NdRepositoryVersionScmAuthorizationException extends NdRepositoryVersionException {

    /**
     * Create an exception with no cause or message.
     * It should normally store some kind of cause or message.
     */
    public NdRepositoryVersionScmAuthorizationException() {
        // With no message, cause or exceptions, getMessage falls back to the inherited message.
        super();
    }

    /**
     * Create an exception with based on a cause.
     *
     * @param cause The cause.
     */
    public NdRepositoryVersionScmAuthorizationException(Throwable cause) {
        super(cause);
    }

    /**
     * Create an exception with based on a message.
     *
     * @param msg The message.
     */
    public NdRepositoryVersionScmAuthorizationException(String msg) {
        // NdRepositoryVersionException records msg as its own message, so getMessage returns msg
        // unless msg is null or empty.
        super(msg);
    }

    /**
     * Create an exception with based on a message and a cause.
     *
     * @param msg   The message.
     * @param cause The cause.
     */
    public NdRepositoryVersionScmAuthorizationException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
