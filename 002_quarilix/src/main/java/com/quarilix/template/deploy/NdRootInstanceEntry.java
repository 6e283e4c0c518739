package com.quarilix.template.deploy;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdWorkspaceItemLoadingContext;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryRuntimeException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationException;
import com.quarilix.template.engine.NdInstantiationRuntimeException;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLinkException;
import com.quarilix.template.engine.NdTemplateRuntimeException;

import java.util.Vector;

/**
 * The <b>NdRootInstanceEntry</b> class enables a developer to represent and
 * retrieve a root instance file in a given repository entry directory.
 */

public class NdRootInstanceEntry
{
    /**
     * Null when built from a bare directory. getFullName then has no enclosing levels to add.
     */
    private InnovatorDirectory level;
    private NdInnovatorRepository repository;
    private NdRepositoryDirectory directory;
    private NdRepositoryItem repositoryItem;

    private NdRootInstanceNode toRootInstanceNode(NdInstantiation instantiation)
    {
        try
        {
            // The registry chooses the node class, and anything but an NdRootInstanceNode fails
            // the cast.
            return (NdRootInstanceNode) TemplateBeanRegistry.getInstance()
                    .createInstanceNode(instantiation);
        }
        catch (NdInstantiationException e)
        {
            // The checked exception is rethrown unchecked, carrying the instantiation that failed.
            throw new NdInstantiationRuntimeException(e, instantiation);
        }
    }

    NdRootInstanceEntry(NdInnovatorRepository repository,
            InnovatorDirectory level, NdRepositoryItem repositoryItem)
    {
        this.repository = repository;
        this.level = level;
        // The directory is read from the level once, here.
        this.directory = level.getDirectory();
        this.repositoryItem = repositoryItem;
    }

    NdRootInstanceEntry(NdInnovatorRepository repository,
            NdRepositoryDirectory directory, NdRepositoryItem repositoryItem)
    {
        this.repository = repository;
        this.level = null;
        this.directory = directory;
        this.repositoryItem = repositoryItem;
    }

    /**
     * The <b>getRootInstance</b> method loads this root instance from the containing repository,
     * then returns an object that provides access to the loaded instantiation.
     * 
     * @exception NdTemplateRuntimeException
     *                    An exception has occurred attempting to load the target root instance.
     * @see NdRootInstanceEntry#getRootInstanceByVersion(String)
     */

    public NdRootInstanceNode getRootInstance()
    {
        NdInstantiation instantiation;
        try
        {
            // Load and attach share one try, so a failure in either becomes
            // NdTemplateRuntimeException. The instantiation is attached before a node is created,
            // so it stays attached if wrapping fails.
            instantiation = repository.getTemplateManager()
                    .loadInstantiation(itemLocation());
            repository.getRequestContext().registerInstantiation(repository,
                    instantiation);
        }
        catch (NdTemplateException e)
        {
            throw new NdTemplateRuntimeException(e);
        }
        catch (NdInvalidTemplateException e)
        {
            throw new NdTemplateRuntimeException(e);
        }
        catch (NdTemplateLinkException e)
        {
            throw new NdTemplateRuntimeException(e);
        }
        catch (NdRepositoryException e)
        {
            throw new NdTemplateRuntimeException(e);
        }

        // initFromItem gets this entry's directory and item, in the versioned load as well.
        NdRootInstanceNode rootInstance = toRootInstanceNode(instantiation);
        rootInstance.initFromItem(directory, repositoryItem);
        return rootInstance;
    }

    /**
     * The <b>getRootInstanceByVersion</b> method loads a specific version of this root instance from the containing
     * repository, then returns an object that provides access to the loaded instantiation.
     * 
     * @param version
     *                    The version material that determines which
     *                    version of the target root instance
     *                    will be loaded.
     * @exception NdTemplateRuntimeException
     *                    An exception has occurred attempting to load the
     *                    target root instance.
     * @see NdRootInstanceEntry#getRootInstance()
     */
    public NdRootInstanceNode getRootInstanceByVersion(String version)
    {
        NdInstantiation instantiation;
        try
        {
            // The versioned load goes through a loading context of the workspace with this item
            // as reference; its strategy picks the versions of the items it depends on.
            NdLocation location = itemLocation();
            NdWorkspaceItemLoadingContext ctx = new NdWorkspaceItemLoadingContext(
                    this.repository.getTemplateManager().getWorkspace(), location, version);
            instantiation = this.repository.getTemplateManager()
                    .loadInstantiation(location, ctx);
            this.repository.getRequestContext().registerInstantiation(
                    this.repository, instantiation);
        }
        catch (NdTemplateException e)
        {
            throw new NdTemplateRuntimeException(e);
        }
        catch (NdInvalidTemplateException e)
        {
            throw new NdTemplateRuntimeException(e);
        }
        catch (NdTemplateLinkException e)
        {
            throw new NdTemplateRuntimeException(e);
        }
        catch (NdRepositoryException e)
        {
            // Repository failures here surface as NdTemplateRuntimeException, whereas getName
            // wraps them as NdRepositoryRuntimeException.
            throw new NdTemplateRuntimeException(e);
        }

        NdRootInstanceNode rootInstance = toRootInstanceNode(instantiation);
        rootInstance.initFromItem(directory, repositoryItem);
        return rootInstance;
    }

    /**
     * The <b>getName</b> method returns the name of this root instance entry.
     * 
     * @see NdRootInstanceEntry#toString()
     * @see NdRootInstanceEntryList#getItemByEntryName(String)
     */
    public String getName()
    {
        try
        {
            return repositoryItem.getName();
        }
        catch (NdRepositoryException e)
        {
            throw new NdRepositoryRuntimeException(e);
        }
    }

    /**
     * The <b>toString</b> method returns the name of this root instance entry. This method is identical to the
     * {@link #getName()} method.
     * 
     * @see NdRootInstanceEntry#getName()
     * @see NdRootInstanceEntryList#getItemByEntryName(String)
     */
    public String toString()
    {
        return getName();
    }

    /**
     * The <b>getFullName</b> method returns the full name of this root instance entry. This consists of the names
     * of the enclosing directory levels, from the outermost one down to the directory containing this entry,
     * followed by the name of this root instance entry.
     */
    public String getFullName()
    {
        // Names are collected innermost first and appended in reverse below. Example: item "a" in
        // directory "d2" under "d1" gives the vector [a, d2, d1], which is appended as d1, d2, a.
        Vector nameVector = new Vector();
        try
        {
            nameVector.addElement(repositoryItem.getName());
        }
        catch (NdRepositoryException e)
        {
            throw new NdRepositoryRuntimeException(e);
        }

        InnovatorDirectory up = level;
        while (up != null)
        {
            try
            {
                nameVector.addElement(up.getDirectory().getName());
            }
            catch (NdRepositoryException e)
            {
                throw new NdRepositoryRuntimeException(e);
            }
            up = up.getParent();
        }

        String[] components = new String[nameVector.size()];
        for (int i = nameVector.size() - 1; i >= 0; i--)
            components[nameVector.size() - 1 - i] = (String) nameVector.elementAt(i);
        return NdLocationFactory.createLocation(components, false).toString();
    }

    /**
     * The location of this entry's item in the repository.
     */
    private NdLocation itemLocation() throws NdRepositoryException
    {
        return NdLocationFactory.createLocation(NdRepositorySupport.getAbsolutePath(repositoryItem));
    }
}
