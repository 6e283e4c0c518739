/*
 * Version manager for SCM versioning systems that expects its physical resources to be File
 * objects. Each Object-typed internal hook casts its argument to File and hands it to a File-typed
 * method. Server entries and status infos come back as empty arrays, while content and attribute
 * lookups throw not-supported exceptions. Subclasses override these File-typed methods to give
 * real results.
 */
package com.quarilix.repository.scm;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryNotSupportedException;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdVersioningSystemEntry;
import com.quarilix.repository.naming.NdLocation;

import java.io.File;

/**
 * SCM versioning system version manager based on physical resources represented
 * as file objects.
 */
public class NdFileScmVersioningSystemVersionManager extends NdScmVersioningSystemVersionManager
{
    public NdFileScmVersioningSystemVersionManager(NdScmServerConnection scmRepositoryConnection) throws NdRepositoryException
    {
        super();
        // The SCM server connection is set up right after construction, so the manager is bound to
        // that connection before any query reaches it.
        initializeConnection(scmRepositoryConnection);
    }

    public NdVersioningSystemEntry[] getServerEntriesInternal(Object physicalResource) throws NdRepositoryException {
        // A resource that is not a File makes this cast throw a ClassCastException.
        return getServerEntries((File) physicalResource);
    }

    public NdVersioningSystemEntry[] getServerEntries (File locations) throws NdRepositoryException
    {
        // No server entries are known here, so callers get an empty array and never null.
        return new NdVersioningSystemEntry[0];
    }
    
    public NdRepositoryVersionResultSet[] getStatusInfosInternal(Object[] physicalResources) throws NdRepositoryException {
        return getStatusInfos(physicalResources);
    }

    public NdRepositoryVersionResultSet[] getStatusInfos(Object[] locations) throws NdRepositoryException { 
        // Each call returns a new empty array, whatever the number of locations passed in.
        return new NdRepositoryVersionResultSet[0];
    }
    
    public String getContentInternal(
            Object physicalResource) throws NdRepositoryException {
        return getContent((File) physicalResource);
    }

    public String getContent(File file) throws NdRepositoryException {
        throw new NdRepositoryNotSupportedException(getClass(), "getContent");
    }
    
    public NdRepositoryEntryAttribute[] getAttributesInternal(
            Object physicalResource) throws NdRepositoryException {
        return getAttributes((File) physicalResource);
    }

    public NdRepositoryEntryAttribute[] getAttributes(File file) throws NdRepositoryException {
        throw new NdRepositoryNotSupportedException(getClass(), "getAttributes");
    }
    
    public Object convertLocationToPhysicalResource(
            NdLocation location) throws NdRepositoryException {
        // Locations map to File objects, which matches what the casts in the internal hooks above
        // expect.
        return convertLocationToFile(location);
    }
}
