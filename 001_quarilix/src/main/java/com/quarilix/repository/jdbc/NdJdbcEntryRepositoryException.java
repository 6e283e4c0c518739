package com.quarilix.repository.jdbc;

import com.quarilix.repository.base.NdRepositoryException;

/**
 * Base JDBC repository exception.
 */
public class NdJdbcEntryRepositoryException extends NdRepositoryException {

    /**
     * JDBC repository entry.
     */
    private NdJdbcRepositoryEntry entry;

    /**
     * Exception message.
     */
    private String message;

    /**
     * Constructor
      * @param message exception message
     */
    public NdJdbcEntryRepositoryException(String message) {
        super(message);
    }

    /**
     * Constructor
     * @param cause cause exception.
     */
    public NdJdbcEntryRepositoryException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructor
     * @param message exception message
     * @param cause cause exception.
     */
    public NdJdbcEntryRepositoryException(String message, Throwable cause) {
        super(message, cause);
    }

    /*
     * Constructor
     * @param message exception message
     * @param entry  JDBC repository entry on which the exception occurred
     */
    public NdJdbcEntryRepositoryException(String message, NdJdbcRepositoryEntry entry) {
        super(message);
        setEntry(entry);
    }
    /**
     * Constructor
     * @param message exception message
     * @param entry  JDBC repository entry on which the exception occurred
     * @param cause cause exception.
     */
    public NdJdbcEntryRepositoryException(String message, NdJdbcRepositoryEntry entry, Throwable cause) {
        super(message, cause);
        setEntry(entry);
    }

    /**
     * Returns the JDBC repository entry on which the exception occurred.
     * @return JDBC repository entry
     */
    public NdJdbcRepositoryEntry getEntry() {
        return entry;
    }

    /**
     * Package-private, so only classes in this package can attach an entry after construction.
     */
    void setEntry(NdJdbcRepositoryEntry entry) {
        this.entry = entry;
    }

    /**
     * Returns message.
     * @return message
     */
    public String getMessage() {
        // No constructor sets this field, so the superclass message is returned until setMessage
        // supplies a replacement.
        return message != null ? message : super.getMessage();
    }

    /**
     * Sets message.
     * @param message
     */
    void setMessage(String message) {
        // Overrides the message given at construction without creating a new exception.
        this.message = message;
    }

}
