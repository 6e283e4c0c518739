/*
 * Stores a structured sub-instance as its own repository item and loads it again, finding it by a
 * GUID kept in m_referenceGuid. setArgs takes the GUID from the "referenceId" argument, and reset
 * clears it. getInstantiationElement and getSourceInfo turn the GUID into a location through
 * resolveLocation and then load or describe the item. storeInstantiationElement has two cases.
 * With no GUID it creates a new item in a "__Items for__" directory beside the containing item,
 * then records the new GUID as a "referenceId" source argument. With a GUID it saves into the item
 * already found.
 */
package com.quarilix.template.repository.source;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdVersioningSystemEntry;
import com.quarilix.repository.base.NdVersioningSystemVersionManager;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.base.NdWorkspaceItemLoadingContext;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.repository.naming.NdReferenceResolver;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProviderStaticSingleArg;
import com.quarilix.template.engine.NdSourceInfo;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLinkException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.NdUnresolvableReferenceException;
import com.quarilix.template.engine.source.NdInstantiationSource;
import com.quarilix.template.engine.source.NdInstantiationSourceInfo;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomImplicitEntrySet;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.provider.NdPromProviderUtil;
import com.quarilix.template.repository.util.NdPromInstanceUtil;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.DeterminatorKey;

/**
 * Instantiation source for PROM elements.
 */
public class NdPromInstantiationSource extends NdInstantiationSource
{
    /**
     * Tag name for arg specifying container instance repository storage name.
     */
    public static final String CONTAINER_INSTANCE_STORAGE_NAME_TAG =
        "containerInstanceStorageName";

    /**
     * Tag name for arg specifying whether instance source element is
     * stored separately.
     */
    public static final String IS_SEPARATE_STORED_SUBINSTANCE_TAG =
        "isSeparateStoredSubInstance";

    /**
     * A single instance, set on every source item that storeInstantiationElement creates and
     * saves, with the value "true".
     */
    private static final NdRepositoryEntryAttribute isSeparateStoredSubInstanceAttribute =
        new NdRepositoryEntryAttribute(IS_SEPARATE_STORED_SUBINSTANCE_TAG, "true");

    /**
     * Null means no stored source yet: getInstantiationElement then throws, getSourceInfo returns
     * null, and storeInstantiationElement creates a new item.
     */
    private String m_referenceGuid; // guid used for resolving source

    /**
     * Returns the location of source element based on it's reference guid.
     *
     * @param context  current template context to resolve the source.
     * @return  location of source element.
     * @throws NdTemplateException
     */
    private NdLocation resolveLocation(NdProviderContext context)
        throws NdTemplateException
    {
        // Tries the template manager's reference resolution first; the repository search below
        // runs only when this gives null.
        NdTemplateManager templateManager = context.getTemplateManager();
        NdRepositoryItemReference ref = templateManager.getReferenceFactory().
            createRepositoryItemReference(m_referenceGuid);

        // resolve the reference
        NdLocation location = templateManager.resolveReference(ref);

        // Falls back to searching the repository directly, in the directory that
        // storeInstantiationElement names after the containing item.
        if (location == null)
        {

            // try to resolve it in repository system.
            NdWorkspace workspace =
                NdPromProviderUtil.getPromProject(context).
                getRomConnectionContext().getWorkspace();

            // With no system version manager the search is skipped and the method goes straight to
            // NdUnresolvableReferenceException.
            NdVersioningSystemVersionManager systemVersionManager =
                workspace.getSystemVersionManager();

            if (systemVersionManager != null)
            {
                // Any NdRepositoryException from either search is wrapped in an
                // NdTemplateException, not reported as an unresolved reference.
                try
                {
	                // look for the source next to the
	                // containing instance location.
	                NdPromInstance containingInstance = (NdPromInstance)
	                    context.getCurrentElement().getInstantiation();


	                NdLocation containingInstanceLocation = containingInstance.getRepositoryLocation();
	                // Example: for a containing instance at components a, b, Foo, the directory is
	                // a, b and the id is Foo, so the search location is a, b, "__Items for__Foo".
	                NdLocation containingDirLocation =
	                    containingInstanceLocation.removeLastExternalComponent();

	                String containingInstanceId = containingInstanceLocation.
	                    getComponent(containingInstanceLocation.getComponentLength() - 1);

	                NdLocation sourceLocation =
	                    containingDirLocation.appendExternalComponent(
	                        "__Items for__" + containingInstanceId);

	                // First search: every server entry under the source location has its
	                // attributes read, and the first one whose "guid" attribute equals
	                // m_referenceGuid is returned.
	                NdVersioningSystemEntry[] systemEntries =
	                    systemVersionManager.getServerEntries(sourceLocation);

	                for (int i = 0; i < systemEntries.length; ++i)
	                {
	                    NdLocation location1 = sourceLocation.appendExternalComponent(
	                            systemEntries[i].getName());

	                    NdRepositoryEntryAttribute[] attributes =
	                        systemVersionManager.getAttributes(location1);

	                    for (int j = 0; j < attributes.length; ++j)
	                    {
	                        NdRepositoryEntryAttribute attr = attributes[j];

	                        if (attr.getAttbId().equals("guid") &&
	                            attr.getAttbValue().equals(m_referenceGuid))
	                        {
	                            return location1;
	                        }
	                    }
	                }

	                // Second search, reached only when no server entry matched: it reads the
	                // workspace directory at the same location and checks each entry's attributes
	                // the same way.
	                NdWorkspaceEntry entry =
	                    NdRepositorySupport.lookupWorkspaceEntry(workspace, sourceLocation);

	                // If the location is missing or is not a directory, nothing is searched and
	                // the method throws the unresolved-reference exception below.
	                if ((entry != null) && (entry instanceof NdWorkspaceDirectory))
	                {
	                    NdWorkspaceEntry[] entries = (NdWorkspaceEntry[])
	                        ((NdWorkspaceDirectory) entry).getRepositoryEntries();

	                    for (int i = 0; i < entries.length; ++i)
	                    {
	                        NdRepositoryEntryAttribute[] attributes =
	                            ((NdWorkspaceDirectory) entry).
	                                getRepositoryEntryAttributes(entries[i]);

	                        for (int j = 0; j < attributes.length; ++j)
	                        {
	                            NdRepositoryEntryAttribute attr = attributes[j];

	                            if (attr.getAttbId().equals("guid") &&
	                                attr.getAttbValue().equals(m_referenceGuid))
	                            {
	                                // Returns the workspace entry's own location, rather than one
	                                // built by appending a name as in the server search.
	                                return entries[i].getLocation();
	                            }
	                        }
	                    }
	                }
                }
                catch (NdRepositoryException e)
                {
                    throw new NdTemplateException(e);
                }
            }

            // reference cannot be resolved
            throw new NdUnresolvableReferenceException(
                ref,
                NdStrings.getString("CannotResolveReference"));
        }

        // source is found, return it.
        return location;
    }

    /**
     * {@inheritDoc}
     */
    public NdInstantiationElement getInstantiationElement(
        NdProviderContext context
        ) throws NdTemplateException
    {
        // Without a GUID there is no stored item to load, so this fails instead of trying to
        // resolve.
        if (m_referenceGuid == null)
        {
            throw new NdTemplateException(NdStrings.getString("CannotLocateSource"));
        }

        NdTemplateManager templateManager = context.getTemplateManager();

        // resolveLocation either returns a non-null location or throws, so loadInstantiation is
        // never given null here.
        NdLocation location = resolveLocation(context);

        // use parent instance document loading context
        NdWorkspaceItemLoadingContext loadingContext =
            context.getCurrentElement().
            getInstantiation().getLoadingContext();

        // Loads with the parent instance's loading context; link and invalid-template failures are
        // both rethrown as NdTemplateException.
        try
        {
            // return instantiation element for given source
            return templateManager.loadInstantiation(location, loadingContext);
        }
        catch (NdTemplateLinkException e)
        {
            throw new NdTemplateException(e);
        }
        catch (NdInvalidTemplateException e)
        {
            throw new NdTemplateException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void storeInstantiationElement(
        NdProviderContext context,
        NdInstantiationElement element
        ) throws NdTemplateException
    {
        // ROM and repository failures from either branch are wrapped in NdTemplateException.
        try
        {
            NdPromInstance instance = (NdPromInstance) element.getInstantiation();

            // Returns early only when the source is already stored and unchanged; with a null GUID
            // the element is stored even if unchanged.
            if (!instance.isSourceElementChanged(element) &&
                (m_referenceGuid != null))
            {
                // source instance is not changed, nothing to do.
                return;
            }

            // current element is a structured instance.
            NdStructuredInstance structuredInstance = (NdStructuredInstance) element;

            NdPromProject promProject = NdPromProviderUtil.getPromProject(context);

            // First store: creates the storage directory if needed, then a new item, then records
            // its GUID.
            if (m_referenceGuid == null)
            {
                // no guid assigned, create a stored instance.

                // create containing directory if it is not created already.
                NdPromItem containingItem = instance.getItem();
                NdLocation containingItemLocation = containingItem.getLocation();

                // The last location component of the containing item, for example Foo, becomes the
                // directory name "__Items for__Foo", which is the name resolveLocation searches.
                String containingItemLocationId =
                    containingItemLocation.getComponent(containingItemLocation.getComponentLength() - 1);

                NdPromDirectory containingDir =
                    (NdPromDirectory) promProject.lookupEntryByAbsoluteLocation(
                        containingItemLocation.removeLastExternalComponent());

                // The containing item's parent directory has to exist in the project before the
                // storage directory can be looked up or created inside it.
                NdBaseObject.advAssert(containingDir != null);

                String sourceDirId = "__Items for__" + containingItemLocationId;

                NdPromDirectory containerInstanceDir =
                    (NdPromDirectory) containingDir.lookupEntry(
                        NdLocationFactory.createLocation(sourceDirId));

                // The directory is created only if the lookup finds nothing, so later
                // sub-instances of the same item reuse it.
                if (containerInstanceDir == null)
                {
                    containerInstanceDir =
                        (NdPromDirectory) containingDir.createDirectory(
                            sourceDirId, true);

                    // take protection from containing item
                    containerInstanceDir.setProtected(
                        containingItem.isProtected(),
                        new NdRomImplicitEntrySet(
                            containerInstanceDir,
                            true,
                            false));

                    // The new directory records the containing item's id under
                    // CONTAINER_INSTANCE_STORAGE_NAME_TAG.
                    NdRepositoryEntryAttribute nameAttr =
                        new NdRepositoryEntryAttribute(
                            CONTAINER_INSTANCE_STORAGE_NAME_TAG,
                            containingItemLocationId);

                    containerInstanceDir.setEntryAttributes(
                        new NdRepositoryEntryAttribute[]{nameAttr});

                    containerInstanceDir.setDisplayName(sourceDirId);
                }

                // The structured instance is cloned as a standalone instantiation, which gets its
                // own management properties from the project's manager.
                NdPromInstance newInstance =
                    (NdPromInstance) structuredInstance.cloneAsInstantiation();

                newInstance.setInstanceManagementProperties(
                    promProject.getManagementPropertiesManager().
                    createInnovatorManagementProperties(
                        3,
                        promProject));

                NdRomSchemaManager schemaManager =
                    promProject.getRomConnectionContext().getSchemaManager();

                // Type and subtype select the entity config's target and the schema element, and
                // that element's item factory builds the item.
                int typeId = newInstance.getType();
                int subTypeId = newInstance.getSubType();

                // create source item from the target schema element
                NdPromItem sourceItem =
                    schemaManager.lookupSchemaElement(
                        typeId,
                        subTypeId,
                        3,
                        schemaManager.lookupEntityConfig(
                            typeId,
                            subTypeId).getTarget()).getItemFactory().newItem(
                        newInstance,
                        promProject);

                NdLocation unstoredLocation = sourceItem.getLocation();

                // put it in directory.
                containerInstanceDir.addItem(sourceItem);

                // save source element.
                sourceItem.save();

                // mark saved item as a separately stored sub-instance
                sourceItem.setEntryAttributes(
                    new NdRepositoryEntryAttribute[]{isSeparateStoredSubInstanceAttribute});

                // The new instance's GUID becomes the reference and is added as a "referenceId"
                // argument, the same name setArgs reads.
                m_referenceGuid = newInstance.getRepositoryItemGUID().toString(
                    DeterminatorKey.DEFAULT);

                element.addSourceArgument(new NdProviderStaticSingleArg(
                    "referenceId", m_referenceGuid));

                NdLocation newLocation = sourceItem.getLocation();

                // If saving moved the item, the reference is moved from the old location to the
                // new one, so resolveReference in resolveLocation finds the saved item.
                if (!newLocation.equals(unstoredLocation))
                {
                    // move the reference to the saved item location.
                    NdTemplateManager templateManager = context.getTemplateManager();
                    NdRepositoryItemReference ref = templateManager.getReferenceFactory().
                        createRepositoryItemReference(m_referenceGuid);

                    NdReferenceResolver referenceResolver = templateManager.getReferenceResolver();
                    referenceResolver.removeReference(ref, unstoredLocation);
                    referenceResolver.addReference(ref, newLocation);
                }
            }
            else
            {
                // resolve item
                NdPromItem sourceItem = (NdPromItem) promProject.
                    lookupEntryByAbsoluteLocation(resolveLocation(context));

                // save it.
                NdPromInstanceUtil.saveSubInstance(sourceItem, structuredInstance);
            }
        }
        catch (NdRomException e)
        {
            throw new NdTemplateException(e);
        }
        catch (NdRepositoryException e)
        {
            throw new NdTemplateException(e);
        }
    }


    /** {@inheritDoc}  */
    public NdSourceInfo getSourceInfo(NdProviderContext context)
        throws NdTemplateException
    {
        // An element with no stored source has no source info.
        if (m_referenceGuid == null)
        {
            return null;
        }

        NdInstantiationElement currentElement = context.getCurrentElement();

        // use parent's loading context
        NdWorkspaceItemLoadingContext loadingContext =
            currentElement.getInstantiation().getLoadingContext();

        // Stays null when the reference cannot be resolved. Only NdUnresolvableReferenceException
        // is caught, so other template failures still propagate.
        NdLocation location = null;

        try
        {
            location = resolveLocation(context);
        }
        catch (NdUnresolvableReferenceException e)
        {
            // unresolved source has no location
        }

        String versionToLoad = null;

        try
        {
            // A version is looked up only when both the loading context and the location are
            // known; otherwise versionToLoad stays null.
            if ((loadingContext != null) && (location != null))
            {
                versionToLoad = context.getTemplateManager().
                    getVersionToLoad(loadingContext, location);
            }
        }
        catch (NdRepositoryException e)
        {
            throw new NdTemplateException(e);
        }

        // The result can hold a null location or version, but it always carries the current
        // element's path.
        return new NdInstantiationSourceInfo(
            location, versionToLoad, currentElement.getPath());
    }


    /**
     * {@inheritDoc}
     */
    public void setArgs(
        NdProviderContext context, NdProviderStaticArg[] args
        )
    {
        // Scans all arguments, so the last "referenceId" wins. Other names are ignored, and if
        // none matches, the GUID keeps its earlier value.
        for (int i = 0; i < args.length; ++i)
        {
            if (args[i].getName().equals("referenceId"))
            {
                m_referenceGuid = args[i].getValue();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void reset(NdProviderContext context)
    {
        // After a reset, the next storeInstantiationElement creates a new stored item instead of
        // saving into the old one.
        m_referenceGuid = null;
    }
}
