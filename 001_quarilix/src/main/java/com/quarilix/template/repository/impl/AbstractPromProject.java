/*
 * Backs a project item with a template instance that holds its folder list, subproject list,
 * filter location and management-property sub-instantiations. Content is loaded lazily:
 * getItemStorageContent checks read authorization, then loadStorageContent asks the template
 * manager for the instantiation and keeps any partly valid instance before reporting the failure.
 * Directory and subproject methods edit the "folders" and "subprojects" lists by location string,
 * have the owning NdPromProjectImpl load or unload the matching objects, and fire added or removed
 * events. Project management properties are cached, stored as the "Project" sub-instantiation and
 * listened to, so their value and structure changes are re-fired as management-properties events.
 * Saving writes the instance through the template manager inside a workspace modify operation.
 */
package com.quarilix.template.repository.impl;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceItemLoadingContext;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.repository.naming.NdReferenceFactory;
import com.quarilix.template.engine.NdDefaultValueException;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationFixer;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdInstantiationModelListener;
import com.quarilix.template.engine.NdInvalidInstantiationException;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdStructureChangedEvent;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdSubInstantiationException;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLinkException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.NdValueChangedEvent;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.engine.TemplateLocationNames;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromInvalidProjectException;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromItemStorageContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromProjectInvalidDirectoryException;
import com.quarilix.template.repository.NdPromProjectInvalidSubProjectException;
import com.quarilix.template.repository.NdPromProjectVisitor;
import com.quarilix.template.repository.NdPromWorkspaceModifyOperation;
import com.quarilix.template.repository.NdRomDirectoryAlreadyIncludedException;
import com.quarilix.template.repository.NdRomDirectoryNotReferencedException;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomItem;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.events.NdPromManagementPropertiesChangedEvent;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromProvider;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.template.repository.properties.NdRomManagementPropertiesConstants;
import com.quarilix.template.repository.security.NdPromItemContentReadAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromProjectDirectoriesListAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromProjectSubprojectsListAuthorizationRequest;
import com.quarilix.template.repository.security.NdRomAuthorizationRequestFactory;
import com.quarilix.template.repository.util.NdPromProjectUtil;

import java.util.Vector;

/**
 * Abstract implementation layer for NdPromProject
 */
abstract class AbstractPromProject extends PromItemBase implements NdPromProject, NdInstantiationModelListener, NdRomManagementPropertiesConstants {
    /**
     * Used by getDisplayName only when there is no ROM entry to take the name from.
     */
    private static final String DEFAULT_DISPLAY_NAME = "New Project";

    /**
     * List node in the project instance whose elements hold directory location strings; its
     * elements are addressed as "folders[n]".
     */
    private static final String FOLDERS_KEY = "folders";
    /**
     * List node holding subproject location strings, addressed as "subprojects[n]" in the same way
     * as the folder list.
     */
    private static final String SUBPROJECTS_KEY = "subprojects";
    /**
     * Single valued node holding the filter location string; an empty string means no filter.
     */
    private static final String FILTER_KEY = "filter";

    /**
     * Key of the project attributes node in the project instance
     *
     * @see NdPromProjectUtil
     */
    protected static final String PROJECT_ATTRIBUTES_KEY = "ProjectAttributes";


    /**
     * Lazily loaded project instance; null until loaded or set, and set back to null by
     * revertContent. Writes to it happen under the item lock.
     */
    private NdPromInstance storageContent;
    /**
     * Cached display name; getDisplayName refills it from the ROM entry when it is null or when
     * the name is localized.
     */
    private String displayName;

    /**
     * Default constructor
     */
    AbstractPromProject() {
        super(51, 0, 1, 2, null);
    }

    /**
     * Constructor given an NdRomProject and a Manager.
     */
    AbstractPromProject(NdRomProject romItem, NdPromProject manager)
            throws NdRomException {
        // The virtual parent directory is built from the ROM project's parent directory and
        // location before this object is fully constructed, so its back-reference to this project
        // can only be set after super returns.
        super(romItem, new VirtualParentDirectory(romItem.getParentDirectory(),
                                                  romItem.getLocation(),
                                                  manager), manager);
        ((VirtualParentDirectory) getParentDirectory()).setProject(this);
    }

    /**
     * @see NdPromProject#getItemStorageContent()
     */
    protected NdPromItemStorageContent getLoadedStorageContent() {
        // Returns the field as it is without loading or authorization, so the result may be null,
        // unlike getItemStorageContent.
        return storageContent;
    }

    /**
     * Initializes the project's storage from the default template
     * @throws NdRomException if a failure occurs while loading the
     * template instantiation
     */
    protected void initializeStorageFromTemplate() throws NdRomException {
        // The template location comes from NdPromProjectImpl; the casts require the lookup to give
        // an NdPromTemplate and the generated instantiation to be an NdPromInstance.
        NdPromTemplate projTemplate = (NdPromTemplate) getTemplateManager().lookupTemplate(NdPromProjectImpl.projectTemplateLocation);
        try {
            // Template and default-value failures are both wrapped in NdRomException, so callers
            // handle one exception type; nothing is stored when generation fails.
            setItemStorageContent((NdPromInstance) projTemplate.generateInstantiation(true, true));
        } catch (NdTemplateException e) {
            throw new NdRomException(e);
        } catch (NdDefaultValueException e) {
            throw new NdRomException(e);
        }
    }

    /**
     * Loads the project from data service
     * @throws NdRomException
     */
    protected void loadStorageContent() throws NdRomException {
        NdLocation loc;
        NdWorkspaceItemLoadingContext context;
        // A cached version id on the ROM project selects a specific version: the load uses the
        // cached location plus a context naming workspace, location and version. Without one, the
        // project's own location and a null context are used.
        String versionId = ((RomEntryBase) getRomProject()).getCachedVersionId();
        if (versionId == null) {
            loc = getLocation();
            context = null;
        } else {
            loc = ((RomEntryBase) getRomProject()).getCachedLocation();
            context = new NdWorkspaceItemLoadingContext(getRomProject().getWorkspace(),
                                                        loc,
                                                        versionId);
        }
        // Each load failure that still carries an instantiation keeps it here and remembers the
        // exception, so content is stored first and the failure is thrown afterwards.
        NdInstantiation storageInstantiation = null;
        Exception actualFailureException = null;
        try {
            // The specific template exceptions are caught first; the general NdTemplateException
            // catch comes last, has no instance to keep, and is wrapped and rethrown at once.
            storageInstantiation = getTemplateManager().loadInstantiation(loc, context);
        } catch (NdInvalidInstantiationException e) {
            storageInstantiation = e.getElement().getInstantiation();
            actualFailureException = e;
        } catch (NdInvalidTemplateException e) {
            storageInstantiation = e.getInstantiation();
            actualFailureException = e;
        } catch (NdTemplateLinkException e) {
            storageInstantiation = e.getInstantiation();
            actualFailureException = e;
            // For a link failure the project attributes are copied and the fixes found in the
            // instantiation are applied; if both succeed the failure is cleared and the load
            // counts as successful.
            try {
                copyProjectAttributes(storageInstantiation);
                NdInstantiationFixer.applyFixes(storageInstantiation,
                                                NdInstantiationFixer.findNeededFixesInInstantiation(storageInstantiation));
                actualFailureException = null;
            } catch (NdTemplateException ate) {
            }
        } catch (NdSubInstantiationException e) {
            // For a sub-instantiation failure the containing instantiation is taken as the project
            // instance.
            storageInstantiation = (NdInstantiation) e.getContainer();
            actualFailureException = e;
        } catch (NdTemplateException ate) {
            throw new NdRomException(ate);
        } finally {
            // Runs even while an exception propagates, so any loaded or recovered instance becomes
            // the item's content; after the general catch rethrows, storageInstantiation is still
            // null and nothing is stored.
            if (storageInstantiation != null) {
                setItemStorageContent((NdPromInstance) storageInstantiation);
            }
        }

        // Thrown only after the content is set, so a caller that catches
        // NdPromInvalidProjectException can still reach the partly valid instance through
        // getLoadedStorageContent.
        if (actualFailureException != null) {
            throw new NdPromInvalidProjectException(this, actualFailureException);
        }
    }

    /**
     * Returns the project's storage content as an instance.
     */
    protected NdPromInstance getProjectInstance() throws NdRomException {
        // Goes through getItemStorageContent, so the first call loads the content and performs the
        // read authorization check.
        return (NdPromInstance) getItemStorageContent();
    }

    /**
     * @see NdPromItem#getItemContent()
     */
    public NdPromItemContent getItemContent() throws NdRomException {
        // Returns the same object as the storage content, cast to the content interface.
        return (NdPromItemContent) getItemStorageContent();
    }

    /**
     * @see NdPromItem#getItemContent()
     */
    public NdPromItemStorageContent getItemStorageContent() throws NdRomException {
        // Authorization and loading happen only when no content is held; once content is present
        // the cached field is returned with no further check.
        if (!hasStorageContent()) {
            // The flag is read once so that the finally block removes the request only when one
            // was created; requestItemRead stays null while checks are off.
            boolean readCheckEnabled = isPromAuthorizationEnabled();
            NdPromItemContentReadAuthorizationRequest requestItemRead = null;
            try {
                if (readCheckEnabled) {
                    requestItemRead = NdRomAuthorizationRequestFactory.newPromItemContentReadRequest(this);
                    checkAuthorization(requestItemRead);
                }
                // If checkAuthorization throws, loading is skipped; either way the request is
                // removed in the finally block before any exception leaves the method.
                loadStorageContent();
            } finally {
                if (readCheckEnabled) {
                    removeAuthorizationRequest(requestItemRead);
                }
            }
        }
        return storageContent;
    }

    /**
     * @see com.quarilix.template.repository.impl.PromItemBase#loadStorageContent(com.quarilix.repository.naming.NdLocation, com.quarilix.repository.base.NdWorkspaceItemLoadingContext)
     */
    protected NdPromItemStorageContent loadStorageContent(NdLocation location, NdWorkspaceItemLoadingContext context) throws NdRomException {
        // The location and context parameters are not used; the no-argument load picks its own
        // location and version. Holding the item lock keeps the load and the read of the field
        // from interleaving with setItemStorageContent or revertContent, which take the same lock.
        acquireLock();
        try {
            loadStorageContent();
            return storageContent;
        } finally {
            releaseLock();
        }
    }

    /**
     * @see NdPromItem#setItemStorageContent(NdPromItemStorageContent)
     */
    public void setItemStorageContent(NdPromItemStorageContent storageContent) {
        // The argument must be a non-null NdPromInstance, since it is cast and then has setItem
        // called on it.
        acquireLock();
        try {
            this.storageContent = (NdPromInstance) storageContent;
            // Links the instance back to this item so it knows its owner.
            this.storageContent.setItem(this);
        } finally {
            releaseLock();
        }
    }

    /**
     * Initializes the project's management properties
     * @throws NdRomException
     */
    protected void initManagementProperties() throws NdRomException {
        // setProjectManagementProperties attaches the new properties to the project instance, so
        // this call loads storage content if it is not loaded yet.
        setEntryManagementProperties(getManagementPropertiesManager()
                .createEntryManagementProperties(this));
        setProjectManagementProperties(getManagementPropertiesManager()
                .createProjectManagementProperties(this));
    }

    /**
     * @see NdPromProject#getDirectoryLocations()
     */
    public NdLocation[] getDirectoryLocations() throws NdRomException {
        // Listing requires a directories-list authorization request built for getProject(); it is
        // removed in the finally block whether the listing succeeds or throws.
        boolean readCheckEnabled = isPromAuthorizationEnabled();
        NdPromProjectDirectoriesListAuthorizationRequest requestFolderList = null;
        try {
            if (readCheckEnabled) {
                requestFolderList = NdRomAuthorizationRequestFactory.newPromProjectDirectoriesListRequest(getProject());
                checkAuthorization(requestFolderList);
            }

            // Each element of the "folders" list is a valued instance whose string becomes a
            // location; array order follows list order and an empty list gives an empty array.
            NdInstantiationList instList = (NdInstantiationList) getProjectInstance().lookup(FOLDERS_KEY);

            NdLocation[] list = new NdLocation[instList.getElementCount()];
            for (int i = 0; i < instList.getElementCount(); i++) {
                list[i] = NdLocationFactory.createLocation(((NdValuedInstance) instList.getElement(i))
                                                                   .getValue(), true, false, false);
            }

            return list;
        } finally {
            if (readCheckEnabled) {
                removeAuthorizationRequest(requestFolderList);
            }
        }
    }

    /**
     * @see NdPromProject#getDirectories()
     */
    public NdPromDirectory[] getDirectories() throws NdRomException {
        // Locations resolve only to directories the owning NdPromProjectImpl already has loaded;
        // any other location becomes an error.
        NdPromProjectImpl projectImpl = (NdPromProjectImpl) getProject();
        NdLocation[] locations = getDirectoryLocations();

        Vector errors = new Vector();
        Vector invalidLocations = new Vector();
        Vector directories = new Vector();
        // All locations are checked before anything is thrown, e.g. three locations with the
        // second not loaded give one error, one invalid location and two resolved directories, all
        // carried by the exception.
        for (int i = 0; i < locations.length; i++) {
            NdPromDirectory child = projectImpl.getLoadedDirectory(locations[i]);
            if (child != null) {
                directories.addElement(child);
            } else {
                errors.addElement(new NdRomException(NdStrings.formatString("IsNotADirectory",
                                                                            TemplateLocationNames.describeLocation(locations[i],
                                                                                                                   getTemplateManager()
                                                                                                                           .getWorkspace()))));
                invalidLocations.addElement(locations[i]);
            }
        }
        if (errors.size() > 0) {
            throw new NdPromProjectInvalidDirectoryException(getDisplayName(),
                                                             invalidLocations,
                                                             errors,
                                                             directories);
        }
        // The array is sized from the vector so copyInto fills it exactly.
        NdPromDirectory[] directoryArray = new NdPromDirectory[directories.size()];
        directories.copyInto(directoryArray);
        return directoryArray;
    }

    /**
     * @see NdPromProject#addDirectory(NdLocation)
     */
    public NdPromDirectory addDirectory(NdLocation dirLocation) throws NdRomException {
        NdPromProjectImpl prj = (NdPromProjectImpl) getProject();
        // The directory is loaded through the project before the duplicate check, so a location
        // already listed still reaches loadDirectory before the exception is raised.
        NdPromDirectory dir = prj.loadDirectory(dirLocation, true);

        // Duplicates are found by comparing toString forms, so two locations with equal strings
        // count as the same directory.
        String newDir = dirLocation.toString();

        NdPromInstance instance = getProjectInstance();
        NdInstantiationList directoryList = (NdInstantiationList) instance.lookup(FOLDERS_KEY);
        for (int i = 0; i < directoryList.getElementCount(); i++) {
            String directory = ((NdValuedInstance) directoryList.getElement(i)).getValue();
            if (directory.equals(newDir)) {
                throw new NdRomDirectoryAlreadyIncludedException(this, dirLocation);
            }
        }
        // The new entry goes at the current count, e.g. with two folders listed the key is
        // "folders[2]", and that same index is sent with the added event.
        int index = directoryList.getElementCount();
        String key = new StringBuffer().append(FOLDERS_KEY).append("[").append(index).append("]").toString();
        instance.setValue(key, newDir);

        // The returned directory is looked up after the list is updated, while the event uses the
        // object returned by loadDirectory; no event fires when that object is null.
        NdPromDirectory prjLoadedDir = prj.getLoadedDirectory(dirLocation);

        if (dir != null) {
            getEventManager().firePromObjectAdded(this, dir, this, FOLDERS_KEY, index);
        }
        return prjLoadedDir;
    }

    /**
     * @see NdPromProject#removeDirectory(NdLocation)
     */
    public void removeDirectory(NdLocation directoryLocation) throws NdRomException {
        // Public removal always throws when the location is not in the list.
        removeDirectoryInternal(directoryLocation, true);
    }

    /**
     * Passing false removes the location silently when it is absent, with no exception and no
     * event.
     */
    protected void removeDirectoryInternal(NdLocation directoryLocation, boolean throwExIfLocNotLoaded) throws NdRomException {
        boolean isRemoved = false;
        String removedDir = directoryLocation.toString();

        NdPromInstance instance = getProjectInstance();
        NdInstantiationList directoryList = (NdInstantiationList) instance.lookup(FOLDERS_KEY);

        int elementIndex = -1;
        // Only the first matching string is removed; the loop breaks at once because the list
        // indices shift after removeElement.
        for (int i = 0; i < directoryList.getElementCount(); i++) {
            String directory = ((NdValuedInstance) directoryList.getElement(i)).getValue();
            if (directory.equals(removedDir)) {
                elementIndex = i;
                String element = new StringBuffer().append(FOLDERS_KEY).append("[").append(i).append("]").toString();
                instance.removeElement(element);
                isRemoved = true;
                break;
            }
        }

        // Unloading and the removed event happen only after the list entry is gone; the event
        // carries the index the element had before removal.
        if (isRemoved) {
            NdPromProjectImpl prj =  (NdPromProjectImpl) getProject();
            NdPromDirectory dir = prj.unloadDirectory(directoryLocation);
            if (dir != null) {
                getEventManager().firePromObjectRemoved(this, dir, this, FOLDERS_KEY, elementIndex);
            }
        } else if (throwExIfLocNotLoaded) {
            throw new NdRomDirectoryNotReferencedException(this, directoryLocation);
        }
    }

    /**
     * @see NdPromProject#getSubProjectLocations()
     */
    public NdLocation[] getSubProjectLocations() throws NdRomException {
        // Same authorization pattern as getDirectoryLocations, using a subprojects-list request
        // that is always removed in the finally block.
        boolean readCheckEnabled = isPromAuthorizationEnabled();
        NdPromProjectSubprojectsListAuthorizationRequest requestProjectList = null;
        try {
            if (readCheckEnabled) {
                requestProjectList = NdRomAuthorizationRequestFactory.newPromProjectSubprojectsListRequest(getProject());
                checkAuthorization(requestProjectList);
            }

            // Each "subprojects" element string becomes a location, in list order; an empty list
            // gives an empty array.
            NdInstantiationList instList = (NdInstantiationList) getProjectInstance().lookup(SUBPROJECTS_KEY);

            NdLocation[] list = new NdLocation[instList.getElementCount()];
            for (int i = 0; i < instList.getElementCount(); i++) {
                list[i] = NdLocationFactory.createLocation(((NdValuedInstance) instList.getElement(i))
                                                                   .getValue(), true, false, false);
            }

            return list;
        } finally {
            if (readCheckEnabled) {
                removeAuthorizationRequest(requestProjectList);
            }
        }
    }

    /**
     * @see NdPromProject#getSubProjects()
     */
    public NdPromProject[] getSubProjects() throws NdRomException {
        // Only subprojects already loaded by the owning NdPromProjectImpl resolve; other locations
        // become errors.
        NdPromProjectImpl projectImpl = (NdPromProjectImpl) getProject();
        NdLocation[] locations = getSubProjectLocations();

        Vector errors = new Vector();
        Vector invalidLocations = new Vector();
        Vector projects = new Vector();
        // All locations are checked first, so the exception lists every invalid location with its
        // error plus the projects that did resolve.
        for (int i = 0; i < locations.length; i++) {
            NdPromProject child = projectImpl.getLoadedProject(locations[i]);
            if (child != null) {
                projects.addElement(child);
            } else {
                errors.addElement(new NdRomException(NdStrings.formatString("IsNotAProject",
                                                                            TemplateLocationNames.describeLocation(locations[i],
                                                                                                                   getTemplateManager()
                                                                                                                           .getWorkspace()))));
                invalidLocations.addElement(locations[i]);
            }
        }

        if (errors.size() > 0) {
            throw new NdPromProjectInvalidSubProjectException(getDisplayName(),
                                                              invalidLocations, errors, projects);
        }

        NdPromProject[] projectArr = new NdPromProject[projects.size()];
        projects.copyInto(projectArr);
        return projectArr;
    }

    /**
     * @see NdPromProject#addSubProject(NdLocation)
     */
    public NdPromProject addSubProject(NdLocation projectLocation) throws NdRomException {
        NdPromProjectImpl prj = (NdPromProjectImpl) getProject();
        // The subproject is loaded before the duplicate check, as in addDirectory.
        NdPromProject prjManager = prj.loadSubProject(projectLocation, true);

        String newSubProject = projectLocation.toString();

        NdPromInstance instance = getProjectInstance();
        NdInstantiationList subProjectList = (NdInstantiationList) instance.lookup(SUBPROJECTS_KEY);
        // The count is read once and serves as loop bound, append index and event index, e.g. two
        // existing subprojects give "subprojects[2]" and index 2.
        int size = subProjectList.getElementCount();
        for (int i = 0; i < size; i++) {
            String subProjectManager = ((NdValuedInstance) subProjectList.getElement(i)).getValue();
            // A duplicate raises a plain NdRomException carrying the described location, not a
            // dedicated exception type as in addDirectory.
            if (subProjectManager.equals(newSubProject)) {
                NdWorkspace workspace = instance.getManager().getWorkspace();
                throw new NdRomException(NdStrings.formatString("ProjectAlreadyBeIncluded",
                                                                TemplateLocationNames.describeLocation(projectLocation,
                                                                                                       workspace)));
            }
        }

        String key = new StringBuffer().append(SUBPROJECTS_KEY).append("[").append(size).append("]").toString();
        instance.setValue(key, newSubProject);

        // The returned project is looked up after the list update; the added event uses the object
        // returned by loadSubProject and is skipped when it is null.
        NdPromProject prjLoadedManager = prj.getLoadedProject(projectLocation);

        if (prjManager != null) {
            getEventManager().firePromObjectAdded(this, prjManager, this, SUBPROJECTS_KEY, size);
        }
        return prjLoadedManager;
    }

    /**
     * @see NdPromProject#removeSubProject(NdLocation)
     */
    public void removeSubProject(NdLocation projectLocation) throws NdRomException {
        boolean isRemoved = false;
        String removedSubProject = projectLocation.toString();

        NdPromInstance instance = getProjectInstance();
        NdInstantiationList subProjectList = (NdInstantiationList) instance.lookup(SUBPROJECTS_KEY);

        int elementIndex = -1;
        // Matching compares toString forms; only the first match is removed and the loop stops
        // because indices shift afterwards.
        for (int i = 0; i < subProjectList.getElementCount(); i++) {
            String subProjectManager = ((NdValuedInstance) subProjectList.getElement(i)).getValue();
            if (subProjectManager.equals(removedSubProject)) {
                String element = new StringBuffer().append(SUBPROJECTS_KEY).append("[").append(i).append("]").toString();
                instance.removeElement(element);
                elementIndex = i;
                isRemoved = true;
                break;
            }
        }

        if (isRemoved) {
            NdPromProjectImpl prj = (NdPromProjectImpl) getProject();
            // The project returned by unloadUnreachableProjects, if any, is the one reported in
            // the removed event with the element's former index.
            NdPromProject prjManager = prj.unloadUnreachableProjects(projectLocation);
            if (prjManager != null) {
                getEventManager().firePromObjectRemoved(this, prjManager, this, SUBPROJECTS_KEY, elementIndex);
            }
        } else {
            // Unlike removeDirectory, an absent subproject always raises an exception here.
            NdWorkspace workspace = getProjectInstance().getManager().getWorkspace();
            throw new NdRomException(NdStrings.formatString("NotASubProject",
                                                            TemplateLocationNames.describeLocation(projectLocation,
                                                                                                   workspace)));
        }
    }

    /**
     * @see com.quarilix.template.repository.NdPromProject#getRomProject()
     */
    public NdRomProject getRomProject() {
        NdRomEntry parent = getRomEntry();
        // Null when there is no ROM entry; otherwise the entry must be an NdRomProject for the
        // cast to succeed.
        return (parent != null) ? (NdRomProject) parent : null;
    }

    /**
     * Sets the display name for the Project
     * 
     * @param name the display name
     */
    public void setDisplayName(String name) {
        this.displayName = name;
    }

    /**
     * @return the display name for the RomEntry.
     */
    public String getDisplayName() throws NdRomException {
        // With a localized name the ROM entry's name is re-read on every call and replaces any
        // name passed to setDisplayName; otherwise the first computed name stays cached.
        if (displayName == null || isNameLocalized()) {
            NdRomEntry rom = getRomEntry();
            displayName = (rom != null) ? (rom.getDisplayName()) : (DEFAULT_DISPLAY_NAME);
        }
        return displayName;
    }

    /**
     * @return -
     * 			a boolean indicating if nameLocalized flag is set
     * @throws NdRomException
     * @see NdPromProject#isNameLocalized()
     */
    public boolean isNameLocalized() throws NdRomException {
        // Without a ROM entry, or with a workspace entry marked deleted, the name is treated as
        // not localized and no attributes are read.
        if (getRomEntry() == null) {
            return false;
        }
        if (getWorkspaceEntry() != null) {
            if (getWorkspaceEntry().isDeleted()) {
                return false;
            }
        }
        NdRepositoryEntryAttribute attbArray[] = this
                .getEntryAttributes(new String[]{"isNameLocalized"});
        // Only a single returned attribute whose value is exactly "true" counts; e.g. "TRUE" or a
        // missing attribute gives false.
        if (attbArray.length == 1) {
            String attbValue = attbArray[0].getAttbValue();
            if (attbValue != null && attbValue.equals("true")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Computes a default display name in case no display name is assigned.
     * This method should never be called.
     */
    protected String computeDisplayName() {
        // Display names always come from getDisplayName, so reaching this method throws
        // unconditionally.
        throw new NdRomRuntimeException(NdStrings.getString("GettingDisplayNameUnexpected"));
    }

    /**
     * Saves the project's instantiation.
     *
     * @throws NdRomException if a failure occurs while saving the item
     */
    void saveProjectInstance() throws NdRomException {
        NdTemplateManager manager = getTemplateManager();
        try {
            // Saves to the ROM entry's location, so a ROM entry must exist. The display name is
            // saved only when it is not localized, since localized names are read from the entry;
            // afterProjectSaved runs last.
            manager.saveInstantiation(getProjectInstance(), getRomEntry().getLocation());
            if (!isNameLocalized()) {
                saveDisplayName(getDisplayName());
            }
            afterProjectSaved();
        } catch (NdRepositoryException e) {
            // Only repository failures are wrapped; an NdRomException from the steps above passes
            // through unchanged.
            throw new NdRomException(e);
        }
    }

    /**
     * Called once the project instance has been saved. Nothing further is written here.
     */
    protected void afterProjectSaved() throws NdRomException {
    }

    /**
     * @see NdPromItem#save()
     */
    public final void save() throws NdRomException {
        // The being-saved flag is set before the operation runs so it covers the whole save.
        setBeingSaved(true);
        try {
            // The save work runs inside the workspace modify operation's execute, which run()
            // invokes.
            NdPromWorkspaceModifyOperation op = new NdPromWorkspaceModifyOperation(this) {
                public void execute() throws NdRomException {
                    saveProjectInstance();
                }
            };
            op.run();
        } finally {
            // The flag is cleared here only when the workspace operation manager does not support
            // synchronization; otherwise it stays set when save returns.
            if (!getProject().getRomConnectionContext().getPromWorkspaceOperationManager().isSynchronizationSupported()) {
                setBeingSaved(false);
            }
        }
    }

    //######################################################################
    // PromItemBase methods
    //######################################################################
    /**
     * @see com.quarilix.template.repository.impl.RomItemBase#createRomEntry(String, com.quarilix.repository.base.NdRepositoryEntryAttribute[])
     */
    protected NdRomItem createRomEntry(String subType, NdRepositoryEntryAttribute[] attbs) {
        // Projects are never created through this base-class path; the call always throws.
        throw new NdRomRuntimeException(NdStrings.getString("CreatingRomItemUnexpected"));
    }

    /**
     * @see com.quarilix.template.repository.impl.RomItemBase#persistEntry(boolean)
     */
    protected void persistEntry(boolean create) {
        // Projects are saved through saveProjectInstance, so this persistence path always throws.
        throw new NdRomRuntimeException(NdStrings.getString("SavingItemContentUnexpected"));
    }

    /**
     * Drops the loaded instance under the item lock, discarding any unsaved changes it held.
     */
    protected void revertContent() {
        acquireLock();
        try {
            this.storageContent = null;
        } finally {
            releaseLock();
        }
    }

    /**
     * @see com.quarilix.template.repository.NdPromItem#getReferenceFactory()
     */
    public NdReferenceFactory getReferenceFactory() {
        return getTemplateManager().getReferenceFactory();
    }

    /**
     * @see com.quarilix.template.repository.NdPromItem#getBuiltinProvider(int)
     */
    public NdPromProvider getBuiltinProvider(int id) {
        // The built-in template with the given id must be an NdPromProvider for the cast to
        // succeed.
        return (NdPromProvider) getTemplateManager().getBuiltinTemplate(id);
    }

    /**
     * Returns the entry management properties stored in the project instance.
     */
    protected NdInstantiation createManagementProperties() throws NdRomException {
        // The entry properties are the sub-instantiation with id "Entry"; reaching the content
        // loads it if needed.
        return ((NdPromInstance) getItemStorageContent()).lookupSubInstantiationById("Entry");
    }

    /**
     * Replaces the entry management properties stored in the project instance.
     */
    protected void onManagementPropertiesSwap(NdInstantiation entryMP, NdInstantiation oldEntryMP)
            throws NdRomException {
        NdPromInstance projInst = (NdPromInstance) getItemStorageContent();
        // The old sub-instantiation is removed before the new one is added, and the new one is
        // given the id "Entry" so createManagementProperties can find it.
        if (oldEntryMP != null) {
            projInst.removeSubInstantiation(oldEntryMP);
        }
        if (entryMP != null) {
            entryMP.setId("Entry");
            projInst.addSubInstantiation(entryMP);
        }
    }

    //######################
    // Rom project management properties methods
    //######################

    /**
     * Cache for the Project Management Properties.
     */
    private NdInstantiation projectManagementProperties;


    //######################
    // Externally visible Rom project management properties helper methods
    //######################


    public NdInstantiation getProjectManagementProperties() throws NdRomException {
        // The lookup and listener registration happen once, when the cache is filled; if no
        // "Project" sub-instantiation exists the cache stays null and the lookup is repeated on
        // the next call.
        if (projectManagementProperties == null) {
            projectManagementProperties = getProjectInstance().lookupSubInstantiationById("Project");
            if (projectManagementProperties != null) {
                projectManagementProperties.addListener(this);
            }
        }
        return projectManagementProperties;
    }

    /**
     * Sets new project management properties.
     */
    public void setProjectManagementProperties(NdInstantiation project) throws NdRomException {
        // Setting the same object changes nothing and fires no event.
        if (projectManagementProperties == project) {
            return;
        }

        NdPromInstance instance = getProjectInstance();
        // The old properties are detached first, both as a listener source and as a
        // sub-instantiation, so their later changes no longer raise events.
        if (projectManagementProperties != null) {
            projectManagementProperties.removeListener(this);
            instance.removeSubInstantiation(projectManagementProperties);
        }

        NdInstantiation oldManagementProperties = projectManagementProperties;
        projectManagementProperties = project;

        if (projectManagementProperties != null) {
            projectManagementProperties.addListener(this);
            // The id "Project" lets getProjectManagementProperties find this sub-instantiation
            // again by lookup.
            projectManagementProperties.setId("Project");
            instance.addSubInstantiation(projectManagementProperties);
        }
        // Fired for every real change, including a change to null, with no structure or value
        // event attached.
        fireManagementPropertiesChanged(oldManagementProperties, null, null);
    }

    //######################
    // Internally visible Rom project management properties helper methods
    //######################

    /**
     * Fires a properties changed event.
     */
    private void fireManagementPropertiesChanged(NdInstantiation oldInst,
                                                 NdStructureChangedEvent structEvt,
                                                 NdValueChangedEvent valueEvt) {
        // The event's new instance is always the current field, so callers pass only the old one.
        NdPromManagementPropertiesChangedEvent rmpce = new NdPromManagementPropertiesChangedEvent(this,
                                                                                                  oldInst,
                                                                                                  projectManagementProperties,
                                                                                                  structEvt,
                                                                                                  valueEvt);
        // Goes through the owning project's event manager, not this item's.
        getProject().getEventManager().fireManagementPropertiesChangedEvent(rmpce);
    }

    private void copyProjectAttributes(NdInstantiation instantiation) {
        // Wraps the "ProjectAttributes" node as structured project attributes; the same wrapper is
        // passed as both arguments of the copy.
        NdStructuredInstance psInst = (NdStructuredInstance) instantiation.lookup(PROJECT_ATTRIBUTES_KEY);
        StructuredProjectAttributes projectAttributes = new StructuredProjectAttributes(psInst);
        NdPromProjectUtil.copyProjectAttributes(projectAttributes, projectAttributes);
    }

    //######################
    // NdInstantiationModelListener methods
    //######################


    public void valueChanged(NdValueChangedEvent evt) {
        // Value changes inside the cached properties are re-fired with that same instance as both
        // old and new, plus the value event.
        fireManagementPropertiesChanged(projectManagementProperties, null, evt);
    }

    public void structureChanged(NdStructureChangedEvent evt) {
        // Structure changes are re-fired the same way, with the structure event instead of a value
        // event.
        fireManagementPropertiesChanged(projectManagementProperties, evt, null);
    }

    /**
     * @see NdPromProject#accept(NdPromProjectVisitor)
     */
    public void accept(NdPromProjectVisitor visitor) throws NdRomException {
        // Visits only this project; any walk into subprojects is left to the visitor.
        visitor.visit(this);
    }

    /**
     * @see NdPromProject#getFilterLocation()
     */
    public NdLocation getFilterLocation() throws NdRomException {
        NdLocation loc = null;
        // A missing node, a null value or an empty string all give null, so the empty string
        // written by setFilterLocation reads back as no filter.
        NdValuedInstance inst = (NdValuedInstance) getProjectInstance().lookup(FILTER_KEY);
        if (inst != null) {
            String value = inst.getValue();
            if (value != null && value.length() > 0) {
                loc = NdLocationFactory.createLocation(value, true, false, false);
            }
        }
        return loc;
    }

    /**
     * @see NdPromProject#setFilterLocation(NdLocation)
     */
    public void setFilterLocation(NdLocation filterLocation) throws NdRomException {
        NdPromInstance instance = getProjectInstance();
        NdValuedInstance inst = (NdValuedInstance) instance.lookup(FILTER_KEY);
        // A non-null location is stored as its string; null clears the value to an empty string
        // only when the node exists, and otherwise nothing is written.
        if (filterLocation != null) {
            instance.setValue(FILTER_KEY, filterLocation.toString());
        } else if (inst != null) {
            instance.setValue(FILTER_KEY, "");
        }
    }
}
