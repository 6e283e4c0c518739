/*
 * Holds one repository entry's name, its container directory, its WVCM resource and its optional
 * attribute-file resource. Each time a resource is set, its properties (child map, parent list,
 * workspace, last-modified) are read again, so getters return the state from the last read. The
 * pathname location of the first non-null resource is remembered so reloadResources can rebuild
 * both resources from the provider. exists() asks the container to look the name up again rather
 * than trusting the stored resource.
 */
package com.quarilix.repository.scm.wvcm;

import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryException;

import javax.wvcm.ControllableFolder;
import javax.wvcm.ControllableResource;
import javax.wvcm.Location;
import javax.wvcm.PropertyRequestItem;
import javax.wvcm.Resource;
import javax.wvcm.WorkspaceProvider;
import javax.wvcm.WvcmException;

public class NdWvcmRepositoryEntry
        implements NdRepositoryEntry
{

    /**
     * The directory holding this entry; lookups for exists() and repository access go through it.
     */
    private NdWvcmRepositoryDirectory containerDirectory;
    private String name;
    private ControllableResource resource;
    private ControllableResource attributeResource;

    /**
     * Set only from the first non-null resource and never cleared, not even when setResource(null)
     * is called after a removal.
     */
    private Location resourceLocation;
    private Location attributeResourceLocation;

    /**
     * The resource may be null for an entry not yet created remotely.
     */
    NdWvcmRepositoryEntry(NdWvcmRepositoryDirectory container, String entryName,
                          ControllableResource resource)
    {
        this.containerDirectory = container;
        setName(entryName);
        setResource(resource);
    }

    NdWvcmRepositoryEntry()
    {
    }

    //------------------------------------------------------------------------
    //
    // NdRepositoryEntry implementation
    //
    //------------------------------------------------------------------------

    public boolean exists()
    {
        try
        {
            // The container refreshes its child map before looking up the name, so this reflects
            // the remote state; any repository failure counts as absent.
            return (getContainerDirectory().lookupRepositoryEntry(getName()) != null);
        }
        catch (NdRepositoryException ex)
        {
            return false;
        }
    }

    public String getName() throws NdRepositoryException
    {
        return name;
    }

    public NdRepositoryDirectory getContainerDirectory()
    {
        return containerDirectory;
    }

    public Object getPhysicalDescription()
    {
        return resource;
    }

    //------------------------------------------------------------------------
    //
    // Public methods
    //
    //------------------------------------------------------------------------

    NdWvcmRepository getRepository()
    {
        return containerDirectory.getRepository();
    }

    public ControllableResource getResource()
    {
        return resource;
    }

    public ControllableResource getAttributeResource()
    {
        return attributeResource;
    }

    //------------------------------------------------------------------------
    //
    // Private/Protected methods
    //
    //------------------------------------------------------------------------

    void setName(String name)
    {
        this.name = name;
    }

    ControllableResource setResource(ControllableResource resource)
    {
        // Only the first non-null resource sets the location, so later refreshes keep the original
        // path.
        if ((resource != null) && (resourceLocation == null))
        {
            // Remember the pathname location so the resource can be reloaded later
            try
            {
                resourceLocation = readPathnameLocation(resource);
            }
            catch (WvcmException ex)
            {
                // If the pathname property cannot be read, the resource's own location is used
                // instead.
                resourceLocation = resource.location();
            }
        }
        // Stores the re-read copy, so a read failure keeps the given resource and null stays null.
        this.resource = readProperties(resource);
        return this.resource;
    }

    void setAttributeResource(ControllableResource resource)
    {
        if ((resource != null) && (attributeResourceLocation == null))
        {
            // Remember the pathname location so the resource can be reloaded later
            try
            {
                attributeResourceLocation = readPathnameLocation(resource);
            }
            catch (WvcmException ex)
            {
                attributeResourceLocation = resource.location();
            }
        }
        this.attributeResource = readProperties(resource);
    }

    /**
     * Each location is non-null whenever its resource is, because setting a non-null resource
     * always records a location; both are rebuilt through the current resource's provider.
     */
    void reloadResources() throws WvcmException
    {
        if (resource != null)
        {
            WorkspaceProvider provider = (WorkspaceProvider)resource.provider();
            setResource(provider.controllableResource(resourceLocation));
            if (attributeResource != null)
            {
                setAttributeResource(provider.controllableResource(attributeResourceLocation));
            }
        }
    }

    /**
     * Fetches only the pathname-location property from the server and returns it.
     */
    Location readPathnameLocation(ControllableResource rsrc) throws WvcmException
    {
        return rsrc.doReadProperties(new PropertyRequestItem.PropertyRequest(
                new PropertyRequestItem[]{Resource.PATHNAME_LOCATION})).getPathnameLocation();
    }

    /**
     * Read the properties for the specified resource
     *
     * @param rsrc The resource.
     * @return the refreshed resource.
     */
    protected ControllableResource readProperties(ControllableResource rsrc)
    {
        if (rsrc != null)
        {
            try
            {
                return (ControllableResource)rsrc.doReadProperties(
                        DEFAULT_PROPERTY_REQUEST);
            }
            catch (WvcmException ex)
            {
                // Leave the resource as it is.
                return rsrc;
            }
        }
        else
        {
            return rsrc;
        }
    }

    /**
     * Requests the child map as well, so refreshing a directory also refreshes the child names
     * that listing and lookup depend on.
     */
    private static final PropertyRequestItem.PropertyRequest DEFAULT_PROPERTY_REQUEST =
            new PropertyRequestItem.PropertyRequest(
                    new PropertyRequestItem[]{
                        ControllableFolder.CHILD_MAP,
                        ControllableResource.PARENT_LIST,
                        ControllableResource.WORKSPACE,
                        ControllableResource.LAST_MODIFIED});
}
