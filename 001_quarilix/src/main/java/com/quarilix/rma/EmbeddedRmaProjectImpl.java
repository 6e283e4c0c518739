/*
 * Wraps a repository project (an NdPromProject) as an editable project entry, giving access to its
 * directories, subprojects, template and instance files, query entries, reports, error listener,
 * compilation and attachment tables. Directory and subproject wrappers are built lazily into
 * Vectors and kept until refresh discards them. Location lookups go from the top directory that
 * contains a location down through RepositoryDirectory.lookupEntry. Most reads and writes hold the
 * project lock through acquireLock and releaseLock in try/finally, while dispose, deleteAllContent
 * and part of refresh synchronize on the repository root. Most public methods call
 * assertNotDisposed first, so after dispose they throw instead of touching the released project.
 */
package com.quarilix.rma;

import com.quarilix.engines.rules.NdCompilationException;
import com.quarilix.engines.rules.NdCompilationMessage;
import com.quarilix.engines.rules.NdProjectAttributes;
import com.quarilix.engines.rules.NdProjectResource;
import com.quarilix.engines.rules.NdRuleAgent;
import com.quarilix.engines.rules.NdRulebaseCompilationMessage;
import com.quarilix.proxy.rules.NdRuleAgentDevProxy;
import com.quarilix.proxy.rules.local.NdRuleAgentDevProxyLocal;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromProjectErrorEvent;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomExplicitEntrySet;
import com.quarilix.template.repository.NdRomMutableDirectory;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.template.repository.NdRomVersioningDirectory;
import com.quarilix.template.repository.deploy.NdPromDefaultItemExtractor;
import com.quarilix.template.repository.deploy.NdPromEntityContentExtractor;
import com.quarilix.template.repository.deploy.NdPromSchemaTypeFilter;
import com.quarilix.template.repository.deploy.ProjectDeployer;
import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.PromContentUtils;
import com.quarilix.template.repository.objects.FixableObject;
import com.quarilix.template.repository.objects.smartforms.NdPromSmartFormsContentFactory;
import com.quarilix.template.repository.objects.smartforms.NdPromSmartFormsRuleset;
import com.quarilix.template.repository.query.NdPromDefaultQueryContext;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.reports.NdReportDetails;
import com.quarilix.template.repository.reports.NdReportException;
import com.quarilix.template.repository.reports.stat.NdStaticReportDetailsFactory;
import com.quarilix.template.repository.security.NdRomAuthorizationRequestFactory;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.template.repository.util.RepositoryEntryUtil;
import com.quarilix.util.NdAssertionException;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdExtensibleClassLoadingContextSupport;
import com.quarilix.util.NdNativeExtensibleClassLoadingContext;
import com.quarilix.util.NdWrappedRuntimeException;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class EmbeddedRmaProjectImpl
    extends RmaEditableFileBase
    implements NdEmbeddedRmaProject, NdRmaInternalProject
{

    /**
     * Shared empty result for getErrors when no error listener is attached, so callers get an
     * empty array rather than null.
     */
    private static final NdRMAException [] NO_ERRORS      =   new NdRMAException [0];
    /**
     * NEWLINE joins the primary and secondary description of a rulebase compilation message;
     * ND_MARKER and TYPE_MARKER then split that text from the item location and from its content
     * type in the string buildCompilationMessages produces.
     */
    private static final String            NEWLINE        =   "\n";
    private static final String            ND_MARKER      =   "__ND__";
    private static final String            TYPE_MARKER    =   "__TYPE__";


    /**
     * The wrapped project goes to the base class with null for its other two arguments. Each
     * project gets its own filter manager, empty per-category location caches for templates and
     * instances, an empty attachment table and three fixed query category names.
     */
    public EmbeddedRmaProjectImpl(NdPromProject                p,
                                  NdRMAProjectErrorListener    el,
                                  NdRmaRepository              r)
    {
        super(p, null, null);
        _errorListener = el;
        _repository = r;
        // The filter manager gets a back reference to this project, so the exclusion and inclusion
        // filters it holds apply to this project's entries.
        _filterManager = new EntryFilterManager(this);
        _disposed = false;
        _templateLocationCache = new Hashtable();
        _instanceLocationCache = new Hashtable();
        // The order default, Verification, Comparison is the order in which getAllQueryTemplates
        // and getAllQueryInstances append each category's results; the same three strings are
        // passed by the search, verification and comparison getters.
        int queryCategoryCount = 3;
        _queryCategories = new String[queryCategoryCount];
        _queryCategories[0] = "default";
        _queryCategories[1] = "Verification";
        _queryCategories[2] = "Comparison";
        _attachments = new Hashtable();
    }


    /**
     * A second call does nothing because _disposed is already true. The work runs while holding
     * the repository root's monitor, so it cannot interleave with deleteAllContent or with the
     * root lookup in refresh. The listener is removed before the project is disposed and _disposed
     * is set last, because removeErrorListener and getRepository both call assertNotDisposed and
     * would throw once the flag were set.
     */
    public void dispose() throws NdRMAException
    {
        if (_disposed == false)
        {
            synchronized (((EmbeddedRmaRepositoryImpl) getRepository()).getRoot())
            {
                removeErrorListener();
                getPromProject().dispose();
                _disposed = true;
            }
        }
    }


    /**
     * After the disposed check this always throws: the wrapped project cannot be swapped from
     * outside. refresh replaces it internally by calling super.setEntry directly.
     */
    public void setEntry(NdPromEntry e) throws NdRMAException
    {
        assertNotDisposed();
        throw new NdAssertionException(NdStrings.formatOne("MethodNotAllowedForProject", "setPromEntry()"));
    }


    public NdRomProject getRomProject()
    {
        assertNotDisposed();
        return getPromProject().getRomProject();
    }


    public NdRmaProject getProject()
    {
        assertNotDisposed();
        return this;
    }


    public NdRmaRepository getRepository()
    {
        assertNotDisposed();
        return _repository;
    }


    /**
     * The multi-project check reads the project under its lock, and the lock is released in
     * finally even when the check throws; ROM failures come back as NdRMAException.
     */
    public boolean isMultiProject() throws NdRMAException
    {
        assertNotDisposed();
        try
        {
            NdPromProject p = getPromProject();
            p.acquireLock();
            try
            {
                return NdPromProjectUtil.isMultiProject(p);
            }
            finally
            {
                p.releaseLock();
            }
        }
        catch (NdRomException e)
        {
            throw new NdRMAException(e);
        }
    }


    /**
     * Registers the directory with the project and saves the project. A null result means nothing
     * was added, and the cache is left alone. If the directory cache was never loaded,
     * loadDirectories reads every directory, including the new one, so the method returns there
     * instead of wrapping it a second time. Otherwise the new wrapper is appended to the system or
     * regular list.
     */
    public void addDirectoryAtLocation(NdLocation dirLocation)
        throws NdRMAException
    {
        assertNotDisposed();
        NdPromDirectory promDir;
        try
        {
            promDir = getPromProject().addDirectory(dirLocation);
            if (promDir == null)
            {
                return;
            }
            getPromProject().save();
            if (_directories == null)
            {
                loadDirectories();
                return;
            }
        }
        catch (NdRomException e)
        {
            throw new NdRMAException(e);
        }
        // Same split as loadDirectories: a location whose first component is "system" (for example
        // system/x) goes to the system list, any other (for example rules/x) to the regular list.
        // loadDirectories fills both lists together, so neither is null here.
        if ((dirLocation.getComponentLength() >= 1)
            && dirLocation.getComponent(0).equals("system"))
        {
            wrapDirectory(_systemDirectories, promDir);
        }
        else
        {
            wrapDirectory(_directories, promDir);
        }
    }


    /**
     * The existing subprojects are loaded before the new one is added. This ensures _subProjects
     * is not null when the wrapper is appended, and keeps the new subproject out of the freshly
     * loaded list, so it is not wrapped twice.
     */
    public NdRmaSubProject addSubProject(NdLocation location) throws NdRMAException
    {
        assertNotDisposed();
        NdPromProject subProject;
        if (_subProjects == null)
        {
            loadSubProjects();
        }
        try
        {
            subProject = getPromProject().addSubProject(location);
            getPromProject().save();
        }
        catch (NdRomException e)
        {
            throw new NdRMAException(e);
        }
        // The new wrapper is appended directly, without the filter pass that loadSubProjects
        // applies to the subprojects it loads.
        NdRmaSubProject result = wrapSubProject(_subProjects, subProject);
        return result;
    }


    /**
     * Loads the cache on first use and returns a new typed array copied from it, so changes to the
     * returned array do not reach the cached Vector.
     */
    public NdRmaSubProject [] getSubProjects() throws NdRMAException
    {
        assertNotDisposed();
        return toSubProjectArray();
    }


    /**
     * The subproject is removed from the project and the project saved before the cached wrapper
     * is dropped; if either ROM call throws, the cache is left unchanged.
     */
    public void removeSubProject(NdLocation location) throws NdRMAException
    {
        assertNotDisposed();
        try
        {
            getPromProject().removeSubProject(location);
            getPromProject().save();
        }
        catch (NdRomException e)
        {
            throw new NdRMAException(e);
        }
        removeSubProjectEntry(location);
    }


    /**
     * Drops the first cached wrapper whose location equals the given one; the break stops after
     * that single removal, before the changed Vector's indexes matter. When the cache was never
     * loaded there is nothing to update.
     */
    private void removeSubProjectEntry(NdLocation location) throws NdRMAException
    {
        if (_subProjects != null)
        {
            for (int i = 0; i < _subProjects.size(); ++i)
            {
                NdRmaSubProject e  =   (NdRmaSubProject) _subProjects.elementAt(i);
                if (e.getLocation().equals(location) == true)
                {
                    _subProjects.removeElement(e);
                    break;
                }
            }
        }
    }


    public NdRmaEntryFilterManager getEntryFilterManager()
    {
        assertNotDisposed();
        return _filterManager;
    }


    /**
     * The exclusion filter is held by the filter manager. Later calls to getDirectories and
     * loadSubProjects filter their results through that manager, so they see the new filter.
     */
    public void setEntryExclusionFilter(NdRmaEntryExclusionFilter filter)
    {
        assertNotDisposed();
        _filterManager.setEntryExclusionFilter(filter);
    }


    public NdRmaEntryExclusionFilter getEntryExclusionFilter()
    {
        assertNotDisposed();
        return _filterManager.getEntryExclusionFilter();
    }


    /**
     * Every directory wrapper created here is bound to this project and appended to the given
     * cache list; the same wrapper is returned so callers can hand it out without a lookup.
     */
    private NdRmaDirectory wrapDirectory(   Vector          vector,
                                            NdPromDirectory promDirectory)
    {
        RepositoryDirectory dir = new RepositoryDirectory(promDirectory, this);
        vector.addElement(dir);
        return dir;
    }


    /**
     * Clones v1 and appends v2's elements, so neither cached list is changed. Example: three
     * regular and two system directories give a five-element Vector with the regular ones first.
     */
    private Vector mergeVectors(Vector v1, Vector v2)
    {
        Vector result   =   (Vector) (v1.clone());
        for (int i = 0; i < v2.size(); ++i)
        {
            result.addElement(v2.elementAt(i));
        }
        return result;
    }


    /**
     * Builds the subproject cache once. The project's subprojects are read under the lock, and the
     * wrappers are built after it is released. The unfiltered wrappers go into a temporary list,
     * are turned into a typed array, passed through the filter manager, and only the surviving
     * entries are added to _subProjects.
     */
    private void loadSubProjects()
        throws NdRMAException
    {
        if (_subProjects == null)
        {
            _subProjects = new Vector();

            NdPromProject project = getPromProject();
            project.acquireLock();
            NdPromProject[] subPromProjects;
            try
            {
                subPromProjects = project.getSubProjects();
            }
            catch (NdRomException e)
            {
                throw new NdRMAException(e);
            }
            finally
            {
                project.releaseLock();
            }
            Vector tempList   =   new Vector();
            int subProjectCount = subPromProjects.length;
            for (int i = 0; i < subProjectCount; ++i)
            {
                // wrapSubProject resolves each subproject's parent directory through
                // lookupEntryByLocation, which may load the directory cache as a side effect.
                wrapSubProject(tempList, subPromProjects[i]);
            }
            NdRmaSubProject [] tempArray    =   (NdRmaSubProject []) toEntryArray(tempList, NdRmaSubProject.class);
            NdRmaEntry [] filteredArray =   ((EntryFilterManager) _filterManager).filterEntries(tempArray);
            int filteredLength          =   filteredArray.length;
            for (int i = 0; i < filteredLength; ++i)
            {
                _subProjects.addElement(filteredArray[i]);
            }
        }
    }


    /**
     * Triggers the lazy load when needed and copies the cache into an NdRmaSubProject array, which
     * getSubProjects returns as is.
     */
    private NdRmaSubProject [] toSubProjectArray() throws NdRMAException
    {
        if (_subProjects == null)
        {
            loadSubProjects();
        }
        return (NdRmaSubProject []) toEntryArray(_subProjects, NdRmaSubProject.class);
    }


    /**
     * The parent wrapper comes from a location lookup of the subproject's parent directory and is
     * cast to NdRmaDirectory, so the object found there must implement it. The new SubProject is
     * appended to the given Vector, which may be the cache or a temporary list.
     */
    private NdRmaSubProject wrapSubProject(Vector vector, NdPromProject p) throws NdRMAException
    {
        NdRmaDirectory parent;
        try
        {
            parent = (NdRmaDirectory) lookupEntryByLocation(p.getParentDirectory().getLocation());
        }
        catch (NdRomException e)
        {
            throw new NdRMAException(e);
        }
        SubProject su   =   new SubProject(p, this, parent);
        vector.addElement(su);
        return su;
    }


    /**
     * With includeSystemDirs true, the regular and system lists are merged with the regular ones
     * first. toEntryArray is given NdRmaDirectory.class, so the array's runtime type permits the
     * cast.
     */
    private NdRmaDirectory [] getDirectoryArray(boolean includeSystemDirs) throws NdRomException
    {
        NdRmaDirectory [] result;
        if (includeSystemDirs == true)
        {
            result = (NdRmaDirectory []) toEntryArray(mergeVectors(getDirectoryList(), getSystemDirectoryList()), NdRmaDirectory.class);
        }
        else
        {
            result = (NdRmaDirectory []) toEntryArray(getDirectoryList(), NdRmaDirectory.class);
        }
        return result;
    }


    /**
     * Either list being null makes loadDirectories rebuild both, so the regular and system lists
     * always come from the same read.
     */
    private Vector getDirectoryList() throws NdRomException
    {
        if (_directories == null)
        {
            loadDirectories();
        }
        return _directories;
    }


    private Vector getSystemDirectoryList() throws NdRomException
    {
        if (_systemDirectories == null)
        {
            loadDirectories();
        }
        return _systemDirectories;
    }


    /**
     * The directory array is read under the project lock, and the wrappers are built after it is
     * released. Both lists are replaced with new Vectors, so wrappers from an earlier load are no
     * longer held here. The project comes from getEntry cast to NdPromProject rather than from
     * getPromProject.
     */
    private void loadDirectories() throws NdRomException
    {
        NdPromDirectory[] promDirectoryArray;
        NdPromProject project = (NdPromProject) getEntry();
        project.acquireLock();
        try
        {
            promDirectoryArray = project.getAllDirectories();
        }
        finally
        {
            project.releaseLock();
        }

        _directories = new Vector();
        _systemDirectories = new Vector();
        int promDirectoryLength = promDirectoryArray.length;
        for (int i = 0; i < promDirectoryLength; ++i)
        {
            NdPromDirectory dir = promDirectoryArray[i];
            NdLocation location = dir.getLocation();
            // The componentLength check guards getComponent(0); a location with no components goes
            // to the regular list.
            if ((location.getComponentLength() >= 1)
                && location.getComponent(0).equals("system"))
            {
                wrapDirectory(_systemDirectories, dir);
            }
            else
            {
                wrapDirectory(_directories, dir);
            }
        }
    }



    /**
     * The filter manager runs on every call, so filter changes take effect without reloading the
     * cache. filterEntries returns an NdRmaEntry array, so each element is cast into a new
     * NdRmaDirectory array of the same length.
     */
    public NdRmaDirectory [] getDirectories(boolean includeSystemDirs) throws NdRMAException
    {
        assertNotDisposed();
        NdRmaDirectory [] tempArray;
        try
        {
            tempArray = getDirectoryArray(includeSystemDirs);
        }
        catch (NdRomException e)
        {
            throw new NdRMAException(e);
        }
        NdRmaEntry [] filteredArray = ((EntryFilterManager) _filterManager).filterEntries(tempArray);
        int filteredArrayLength = filteredArray.length;
        NdRmaDirectory [] result = new NdRmaDirectory [filteredArrayLength];
        for (int i = 0; i < filteredArrayLength; ++i)
        {
            result[i] = (NdRmaDirectory) filteredArray[i];
        }
        return result;
    }


    /**
     * The filter state is saved before the caches are cleared: the exclusion filter, the inclusion
     * filter entry and its new-or-modified item list. Then the workspace is refreshed and the
     * project is reloaded at the same location. The old project is disposed and replaced by the
     * one inside a temporary wrapper. The saved filters are applied again to the new filter
     * manager. _disposed stays false, so this object keeps serving callers.
     */
    public void refresh() throws NdRMAException
    {
        assertNotDisposed();

        NdRmaEntryExclusionFilter excludeFilter = _filterManager.getEntryExclusionFilter();
        NdRmaEntry                includeFilterEntry    = _filterManager.getInclusionFilterEntry();

        // The list is read now because the filter manager it comes from is replaced further down.
        Vector savedList = ((EntryFilterManager) _filterManager).getInclusionFilter().getNewOrModifiedItems();
        // Clearing the three caches makes the next directory or subproject access rebuild wrappers
        // against the reloaded project.
        _subProjects = null;
        _directories = null;
        _systemDirectories = null;

        EmbeddedRmaRepositoryImpl rep    =   (EmbeddedRmaRepositoryImpl) getRepository();
        NdRomDirectory romRoot =   rep.getRoot();
        rep.refreshWorkspace();
        // After the repository refresh the filter item might have been deleted.
        // If so, the filter is set to null before the project is wrapped again.
        NdRomProject romProject =   rep.loadProjectAtLocation(getLocation());
        // The inclusion entry's location is kept as a string because the entry object belongs to
        // the project that is about to be disposed; the string is used again to set the filter on
        // the new filter manager.
        String loggerItem = "";
        if (includeFilterEntry != null)
        {
            loggerItem =   includeFilterEntry.getLocation().toString();
            NdLocation loc =   NdLocationFactory.createLocation(loggerItem);
            // The existence check on the reloaded root runs while holding the root's monitor. When
            // the filter entry is gone, the inclusion filter is cleared and includeFilterEntry
            // becomes whatever the manager now reports, which decides whether the filter is set
            // again below.
            synchronized (((EmbeddedRmaRepositoryImpl) getRepository()).getRoot())
            {
                try
                {
                    NdRomEntry ent =    romRoot.lookupEntry(loc);
                    if (ent == null)
                    {
                        getEntryFilterManager().setEntryInclusionFilter(null);
                        includeFilterEntry    =   _filterManager.getInclusionFilterEntry();
                    }
                }
                catch (NdRomException ex)
                {
                    throw new NdRMAException(ex);
                }
            }
        }
        // The listener must be detached while the old project is still live; only the wrapped
        // project is disposed, not this object.
        removeErrorListener();
        getPromProject().dispose();

        // The temporary wrapper supplies the new project, listener, repository and filter manager;
        // this object adopts them and continues with its own identity and attachments.
        EmbeddedRmaProjectImpl temp = (EmbeddedRmaProjectImpl) rep.wrapProject(romProject);
        super.setEntry(temp.getPromProject());
        _errorListener = temp.getErrorListener();
        _repository = temp.getRepository();
        _filterManager = temp.getEntryFilterManager();

        // The adopted filter manager starts with its own filter state, so the saved exclusion
        // filter, inclusion location and item list are set on it again.
        _filterManager.setEntryExclusionFilter(excludeFilter);
        if (includeFilterEntry != null)
        {
            _filterManager.setEntryInclusionFilter(loggerItem);
        }
        ((EntryFilterManager) _filterManager).getInclusionFilter().setNewOrModifiedItems(savedList);

    }


    /**
     * Delegates to refresh, which clears and rebuilds all directory and subproject caches.
     */
    public void resetDirectories() throws NdRMAException
    {
        assertNotDisposed();
        refresh();
    }


    /**
     * Three conditions must all hold: a versioning condition and two write authorizations. On an
     * unversioned repository the versioning condition is always true. On a versioned one it is
     * true when the lock status is 2, or otherwise when the version status is 1. The entry is then
     * checked for a ROM content write on the item and its content, and for a Prom item content
     * write.
     */
    private boolean canModifyProject() throws NdRMAException
    {
        boolean notFrozenAndNotUpToDate    =   false;
        if (getRepository().isVersionControlled() == true)
        {
            NdRmaEntryVersioningInfo entryVersioningInfo    =   getVersioningInfo();
            NdRepositoryVersionResultSet         rs         =   entryVersioningInfo.getVersioningStatusInfo();

            if (entryVersioningInfo.getVersioningLockInfo().getLockStatus() == 2)
            {
                notFrozenAndNotUpToDate = true;
            }
            else
            {
                if (rs.getVersionStatus() == 1)
                {
                    notFrozenAndNotUpToDate = true;
                }
                else
                {
                    notFrozenAndNotUpToDate = false;
                }
            }
        }
        else
        {
            notFrozenAndNotUpToDate = true;
        }
        boolean result = false;
        try
        {
            NdPromEntry e       =   getEntry();
            // The project entry is cast to NdPromItem because both authorization requests are
            // built from an item.
            NdPromItem item     =   (NdPromItem) e;
            boolean canRomWrite         =   e.isOperationAuthorized(NdRomAuthorizationRequestFactory.newRomItemContentWriteRequest(item, item.getContent()));
            boolean canPromWrite         =   e.isOperationAuthorized(NdRomAuthorizationRequestFactory.newPromItemContentWriteRequest(item));
            result              = (notFrozenAndNotUpToDate) && (canRomWrite) && (canPromWrite);

        }
        catch (NdRomException ex)
        {
            throw new NdRMAException(ex);
        }
        return result;
    }


    /**
     * The permission check comes first, so nothing is created when it fails. Under the project
     * lock the method creates a directory under the ROM root with the given name as its display
     * name, checks it in on a versioned repository, then registers it with the project and saves.
     * The wrapper is appended to the regular list once the lock has been released.
     */
    public NdRmaDirectory addDirectory(String name)
        throws NdRMAException
    {
        assertNotDisposed();

        NdPromDirectory dir;
        Vector          listToUse;
        if (!canModifyProject())
        {
            throw new NdRMAException(NdStrings.formatOne("DirectoryCannotBeAdded", name));
        }
        NdPromProject project   =   getPromProject();
        project.acquireLock();
        try
        {
            // The list is loaded before the directory is created. A first load after
            // project.addDirectory would already contain the new directory, and the wrapDirectory
            // call at the end would then add it a second time.
            listToUse = getDirectoryList();

            NdRomMutableDirectory romDir =   (NdRomMutableDirectory) (((NdRomMutableDirectory) project.getRomRoot()).createDirectory(name, true));

            romDir.setDisplayName(name);
            if (getRepository().isVersionControlled() == true)
            {
                NdRomMutableDirectory [] tempEntArray =   new NdRomMutableDirectory [1];
                tempEntArray[0] =   romDir;
                NdRomDirectory parent   =   romDir.getParentDirectory();
                // The check-in covers an explicit set holding just the new directory, taken from
                // its parent, with the default check-in message.
                NdRomExplicitEntrySet entSet    =   new NdRomExplicitEntrySet(parent, false, tempEntArray);
                ((NdRomVersioningDirectory) parent).checkIn(NdStrings.getString("DefaultProjectFolderCheckIn"), entSet);
            }

            dir = project.addDirectory(romDir.getLocation());
            project.save();
        }
        catch (NdRomException e)
        {
            throw new NdRMAException(e);
        }
        finally
        {
            project.releaseLock();
        }
        // The new wrapper always goes into the regular list, whatever the name.
        return wrapDirectory(listToUse, dir);
    }


    /**
     * The permission check comes first. The directory must be a RepositoryDirectory created by
     * this class, because its Prom entry is read through that type. The storage name is captured
     * before the directory is removed from the project. The project is saved, and then the entry
     * of that name is deleted directly under the ROM root, where addDirectory creates directories.
     */
    public void deleteDirectory(NdRmaDirectory directory)
        throws NdRMAException
    {
        assertNotDisposed();

        if (!canModifyProject())
        {
            throw new NdRMAException(NdStrings.formatOne("DirectoryCannotBeDeleted", directory.getDisplayName()));
        }

        try
        {
            NdPromProject project   =   getPromProject();
            project.acquireLock();
            try
            {
                NdPromDirectory promDir =    (NdPromDirectory) ((RepositoryDirectory) directory).getEntry();
                String          dirName =    promDir.getStorageName();
                project.removeDirectory(promDir.getLocation());
                project.save();
                ((NdRomMutableDirectory) project.getRomRoot()).deleteEntry(dirName);
            }
            finally
            {
                project.releaseLock();
            }
            // The cached wrapper is dropped only after all repository steps succeed; if one
            // throws, the wrapper stays in the list.
            getDirectoryList().removeElement(directory);
        }
        catch (NdRomException e)
        {
            throw new NdRMAException(e);
        }
    }


    /**
     * Runs while holding the repository root's monitor. For each directory the project returns,
     * the directory's entries are deleted while the directory itself remains. The cached directory
     * wrappers are not changed. getRepository supplies the disposed check.
     */
    public void deleteAllContent() throws NdRMAException
    {
        if (!canModifyProject())
        {
            throw new NdRMAException(NdStrings.getString("ProjectCannotDeleteContent"));
        }
        synchronized (((EmbeddedRmaRepositoryImpl) getRepository()).getRoot())
        {
            try
            {
                NdPromProject promProject   =   getPromProject();
                NdPromDirectory [] promDirs =   promProject.getDirectories();
                for (int i = 0; i < promDirs.length; ++i)
                {
                    NdPromDirectory promDir =   promDirs[i];
                    deleteDirectoryContents(promDir);
                }
            }
            catch (NdRomException ex)
            {
                throw new NdRMAException(ex);
            }
        }

    }


    /**
     * Removes the project entry itself from the repository: a version controlled repository
     * deletes it as a directory tree, an unversioned one as an entry of its parent. The caller
     * holds the project lock.
     */
    public void deleteFromRepository() throws NdRMAException
    {
        assertNotDisposed();
        try
        {
            NdPromEntry promEntry   =   getEntry();
            if (getRepository().isVersionControlled())
            {
                // On a versioned repository the project entry is treated as an
                // NdRomVersioningDirectory and removed through the directory helper.
                RepositoryEntryUtil.deleteDirectory((NdRomVersioningDirectory) promEntry, false);
            }
            else
            {
                RepositoryEntryUtil.deleteEntry(promEntry);
            }
        }
        catch (NdRomException ex)
        {
            throw new NdRMAException(ex);
        }
    }


    /**
     * A null directory is skipped. The lock taken is that of the directory's own project. All
     * current entries of the directory's ROM form one explicit set, which is deleted through the
     * versioning interface, so the ROM directory must implement NdRomVersioningDirectory.
     */
    private void deleteDirectoryContents(NdPromDirectory dir) throws NdRomException
    {
        if (dir == null)
        {
            return;
        }

        NdPromProject project   =   dir.getProject();
        project.acquireLock();
        try
        {
            NdRomMutableDirectory romDir    =   (NdRomMutableDirectory) dir.getRomEntry();
            NdRomEntry [] entries			=	romDir.getEntries();
			NdRomExplicitEntrySet entrySet	=	new NdRomExplicitEntrySet(romDir, true, entries);
            ((NdRomVersioningDirectory) romDir).delete(entrySet);
        }
        finally
        {
            project.releaseLock();
        }
    }


    /**
     * When entryClass is NdRmaEntry or a subtype, the array is created with that runtime component
     * type, so callers can cast the result to, for example, NdRmaDirectory[]. For any other class
     * a plain NdRmaEntry[] is made, and such a cast would fail. copyInto throws
     * ArrayStoreException if an element does not fit the component type. Example: two template
     * files with NdRmaTemplateFile.class give an NdRmaTemplateFile[2].
     */
    private NdRmaEntry [] toEntryArray(Vector vector, Class entryClass) {
        NdRmaEntry [] entryArray    =   null;
        Class         c             =   NdRmaEntry.class;
        if (c.isAssignableFrom(entryClass) == true)
        {
            entryArray = (NdRmaEntry []) Array.newInstance(entryClass, vector.size());
        }
        else
        {
            entryArray = new NdRmaEntry [vector.size()];
        }
        vector.copyInto(entryArray);
        return entryArray;
    }


    /**
     * Element type 2 yields template files and 3 instance files; any other value returns the
     * shared empty array. The query manager runs a query for this project and category under the
     * project lock, and each returned location is resolved to a wrapper. When forInstances is
     * true, the locations from cachedLocations are resolved and added after the first results.
     * Locations that do not resolve are dropped.
     */
    private NdRmaEntry [] queryEntriesByCategory(int elementType, String category, boolean forInstances)
        throws NdRMAException
    {
        Vector entList                  =   new Vector();
        NdLocation [] queryLocations    = null;
        Class c                         =   null;
        switch (elementType)
        {
            case 2:
                c = NdRmaTemplateFile.class;
                break;
            case 3:
                c = NdRmaInstanceFile.class;
                break;
            default:
                return NO_ENTRIES;

        }
        NdPromProject project =   getPromProject();
        project.acquireLock();
        try
        {
            EmbeddedRmaRepositoryImpl repImpl =   (EmbeddedRmaRepositoryImpl) getRepository();
            NdRomQueryManager qm =   repImpl.getQueryManager();
            NdPromDefaultQueryContext qc   =   new NdPromDefaultQueryContext(qm, null, project);
            qc.setCategory(category);
            // The third argument of getQueryAbsoluteLocations is 1 here and 2 in cachedLocations;
            // the values are passed through unchanged.
            queryLocations = qm.getQueryAbsoluteLocations(qc, elementType, 1);
        }
        catch (NdRomQueryException e)
        {
            throw new NdRMAException(e);
        }
        finally
        {
            project.releaseLock();
        }
        if (queryLocations != null)
        {
            int len =   queryLocations.length;
            for (int i = 0; i < len; ++i)
            {
                NdRmaEntry              rmaEntry;
                rmaEntry =  lookupEntryByLocation(queryLocations[i]);
                if (rmaEntry != null)
                {
                    entList.addElement(rmaEntry);
                }
            }
        }
        if (forInstances == true)
        {
            queryLocations = cachedLocations(elementType, category);
            if (queryLocations != null)
            {
                int len =   queryLocations.length;
                for (int i = 0; i < len; ++i)
                {
                    NdRmaEntry              rmaEntry;
                    rmaEntry = lookupEntryByLocation(queryLocations[i]);
                    if (rmaEntry != null)
                    {
                        entList.addElement(rmaEntry);
                    }
                }
            }
        }
        // The typed array matches c, so getQueryTemplatesByCategory and
        // getQueryInstancesByCategory can cast the result to NdRmaTemplateFile[] or
        // NdRmaInstanceFile[].
        NdRmaEntry [] result    =   toEntryArray(entList, c);
        return result;
    }


    /**
     * Keeps one location array per category, in a separate table for template type 2 and instance
     * type 3; other types return null. On a miss, the query runs under the project lock and its
     * result is stored under the category. Later calls for that category return the stored array
     * without a query.
     */
    private NdLocation [] cachedLocations(int elementType,
                                          String category) throws NdRMAException
    {
        NdLocation [] result = null;
        Hashtable tempTbl = null;
        switch (elementType)
        {
            case 2:
                tempTbl = _templateLocationCache;
                break;
            case 3:
                tempTbl = _instanceLocationCache;
                break;
            default:
                return result;
        }
        NdLocation [] entLocationArray  =  (NdLocation []) tempTbl.get(category);
        if (entLocationArray == null)
        {
            NdPromProject project =   getPromProject();
            project.acquireLock();
            try
            {
                EmbeddedRmaRepositoryImpl rep =   (EmbeddedRmaRepositoryImpl) getRepository();
                NdRomQueryManager qm =   rep.getQueryManager();
                NdPromDefaultQueryContext qc   =   new NdPromDefaultQueryContext(qm, null, project);
                qc.setCategory(category);
                entLocationArray = qm.getQueryAbsoluteLocations(qc, elementType, 2);
            }
            catch (NdRomQueryException e)
            {
                throw new NdRMAException(e);
            }
            finally
            {
                project.releaseLock();
            }
            // A null query result is not cached, so that category is queried again on the next
            // call.
            switch ((entLocationArray == null) ? 0 : elementType)
            {
                case 2:
                    _templateLocationCache.put(category, entLocationArray);
                    break;
                case 3:
                    _instanceLocationCache.put(category, entLocationArray);
                    break;
                default:
                    break;
            }
        }
        return entLocationArray;
    }



    /**
     * Types other than 2 and 3 give the shared empty array. An extractor filtered by schema type
     * walks the project under its lock. Only items whose schema content type equals elementType
     * are kept, each resolved to its wrapper; items without a wrapper are dropped. The result
     * array has the runtime type of the matching file interface.
     */
    private NdRmaEntry [] extractEntriesByType(int elementType, boolean all)
        throws NdRMAException
    {
        Vector entList  =   new Vector();
        Class c         =   null;
        switch (elementType)
        {
            case 2:
                c = NdRmaTemplateFile.class;
                break;
            case 3:
                c = NdRmaInstanceFile.class;
                break;
            default:
                return NO_ENTRIES;

        }
        try
        {
            EmbeddedRmaRepositoryImpl rep =   (EmbeddedRmaRepositoryImpl) getRepository();
            NdRomSchemaSupport schemaSupport    =   new NdRomSchemaSupport(rep.getConnectionContext().getSchemaManager());
            NdPromDefaultItemExtractor extractor =   new NdPromDefaultItemExtractor(schemaSupport);
            NdPromProject project =   getPromProject();
            project.acquireLock();
            try
            {
                // 56 is the schema type mask passed to the filter
                extractor.setFilter(new NdPromSchemaTypeFilter(56, schemaSupport));
                // Breadth 0 is used when all is true and 1 otherwise; the extractor interprets
                // these values.
                extractor.setBreadth((all == true) ? 0 : 1);
                NdPromItem [] itemArray =   extractor.extract(project);
                if (itemArray != null)
                {
                    int itemLen =   itemArray.length;
                    for (int j = 0; j < itemLen; ++j)
                    {
                        NdPromItem tempItem         =   itemArray[j];
                        int                 ctype           =   schemaSupport.getContentType(tempItem);
                        if (ctype == elementType)
                        {
                            NdRmaEntry rmaEntry;
                            rmaEntry = lookupEntryByLocation(tempItem.getLocation());
                            if (rmaEntry != null)
                            {
                                entList.addElement(rmaEntry);
                            }
                        }
                    }
                }
            }
            finally
            {
                project.releaseLock();
            }
        }
        catch (NdRomException ex)
        {
            throw new NdRMAException(ex);
        }
        NdRmaEntry [] result    =   toEntryArray(entList, c);
        return result;

    }


    /**
     * Walks each top directory that getDirectories(all) returns, depth first, so all also decides
     * whether system directories are included. The filter must admit only entries of retClass; any
     * other admitted entry makes toEntryArray throw ArrayStoreException.
     */
    private NdRmaEntry [] collectEntries(NdRmaEntryExclusionFilter  filter,
                                         Class                      retClass,
                                         boolean                    all) throws NdRMAException
    {
        Vector entList  =   new Vector();

        NdRmaEntry [] tempArray =   getDirectories(all);
        int len =   tempArray.length;
        for (int i = 0; i < len; ++i)
        {
            collectDirectoryEntries((NdRmaDirectory) (tempArray[i]), filter, entList);
        }
        NdRmaEntry [] result    =   toEntryArray(entList, retClass);
        return result;
    }


    /**
     * A directory is added, and its children walked, when the filter does not exclude it. An
     * excluded directory is still walked when the filter says it should be browsed. Subdirectories
     * go through the same rule by recursion, while files are added unless excluded. Example: a
     * filter that excludes directory D but browses it leaves D out and still adds D's non-excluded
     * files. A null filter adds and walks everything.
     */
    private void collectDirectoryEntries(NdRmaDirectory             dir,
                                         NdRmaEntryExclusionFilter  filter,
                                         Vector                     entList)
        throws NdRMAException
    {
        boolean examineChildren =   false;

        if ((filter == null) || (filter.isEntryToBeExcluded(dir) == false))
        {
            entList.addElement(dir);
            examineChildren = true;
        }
        if ((filter == null) || (filter.isExcludedDirectoryToBeBrowsed(dir) == true))
        {
            examineChildren = true;
        }
        if (examineChildren == true)
        {
            NdRmaEntry [] entries   =   dir.getEntries();
            int len                 =   entries.length;
            for (int i = 0; i < len; ++i)
            {
                NdRmaEntry currentEntry =   entries[i];
                if (currentEntry instanceof NdRmaDirectory)
                {
                    collectDirectoryEntries((NdRmaDirectory) currentEntry, filter, entList);
                }
                else
                {
                    if ((filter == null) || (filter.isEntryToBeExcluded(currentEntry) == false))
                    {
                        entList.addElement(currentEntry);
                    }
                }
            }
        }
    }


    /**
     * Collects with the directory filter; all also includes the system directories at the top
     * level.
     */
    public NdRmaDirectory [] getAllDirectories(boolean all) throws NdRMAException
    {
        assertNotDisposed();

        NdRmaDirectory [] dirs  =   (NdRmaDirectory []) collectEntries(EntryExclusionController.DIRECTORY_FILTER, NdRmaDirectory.class, all);
        return dirs;
    }


    /**
     * Only the filter manager's filters are suspended, inside the project lock; the directory
     * filter passed to collectEntries still applies. resumeFilters runs in finally, so an
     * exception does not leave them off.
     */
    public NdRmaDirectory [] getAllDirectoriesIgnoringFilters(boolean all) throws NdRMAException
    {
        assertNotDisposed();
        NdRmaDirectory [] result =   null;
        NdPromProject project   =   getPromProject();
        project.acquireLock();
        try
        {
            EntryFilterManager mgr   =   (EntryFilterManager) getEntryFilterManager();
            mgr.suspendFilters();
            try
            {
                result  =   (NdRmaDirectory []) collectEntries(EntryExclusionController.DIRECTORY_FILTER, NdRmaDirectory.class, all);
            }
            finally
            {
                mgr.resumeFilters();
            }
        }
        finally
        {
            project.releaseLock();
        }
        return result;
    }



    public NdRmaTemplate [] getAllTemplates(boolean all) throws NdRMAException
    {
        assertNotDisposed();

        // The walk keeps entries the template-file filter admits, so the cast to
        // NdRmaTemplateFile[] inside getTemplatesWithFilter holds.
        return getTemplatesWithFilter(EntryExclusionController.TEMPLATE_FILE_FILTER, all);
    }


    /**
     * Only the inclusion filter is suspended, and templates are found by schema type through the
     * extractor instead of a directory walk. resume runs in finally under the project lock.
     */
    public NdRmaTemplate [] getFilterTemplates(boolean all) throws NdRMAException
    {
        assertNotDisposed();
        NdRmaTemplate [] result =   null;
        NdPromProject project   =   getPromProject();
        project.acquireLock();
        try
        {
            InclusionFilterManager mgr    =   ((EntryFilterManager) (_filterManager)).getInclusionFilter();
            mgr.suspend();
            try
            {
                result  =   toTemplates(all);
            }
            finally
            {
                mgr.resume();
            }
        }
        finally
        {
            project.releaseLock();
        }
        return result;
    }


    /**
     * extractEntriesByType(2, ...) builds an NdRmaTemplateFile array, which is why this cast
     * holds; each file is mapped to its template in the same order.
     */
    private NdRmaTemplate [] toTemplates(boolean all) throws NdRMAException
    {
        NdRmaTemplateFile [] tmpArray =   (NdRmaTemplateFile []) extractEntriesByType(2, all);
        NdRmaTemplate [] result =   new NdRmaTemplate [tmpArray.length];
        for (int i = 0; i < result.length; ++i)
        {
            result[i] = tmpArray[i].getTemplate();
        }
        return result;
    }


    /**
     * Same order as the walk: a template file found first in the depth-first walk gives the first
     * template.
     */
    private NdRmaTemplate [] getTemplatesWithFilter(    NdRmaEntryExclusionFilter filter,
                                                        boolean                   all) throws NdRMAException
    {
        NdRmaTemplateFile [] tmpArray =   (NdRmaTemplateFile []) collectEntries(filter, NdRmaTemplateFile.class, all);
        NdRmaTemplate [] result =   new NdRmaTemplate [tmpArray.length];
        for (int i = 0; i < result.length; ++i)
        {
            result[i] = tmpArray[i].getTemplate();
        }
        return result;
    }


    /**
     * Concatenates the per-category results in the order of _queryCategories. Example: two
     * default, zero Verification and one Comparison template give three, with the default ones
     * first.
     */
    public NdRmaQueryTemplate [] getAllQueryTemplates(boolean all) throws NdRMAException
    {
        assertNotDisposed();

        Vector tempResult    =   new Vector();
        for (int i = 0; i < _queryCategories.length; ++i)
        {
            NdRmaQueryTemplate tempArray[]  =   getQueryTemplatesByCategory(_queryCategories[i], all);
            for (int j = 0; j < tempArray.length; ++j)
            {
                tempResult.addElement(tempArray[j]);
            }
        }
        NdRmaQueryTemplate [] result    =   new NdRmaQueryTemplate [tempResult.size()];
        tempResult.copyInto(result);

        return result;
    }



    public NdRmaQueryTemplate [] getSearchQueryTemplates(boolean all) throws NdRMAException
    {
        assertNotDisposed();
        return getQueryTemplatesByCategory("default", all);
    }


    public NdRmaQueryTemplate [] getComparisonQueryTemplates(boolean all) throws NdRMAException
    {
        assertNotDisposed();
        return getQueryTemplatesByCategory("Comparison", all);
    }


    public NdRmaQueryTemplate [] getVerificationQueryTemplates(boolean all) throws NdRMAException
    {
        assertNotDisposed();
        return getQueryTemplatesByCategory("Verification", all);
    }


    /**
     * all is passed on as forInstances, so with all true the cached category locations are added
     * to the query result. Each template is cast to NdRmaQueryTemplate, so a template at a query
     * location that does not implement it throws ClassCastException.
     */
    private NdRmaQueryTemplate [] getQueryTemplatesByCategory(String category, boolean all)
        throws NdRMAException
    {
        NdRmaQueryTemplate [] result    =   null;
        NdRmaTemplateFile [] tmpArray =   (NdRmaTemplateFile []) queryEntriesByCategory(2, category, all);
        result = new NdRmaQueryTemplate [tmpArray.length];
        for (int i = 0; i < result.length; ++i)
        {
            result[i] = (NdRmaQueryTemplate) tmpArray[i].getTemplate();
        }
        return result;

    }


    /**
     * Same as the template variant with element type 3; each instance must implement
     * NdRmaQueryInstance.
     */
    private NdRmaQueryInstance [] getQueryInstancesByCategory(String category, boolean all)
        throws NdRMAException
    {
        NdRmaQueryInstance [] result    =   null;
        NdRmaInstanceFile []  tmpArray =   (NdRmaInstanceFile []) queryEntriesByCategory(3, category, all);
        result = new NdRmaQueryInstance [tmpArray.length];
        for (int i = 0; i < result.length; ++i)
        {
            result[i] = (NdRmaQueryInstance) tmpArray[i].getInstance();
        }
        return result;
    }



    public NdRmaInstance [] getAllInstances(boolean all) throws NdRMAException
    {
        assertNotDisposed();

        // Instance files admitted by the instance-file filter are mapped to their instances in
        // walk order.
        return getInstancesWithFilter(EntryExclusionController.INSTANCE_FILE_FILTER, all);
    }


    /**
     * Mirrors getFilterTemplates: the inclusion filter is suspended under the project lock while
     * instances are found by schema type, then resumed in finally.
     */
    public NdRmaInstance [] getFilterInstances(boolean all) throws NdRMAException
    {
        assertNotDisposed();
        NdRmaInstance [] result =   null;
        NdPromProject project        =   getPromProject();
        project.acquireLock();
        try
        {
            InclusionFilterManager mgr    =   ((EntryFilterManager) (_filterManager)).getInclusionFilter();
            mgr.suspend();
            try
            {
                result  =   toInstances(all);
            }
            finally
            {
                mgr.resume();
            }
        }
        finally
        {
            project.releaseLock();
        }
        return result;
    }


    private NdRmaInstance [] toInstances(boolean all) throws NdRMAException
    {
        // Element type 3 makes extractEntriesByType return an NdRmaInstanceFile array, so the cast
        // holds.
        NdRmaInstanceFile [] tmpArray =   (NdRmaInstanceFile []) extractEntriesByType(3, all);
        NdRmaInstance [] result = new NdRmaInstance [tmpArray.length];
        for (int i = 0; i < result.length; ++i)
        {
            result[i] = tmpArray[i].getInstance();
        }
        return result;
    }


    private NdRmaInstance [] getInstancesWithFilter(    NdRmaEntryExclusionFilter filter,
                                                        boolean                   all) throws NdRMAException
    {
        NdRmaInstanceFile[] tmpArray =   (NdRmaInstanceFile []) collectEntries(filter, NdRmaInstanceFile.class, all);

        NdRmaInstance [] result =   new NdRmaInstance [tmpArray.length];
        for (int i = 0; i < result.length; ++i)
        {
            result[i] = tmpArray[i].getInstance();
        }
        return result;

    }


    /**
     * Appends search, verification and comparison instances in the order of _queryCategories, like
     * getAllQueryTemplates.
     */
    public NdRmaQueryInstance [] getAllQueryInstances(boolean all) throws NdRMAException
    {
        assertNotDisposed();
        Vector tempResult    =   new Vector();
        for (int i = 0; i < _queryCategories.length; ++i)
        {
            NdRmaQueryInstance tempArray[]  =   getQueryInstancesByCategory(_queryCategories[i], all);
            for (int j = 0; j < tempArray.length; ++j)
            {
                tempResult.addElement(tempArray[j]);
            }
        }
        NdRmaQueryInstance [] result    =   new NdRmaQueryInstance [tempResult.size()];
        tempResult.copyInto(result);

        return result;
    }


    public NdRmaQueryInstance [] getSearchQueryInstances(boolean all) throws NdRMAException
    {
        assertNotDisposed();
        return getQueryInstancesByCategory("default", all);
    }


    public NdRmaQueryInstance [] getComparisonQueryInstances(boolean all) throws NdRMAException
    {
        assertNotDisposed();
        return getQueryInstancesByCategory("Comparison", all);
    }


    public NdRmaQueryInstance [] getVerificationQueryInstances(boolean all) throws NdRMAException
    {
        assertNotDisposed();
        return getQueryInstancesByCategory("Verification", all);
    }


    /**
     * The utility finds the top Prom directory that contains the absolute location. Null means the
     * location is not in any top directory. That directory is then matched by identity against the
     * wrappers from getDirectories(all). A top directory hidden by the filter manager therefore
     * yields null as well.
     */
    private RepositoryDirectory findTopDirectory(NdPromProject      project,
                                                 NdLocation         loc,
                                                 boolean            all)
        throws NdRMAException
    {
        RepositoryDirectory previousDir  =   null;
        NdPromDirectory             promDir;
        try
        {
            promDir =   NdPromProjectUtil.lookupTopDirContainingAbsoluteLocation(project, loc);
            if (promDir == null)
            {
                return null;
            }
        }
        catch (NdRomException e)
        {
            throw new NdRMAException(e);
        }

        NdRmaDirectory [] tempDirs  =   getDirectories(all);
        for (int i = 0; i < tempDirs.length; ++i)
        {
            RepositoryDirectory tempDir =   (RepositoryDirectory) (tempDirs[i]);
            if ((NdPromDirectory) tempDir.getEntry() == promDir)
            {
                previousDir = tempDir;
                break;
            }
        }

        return previousDir;
    }


    /**
     * Drops the first component, so a/b/c becomes b/c. The location needs at least one component;
     * the caller uses it only when there are more than one.
     */
    private NdLocation stripFirstComponent(NdLocation loc)
    {
        String []           comps       =   loc.getComponents();
        String []           newComps    =   new String [comps.length - 1];
        System.arraycopy(comps, 1, newComps, 0, comps.length - 1);
        NdLocation newLoc   =   NdLocationFactory.createLocation(newComps, false);
        return newLoc;
    }


    /**
     * Internal locations are rejected, and the project's own location returns the project. A
     * location whose parent directory is a container instance is rejected, checked outside the
     * lock. The rest is converted to a project-relative location and resolved under the lock. The
     * top directory wrapper is found first; a one-component relative location returns it, and a
     * longer one is passed, without its first component, to that directory's lookupEntry. Returns
     * null when the location is outside the project or its top directory is filtered out.
     */
    public NdRmaEntry lookupEntryByLocation(NdLocation location) throws NdRMAException
    {
        assertNotDisposed();

        if (location.getInternalLocation() != null)
        {
            throw new NdRMAException(NdStrings.formatOne("InternalLocationsNotAllowed", location));
        }
        if (location.equals(getLocation()))
        {
            return getProject();
        }
        NdRmaEntry result   =   null;
        NdPromProject project    =   getPromProject();

        try
        {
            NdPromEntry entry   =   project.lookupEntryByAbsoluteLocation(location);
            if (entry != null)
            {
                NdRomDirectory parentDir    =   entry.getParentDirectory();
                if (parentDir != null)
                {
                    if (RepositoryDirectory.isContainerInstance(project, parentDir) == true)
                    {
                        throw new NdRMAException(NdStrings.formatOne("ExternallyStoredSubInstanceLocationsNotAllowed", location));
                    }
                }
            }
        }
        catch (NdRomException e)
        {
            throw new NdRMAException(e);
        }
        project.acquireLock();
        try
        {
            NdLocation  loc =   NdPromProjectUtil.convertAbsoluteLocationToProjectRelativeLocation(project, location);
            if (loc != null)
            {
                // all is true so that system directories take part in the top-directory match.
                boolean all     =   true;
                RepositoryDirectory parent      =   findTopDirectory(project, location, all);
                if (parent != null)
                {
                    if (loc.getComponentLength() > 1)
                    {
                        result = parent.lookupEntry(stripFirstComponent(loc));
                    }
                    else
                    {
                        result = parent;
                    }
                }
            }
        }
        catch (NdRomException e)
        {
            throw new NdRMAException(e);
        }
        finally
        {
            project.releaseLock();
        }
        return result;
    }





    /**
     * Builds the report under the project lock from the config inside a ReportStaticConfig, so
     * only configs of that class are accepted. finish runs before the details are wrapped, and
     * report failures come back as NdRMAException.
     */
    public NdRmaReportDetails generateStaticReport(NdRmaReportStaticConfig staticConfig) throws NdRMAException
    {
        assertNotDisposed();

        NdPromProject project    =   getPromProject();
        project.acquireLock();

        try
        {
            NdPromProject pProject     =   null;
            if (pProject == null)
            {
                pProject = getPromProject();
            }

            NdReportDetails rd   =   NdStaticReportDetailsFactory.createReportDetails(pProject, ((ReportStaticConfig) (staticConfig)).getConfig());
            try
            {
                rd.finish();
            }
            catch (NdReportException e)
            {
                throw new NdRMAException(e);
            }
            return new ReportDetailsWrapper(rd);
        }
        finally
        {
            project.releaseLock();
        }
    }


    public NdRMAProjectErrorListener getErrorListener()
    {
        assertNotDisposed();
        return _errorListener;
    }


    /**
     * The listener is detached from the project and cleared, so reportProjectError, hasErrors,
     * getErrors and clearErrors then fall back to doing nothing or reporting no errors. A second
     * call does nothing.
     */
    public void removeErrorListener()
    {
        assertNotDisposed();
        if (_errorListener != null)
        {
            getPromProject().removeProjectErrorListener(_errorListener);
            _errorListener = null;
        }
    }


    /**
     * Errors are dropped when no listener is attached. Otherwise they are passed straight to the
     * listener in an event for this project with code 0.
     */
    public void reportProjectError(NdRomException e)
    {
        assertNotDisposed();
        if (_errorListener != null)
        {
            NdPromProjectErrorEvent evt =   new NdPromProjectErrorEvent((NdPromProject) getEntry(), 0, e);
            _errorListener.projectErrorOcurred(evt);
        }
    }


    public boolean hasErrors()
    {
        assertNotDisposed();
        boolean result  =   false;
        if (_errorListener != null)
        {
            result =  _errorListener.hasErrors();
        }
        return result;
    }

    /**
     * Each ROM error from the listener is wrapped in a new NdRMAException, keeping the listener's
     * order.
     */
    public NdRMAException [] getErrors()
    {
        assertNotDisposed();

        NdRMAException [] result = NO_ERRORS;

        if (_errorListener != null)
        {
            NdRomException [] romErrArray    =  _errorListener.getErrors();
            result = new NdRMAException [romErrArray.length];
            for (int i = 0; i < result.length; ++i)
            {
                result[i] = new NdRMAException(romErrArray[i]);
            }
        }
        return result;
    }


    public void clearErrors()
    {
        assertNotDisposed();

        if (_errorListener != null)
        {
            _errorListener.clearErrors();
        }

    }


    /**
     * The first call caches a ProjectRootEntry in the base class; later calls reuse it through the
     * base getter.
     */
    public NdRmaEntryVersioningInfo getVersioningInfo()
    {
        assertNotDisposed();

        if (super.getCachedVersioningInfo() == null)
        {
            super.setCachedVersioningInfo(new ProjectRootEntry(this));
        }
        return super.getVersioningInfo();
    }


    /**
     * Unversioned repositories get null; versioned ones get a new ProjectEntry on each call.
     */
    public NdRmaEntryVersioningOperations getVersioningOperations()
    {
        assertNotDisposed();

        if (getRepository().isVersionControlled() == false)
        {
            return null;
        }
        return new ProjectEntry(this);
    }


    /**
     * Resolves the wrapper at the instance's item location and asserts it was found. The entry
     * there must implement NdRmaInstance, or the cast throws.
     */
    public NdRmaInstance openInstance(NdPromInstance promInst)
        throws NdRMAException
    {
        assertNotDisposed();

        NdRmaEntry rmaEntry =   lookupEntryByLocation(promInst.getItem().getLocation());
        NdBaseObject.advAssert(rmaEntry != null);
        return ((NdRmaInstance) rmaEntry);
    }


    protected final void assertNotDisposed() throws NdAssertionException
    {
        if (_disposed == true)
        {
            throw new NdAssertionException(NdStrings.getString("ThisProjectHasBeenDisposedOfAndCanNoLongerBeUsed"));
        }
    }


    public NdPromProject getInternalPromProject()
    {
        assertNotDisposed();
        return getPromProject();
    }


    /**
     * Returns null when nothing is found at the location. A ruleset is built only for a Prom item
     * whose wrapper reports content type 3. Any other entry throws the not-a-ruleset error, and a
     * ROM failure while building throws an error naming the location. The found entry is cast to
     * RmaEntryBase to reach its Prom entry, under the project lock.
     */
    public NdPromSmartFormsRuleset lookupSFRulesetByLocation(NdLocation location)
        throws NdRMAException
    {
        assertNotDisposed();

        NdRmaEntry rmaEnt   =   lookupEntryByLocation(location);
        if (rmaEnt == null)
        {
            return null;
        }
        NdPromProject proj  =   this.getPromProject();
        proj.acquireLock();
        try
        {
            NdPromEntry promEnt =   ((RmaEntryBase) (rmaEnt)).getEntry();
            if (promEnt instanceof NdPromItem)
            {
                if (rmaEnt.getContentType() == 3)
                {
                    try
                    {
                        NdPromSmartFormsRuleset ruleSet     =   NdPromSmartFormsContentFactory.createPromRuleset((NdPromInstance) (((NdPromItem) promEnt).getItemContent()));

                        return ruleSet;
                    }
                    catch (NdRomException ex)
                    {
                        throw new NdRMAException(NdStrings.formatOne("UnableToLoadSFRulesetInstanceAt", location));
                    }
                }
            }
            throw new NdRMAException(NdStrings.formatOne("InstanceFoundIsNotPromSFRuleset", location));
        }

        finally
        {
            proj.releaseLock();
        }
    }



    /**
     * A null or empty label falls back to the current version. Otherwise the entry is resolved
     * first, then its labelled version is fetched through its versioning operations. That version
     * goes through the same item and content type 3 checks as the current-version lookup. Error
     * messages name the location, not the label.
     */
    public NdPromSmartFormsRuleset lookupSFRulesetVersionByLocation(NdLocation location, String label)
        throws NdRMAException
    {
        assertNotDisposed();

        if ((label == null) || (label.length() == 0))
        {
            return lookupSFRulesetByLocation(location);
        }

        NdRmaEntry rmaEnt   =   lookupEntryByLocation(location);
        if (rmaEnt == null)
        {
            return null;
        }

        NdRmaEntry rmaVerEnt    =   rmaEnt.getVersioningOperations().getVersion(label);
        NdPromProject proj  =   this.getPromProject();
        proj.acquireLock();
        try
        {
            NdPromEntry promEnt =   ((RmaEntryBase) (rmaVerEnt)).getEntry();
            if (promEnt instanceof NdPromItem)
            {
                if (rmaVerEnt.getContentType() == 3)
                {
                    try
                    {
                        NdPromSmartFormsRuleset ruleSet     =   NdPromSmartFormsContentFactory.createPromRuleset((NdPromInstance) (((NdPromItem) promEnt).getItemContent()));

                        return ruleSet;
                    }
                    catch (NdRomException ex)
                    {
                        throw new NdRMAException(NdStrings.formatOne("UnableToLoadSFRulesetInstanceAt", location));
                    }
                }
            }
            throw new NdRMAException(NdStrings.formatOne("InstanceFoundIsNotPromSFRuleset", location));
        }

        finally
        {
            proj.releaseLock();
        }
    }



    /**
     * The operation is bound to this project before it runs; no lock is taken and no disposed
     * check is made here, and ROM failures come back as NdRMAException.
     */
    public void runRmaPromOperation(NdRmaPromOperation op)
        throws NdRMAException
    {
        op.setRmaProject(this);
        try
        {
            op.run();
        }
        catch (NdRomException ex)
        {
            throw new NdRMAException(ex);
        }
    }


    /**
     * Holds the messages of the most recent compile that threw a compilation exception; it is null
     * before any such failure.
     */
    public NdRMAException [] getCompilationErrors()
    {
        return _compilationErrors;
    }


    /**
     * The expected folder name is formatted from the project's display name. The last location
     * component of each top directory visible through getDirectories(false) is compared with it,
     * and the first match is returned; otherwise null.
     */
    public NdRmaDirectory getDefaultProjectFolder() throws NdRMAException
    {
        NdRmaDirectory dir  =   null;
        String folderName   =   NdStrings.formatOne("DefaultProjectFolderName", getDisplayName());
        NdRmaDirectory [] dirs  =   getDirectories(false);
        for (int i = 0; i < dirs.length; ++i)
        {
            dir = dirs[i];
            NdLocation loc  =   dir.getLocation();
            String name     =   loc.getComponent(loc.getComponentLength() - 1);
            if (name.equals(folderName) == true)
            {
                return dir;
            }
        }
        return null;
    }


    /**
     * The array length equals the exception's message count. buildCompilationMessages returns null
     * only when that count is zero, in which case the loop does nothing and the array stays empty.
     */
    private void storeCompilationErrors(NdCompilationException e)
        throws NdRMAException
    {
        _compilationErrors = new NdRMAException [e.getMessages().length];
        String [] messages  =   buildCompilationMessages(e);
        for (int i = 0; (messages != null) && (i < _compilationErrors.length); ++i)
        {
            _compilationErrors[i] = new NdRMAException(messages[i]);
        }
    }


    /**
     * Content that implements FixableObject knows its item; any other content is traced to an item
     * through its container.
     */
    private NdPromItem itemOfContent(NdPromEntityContent content)
    {
        NdPromItem item =   null;
        if (content instanceof FixableObject)
        {
            item = ((FixableObject) content).getItem();
        }
        else
        {
            item = PromContentUtils.findItem(content.getContentContainer());
        }
        return item;

    }


    /**
     * Returns null for zero messages. Otherwise the project is loaded again by a deployer that
     * collects traces, so source positions can be mapped back to content. Types 1 and 3 are
     * treated as rulebase messages. Their text is built from the primary description, the
     * secondary one after its first colon, then the marker, the item location, the second marker
     * and the item's content type. Other types keep their plain text.
     */
    private String [] buildCompilationMessages(NdCompilationException e)
        throws NdRMAException
    {
        String [] messages  =   null;
        NdCompilationMessage [] e1Messages  =   e.getMessages();

        if (e1Messages.length > 0)
        {
            messages = new String [e1Messages.length];
            ProjectDeployer deployer    =   new ProjectDeployer(getPromProject());
            deployer.setCollectTrace(true);
            try
            {
                deployer.loadProject((NdPromRulesProject) getPromProject());
            }
            catch (NdRomException ex)
            {
                throw new NdRMAException(ex);
            }
            for (int i = 0; i < messages.length; ++i)
            {
                if ((e1Messages[i].getType() != 1) &&
                    (e1Messages[i].getType() != 3))
                {
                    messages[i] = e1Messages[i].getText();
                }
                else
                {
                    NdRulebaseCompilationMessage e1Rule =   (NdRulebaseCompilationMessage) (e1Messages[i]);
                    String primDesc =   e1Rule.getPrimaryDescription();
                    String secDesc  =   e1Rule.getSecondaryDescription();
                    if (secDesc != null)
                    {
                        // The text up to the first colon is dropped from the secondary description.
                        secDesc =   secDesc.substring(secDesc.indexOf(":") + 1, secDesc.length());
                        primDesc =   primDesc + NEWLINE + secDesc;
                    }
                    e1Rule.setRuleBaseInfoHidden(true);
                    // The trace collector finds the content that spans the message's begin and end
                    // source index; its item supplies the location and content type appended after
                    // the markers.
                    NdPromEntityContent cont  =   deployer.getSrlCollector().findContentAt(e1Rule.getSourcePosition().getBegIndex(), e1Rule.getSourcePosition().getEndIndex());
                    NdPromItem item     =   itemOfContent(cont);
                    messages[i] = primDesc + ND_MARKER + item.getLocation() + TYPE_MARKER
                        + NdPromProjectUtil.getContentType(item);
                }
            }
        }
        return messages;
    }


    /**
     * Passing null makes compileWithExtractor load the whole project instead of extracting
     * content.
     */
    public void compile() throws NdRMAException
    {
        compileWithExtractor(null);
    }



    /**
        Compiles the project. When an extractor is given, the project resource
        is built from the content it extracts.
          @exception NdRMAException
    */


    public void compileWithExtractor(NdPromEntityContentExtractor extractor) throws NdRMAException
    {
        NdRuleAgentDevProxy     proxy           =   null;

        try
        {
            NdPromProject proj    =   getPromProject();
            NdProjectAttributes attrs   =   ((NdPromRulesProject) proj).getProjectAttributes();
            // ORs 4 into the project's engine optimization bits, keeping the rest: 1 becomes 5,
            // and a value with that bit already set is unchanged. The change is made on the
            // project's attributes object.
            attrs.setEngineOptimizations(  attrs.getEngineOptimizations()
                                         | 4L);

            NdClassLoadingContext classLoadingContext = proj.getTemplateManager().getProviderContext().getClassLoadingContext();
            NdClassLoadingContext useContext =   null;
            // A native extensible class loading context is used as is; any other context is
            // passed, with the provider's engine info, to the helper that tries to make an
            // extensible one.
            if (classLoadingContext instanceof NdNativeExtensibleClassLoadingContext)
            {
                useContext = classLoadingContext;
            }
            else
            {
                useContext = NdExtensibleClassLoadingContextSupport.tryNewExtensibleClassLoadingContext(proj.getTemplateManager().getProviderContext().getSetOperationEngineInfo(), classLoadingContext);
            }
            ProjectDeployer pd          =   new ProjectDeployer(proj, useContext);
            NdProjectResource  projRes   =   null;
            try
            {
                if (extractor != null)
                {
                    projRes = pd.extractAndBuildProjectResource((NdPromRulesProject) proj, proj.getStorageName(), extractor);
                }
                else
                {
                    projRes = pd.loadProject((NdPromRulesProject) proj);
                }
            }
            catch (NdRomException ex)
            {
                throw new NdRMAException(ex);
            }
            // A rule agent is built over the project resource with system script enabled and no
            // built-ins factory, then wrapped in a local development proxy that loads and compiles
            // the project.
            NdRuleAgent ruleAgent  =   NdRuleAgent.createRuleAgent(projRes);
            ruleAgent.setUseSystemScript(true);
            ruleAgent.setBuiltInsExecutionSupportFactory(null);
            proxy = NdRuleAgentDevProxyLocal.createProxy(ruleAgent);
            proxy.loadProject();
            proxy.compile();
        }
        catch (NdCompilationException ex)
        {
            // The messages are stored before the exception is rethrown, so callers can read them
            // through getCompilationErrors after catching it.
            storeCompilationErrors(ex);
            throw new NdRMAException(ex);
        }
        catch (ClassNotFoundException ex)
        {
            throw new NdWrappedRuntimeException(ex);
        }
        catch (NoSuchMethodException ex)
        {
            throw new NdWrappedRuntimeException(ex);
        }
        catch (SecurityException ex)
        {
            throw new NdWrappedRuntimeException(ex);
        }
        catch (InstantiationException ex)
        {
            throw new NdWrappedRuntimeException(ex);
        }
        catch (IllegalAccessException ex)
        {
            throw new NdWrappedRuntimeException(ex);
        }
        catch (IllegalArgumentException ex)
        {
            throw new NdWrappedRuntimeException(ex);
        }
        catch (InvocationTargetException ex)
        {
            throw new NdWrappedRuntimeException(ex);
        }
        catch (NdRMAException ex)
        {
            throw ex;
        }
        catch (Exception e)
        {
            throw new NdWrappedRuntimeException(e);
        }
        finally
        {
            // The proxy is terminated whether compilation succeeds or fails; when a failure
            // happens before it was created, there is nothing to terminate.
            if (proxy != null)
            {
                proxy.terminate();
                proxy = null;
            }
        }
    }



    /**
        Stores an object under the given ID.

        @param ID - the ID for the object being added
        @param value - the object being stored
    */

    public void putAttachment(String ID, Object value)
    {
        // The table is a Hashtable, so a null ID or null value throws NullPointerException; a
        // second put with the same ID replaces the earlier object.
        _attachments.put(ID, value);
    }


    /**
        Returns the object stored under the given ID.

        @param ID - the ID for the object being looked for
    */

    public Object getAttachment(String ID)
    {
        return _attachments.get(ID);
    }


    /**
        Clears and removes the attached tables whose keys start with the label of
        the given entry. If null is passed, all attached tables are cleared.

        @param entry - the entry whose tables are cleared
    */

    public void clearAttachments(NdRmaEntry entry)
    {
        // Only values that are RmaEntryTable instances are cleared and removed; other attachments
        // stay. With an entry, a key is selected when it starts with the entry's label, so several
        // tables for one entry are all cleared.
        if ((_attachments != null) && (_attachments.size() > 0))
        {
            String baseValue        =   RmaEntryUtil.buildEntryLabel(entry);
            Enumeration keys        =   _attachments.keys();
            while (keys.hasMoreElements())
            {
                String  currentValue            =   (String) (keys.nextElement());
                Object eEntry      =   _attachments.get(currentValue);
                if (eEntry instanceof RmaEntryTable)
                {
                    if (entry != null)
                    {
                        // Only keys pointing to the specific entry are selected
                        if (currentValue.startsWith(baseValue) == true)
                        {
                            ((RmaEntryTable) eEntry).clear();
                            _attachments.remove(currentValue);
                        }

                    }
                    else
                    {
                        // No entry given: every table is cleared
                        ((RmaEntryTable) eEntry).clear();
                        _attachments.remove(currentValue);
                    }
                }
            }
        }
    }


    /**
        Returns the RmaEntryRecord stored under the given name in the first table
        attached to the given entry.

        @param entry - the entry used to identify the entry we are trying to collect
        @param name - its usage is to identify the attached table
    */

    public RmaEntryRecord getEntryAttachmentValue(NdRmaEntry entry, String name)
    {
        // Returns the lookup from the first table, in the Hashtable's enumeration order, whose key
        // starts with the entry's label. That result is returned even when it is null, so later
        // matching tables are not consulted.
        RmaEntryRecord result  =   null;

        if ((_attachments != null) && (_attachments.size() > 0))
        {
            String baseValue        =   RmaEntryUtil.buildEntryLabel(entry);
            Enumeration keys        =   _attachments.keys();
            while (keys.hasMoreElements() == true)
            {
                String  currentValue            =   (String) (keys.nextElement());
                Object cEntry      =   _attachments.get(currentValue);
                if (currentValue.startsWith(baseValue) == true)
                {
                    if (cEntry instanceof RmaEntryTable)
                    {
                        result = ((RmaEntryTable) cEntry).getByName(name);
                        return result;
                    }
                }
            }
        }
        return result;
    }


    /**
     * Removes the name from the first table whose key starts with the entry's label and that holds
     * the name, and stops there. Tables without the name are skipped.
     */
    public void releaseEntryAttachmentValue(NdRmaEntry entry, String name)
    {
        if ((_attachments != null) && (_attachments.size() > 0))
        {
            String baseValue        =   RmaEntryUtil.buildEntryLabel(entry);
            Enumeration keys        =   _attachments.keys();
            while (keys.hasMoreElements() == true)
            {
                String  currentValue            =   (String) (keys.nextElement());
                Object cEntry      =   _attachments.get(currentValue);
                if (currentValue.startsWith(baseValue) == true)
                {
                    if (cEntry instanceof RmaEntryTable)
                    {
                        if (((RmaEntryTable) cEntry).getByName(name) != null)
                        {
                            ((RmaEntryTable) cEntry).remove(name);
                            break;
                        }
                    }
                }
            }
        }
    }


    // Lazily creates the project BOM

    public NdRmaBom getProjectBom() throws NdRMAException
    {
        // The same RmaProjectBom is returned on every later call; there is no disposed check here.
        if (_projectBom == null)
        {
            _projectBom = new RmaProjectBom(this);
        }
        return _projectBom;
    }


    /**
        Collects the BOM files found in the project's non-system directories.
    */

    public NdRmaBom [] getBoms() throws NdRMAException
    {
        NdRmaBom [] bomArray    =   null;
        try
        {
            Vector bomLocations = new Vector();
            // Entries of the given model type are collected from every non-system directory into
            // one location list, which sets the result size. Each item found is wrapped with a new
            // parent directory wrapper rather than a cached one, plus the project's BOM support.
            NdPromDirectory [] dirArray =   getPromProject().getAllNonSystemDirectories();

            for (int i = 0; i < dirArray.length; ++i)
            {
                NdPromDirectory tempDir    =   dirArray[i];
                EmbeddedRmaRepositoryImpl.collectEntryLocations(bomLocations, tempDir, "Business Object Model", null, false, -1);
            }

            bomArray = new NdRmaBom [bomLocations.size()];

            NdPromRulesProject  rulesProject    =   (NdPromRulesProject) (getPromProject());
            for (int i = 0; i < bomArray.length; ++i)
            {
                NdLocation location    =   (NdLocation) (bomLocations.elementAt(i));
                NdPromEntry entry   =   rulesProject.lookupEntryByAbsoluteLocation(location);
                if (entry instanceof NdPromItem)
                {
                    NdPromItem item	    =   ((NdPromItem) (entry));
                    RepositoryDirectory parentDir   =   new RepositoryDirectory(((NdPromDirectory) (entry.getParentDirectory())), this);
                    NdRmaBomFileImpl	impl 	=   new NdRmaBomFileImpl(item, this, parentDir);
                    bomArray[i] = new NdRmaBomImpl(impl, rulesProject.getBomSupport());
                }
            }

        }
        catch (NdRomException ex)
        {
            throw new NdRMAException(ex);
        }
        return bomArray;
    }


    /**
     * When both values are null nothing happens. Otherwise the comment is replaced and the entry
     * marked modified only when the value changes: "a" to "a" does nothing, while "a" to null or
     * null to "b" sets it. Nothing is saved until save runs.
     */
    public void setDescription(String desc) throws NdRMAException
    {
        NdProjectAttributes attrs   =   ((NdPromRulesProject) (getPromProject())).getProjectAttributes();
        String actualComment    =   attrs.getComment();
        if ((actualComment != null) || (desc != null))
        {
            if ((actualComment == null) || (actualComment.equals(desc) == false))
            {
                attrs.setComment(desc);
                setModified(true);
            }
        }

    }


    public String getDescription() throws NdRMAException
    {
        return ((NdPromRulesProject) (getPromProject())).getProjectAttributes().getComment();
    }


    public NdRmaInstance getInstance()
    {
        return null;
    }


    public boolean isStoredSeparately()
    {
        return false;
    }


    /**
     * The base-class check runs first with the method's name. The item is saved under the project
     * lock, and the modified flag is cleared only after the save returns, so a failed save leaves
     * it set.
     */
    public void  save() throws NdRMAException
    {
        assertNotFileVersion("save()");
        NdPromProject project0 =   getPromProject();
        try
        {
            project0.acquireLock();
            try
            {
                getItem().save();
                super.setModified(false);
            }
            finally
            {
                project0.releaseLock();
            }
        }
        catch (NdRomException ex)
        {
            throw new NdRMAException(ex);
        }
    }



    /**
     * Replaced by refresh with the repository of the reloaded wrapper.
     */
    private NdRmaRepository                 _repository;
    /**
     * Also replaced by refresh, which then applies the saved filters to the new manager.
     */
    private NdRmaEntryFilterManager         _filterManager;
    /**
     * Null means not loaded; loadSubProjects fills it, addSubProject and removeSubProjectEntry
     * keep it in step, refresh resets it.
     */
    private Vector                          _subProjects;
    /**
     * Filled together with _directories by loadDirectories, holding wrappers whose first location
     * component is "system"; refresh resets both to null.
     */
    private Vector                          _systemDirectories;
    private Vector                          _directories;
    /**
     * Set to true only by dispose; checked by assertNotDisposed.
     */
    private boolean                         _disposed;
    /**
     * Category name to location array for templates (type 2) and instances (type 3); only non-null
     * query results are stored.
     */
    private Hashtable                       _templateLocationCache;
    private Hashtable                       _instanceLocationCache;
    /**
     * Fixed in the constructor to three names; the order sets the order of the combined query
     * results.
     */
    private String []                       _queryCategories;
    /**
     * Filled by storeCompilationErrors when a compile throws a compilation exception.
     */
    private NdRMAException []              _compilationErrors;
    /**
     * ID to object map for attachments; RmaEntryTable values are matched by entry label prefix in
     * the attachment methods.
     */
    private Hashtable                       _attachments;
    private NdRmaBom                        _projectBom;

    /**
     * Null after removeErrorListener; refresh takes the listener of the reloaded wrapper.
     */
    private NdRMAProjectErrorListener _errorListener;
    /**
     * Shared empty result for element types other than 2 and 3.
     */
    private static final NdRmaEntry[] NO_ENTRIES = new NdRmaEntry[0];

}
