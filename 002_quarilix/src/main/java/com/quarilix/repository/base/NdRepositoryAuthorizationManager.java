/*
 * Contract for deciding whether repository operations may proceed. An implementation is given the
 * repository through openConnection and closeConnection, and is handed each
 * NdRepositoryAuthorizationRequest through checkAuthorizationRequest.
 */
package com.quarilix.repository.base;

public interface NdRepositoryAuthorizationManager {
    /**
     * Integer codes for the eleven request kinds, numbered 1 to 11, one for each request class
     * named alike.
     */
    public static final int DirectoryEntriesListAuthorizationRequest = 1;
    public static final int DirectoryEntryAddAuthorizationRequest = 2;
    public static final int DirectoryEntryAttributesReadAuthorizationRequest = 3;
    public static final int DirectoryEntryAttributesWriteAuthorizationRequest = 4;
    public static final int DirectoryEntryLookupAuthorizationRequest = 5;
    public static final int DirectoryEntryRemoveAuthorizationRequest = 6;
    public static final int DirectoryEntryVersionAuthorizationRequest = 7;
    public static final int EntryLockAuthorizationRequest = 8;
    public static final int EntryUnlockAuthorizationRequest = 9;
    public static final int ItemContentReadAuthorizationRequest = 10;
    public static final int ItemContentWriteAuthorizationRequest = 11;

    public abstract void openConnection(NdRepository repository)
            throws NdRepositoryAuthorizationException;

    /**
     * A refusal is signalled by throwing NdRepositoryAuthorizationException; returning normally
     * means the check raised no objection.
     */
    public abstract void checkAuthorizationRequest(NdRepositoryAuthorizationRequest ndrepositoryauthorizationrequest)
            throws NdRepositoryAuthorizationException;

    public abstract void closeConnection(NdRepository repository)
            throws NdRepositoryAuthorizationException;
}
