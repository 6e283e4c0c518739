/*
 * Turns repository authorization requests into remote permission checks made through an accessor,
 * all keyed by the session id of the RMI repository given at construction. The open and close
 * methods pass that session id to the accessor's matching authorization-connection calls. Each
 * check works in two passes: it first derives a directory path and entry name from the general
 * shape of the request, then picks an operation code and extra info from the concrete request type
 * and sends the five values in one remote call. Remote and repository failures reach callers only
 * as authorization exceptions that wrap the original as cause.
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
import com.quarilix.repository.base.NdRepositoryEntryName;
import com.quarilix.repository.base.NdRepositoryEntryUnlockAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItemAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositoryItemContentReadAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryItemContentWriteAuthorizationRequest;
import com.quarilix.repository.server.NdRepositoryAccessor;

import java.rmi.RemoteException;

/**
 * Authorization manager for RMI repository requests.
 * Encapsulates asking the repository to check that the current session is 
 * authorized to make a request.
 */
public class NdRmiRepositoryAuthorizationManager 
		implements NdRepositoryAuthorizationManager {
	
	/** Remote repository object. */
	private NdRepositoryAccessor accessor;
	
	/** RMI Repository object. */
	private NdRmiRepository repository;

	/**
	 * Constructor specifying the local repository and remote repository accessor
	 * objects.
	 * @param repository the local repository access manager.
	 * @param accessor the remote repository accessor.
	 */
	public NdRmiRepositoryAuthorizationManager(NdRepository repository, 
			                                   NdRepositoryAccessor accessor) {
		// The downcast makes construction fail with a ClassCastException unless the repository is
		// an RMI repository, because later calls need its session id.
		this.repository = (NdRmiRepository) repository;
		this.accessor = accessor;
	}
	
	/**
	 * Open the authorization manager connection.
	 */
	public void openConnection(NdRepository repository) 
			throws NdRepositoryAuthorizationException {
		// The repository argument is not used; the session id always comes from the repository
		// stored at construction.
		try {		
			accessor.openAuthorizationConnection(
					this.repository.getSessionId());
		} catch (RemoteException re) {
			// The remote failure is wrapped, keeping its message and cause, so callers need to
			// handle only the authorization exception type.
			throw new NdRepositoryAuthorizationException(re.getMessage(), re);
		}
	}
	
	/**
	 * Checks that the current session is authorized to make the authorization 
	 * request.
	 * @param request the request that the current session is trying to make
	 */
	public void checkAuthorizationRequest (
			NdRepositoryAuthorizationRequest request) 
					throws NdRepositoryAuthorizationException {
		// These five locals are the whole payload of the remote check; any that no branch sets are
		// sent as null, or 0 for the operation.
		Object sessionId = null;
		String directory = null;
		String name = null;
		Object info = null;
		int operation = 0;
		
		sessionId = repository.getSessionId();
		
		try {
			// The tests run in the order directory, item, entry, so a request matching more than
			// one kind takes its path from the first that matches.
			if (request instanceof NdRepositoryDirectoryAuthorizationRequest) {
				// The directory is cast to the RMI directory type; a directory of another type
				// fails with a ClassCastException.
				NdRmiRepositoryEntry 
					currentDirectory = (NdRmiRepositoryDirectory) 
						((NdRepositoryDirectoryAuthorizationRequest)request).
							getRepositoryDirectory();
				// A directory that is the repository itself is sent as the empty path "" rather
				// than by its full path.
				if (currentDirectory instanceof NdRepository) {
					directory = "";
				} else {
					directory = currentDirectory.getFullPath();
				}
			} else if (request instanceof 
					NdRepositoryItemAuthorizationRequest) {
				NdRmiRepositoryEntry currentItem = (NdRmiRepositoryItem) 
					((NdRepositoryItemAuthorizationRequest)request).
						getRepositoryItem();
				// For an item the name is its own, and the directory is its parent's path, or ""
				// when the parent is the repository.
				name = currentItem.getName();
				NdRmiRepositoryEntry currentDirectory = 
					currentItem.getDirectory();
				if (currentDirectory instanceof NdRepository) {
					directory = "";
				} else {
					directory = currentDirectory.getFullPath();
				}
			} else if (request instanceof 
					NdRepositoryEntryAuthorizationRequest) {
				NdRmiRepositoryEntry currentDirectory = (NdRmiRepositoryEntry) 
					((NdRepositoryEntryAuthorizationRequest)request).
						getTargetRepositoryEntry();
				name = currentDirectory.getName();
				NdRmiRepositoryEntry currentDirectory2 = 
					currentDirectory.getDirectory();
				// An entry with no parent directory is sent with an empty name and a null
				// directory.
				if (currentDirectory2 == null) {
					name = "";
				} else if (currentDirectory2 instanceof NdRepository) {
					directory = "";
				} else {
					directory = currentDirectory2.getFullPath();
				}
			}
		} catch (NdRepositoryException re) {
			// Path lookups can throw repository exceptions; they are rewrapped the same way as
			// remote failures.
			throw new NdRepositoryAuthorizationException(re.getMessage(), re);
		}
		sessionId = repository.getSessionId();
		// Operation codes passed to the remote accessor
		try {
			// Each request type maps to a fixed code from 1 to 11 that the accessor receives. A
			// request of none of these types gets no remote call and the method returns normally.
			if (request instanceof 
					NdRepositoryDirectoryEntriesListAuthorizationRequest) {
				operation = 1;
				accessor.checkAuthorizationRequest(sessionId, directory, 
						name, info, operation);
			} else if (request instanceof 
					NdRepositoryDirectoryEntryAddAuthorizationRequest) {
				operation = 2;
				NdRepositoryEntry newEntry = 
					((NdRepositoryDirectoryEntryAddAuthorizationRequest)
							request).getRepositoryEntry();
				// When the request carries an entry, its name replaces the one from the first
				// pass; otherwise the earlier name stays, which is null for directory requests.
				if (newEntry != null) {
					name = newEntry.getName();
				}
				NdRepositoryEntryAttribute[] attr = 
					((NdRepositoryDirectoryEntryAddAuthorizationRequest)
							request).getRepositoryEntryAttributes();
				// For an add, the proposed attributes array travels in the info slot.
				info = attr;
				accessor.checkAuthorizationRequest(sessionId, directory, 
						name, info, operation);
			} else if (request instanceof 
					NdRepositoryDirectoryEntryAttributesReadAuthorizationRequest) {
				operation = 3;
				NdRepositoryEntry newEntry = 
					((NdRepositoryDirectoryEntryAttributesReadAuthorizationRequest)
							request).getRepositoryEntry();
				if (newEntry != null) {
					name = newEntry.getName();
				}
				String[] attrNames = 
					((NdRepositoryDirectoryEntryAttributesReadAuthorizationRequest)
							request).getRepositoryEntryAttributeIds();
				// For an attribute read, info holds the requested attribute id strings rather than
				// attribute objects.
				info = attrNames;
				accessor.checkAuthorizationRequest(sessionId, directory, 
						name, info, operation);
			} else if (request instanceof 
					NdRepositoryDirectoryEntryAttributesWriteAuthorizationRequest) {
				operation = 4;
				NdRepositoryEntry newEntry = 
					((NdRepositoryDirectoryEntryAttributesWriteAuthorizationRequest)
							request).getRepositoryEntry();
				if (newEntry != null) {
					name = newEntry.getName();
				}
				NdRepositoryEntryAttribute[] attr = 
					((NdRepositoryDirectoryEntryAttributesWriteAuthorizationRequest)
							request).getRepositoryEntryAttributes();
				info = attr;				
				accessor.checkAuthorizationRequest(sessionId, directory, 
						name, info, operation);
			} else if (request instanceof 
					NdRepositoryDirectoryEntryLookupAuthorizationRequest) {
				operation = 5;
				// For a lookup the plain string name comes first; only when it is null is the name
				// object turned into a string by the repository's name manager.
				name = ((NdRepositoryDirectoryEntryLookupAuthorizationRequest)
						request).getName();
				if (name == null) {
					NdRepositoryEntryName nameObj = 
						((NdRepositoryDirectoryEntryLookupAuthorizationRequest)
								request).getRepositoryEntryName();
					name = request.getRepository().getRepositoryEntryNameManager().
						convertName(nameObj);
				}
				accessor.checkAuthorizationRequest(sessionId, directory, 
						name, info, operation);
			} else if (request instanceof 
					NdRepositoryDirectoryEntryRemoveAuthorizationRequest) {
				operation = 6;
				NdRepositoryEntry newEntry = 
					((NdRepositoryDirectoryEntryRemoveAuthorizationRequest)
							request).getRepositoryEntry();
				if (newEntry != null) {
					name = newEntry.getName();
				}				
				accessor.checkAuthorizationRequest(sessionId, directory, 
						name, info, operation);
			} else if (request instanceof 
					NdRepositoryDirectoryEntryVersionAuthorizationRequest) {
				operation = 7;
				NdRepositoryEntry newEntry = 
					((NdRepositoryDirectoryEntryVersionAuthorizationRequest)
							request).getRepositoryEntry();
				if (newEntry != null) {
					name = newEntry.getName();
				}				
				accessor.checkAuthorizationRequest(sessionId, directory, 
						name, info, operation);
			} else if (request instanceof 
					NdRepositoryEntryLockAuthorizationRequest) {
				// Lock, unlock and content read send only the path and name from the first pass,
				// with info left null.
				operation = 8;
				accessor.checkAuthorizationRequest(sessionId, directory, 
						name, info, operation);
			} else if (request instanceof 
					NdRepositoryEntryUnlockAuthorizationRequest) {
				operation = 9;
				accessor.checkAuthorizationRequest(sessionId, directory, 
						name, info, operation);
			} else if (request instanceof 
					NdRepositoryItemContentReadAuthorizationRequest) {
				operation = 10;
				accessor.checkAuthorizationRequest(sessionId, directory, 
						name, info, operation);
			} else if (request instanceof 
					NdRepositoryItemContentWriteAuthorizationRequest) {
				operation = 11;
				NdRepositoryItemContent content = 
					((NdRepositoryItemContentWriteAuthorizationRequest)
							request).getRepositoryItemContent();
				// For a content write, the new item content itself is sent as info.
				info = content;
				accessor.checkAuthorizationRequest(sessionId, directory, 
						name, info, operation);
			}
		} catch (RemoteException re) {
			// Both failure kinds are wrapped alike, so a caller cannot tell a remote transport
			// error from a local repository error except through the cause.
			throw new NdRepositoryAuthorizationException(re.getMessage(), re);
		} catch (NdRepositoryException re) {
			throw new NdRepositoryAuthorizationException(re.getMessage(), re);
		}
	}
		
	/**
	 * Closes (unregisters) this authorization manager.
	 */
	public void closeConnection(NdRepository repository) 
			throws NdRepositoryAuthorizationException {
		// Like the open method, this ignores its argument and closes the connection for the stored
		// repository's session id.
		try {
			accessor.closeAuthorizationConnection(
					this.repository.getSessionId());
		} catch (RemoteException re) {
			throw new NdRepositoryAuthorizationException(re.getMessage(), re);
		}
	}
}
