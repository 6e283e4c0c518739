package com.quarilix.repository.base;

/**
 * A dual naming conflict has arisen on a version manager.
 */
public class NdRepositoryVersionNameConflictException extends NdRepositoryVersionException {

    /**
     * Configure with a message and the list of conflicting repository entries.
     *
     * @param msg              The message.
     * @param conflictingEntries The conflicting entries.
     */
    public NdRepositoryVersionNameConflictException(String msg, NdRepositoryEntry[] conflictingEntries) {
        super(msg);
        this.conflictingEntries = conflictingEntries;
    }

    /**
     * Get the message.
     *
     * @return The message.
     */
    public String getMessage() {
        // The text is built once and cached. Later changes to the entries array or to the
        // superclass message do not alter what is returned.
        if (cachedMessage == null) {
            String msg = super.getMessage();
            if (conflictingEntries != null && conflictingEntries.length > 0) {
                // The layout is the base message, a blank line, a heading, and then one absolute
                // path per line.
                msg += "\n\n" + NdStrings.get("ConflictingEntriesList");
                for (int i = 0; i < conflictingEntries.length; i++)
                    try {
                        // An entry whose path cannot be resolved is dropped without notice, so the
                        // list may be shorter than getConflictingEntries.
                        msg += "\n" + NdRepositorySupport.getAbsolutePath(conflictingEntries[i]);
                    } catch (NdRepositoryException e) {
                    }
            }
            cachedMessage = msg;
        }
        return cachedMessage;
    }

    /**
     * Get the conflicting entries.
     *
     * @return The conflicting entries.
     */
    public NdRepositoryEntry[] getConflictingEntries() {
        return conflictingEntries;
    }

    /**
     * Set the reason for the abort.
     *
     * @param exc The exception
     */
    public void setReasonForAbort(Throwable exc) {
        reasonForAbort = exc;
    }

    /**
     * Get the reason for the abort.
     *
     * @return The reason for the abort, or <code>null</code> if none was set.
     */
    public Throwable getReasonForAbort() {
        return reasonForAbort;
    }

    public int getConflictType() {
        return conflictType;
    }

    public void setConflictType(int conflictType) {
        this.conflictType = conflictType;
    }

    /**
     * These are the values for setConflictType. The field starts at 0, which matches none of them,
     * until it is set.
     */
    public static final int CHECK_IN = 1;
    public static final int UPDATE = 2;
    public static final int RESTORE = 3;

    private int conflictType;
    private NdRepositoryEntry[] conflictingEntries;
    private Throwable reasonForAbort;
    private String cachedMessage;
}
