package com.quarilix.repository.tools;

import com.quarilix.repository.naming.NdLocation;

public class NdEntryUpdateInfo {

    /**
     * Indexed by update state, so the order must match the constants 0 to 5 below.
     */
    private static final String[] updateStatusMessages = {
            NdStrings.get("UpdateStatusUpdated"),
            NdStrings.get("UpdateStatusMerged"),
            NdStrings.get("UpdateStatusAdded"),
            NdStrings.get("UpdateStatusSkippedDueToVersioningFailure"),
            NdStrings.get("UpdateStatusSkippedDueToOtherFailures"),
            NdStrings.get("EntryDeleted")
    };

	/** An update state which indicates that an entry was updated */
	public static final int ENTRY_UPDATED = 0;

	/** An update state which indicates that an entry was merged */
	public static final int ENTRY_MERGED = 1;

	/** An update state which indicates that an entry was added */
	public static final int ENTRY_ADDED = 2;

	/**
	 * An update state which indicates that an entry was not updated due to a
	 * versioning failure
	 */
	public static final int ENTRY_SKIPPED_DUE_TO_VERSIONING_FAILURE = 3;

	/**
	 * An update state which indicates that an entry was not updated due to some
	 * other failure
	 */
	public static final int ENTRY_SKIPPED_DUE_TO_OTHER_FAILURE = 4;
	
	/** An update state which indicates that an entry was deleted */
	public static final int ENTRY_DELETED = 5;

	/** A special update state which indicates that an entry was not changed */
	public static final int ENTRY_UNCHANGED = -1;

	private final NdLocation location;

	private final int updateState;

	private final Exception wrappedException;

	private final String message;

	private NdEntryUpdateInfo(NdLocation location, int updateState,
			Exception wrappedException, String message) {
		this.location = location;
		this.updateState = updateState;
		this.wrappedException = wrappedException;
		this.message = message;
	}

	public NdEntryUpdateInfo(NdLocation location, int updateState) {
		this(location, updateState, null, null);
	}

	public NdEntryUpdateInfo(NdLocation location, int updateState,
			Exception wrappedException) {
		this(location, updateState, wrappedException, null);
	}

	/**
	 * Records ENTRY_UPDATED. A null or empty message is rejected, because getMessage would
	 * otherwise fall back to the status text.
	 */
	public NdEntryUpdateInfo(NdLocation location, String message) {
		this(location, ENTRY_UPDATED, null, message);
		if (message == null || !(message.length() >= 1))
			throw new IllegalArgumentException(
					NdStrings.get("InvalidEntryUpdateInfoMessage"));
	}

	public NdLocation getLocation() {
		return location;
	}

	public int getUpdateState() {
		return updateState;
	}

	public Exception getWrappedException() {
		return wrappedException;
	}

	/**
	 * Without a custom message, the state must be 0 to 5 or the array lookup throws. Any exception
	 * message is appended, as "<status>; <exception message>".
	 */
	public String getMessage() {
		if (message != null) {
			return message;
		} else {
			String statusMessage = updateStatusMessages[getUpdateState()];

			if (getWrappedException() != null) {
				statusMessage = statusMessage + "; "
						+ getWrappedException().getMessage();
			}

			return NdStrings.format("EntryHasBeenUpdated",
					getLocation().toString(), statusMessage);
		}

	}
}
