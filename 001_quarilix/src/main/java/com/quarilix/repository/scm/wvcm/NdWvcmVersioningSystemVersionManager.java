/*
 * Serves server-side version data for a WVCM repository. The Object-typed Internal methods cast
 * their argument to a Resource and forward it. Server entry listing returns nothing, and content
 * and attribute reads are rejected as unsupported. Repository paths and physical resources are
 * derived from the underlying NdWvcmRepository, after unwrapping a workspace to its physical
 * repository entry.
 */
package com.quarilix.repository.scm.wvcm;

import com.quarilix.repository.base.NdFileBasedRepository;
import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryNotSupportedException;
import com.quarilix.repository.base.NdVersioningSystemEntry;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.scm.NdScmServerConnection;
import com.quarilix.repository.scm.NdScmVersioningSystemVersionManager;

import javax.wvcm.Location;
import javax.wvcm.Resource;
import javax.wvcm.WorkspaceProvider;
import javax.wvcm.WvcmException;

public class NdWvcmVersioningSystemVersionManager
    extends NdScmVersioningSystemVersionManager
{
    public NdWvcmVersioningSystemVersionManager(NdScmServerConnection connection)
        throws NdRepositoryException
    {
        initializeConnection(connection);
    }
    
    /**
     * Any argument that is not a Resource fails the cast with ClassCastException.
     */
    public NdVersioningSystemEntry[] getServerEntriesInternal(Object location)
        throws NdRepositoryException
    {
        return getServerEntries((Resource) location);
    }

    public NdVersioningSystemEntry[] getServerEntries(Resource location)
        throws NdRepositoryException
    {
        // Always returns an empty array, whatever the location.
        return new NdVersioningSystemEntry[0];
    }
    
    
    public String getContentInternal(Object location)
        throws NdRepositoryException
    {
        return getContent((Resource) location);
    }
    
    
    public String getContent(Resource location)
        throws NdRepositoryException
    {
        // Always throws NdRepositoryNotSupportedException.
        throw new NdRepositoryNotSupportedException(getClass(), "getContent");
    }
    
    
    public NdRepositoryEntryAttribute[] getAttributesInternal(Object location)
        throws NdRepositoryException
    {
        return getAttributes((Resource) location);
    }
    
    public NdRepositoryEntryAttribute[] getAttributes(Resource location)
        throws NdRepositoryException
    {
        // Always throws NdRepositoryNotSupportedException.
        throw new NdRepositoryNotSupportedException(getClass(), "getAttributes");
    }  
    
    
    /**
     * A workspace is first replaced by its physical repository entry. A file-based repository uses
     * the superclass path; any other repository must describe itself with a Resource, whose
     * location string is returned.
     */
    protected String initializeRepositoryPath(NdRepository repository) 
        throws NdRepositoryException
    {
        NdRepository physicalRepository = repository;
        
        if (physicalRepository instanceof NdWorkspace)
            physicalRepository = (NdRepository) ((NdWorkspace) repository).getPhysicalRepositoryEntry();
        
        if (physicalRepository instanceof NdFileBasedRepository)
            return super.initializeRepositoryPath(physicalRepository);
        else
            return ((Resource) physicalRepository.getPhysicalDescription()).location().toString();
    }
    
    
    public Object convertLocationToPhysicalResource(NdLocation location)
        throws NdRepositoryException
    {
        try
        {
            NdRepository repository = getRepository();
            if (repository instanceof NdWorkspace)
                repository = (NdRepository) ((NdWorkspace) repository).getPhysicalRepositoryEntry();
              
            // Starts from the location of the repository's own resource, which requires the
            // unwrapped repository to be an NdWvcmRepository.
            Location currentLocation = ((NdWvcmRepository) repository).getResource().location();
        
            final String[] components = location.getComponents();
        
            // Appends each component as a child in order; for example, components {"src",
            // "Main.java"} under root location L give L/src/Main.java.
            for (int fi = 0; fi < components.length; fi++)
            {
                currentLocation = currentLocation.child(components[fi]);            
            }
        
            // The resource's provider is cast to a WorkspaceProvider to obtain a controllable
            // resource for the built location.
            final Resource resource = 
                ((WorkspaceProvider) ((NdWvcmRepository) repository).getResource().provider())
                    .controllableResource(currentLocation);
                    
            return resource;
        }
        catch (WvcmException wve) {
            throw new NdRepositoryException(wve);
        }
    }
}
