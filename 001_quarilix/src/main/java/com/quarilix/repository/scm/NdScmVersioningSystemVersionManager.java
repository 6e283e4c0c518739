/*
 * Abstract base for an SCM version manager: each public method that takes an NdLocation turns it
 * into a physical resource object through the abstract convertLocationToPhysicalResource and hands
 * that object to an abstract *Internal method implemented by a subclass. setRepository must be
 * called before convertLocationToFile or getRepositoryPath are used, because it is the only place
 * repositoryPath is set. The server connection is stored only through initializeConnection. Lock
 * infos, histories and labels are unsupported here and throw NdRepositoryNotSupportedException.
 */
package com.quarilix.repository.scm;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryNotSupportedException;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositoryVersionLabel;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdVersioningRepositoryConnection;
import com.quarilix.repository.base.NdVersioningSystemEntry;
import com.quarilix.repository.base.NdVersioningSystemVersionManager;
import com.quarilix.repository.naming.NdLocation;

import java.io.File;

abstract public class NdScmVersioningSystemVersionManager implements NdVersioningSystemVersionManager {

	/**
	 * Derived from the repository in setRepository; stays null until that call, so
	 * convertLocationToFile resolves against null before then.
	 */
	private String repositoryPath;
	private NdRepository repository;
    private NdScmServerConnection connection;
    private boolean persistentConnection;

    public NdVersioningSystemEntry[] getServerEntries(NdLocation location) throws NdRepositoryException {
        // isEntryVersioned returns true in this class, so the empty-array result only happens when
        // a subclass overrides that check.
        if (!isEntryVersioned(location)) return new NdVersioningSystemEntry[0];

        return getServerEntriesInternal(convertLocationToPhysicalResource(location));
    }

	abstract public NdVersioningSystemEntry[] getServerEntriesInternal(Object resource) throws NdRepositoryException;
    
    /**
     * Default throws NdRepositoryNotSupportedException; subclasses that support status queries
     * override it.
     */
    public NdRepositoryVersionResultSet[] getStatusInfosInternal(Object[] resource) throws NdRepositoryException {
        throw new NdRepositoryNotSupportedException(this.getClass(),"getStatusInfos");
    }

	public String getContent(NdLocation location) throws NdRepositoryException {
		return getContentInternal(convertLocationToPhysicalResource(location));
	}

	abstract public String getContentInternal(Object resource) throws NdRepositoryException;


    public NdRepositoryEntryAttribute[] getAttributes(NdLocation location) throws NdRepositoryException {
        return getAttributesInternal(convertLocationToPhysicalResource(location));
    }

	abstract public NdRepositoryEntryAttribute[] getAttributesInternal(Object resource) throws NdRepositoryException;


    public NdRepositoryEntryLockInfo[] getEntryLockInfos(NdLocation[] locations) throws NdRepositoryException {
    	throw new NdRepositoryNotSupportedException(this.getClass(),"getEntryLockInfos");
    }

    
    public NdRepositoryVersionHistory[][] getHistories(NdLocation[] path) throws NdRepositoryException {
    	throw new NdRepositoryNotSupportedException(this.getClass(),"getHistories");
    }

    
    public NdRepositoryVersionLabel[][] getLabels(NdLocation[] locations) throws NdRepositoryException {
    	throw new NdRepositoryNotSupportedException(this.getClass(),"getLabels");
    }

    /**
     * Get the status of a version controlled file.
     * @param locations  Location to check status
     * @return Repository version result set
     */
    public NdRepositoryVersionResultSet[] getStatusInfos(NdLocation[] locations) throws NdRepositoryException {
        // Unlike the single-location methods, the locations are not converted to physical
        // resources first, so an override of getStatusInfosInternal receives the NdLocation
        // objects themselves.
        return getStatusInfosInternal(locations);
    }

	public void setRepository(NdRepository repository) throws NdRepositoryException {
		this.repository = repository;
		// The repository is assigned before the path is computed, so if initializeRepositoryPath
		// throws, the new repository is kept while repositoryPath keeps its previous value.
		this.repositoryPath = initializeRepositoryPath(repository);
	}

	public void enablePersistentConnection(boolean connect) throws NdRepositoryException {
		this.persistentConnection = connect;
	}

	public NdRepository getRepository() {
		return this.repository;
	}

	public NdScmServerConnection getConnection() {
		return this.connection;
	}
	
	/**
	 * Subclasses can override this to compute the path differently; setRepository calls it on
	 * every assignment.
	 */
	protected String initializeRepositoryPath(NdRepository repository) throws NdRepositoryException {
		return NdScmSupport.getRepositoryPath(repository);
	}

    protected void initializeConnection(NdVersioningRepositoryConnection connection) throws NdRepositoryException {
        try {
            // A connection of another type fails the cast and is reported as a repository
            // exception; a null connection passes the cast and is stored as null.
            this.connection = (NdScmServerConnection) connection;
        } catch (ClassCastException e) {
            throw new NdRepositoryException(NdStrings.getString("NoScmServerConnection"));
        }
    }

    /**
     * Convert the given repositoryName location to the corresponding physical resource bean
     */
    public abstract Object convertLocationToPhysicalResource(NdLocation location)  throws NdRepositoryException;

    /**
     * Convert the given repositoryName location to the corresponding physical file
     */
    protected File convertLocationToFile(NdLocation l) {
    	// The resulting file depends on repositoryPath, so the result changes after each
    	// setRepository call.
    	return NdScmSupport.convertLocationToFile(repositoryPath, l);
    }

    protected boolean isEntryVersioned(NdLocation entry) throws NdRepositoryException{
        // Default treats every location as versioned, so getServerEntries always queries the
        // server unless a subclass narrows this.
        return true;
    }    
	
	/**
	 * @return Returns the repositoryPath.
	 */
	protected String getRepositoryPath() {
		return repositoryPath;
	}
	
	
	
}
