/*
 * Checks repository permissions through a remote accessor. Each check reduces a typed
 * authorization request to a directory name, an entity name, an optional payload and an integer
 * operation code, then sends them to NdRepositoryAccessor together with the session id.
 * openConnection and closeConnection open and close the accessor's authorization connection for
 * that same session, which is read from the RMI repository on each call. RemoteException and
 * NdRepositoryException from either side are rethrown as NdRepositoryAuthorizationException, so
 * callers only ever see the authorization exception type.
 */
package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryAuthorizationException;
import com.quarilix.repository.base.NdRepositoryAuthorizationManager;
import com.quarilix.repository.base.NdRepositoryAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryDirectoryAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryDirectoryEntriesListAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryDirectoryEntryAddAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryDirectoryEntryAttributesReadAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryDirectoryEntryAttributesWriteAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryDirectoryEntryLookupAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryDirectoryEntryRemoveAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryDirectoryEntryVersionAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryEntryLockAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryEntryUnlockAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItemAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositoryItemContentReadAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryItemContentWriteAuthorizationRequest;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.server.NdRepositoryAccessor;
import com.quarilix.util.NdWrappedException;

import java.rmi.RemoteException;

public class NdRmiRepositoryAuthorizationManager implements NdRepositoryAuthorizationManager {

    /**
     * Accessor on the server side that performs the actual checks; every public method here
     * delegates to it.
     */
    private NdRepositoryAccessor accessor = null;
    /**
     * Held as NdRmiRepository because the session id comes from that type; the constructor
     * downcasts to it.
     */
    private NdRmiRepository repository = null;

    /**
     * The repository passed in must be an NdRmiRepository, otherwise the cast throws
     * ClassCastException when the manager is built.
     */
    public NdRmiRepositoryAuthorizationManager(NdRepository repository, NdRepositoryAccessor accessor) {
        super();
        this.repository = (NdRmiRepository) repository;
        this.accessor = accessor;
    }

    /**
     * Opens the accessor's authorization connection for this manager's session; a RemoteException
     * is rethrown with its message and kept as the cause.
     */
    public void openConnection(com.quarilix.repository.base.NdRepository repository) throws NdRepositoryAuthorizationException {
        try {
            Object sessionReference = this.repository.getSessionId();
            accessor.openAuthorizationConnection(sessionReference);
        }
        catch (RemoteException e) {
            throw new NdRepositoryAuthorizationException(e.getMessage(), e);
        }
    }

    /**
     * Works in two phases: first it resolves where the target lives (directory path and entity
     * name) from the kind of target in the request, then it picks the operation from the request's
     * concrete type and makes one remote check.
     */
    public void checkAuthorizationRequest(com.quarilix.repository.base.NdRepositoryAuthorizationRequest request) throws NdRepositoryAuthorizationException {
        String directoryName = null;
        String entityName = null;
        Object attributes = null;

        this.repository.getSessionId();
        try {
            // Directory requests carry only a directory, so entityName stays null unless the
            // second phase sets it. The repository root maps to the empty path, so a check on the
            // root gives directoryName "".
            if (request instanceof NdRepositoryDirectoryAuthorizationRequest) {
                NdRmiRepositoryEntry repositoryDirectory = (NdRmiRepositoryDirectory) ((NdRepositoryDirectoryAuthorizationRequest) request).getRepositoryDirectory();
                directoryName = (repositoryDirectory instanceof NdRepository ? "" : repositoryDirectory.getPath());
            }
            else if (request instanceof NdRepositoryItemAuthorizationRequest) {
                // For an item, the name comes from the item and the path from its container; e.g.
                // if the container's getPath returns "/docs" and the item is named "a.txt", the
                // check uses ("/docs", "a.txt"). A container that is not an
                // NdRmiRepositoryDirectory fails the cast.
                NdRmiRepositoryEntry repositoryItem = (NdRmiRepositoryItem) ((NdRepositoryItemAuthorizationRequest) request).getRepositoryItem();
                entityName = repositoryItem.getName();
                NdRmiRepositoryEntry containerDirectory = (NdRmiRepositoryDirectory) repositoryItem.getContainerDirectory();
                directoryName = (containerDirectory instanceof NdRepository ? "" : containerDirectory.getPath());
            }
            else if (request instanceof NdRepositoryEntryAuthorizationRequest) {
                // This branch is tested after the directory and item branches, so it only applies
                // to requests that match neither of them.
                NdRmiRepositoryEntry repositoryEntry = (NdRmiRepositoryEntry) ((NdRepositoryEntryAuthorizationRequest) request).getTargetRepositoryEntry();
                entityName = repositoryEntry.getName();
                NdRmiRepositoryEntry containerDirectory = (NdRmiRepositoryDirectory) repositoryEntry.getContainerDirectory();
                // When there is no container, entityName is forced to "" and directoryName stays
                // null, unlike the root-as-container case, which gives directoryName "".
                if (containerDirectory == null) {
                    // repository
                    entityName = "";
                }
                else {
                    directoryName = (containerDirectory instanceof NdRepository ? "" : containerDirectory.getPath());
                }
            }
        }
        catch (NdRepositoryException e) {
            // Failures while resolving names or paths end the check here, before any remote call,
            // with the original exception kept as the cause.
            throw new NdRepositoryAuthorizationException(((NdWrappedException) e).getMessage(), e);
        }

        Object sessionReference = this.repository.getSessionId();
        try {
            // Each branch passes its own code, from 1 to 11, to name the operation; the payload
            // stays null unless the request carries attributes, attribute ids or content.
            if (request instanceof NdRepositoryDirectoryEntriesListAuthorizationRequest) {
                accessor.checkAuthorizationRequest(sessionReference, directoryName, entityName, attributes, 1);
            }
            else if (request instanceof NdRepositoryDirectoryEntryAddAuthorizationRequest) {
                // Add, attribute-read, attribute-write, remove and version requests replace
                // entityName with the named entry when one is given; a null entry keeps the name
                // resolved in the first phase.
                NdRepositoryEntry repositoryEntry = ((NdRepositoryDirectoryEntryAddAuthorizationRequest) request).getRepositoryEntry();
                if (repositoryEntry != null) {
                    entityName = repositoryEntry.getName();
                }
                NdRepositoryEntryAttribute[] repositoryEntryAttributes = ((NdRepositoryDirectoryEntryAddAuthorizationRequest) request).getRepositoryEntryAttributes();
                accessor.checkAuthorizationRequest(sessionReference, directoryName, entityName, repositoryEntryAttributes, 2);
            }
            else if (request instanceof NdRepositoryDirectoryEntryAttributesReadAuthorizationRequest) {
                NdRepositoryEntry repositoryEntry = ((NdRepositoryDirectoryEntryAttributesReadAuthorizationRequest) request).getRepositoryEntry();
                if (repositoryEntry != null) {
                    entityName = repositoryEntry.getName();
                }
                String[] repositoryEntryAttributeIds = ((NdRepositoryDirectoryEntryAttributesReadAuthorizationRequest) request).getRepositoryEntryAttributeIds();
                accessor.checkAuthorizationRequest(sessionReference, directoryName, entityName, repositoryEntryAttributeIds, 3);
            }
            else if (request instanceof NdRepositoryDirectoryEntryAttributesWriteAuthorizationRequest) {
                NdRepositoryEntry repositoryEntry = ((NdRepositoryDirectoryEntryAttributesWriteAuthorizationRequest) request).getRepositoryEntry();
                if (repositoryEntry != null) {
                    entityName = repositoryEntry.getName();
                }
                NdRepositoryEntryAttribute[] repositoryEntryAttributes = ((NdRepositoryDirectoryEntryAttributesWriteAuthorizationRequest) request).getRepositoryEntryAttributes();
                accessor.checkAuthorizationRequest(sessionReference, directoryName, entityName, repositoryEntryAttributes, 4);
            }
            else if (request instanceof NdRepositoryDirectoryEntryLookupAuthorizationRequest) {
                // A lookup prefers the explicit name. If that is null, the request's NdLocation is
                // translated into a name through the repository's location manager, and the
                // translated name is what gets checked.
                String name = ((NdRepositoryDirectoryEntryLookupAuthorizationRequest) request).getName();
                if (name == null) {
                    NdLocation repositoryLocation = ((NdRepositoryDirectoryEntryLookupAuthorizationRequest) request).getRepositoryLocation();
                    name = request.getRepository().getRepositoryEntryLocationManager().translateLocation(repositoryLocation);
                }
                accessor.checkAuthorizationRequest(sessionReference, directoryName, name, attributes, 5);
            }
            else if (request instanceof NdRepositoryDirectoryEntryRemoveAuthorizationRequest) {
                NdRepositoryEntry repositoryEntry = ((NdRepositoryDirectoryEntryRemoveAuthorizationRequest) request).getRepositoryEntry();
                if (repositoryEntry != null) {
                    entityName = repositoryEntry.getName();
                }
                accessor.checkAuthorizationRequest(sessionReference, directoryName, entityName, attributes, 6);
            }
            else if (request instanceof NdRepositoryDirectoryEntryVersionAuthorizationRequest) {
                NdRepositoryEntry repositoryEntry = ((NdRepositoryDirectoryEntryVersionAuthorizationRequest) request).getRepositoryEntry();
                if (repositoryEntry != null) {
                    entityName = repositoryEntry.getName();
                }
                accessor.checkAuthorizationRequest(sessionReference, directoryName, entityName, attributes, 7);
            }
            else if (request instanceof NdRepositoryEntryLockAuthorizationRequest) {
                // Lock, unlock and content-read checks rely only on the target resolved in the
                // first phase and send no payload.
                accessor.checkAuthorizationRequest(sessionReference, directoryName, entityName, attributes, 8);
            }
            else if (request instanceof NdRepositoryEntryUnlockAuthorizationRequest) {
                accessor.checkAuthorizationRequest(sessionReference, directoryName, entityName, attributes, 9);
            }
            else if (request instanceof NdRepositoryItemContentReadAuthorizationRequest) {
                accessor.checkAuthorizationRequest(sessionReference, directoryName, entityName, attributes, 10);
            }
            else if (request instanceof NdRepositoryItemContentWriteAuthorizationRequest) {
                // Content writes send the new content object as the payload, together with code
                // 11.
                NdRepositoryItemContent repositoryItemContent = ((NdRepositoryItemContentWriteAuthorizationRequest) request).getRepositoryItemContent();
                accessor.checkAuthorizationRequest(sessionReference, directoryName, entityName, repositoryItemContent, 11);
            }
        }
        catch (RemoteException e) {
            // Both remote and repository failures become authorization failures, so a check that
            // cannot reach the server is reported the same way as a refused one.
            throw new NdRepositoryAuthorizationException(e.getMessage(), e);
        }
        catch (NdRepositoryException e) {
            throw new NdRepositoryAuthorizationException(((NdWrappedException) e).getMessage(), e);
        }
    }

    /**
     * Closes the accessor's authorization connection for the session id taken from the repository
     * given to the constructor.
     */
    public void closeConnection(com.quarilix.repository.base.NdRepository repository) throws NdRepositoryAuthorizationException {
        try {
            Object sessionReference = this.repository.getSessionId();
            accessor.closeAuthorizationConnection(sessionReference);
        }
        catch (RemoteException e) {
            throw new NdRepositoryAuthorizationException(e.getMessage(), e);
        }
    }
}
