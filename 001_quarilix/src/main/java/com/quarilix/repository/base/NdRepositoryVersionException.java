package com.quarilix.repository.base;

import com.quarilix.repository.naming.NdLocation;

/**
 * The base class for repository exceptions dealing with versioning and workspaces.
 */
public class NdRepositoryVersionException extends NdRepositoryException {

    /**
     * Create an exception with no cause or message.
     * It should normally store some kind of cause or message.
     */
    public NdRepositoryVersionException() {
        super();
    }

    /**
     * Create an exception with no cause or message but initialized with exceptions and locations.
     *
     * @param exceptions The exceptions.
     * @param locations  The locations.
     */
    public NdRepositoryVersionException(Exception exceptions[], NdLocation locations[]) {
        this.exceptions = exceptions;
        this.locations = locations;
    }

    /**
     * Create an exception with based on a cause.
     *
     * @param cause The cause.
     */
    public NdRepositoryVersionException(Throwable cause) {
        super(cause);
    }

    /**
     * Create an exception with based on a message.
     *
     * @param msg The message.
     */
    public NdRepositoryVersionException(String msg) {
        super(msg);
        // Only this constructor records msg in the local field. The others leave it null, so
        // getMessage falls back to the exceptions or to the superclass message.
        message = msg;
    }

    /**
     * Create an exception with based on a message and a cause.
     *
     * @param msg   The message.
     * @param cause The cause.
     */
    public NdRepositoryVersionException(String msg, Throwable cause) {
        super(msg, cause);
    }

    /**
     * Requires a non-empty exceptions array, because element 0 is read without a check. Messages
     * are joined with ';' and no space, so "a" and "b" give "a;b". A null first message followed
     * by "b" gives "null;b".
     */
    void concatenateMessages() {
        message = exceptions[0].getMessage();
        if (exceptions.length > 1) {
            int i = 1;
            for (; i < exceptions.length; i++) message += (";" + exceptions[i].getMessage());
        }
    }

    /**
     * Get the exceptions.
     *
     * @return The exceptions.
     */
    public Exception[] getExceptions() {
        // Never returns null; an empty array stands in when none were given.
        return (exceptions != null) ? exceptions : new Exception[0];
    }

    /**
     * Get the locations.
     *
     * @return The locations.
     */
    public NdLocation[] getLocations() {
        return (locations != null) ? locations : new NdLocation[0];
    }

    /**
     * Get the message.
     *
     * @return The message.
     */
    public String getMessage() {
        // Once a non-empty message is stored it is reused, so later changes to the exceptions
        // array are not reflected. A null or empty result is recomputed on every call.
        if (message == null || message.length() == 0) {
            if (exceptions != null && exceptions.length > 0) concatenateMessages();
            else message = super.getMessage();
        }
        return message;

    }

    private String message;
    private NdLocation[] locations;
    private Exception[] exceptions;
}
