package com.quarilix.repository.base;

/**
 * A repository operation failed because the entry already exists in the versioning system.
 */
public class NdRepositoryVersionEntryExistInVersioningSystemException extends NdRepositoryVersionException {
	/**
	 * The four usual exception constructors, each passing straight to
	 * NdRepositoryVersionException; this one calls its default constructor.
	 */
	public NdRepositoryVersionEntryExistInVersioningSystemException() {
	}

	public NdRepositoryVersionEntryExistInVersioningSystemException(Throwable cause) {
		super(cause);
	}

	public NdRepositoryVersionEntryExistInVersioningSystemException(String message) {
		super(message);
	}

	public NdRepositoryVersionEntryExistInVersioningSystemException(String message, Throwable cause) {
		super(message, cause);
	}
}
