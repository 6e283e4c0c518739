/*
 * Static helpers that work on ROM and PROM repository entries. They delete directory trees, build
 * the explicit, implicit and versioned entry sets that directory calls take, and read version
 * status, lock and history data. They also check entries in and out, map display names to
 * localized query names, and turn repository locations into display paths. The only shared state
 * is two hashtables filled once when the class loads. Status, lock and history reads synchronize
 * on the directory object they query. Deletion runs the recursive tree walk inside a workspace or
 * PROM operation-manager rule, after an optional check that every entry is checked out by this
 * user.
 */
package com.quarilix.template.repository.util;

import com.quarilix.repository.base.NdDefaultRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.base.NdWorkspaceOperationManager;
import com.quarilix.repository.base.NdWorkspaceRunnable;
import com.quarilix.repository.base.NdWorkspaceVersionManager;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationException;
import com.quarilix.template.engine.NdSourceInfo;
import com.quarilix.template.engine.NdSourceInfoCollector;
import com.quarilix.template.engine.TemplateLocationNames;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRunnable;
import com.quarilix.template.repository.NdPromWorkspaceOperationManager;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomEntrySet;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomExplicitEntrySet;
import com.quarilix.template.repository.NdRomImplicitEntrySet;
import com.quarilix.template.repository.NdRomItem;
import com.quarilix.template.repository.NdRomOperation;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.template.repository.NdRomRoot;
import com.quarilix.template.repository.NdRomSchemaAttributeValueConverter;
import com.quarilix.template.repository.NdRomVersioningDirectory;
import com.quarilix.template.repository.NdRomVersioningEntrySet;
import com.quarilix.template.repository.NdRomVersioningLoadingContextEntrySet;
import com.quarilix.template.repository.impl.DirectoryAccessOperation;
import com.quarilix.template.repository.impl.ModelTypeConstants;
import com.quarilix.template.repository.objects.NdPromInstance;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Utility class for manipulating repository entries.
 * 
 */
public class RepositoryEntryUtil
{
        /**
         * Deletes a directory depth first: subdirectories are removed before this directory's own
         * items, and the directory itself is unlinked from its parent last. Each step therefore
         * works on a directory whose subdirectories are already gone. Callers run it inside an
         * operation-manager rule (see deleteDirectoryInWorkspace and deletePromDirectory).
         */
        private static void deleteDirectoryTree(NdRomVersioningDirectory directory) throws NdRomException
        {
                // Only PROM directories are checked for the container-instance attribute; a plain
                // ROM directory is always walked and removed.
                if (directory instanceof NdPromDirectory)
                {
                        NdRepositoryEntryAttribute[] attributes = directory.getEntryAttributes(new String[] { "containerInstanceStorageName" });
                        // directories holding a container instance are left in place
                        if (attributes[0] != null && attributes[0].getAttbValue() != null)
                        {
                                return;
                        }
                }
                // Logically deleted items are not collected here, so they are not part of the
                // batch delete below.
                NdRomEntry[] entries = getAllEntries(directory, false);
                Vector itemEntries = new Vector();

                // Subdirectories recurse right away; every other entry is gathered so it can be
                // deleted in one batch call.
                for (int i = 0; i < entries.length; i++)
                {
                        NdRomEntry entry = entries[i];
                        if (entry instanceof NdRomVersioningDirectory)
                        {
                                deleteDirectoryTree((NdRomVersioningDirectory) entry);
                        }
                        else
                        {
                                itemEntries.addElement(entry);
                        }
                }
                // The batch delete is skipped when there are no items, so an empty explicit set is
                // never sent.
                if (itemEntries.size() > 0)
                {
                        NdRomEntry[] delEntries = new NdRomEntry[itemEntries.size()];
                        itemEntries.copyInto(delEntries);
                        // The explicit set is not marked as a versioning tree and holds only the
                        // item entries gathered above.
                        directory.delete(new NdRomExplicitEntrySet(directory, false, delEntries));
                }
                ((NdRomVersioningDirectory) directory.getParentDirectory()).deleteEntry(directory.getStorageName());
        }

        /**
         * Returns false when no directory is given or its workspace has no version manager.
         * Otherwise it returns whatever the version manager reports for feature code 3.
         */
        public static boolean isVersioningSupported(NdRomDirectory requestor)
        {
                if (requestor == null)
                {
                        return false;
                }

                if (requestor.getWorkspace().getWorkspaceVersionManager() != null)
                {
                        return requestor.getWorkspace().getWorkspaceVersionManager().isFeatureSupported(3);
                }
                else
                {
                        return false;
                }
        }

        
       	/**
       	 * Returns true when the directory, or every directory below it, holds only "__Items for__"
       	 * directories. A directory whose storage name has that prefix counts as items-only
       	 * straight away. A directory with no entries, or one whose workspace does not support
       	 * versioning, also gives true, because the flag starts out true and the loop never runs.
       	 */
       	public static boolean isItemsOnlyTree(NdRomDirectory requestor) throws NdRomException
    	{
    		boolean yes = true;
    		if ( requestor == null) 
    			return false;
    		// A PROM directory is swapped for its underlying ROM entry, so the name and entries
    		// checked below are the ROM side's.
    		if (requestor instanceof NdPromDirectory)
    			requestor = (NdRomDirectory) ((NdPromDirectory) requestor).getRomEntry();
       		if ( requestor.getStorageName().startsWith("__Items for__"))
       			return true;
    		if ( isVersioningSupported ( requestor ) )
    		{
    			NdRomEntry [] entries = requestor.getEntries();
    			if ( entries != null && entries.length > 0 )
                        for (int cnt = 0; cnt < entries.length; cnt++)
                        {
                        		// Any plain item stops the walk and makes the result false.
                        		if (!(entries[cnt] instanceof NdRomDirectory))
                        		{
   									yes = false;
   									break;               
                        		}
                        		else if (!((NdRomDirectory) entries[cnt]).getStorageName().startsWith("__Items for__"))
                        		{	
                        			// A directory without the prefix is checked recursively. A
                        			// prefixed directory is accepted as it is, without looking
                        			// inside it.
                        			yes = isItemsOnlyTree ( (NdRomDirectory) entries[cnt] );
                        			if (!yes)
                        				break;               
                        		}
                        }
        	}
        	return yes;
        }

        /**
         * Without versioning support the set is built with a null entry array and the versioning
         * flag false. With support, it lists the directory's current entries and is marked as a
         * versioning tree.
         */
        public static NdRomExplicitEntrySet createDirectoryEntrySet(NdRomDirectory dir) throws NdRomException
        {
                boolean isVersioningTree = false;
                NdRomEntry[] entries = null;
                if (isVersioningSupported(dir))
                {
                        isVersioningTree = true;
                        entries = dir.getEntries();
                }
                return new NdRomExplicitEntrySet(dir, isVersioningTree, entries);
        }

        /**
         * Throws one NdRomException that lists every location in the tree that is neither checked
         * out nor locally created by this user. The implicit set is built with its third flag
         * true, the flag getDirectoryStatusInfos names recursive. Status infos and lock infos are
         * fetched separately and joined by location.
         */
        private static void assertAllCheckedOut(NdRomVersioningDirectory dir) throws NdRomException
        {
                StringBuffer buf = new StringBuffer();
                boolean versioning = isVersioningSupported(dir);
                NdRomImplicitEntrySet set = new NdRomImplicitEntrySet(dir, versioning, true);
                NdRepositoryVersionResultSet[] stats = dir.getStatusInfos(set);
                NdRepositoryEntryLockInfo[] locks = dir.getLockInfos(set);
                // Lock infos are keyed by location, so each status entry finds its lock in one
                // lookup. A location with no lock info gets null from the table, and that null is
                // passed on to isCheckedOutByThisUser.
                Hashtable lockTable = new Hashtable(locks.length, 1.0f);
                for (int i = 0; i < locks.length; i++)
                {
                        lockTable.put(locks[i].getLocation(), locks[i]);
                }
                for (int i = 0; i < stats.length; i++)
                {
                        NdRepositoryVersionResultSet stat = stats[i];
                        if (!NdRepositorySupport.isCheckedOutByThisUser((NdRepositoryEntryLockInfo) lockTable.get(stat.getLocation()))
                                && !NdRepositorySupport.isLocallyCreatedByThisUser(stat))
                        {
                                // Each offending location is followed by "; ". For two failing
                                // entries a and b the message ends in "a; b; ".
                                buf.append(stat.getLocation());
                                buf.append("; ");
                        }

                }
                // The exception is thrown only after all entries are checked, so one call reports
                // every offender rather than just the first.
                if (buf.length() > 0)
                {
                        throw new NdRomException(NdStrings.getString("FoundEntriesNotCheckedOutByUser") + " " + buf);
                }
        }

        /**
         * Looks for an exact, case-sensitive storage-name match among all entries, logically
         * deleted items included. storageName must be non-null whenever the directory has entries,
         * because equals is called on it.
         */
        public static boolean containsEntry(NdRomDirectory dir, String storageName) throws NdRomException
        {
                boolean result = false;
                NdRomEntry[] entries = dir.getEntries();
                for (int i = 0; i < entries.length; i++)
                {
                        if (storageName.equals(entries[i].getStorageName()))
                        {
                                result = true;
                                break;
                        }
                }
                return result;
        }

        /**
         * The checks run in a fixed order (null, internal, absolute), so each failing location is
         * reported under the first rule it breaks. Only a non-null, non-internal, relative
         * location returns normally.
         */
        public static void checkRelativeLocation(NdLocation location) throws NdRomException
        {
                if (location == null)
                {
                        // The null location is passed to the message formatter as the argument, so
                        // the text shows the missing value itself.
                        throw new NdRomException(NdStrings.formatOne("FoundInvalidLocation", location));
                }
                if (location.isInternal())
                {
                        throw new NdRomException(NdStrings.formatOne("FoundInvalidInternalLocation", location));
                }
                if (location.isAbsolute())
                {
                        throw new NdRomException(NdStrings.formatOne("NotARelativeLocation", location));
                }
        }

        /**
         * Deletes the directory tree recursively, optionally asserting first
         * that all entries are checked out by this user.
         */
        public static void deleteDirectory(NdRomVersioningDirectory directory, boolean assertCheckedOut) throws NdRomException
        {
                // The checkout check runs before any deletion, so if one entry in the tree fails
                // it, nothing is removed.
                if (assertCheckedOut)
                {
                        assertAllCheckedOut(directory);
                }

                // The connection context comes from the ROM root, and the cast requires that root
                // to be an NdRomRoot. It supplies the operation manager used for the deletion.
                NdRomConnectionContext connectionContext = ((NdRomRoot) directory.getRomRoot()).getConnectionContext();

                // PROM directories are deleted under the PROM manager's delete rule; all other
                // versioning directories are deleted under the workspace manager's modify rule.
                if (directory instanceof NdPromDirectory)
                {
                        deletePromDirectory(connectionContext, (NdPromDirectory) directory);
                }
                else
                {
                        deleteDirectoryInWorkspace(connectionContext, directory);
                }
        }

        private static void deleteDirectoryInWorkspace(NdRomConnectionContext connectionContext, final NdRomVersioningDirectory directory) throws NdRomException
        {
                // NdWorkspaceRunnable.run may only throw NdRepositoryException, so the
                // NdRomException from the tree walk is wrapped inside the runnable and unwrapped
                // again after the manager returns.
                NdWorkspaceOperationManager manager = connectionContext.getWorkspaceOperationManager();
                try
                {
                        manager.run(new NdWorkspaceRunnable()
                        {
                                public void run() throws NdRepositoryException
                                {
                                        try
                                        {
                                                deleteDirectoryTree(directory);
                                        }
                                        catch (NdRomException e)
                                        {
                                                throw new NdRepositoryException(e);
                                        }
                                }
                        }, manager.modifyRule(directory.getWorkspaceEntry()));
                }
                catch (NdRepositoryException e)
                {
                        // The source throwable is cast back to NdRomException. The caller
                        // therefore sees the same exception deleteDirectoryTree threw, not the
                        // repository wrapper.
                        throw (NdRomException) e.getSourceThrowable();
                }
        }

        private static void deletePromDirectory(NdRomConnectionContext connectionContext, final NdPromDirectory directory) throws NdRomException
        {
                // NdPromRunnable can throw NdRomException directly, so no wrapping is needed here,
                // unlike the workspace path.
                NdPromWorkspaceOperationManager manager = connectionContext.getPromWorkspaceOperationManager();
                manager.run(new NdPromRunnable()
                {
                        public void run() throws NdRomException
                        {
                                deleteDirectoryTree(directory);
                        }
                }, manager.deleteRule(directory));
        }

        /**
         * Returns the entries of the directory whose logically deleted state
         * matches the given flag.
         */
        public static NdRomEntry[] getAllEntries(NdRomDirectory directory, boolean logicallyDeleted) throws NdRomException
        {
                // The test treats any entry that is not an NdRomItem as not logically deleted.
                // With false the result holds every directory and every live item. With true it
                // holds only logically deleted items.
                Vector matching = new Vector();
                NdRomEntry[] entries = directory.getEntries();
                for (int i = 0; i < entries.length; i++)
                {
                        if ((entries[i] instanceof NdRomItem && ((NdRomItem) entries[i]).isLogicallyDeleted()) == logicallyDeleted)
                        {
                                matching.addElement(entries[i]);
                        }
                }
                // a prom directory yields an NdPromEntry array
                NdRomEntry[] result = (directory instanceof NdPromDirectory) ? new NdPromEntry[matching.size()]
                        : new NdRomEntry[matching.size()];
                // copyInto stores each element into the typed array, so every entry of a PROM
                // directory must be an NdPromEntry for the copy to succeed.
                matching.copyInto(result);
                return result;
        }

        /**
         * The query and command names below are localized strings looked up once, when the class
         * is initialized.
         */
        public final static String standardQueryName = NdStrings.getString("StandardQuery");

        public final static String standardBusinessQueryName = NdStrings.getString("StandardBusinessQuery");

        public final static String smartFormsQueryName = NdStrings.getString("SmartFormsQuery");

        public final static String verificationQueryName = NdStrings.getString("VerificationQuery");

        public final static String diffQueryName = NdStrings.getString("DiffQuery");

        public static final String standardFilterName = NdStrings.getString("StandardFilter");

        public static final String logicQueryName = NdStrings.getString("LogicQuery");

        public final static String standardQueryCommandName = NdStrings.getString("StandardQueryCommand");

        public final static String standardBusinessQueryCommandName = NdStrings.getString("StandardBusinessQueryCommand");

        public final static String smartFormsQueryCommandName = NdStrings.getString("SmartFormsQueryCommand");

        public final static String verificationQueryCommandName = NdStrings.getString("VerificationQueryCommand");

        public final static String diffQueryCommandName = NdStrings.getString("DiffQueryCommand");

        public final static String logicQueryCommandName = NdStrings.getString("LogicQueryCommand");

        /**
         * Maps fixed English display names to localized query names. It is filled once in the
         * static block and only read afterwards.
         */
        private final static Hashtable displayNameToQueryName;

        /**
         * Same mapping for query command names. It has no "Standard Filter" key, so that display
         * name passes through getQueryCommandName unchanged.
         */
        private final static Hashtable displayNameToQueryCommandName;
        
        /**
         * Java runs static initializers in text order, so the localized name fields above are
         * already set when this block reads them. The logic query names are not put into either
         * table.
         */
        static
        {
                displayNameToQueryName = new Hashtable();

                displayNameToQueryName.put("Standard Query", standardQueryName);
                displayNameToQueryName.put("Standard Business Query", standardBusinessQueryName);
                displayNameToQueryName.put("SmartForms Query", smartFormsQueryName);
                displayNameToQueryName.put("Verification Query", verificationQueryName);
                displayNameToQueryName.put("Comparison Query", diffQueryName);
                displayNameToQueryName.put("Standard Filter", standardFilterName);

                displayNameToQueryCommandName = new Hashtable();

                displayNameToQueryCommandName.put("Standard Query", standardQueryCommandName);
                displayNameToQueryCommandName.put("Standard Business Query", standardBusinessQueryCommandName);
                displayNameToQueryCommandName.put("SmartForms Query", smartFormsQueryCommandName);
                displayNameToQueryCommandName.put("Verification Query", verificationQueryCommandName);
                displayNameToQueryCommandName.put("Comparison Query", diffQueryCommandName);
        }

        /**
         * The display name comes from getEntryDisplayName, so an entry without a usable display
         * name is mapped by its storage name.
         */
        public static String getQueryTypeName(NdRomEntry entry)
        {
                return mapDisplayNameToQueryType(getEntryDisplayName(entry));
        }

        /**
         * Unmapped names fall through unchanged and null stays null. For example, "Comparison
         * Query" becomes diffQueryName, while "My Query" is returned as "My Query".
         */
        public static String mapDisplayNameToQueryType(String displayName)
        {
                String result = null;
                if (displayName != null)
                {
                        result = (String) displayNameToQueryName.get(displayName);
                }
                return (result != null) ? result : displayName;
        }

        /**
         * Works like mapDisplayNameToQueryType but uses the command table; "Standard Filter" and
         * unknown names are returned as the display name.
         */
        public static String getQueryCommandName(NdRomEntry entry)
        {
                String displayName = getEntryDisplayName(entry);
                String result = null;
                if (displayName != null)
                {
                        result = (String) displayNameToQueryCommandName.get(displayName);
                }
                return (result != null) ? result : displayName;
        }

        /**
         * The storage name is used when reading the display name throws or gives null or an empty
         * string. So the result is never empty unless the storage name is.
         */
        public static String getEntryDisplayName(NdRomEntry entry)
        {
                String displayName = null;
                try
                {
                        displayName = entry.getDisplayName();
                }
                catch (NdRomException e)
                {
                        // Unable to retrieve display name
                }

                if (displayName == null || displayName.length() == 0)
                {
                        displayName = entry.getStorageName();
                }

                return displayName;
        }

        /**
         * PROM entries are described through TemplateLocationNames against their project's
         * repository. Other entries get a slash path built by walking up the parent chain.
         */
        public static String getEntryPath(NdRomEntry entry) throws NdRomException
        {
                String path;
                if (entry instanceof NdPromEntry)
                {
                        path = TemplateLocationNames.describeLocation(entry.getLocation(), ((NdPromEntry) entry).getProject().getTemplateManager()
                                .getRepository());
                }
                else
                {
                        // The starting display name is the entry's own, and each ancestor's name
                        // is put in front of it.
                        String currentPath = entry.getDisplayName();
                        while ((entry = entry.getParentDirectory()) != null)
                        {
                                // The topmost ancestor has no parent, so its name is left out. For
                                // root/A/B/item the loop yields "B/item", then "A/B/item", skips
                                // root, and the result is "/A/B/item".
                                if (entry.getParentDirectory() != null)
                                {
                                        currentPath = entry.getDisplayName() + '/' + currentPath;
                                }
                        }
                        path = '/' + currentPath;
                }
                return path;
        }

        /**
         * Maps the internal part of a location back to the repository location it came from, for
         * an item whose content is an NdPromInstance. It returns null when the project is null,
         * the entry is not such an item, no source infos are collected, or no source path matches.
         */
        public static NdLocation findRepositoryLocationForSource(NdPromProject project, NdLocation location) throws NdRomException, NdInstantiationException
        {
                // The lookup location is rebuilt from only the components and absolute flag of the
                // location. The internal part kept in sourcePath is what selects the source-info
                // entry below.
                NdLocation absLocation = NdLocationFactory.createLocation(location.getComponents(), location.isAbsolute());
                String sourcePath = location.getInternalLocation().toString();
                NdLocation repositoryLocation = null;
                if (project != null && absLocation != null && sourcePath != null)
                {
                        NdPromEntry entry = project.lookupEntryByAbsoluteLocation(absLocation);
                        if (entry != null && entry instanceof NdPromItem)
                        {
                                NdPromItem item = (NdPromItem) entry;
                                NdPromItemContent content = item.getItemContent();
                                if (content != null && content instanceof NdPromInstance)
                                {
                                        NdPromInstance instance = (NdPromInstance) content;
                                        NdSourceInfo[] mapping = NdSourceInfoCollector.collect(instance);
                                        if (mapping != null)
                                        {
                                                for (int i = 0; i < mapping.length; i++)
                                                {
                                                        // The first source info whose path equals the
                                                        // internal location string wins; later ones with the
                                                        // same path are ignored.
                                                        if (sourcePath.equals(mapping[i].getPath()))
                                                        {
                                                                repositoryLocation = mapping[i].getRepositoryLocation();
                                                                break;
                                                        }
                                                }
                                        }
                                }
                        }
                }
                return repositoryLocation;
        }

        /**
         * Converts repository path for given project into display path.
         */
        public static String resolveDisplayPath(NdRomConnectionContext connectionContext, String repositoryPath, NdPromProject promProject)
                throws NdRomException
        {
                // A null project makes the internal resolver skip instance-element lookups and
                // fall back to the raw internal location.
                return resolveDisplayPathInternal(connectionContext, repositoryPath, promProject, null);
        }

        /**
         * Converts repository path into display path within context of the given
         * item.
         */
        public static String resolveDisplayPathInContext(NdRomConnectionContext connectionContext, String repositoryPath, String contextPath)
                throws NdRomException
        {
                // The context path is used only when the entry turns out to be an external
                // sub-instance; for other entries it has no effect.
                return resolveDisplayPathInternal(connectionContext, repositoryPath, null, contextPath);
        }

        private static String resolveDisplayPathInternal(NdRomConnectionContext connectionContext, String repositoryPath, NdPromProject promProject,
                String contextPath) throws NdRomException
        {
                // A null path gives null. Without a connection context nothing can be looked up,
                // so the repository path is returned as given.
                if (repositoryPath == null)
                {
                        return null;
                }
                if (connectionContext == null)
                {
                        return repositoryPath;
                }

                NdRomDirectory rootRomDirectory = connectionContext.getRoot();
                String displayPath = null;
                NdLocation location = NdLocationFactory.createLocation(repositoryPath);
                if (location != null)
                {
                        // An unparsable path or a location with no entry under the root leaves
                        // displayPath null, and null is returned.
                        NdRomEntry entry = rootRomDirectory.lookupEntry(location);
                        if (entry != null)
                        {
                                // External sub-instances are named through the project when one is
                                // given, else through the project found at the context path. If
                                // neither is available, or the context path cannot be parsed, the
                                // method falls through and returns null.
                                if (NdPromInstanceUtil.isEntryExternalSubInstance(entry))
                                {
                                        if (promProject != null)
                                        {
                                                return getExternalInstanceDisplayPath(promProject, location, false);
                                        }
                                        else if (contextPath != null)
                                        {
                                                NdLocation contextLocation = NdLocationFactory.createLocation(contextPath);
                                                if (contextLocation != null)
                                                {
                                                        return getExternalInstanceDisplayPathFromContext(connectionContext, contextLocation, location, false);
                                                }
                                        }
                                }
                                else
                                {
                                        // For ordinary entries the entry's path is the base, and
                                        // any internal location is added after a dot.
                                        displayPath = getEntryPath(entry);
                                        NdLocation relativeInternalLocation = location.getInternalLocation();
                                        if (relativeInternalLocation != null)
                                        {
                                                if (promProject != null)
                                                {
                                                        // The project lookup uses only the location's
                                                        // components as an absolute location. The internal
                                                        // part is then resolved inside the instance content
                                                        // as an element.
                                                        NdLocation absoluteInternalLocationNoContainer = NdLocationFactory.createLocation(location.getComponents(), true);
                                                        NdPromEntry promEntry = promProject.lookupEntryByAbsoluteLocation(absoluteInternalLocationNoContainer);
                                                        if (promEntry instanceof NdPromItem)
                                                        {
                                                                NdPromItem promItem = (NdPromItem) promEntry;
                                                                NdPromItemContent itemContent = promItem.getItemContent();
                                                                if (itemContent instanceof NdPromInstance)
                                                                {
                                                                        NdPromInstance promInstance = (NdPromInstance) itemContent;
                                                                        NdInstantiationElement instanceElement = promInstance.lookup(relativeInternalLocation.toString());
                                                                        if (instanceElement != null)
                                                                        {
                                                                                // When the element is found, its display path is
                                                                                // used after the dot instead of the raw internal
                                                                                // location string.
                                                                                displayPath = displayPath + "." + instanceElement.getDisplayPath();
                                                                                return displayPath;
                                                                        }
                                                                }
                                                        }
                                                }
                                                // Fallback when there is no project or the element
                                                // cannot be resolved: the internal location's string
                                                // form is added after a dot.
                                                displayPath = appendInternalLocation(displayPath, relativeInternalLocation);
                                        }
                                }
                        }
                }
                return displayPath;
        }

        /**
         * Returns null when either argument is null. Otherwise the entry found at the location is
         * cast to NdPromItem, so that location must name a PROM item.
         */
        public static String getExternalInstanceDisplayPath(NdPromProject promProject, NdLocation externalInstanceLocation, boolean fullPath)
                throws NdRomException
        {
                String displayPath = null;
                if ((promProject != null) && (externalInstanceLocation != null))
                {
                        NdPromEntry promEntry = promProject.lookupEntryByAbsoluteLocation(externalInstanceLocation);
                        displayPath = NdPromInstanceUtil.getDisplayPathForExternalPromInstance((NdPromItem) promEntry, fullPath);
                }
                return displayPath;
        }

        public static String getExternalInstanceDisplayPathFromContext(NdRomConnectionContext connectionContext, NdLocation contextLocation,
                                    NdLocation externalInstanceLocation, boolean fullPath)
                throws NdRomException
        {

                // All three arguments are required; if any is missing the result is null and no
                // project is created.
                if ((connectionContext == null) || (contextLocation == null) || (externalInstanceLocation == null))
                {
                        return null;
                }
                NdRomDirectory rootRomDirectory = connectionContext.getRoot();
                if (rootRomDirectory != null)
                {
                        NdRomEntry romEntry = rootRomDirectory.lookupEntry(contextLocation);
                        // The context location must name an NdRomProject; any other entry, or
                        // none, gives null.
                        if (romEntry != null && romEntry instanceof NdRomProject)
                        {
                                NdRomProject romProject = (NdRomProject) romEntry;
                                NdPromProject promProject = null;
                                try
                                {
                                        // A temporary PROM project is created from the ROM project
                                        // just for this lookup.
                                        promProject = connectionContext.getProjectFactory().createProject(romProject);
                                        if (promProject != null)
                                        {
                                                return getExternalInstanceDisplayPath(promProject, externalInstanceLocation, fullPath);
                                        }
                                }
                                finally
                                {
                                        // The finally block disposes the temporary project after
                                        // the return value has been computed, and also when the
                                        // lookup throws.
                                        if (promProject != null)
                                        {
                                                promProject.dispose();
                                        }
                                }
                        }
                }
                return null;
        }

        /**
         * A null location, or one whose string is empty or only whitespace, leaves the path
         * unchanged. Otherwise the string is added after a dot, for example "/A/B" with location
         * "q" gives "/A/B.q".
         */
        public static String appendInternalLocation(String originalPath, NdLocation relativeInternalLocation)
        {
                String displayPath = originalPath;
                String internalLocationString = null;
                if (relativeInternalLocation != null)
                {
                        internalLocationString = relativeInternalLocation.toString();
                }
                if (internalLocationString != null && internalLocationString.trim().length() > 0)
                {
                        displayPath = displayPath + "." + internalLocationString;
                }
                return displayPath;
        }

        /**
         * Only entries that are not logically deleted are searched, and the first exact,
         * case-sensitive display-name match is returned. A null displayName never matches, because
         * equals(null) is false.
         */
        public static NdRomEntry findEntryByDisplayName(NdRomDirectory directory, String displayName) throws NdRomException
        {
                NdRomEntry[] entries = getAllEntries(directory, false);
                for (int i = 0; i < entries.length; i++)
                {
                        NdRomEntry entry = entries[i];
                        String entryDisplayName = entry.getDisplayName();
                        if (entryDisplayName != null && entryDisplayName.equals(displayName))
                        {
                                return entry;
                        }
                }
                return null;
        }

        /**
         * Same search as findEntryByDisplayName, but items are skipped, so an item with the wanted
         * name does not hide a directory of that name.
         */
        public static NdRomDirectory findDirectoryByDisplayName(NdRomDirectory directory, String displayName) throws NdRomException
        {
                NdRomEntry[] entries = getAllEntries(directory, false);
                for (int i = 0; i < entries.length; i++)
                {
                        NdRomEntry entry = entries[i];
                        if (entry instanceof NdRomDirectory)
                        {
                                String entryDisplayName = entry.getDisplayName();
                                if (entryDisplayName != null && entryDisplayName.equals(displayName))
                                {
                                        return (NdRomDirectory) entry;
                                }
                        }
                }
                return null;
        }

        /**
         * Always adds a number, starting at 1, even when the base name itself is free. With
         * "Query1" and "Query2" already present, base "Query" yields "Query3".
         */
        public static String createUniqueDisplayName(NdRomDirectory directory, String displayNameBase) throws NdRomException
        {
                int cnt = 1;
                while (true)
                {
                        String tmpName = displayNameBase + cnt;
                        // Each attempt reruns the full directory scan; the loop ends only when an
                        // unused name is found.
                        if (RepositoryEntryUtil.findEntryByDisplayName(directory, tmpName) == null)
                        {
                                return tmpName;
                        }
                        cnt++;
                }
        }

        /**
         * The parent must be a versioning directory. In a version-controlled PROM repository, and
         * for all non-PROM parents, deletion goes through the parent's delete with an entry set.
         */
        public static void deleteEntry(NdRomEntry entry) throws NdRomException
        {
                NdRomVersioningDirectory dir = (NdRomVersioningDirectory) entry.getParentDirectory();
                if (dir instanceof NdPromDirectory)
                {
                        NdPromDirectory promDir = (NdPromDirectory) dir;
                        if (promDir.getProject().getRomConnectionContext().isVersionControlledRepository())
                                promDir.delete(createEntrySetForEntry(entry));
                        else
                        {
                                // Without version control, a PROM item is removed from its
                                // directory and then saved, so the removal is persisted. Other
                                // entries are removed from the directory by storage name.
                                if (entry instanceof NdPromItem)
                                {
                                        NdPromItem item = (NdPromItem) entry;
                                        promDir.removeItem(item);
                                        item.save();
                                }
                                else
                                        promDir.deleteEntry(entry.getStorageName());
                        }
                }
                else
                        dir.delete(createEntrySetForEntry(entry));
        }

        /**
         * Restores through the parent directory with an empty string as the first argument and the
         * same entry set deleteEntry would build.
         */
        public static void restoreEntry(NdRomEntry entry) throws NdRomException
        {
                NdRomVersioningDirectory dir = (NdRomVersioningDirectory) entry.getParentDirectory();
                dir.restore("", createEntrySetForEntry(entry));
        }

        /**
         * Every entry is assumed to share the first entry's parent, which becomes the set's
         * directory. An empty array gives null, and the versioning flag is always false.
         */
        private static NdRomExplicitEntrySet createEntrySet(NdRomEntry[] entries) throws NdRomException
        {
                boolean isVersioningTree = false;
                if (entries.length > 0)
                {
                        NdRomDirectory parent = entries[0].getParentDirectory();
                        return new NdRomExplicitEntrySet(parent, isVersioningTree, entries);
                }
                return null;
        }

        /**
         * For a directory, the set's directory is the directory itself and it holds that
         * directory's entries that are not logically deleted. Any other entry gives a one-element
         * set under its parent. The versioning flag is always false.
         */
        private static NdRomExplicitEntrySet createEntrySetForEntry(NdRomEntry entry) throws NdRomException
        {
                NdRomEntry[] entries;
                NdRomDirectory parent;
                boolean isVersioningTree = false;
                if (entry instanceof NdRomDirectory)
                {
                        parent = (NdRomDirectory) entry;
                        entries = getAllEntries(parent, false);
                }
                else
                {
                        parent = entry.getParentDirectory();
                        entries = new NdRomEntry[1];
                        entries[0] = entry;
                }
                return new NdRomExplicitEntrySet(parent, isVersioningTree, entries);
        }

        /**
         * Builds a one-entry set that pairs the entry with its current version id, for history
         * lookups.
         */
        private static NdRomVersioningEntrySet createVersionEntrySet(NdRomEntry entry) throws NdRomException
        {
                NdRomDirectory parent = entry.getParentDirectory();
                boolean isVersioningTree = false;
                NdRomEntry[] entries = new NdRomEntry[1];
                entries[0] = entry;
                String[] versionids = new String[1];
                versionids[0] = entry.getVersionId();
                return new NdRomVersioningEntrySet(parent, isVersioningTree, entries, versionids);
        }

        /**
         * The entry's own location is used as the loading location, and the chosen version id and
         * promotion flag are passed through unchanged.
         */
        private static NdRomVersioningEntrySet createLoadingContextEntrySet(NdRomEntry entry, String selectedVersionId, boolean promotion)
                throws NdRomException
        {
                NdRomDirectory parent = entry.getParentDirectory();
                NdRomEntry[] entries = new NdRomEntry[1];
                entries[0] = entry;
                NdLocation loadingLocation = entry.getLocation();
                return new NdRomVersioningLoadingContextEntrySet(parent, entries, loadingLocation, selectedVersionId, promotion);
        }

        /**
         * Locks the directory object, as getStatus, getLockInfo, getLockInfos,
         * getDirectoryLockInfos and getHistory do. These repository calls on one directory
         * therefore do not overlap.
         */
        public static NdRepositoryVersionResultSet[] getStatusInfos(NdRomEntrySet entrySet) throws NdRomException
        {
                // The entry set's directory must be a versioning directory, and it is also the
                // lock object.
                NdRomVersioningDirectory versDir = (NdRomVersioningDirectory) entrySet.getDirectory();
                synchronized (versDir)
                {
                        return versDir.getStatusInfos(entrySet);
                }
        }

        /**
         * Returns the single status result for the entry. When the repository returns none, a
         * default result is built. When it returns several, the result is null.
         */
        public static NdRepositoryVersionResultSet getStatus(NdRomEntry entry) throws NdRomException
        {
                NdRepositoryVersionResultSet entryStatusInfo;
                NdRomExplicitEntrySet tmpEntrySet = createEntrySetForEntry(entry);
                NdRepositoryVersionResultSet[] stats;
                // Projects are queried through their parent versioning directory. Every other
                // entry's parent must be an NdPromDirectory, which is also the object locked.
                if (entry instanceof NdRomProject)
                {
                        NdRomVersioningDirectory versDir = (NdRomVersioningDirectory) entry.getParentDirectory();
                        synchronized (versDir)
                        {
                                stats = versDir.getStatusInfos(tmpEntrySet);
                        }
                }
                else
                {
                        NdPromDirectory promDir = (NdPromDirectory) entry.getParentDirectory();
                        synchronized (promDir)
                        {
                                stats = promDir.getStatusInfos(tmpEntrySet);
                        }
                }
                if (stats.length == 1)
                {
                        entryStatusInfo = stats[0];
                }
                else if (stats.length == 0)
                {
                        // The default result carries the entry's location, version status 1, entry
                        // type 2 for directories and 1 otherwise, an empty creator id, and the
                        // successful flag set.
                        entryStatusInfo = new NdRepositoryVersionResultSet();
                        entryStatusInfo.setLocation(entry.getLocation());
                        entryStatusInfo.setVersionStatus(1);
                        entryStatusInfo
                                .setEntryType((entry instanceof NdRomDirectory) ? 2
                                        : 1);
                        entryStatusInfo.setCreationUserId("");
                        entryStatusInfo.setSuccessful(true);
                }
                else
                {
                        entryStatusInfo = null;
                }
                return entryStatusInfo;
        }

        /**
         * Same locking as getStatusInfos, for lock infos: the entry set's directory is cast to a
         * versioning directory and used as the lock.
         */
        public static NdRepositoryEntryLockInfo[] getLockInfos(NdRomEntrySet entrySet) throws NdRomException
        {
                NdRomVersioningDirectory versDir = (NdRomVersioningDirectory) entrySet.getDirectory();
                synchronized (versDir)
                {
                        return versDir.getLockInfos(entrySet);
                }
        }

        /**
         * Uses the same project/PROM-directory split and locking as getStatus. One lock info is
         * returned as is, none gives a default, and several give null.
         */
        public static NdRepositoryEntryLockInfo getLockInfo(NdRomEntry entry) throws NdRomException
        {
                NdRepositoryEntryLockInfo entryLockInfo;
                NdRomExplicitEntrySet tmpEntrySet = createEntrySetForEntry(entry);
                NdRepositoryEntryLockInfo[] lockInfos;
                if (entry instanceof NdRomProject)
                {
                        NdRomVersioningDirectory versDir = (NdRomVersioningDirectory) entry.getParentDirectory();
                        synchronized (versDir)
                        {
                                lockInfos = versDir.getLockInfos(tmpEntrySet);
                        }
                }
                else
                {
                        NdPromDirectory promDir = (NdPromDirectory) entry.getParentDirectory();
                        synchronized (promDir)
                        {
                                lockInfos = promDir.getLockInfos(tmpEntrySet);
                        }
                }
                if (lockInfos.length == 1)
                {
                        entryLockInfo = lockInfos[0];
                }
                else if (lockInfos.length == 0)
                {
                        // The default lock info is built from code 1, a null second argument and
                        // the entry's location.
                        entryLockInfo = new NdDefaultRepositoryEntryLockInfo(1, null, entry.getLocation());
                }
                else
                {
                        entryLockInfo = null;
                }
                return entryLockInfo;
        }

        /**
         * The implicit set is not marked as a versioning tree, and the recursivly flag decides
         * whether entries below the directory are included.
         */
        public static NdRepositoryVersionResultSet[] getDirectoryStatusInfos(NdRomDirectory dir, boolean recursivly) throws NdRomException
        {
                NdRomImplicitEntrySet set = new NdRomImplicitEntrySet(dir, false, recursivly);

                return ((NdRomVersioningDirectory) dir).getStatusInfos(set);
        }

        /**
         * Returns an array of lock infos for each entry set, or null if any of
         * the entry sets do not contain lock infos.
         */
        public static NdRepositoryEntryLockInfo[] extractLockInfos(NdRepositoryVersionResultSet[] entryStatusInfos) throws NdRomException
        {
                if (entryStatusInfos == null)
                {
                        return null;
                }
                else
                {
                        NdRepositoryEntryLockInfo[] lockInfos = new NdRepositoryEntryLockInfo[entryStatusInfos.length];
                        for (int i = 0; i < lockInfos.length; i++)
                        {
                                if (entryStatusInfos[i].getEntryLockInfo() == null)
                                {
                                        return null;
                                }
                                else
                                {
                                        lockInfos[i] = entryStatusInfos[i].getEntryLockInfo();
                                }
                        }
                        return lockInfos;
                }
        }

        /**
         * The set holds the directory's entries that are not logically deleted, and the directory
         * is both the set's directory and the lock object.
         */
        public static NdRepositoryEntryLockInfo[] getDirectoryLockInfos(NdRomDirectory dir) throws NdRomException
        {
                NdRomExplicitEntrySet set = createEntrySetForEntry(dir);

                synchronized (dir)
                {
                        return ((NdRomVersioningDirectory) dir).getLockInfos(set);
                }
        }

        /**
         * Checks whether the operation is allowed on the entry; directory level
         * operations are checked on the parent directory.
         */
        public static boolean isOperationAllowed(NdRomEntry entry, NdRomOperation operation) throws NdRomException
        {
                // Dispatches on the operation-type code. One group of codes is asked of the entry
                // itself, one group of the parent directory with the entry, and one code of the
                // entry as a PROM directory. Any other code is rejected.
                int operationType = operation.getOperationType();
                try
                {
                        switch (operationType)
                        {
                        case 0:
                        case 1:
                        case 4:
                        case 5:
                                return entry.isOperationAllowed(operation);
                        case 6:
                        case 9:
                                // For these codes the original operation object is not used. A
                                // DirectoryAccessOperation with the same type is built and checked
                                // by the parent with the entry as the target.
                                DirectoryAccessOperation dirOperation = new DirectoryAccessOperation(operationType);
                                return entry.getParentDirectory().isOperationAllowed(dirOperation, entry);
                        case 7:
                                // This code requires the entry itself to be an NdPromDirectory,
                                // which checks the access operation against itself.
                                return ((NdPromDirectory) entry).isOperationAllowed(new DirectoryAccessOperation(operationType), entry);
                        default:
                                throw new NdRomException(NdStrings.getString("OperationNotSupported"));
                        }
                }
                catch (Exception e)
                {
                        throw new NdRomException(e);
                }
        }

        /**
         * Synchronizes on the parent directory, like the status and lock readers. Returns the
         * history row for the entry's current version, or null when the repository returns no
         * rows.
         */
        public static NdRepositoryVersionHistory[] getHistory(NdRomEntry entry) throws NdRomException
        {
                NdRepositoryVersionHistory[] result;
                NdRomDirectory versDir = entry.getParentDirectory();
                synchronized (versDir)
                {
                        NdRomVersioningEntrySet versionedEntrySet = createVersionEntrySet(entry);
                        NdRepositoryVersionHistory[][] histories = versDir.getHistories(versionedEntrySet);
                        if (histories.length > 0)
                        {
                                result = histories[0];
                        }
                        else
                        {
                                result = null;
                        }
                }
                return result;
        }

        /**
         * checks in the specified entries with the given tag comment.
         */
        public static void checkInEntries(NdRomEntry[] entrys, String tag) throws NdRomException
        {
                // A null tag is replaced by an empty string before check-in.
                if (tag == null)
                {
                        tag = "";
                }

                // An empty array does nothing. Otherwise the first entry's parent does the
                // check-in, with a set that assumes all entries share that parent.
                if (entrys.length > 0)
                {
                        ((NdRomVersioningDirectory) entrys[0].getParentDirectory()).checkIn(tag, createEntrySet(entrys));
                }
        }

        /**
         * checks in the specified entry; for a directory, its entries that are
         * not logically deleted. This method will not check for RomOperation
         * compatibility.
         */
        public static void checkInEntry(NdRomEntry entry, String tag) throws NdRomException
        {
                // A null tag becomes an empty string. For a directory, the parent's checkIn
                // receives a set whose directory is the entry itself.
                if (tag == null)
                {
                        tag = "";
                }

                ((NdRomVersioningDirectory) entry.getParentDirectory()).checkIn(tag, createEntrySetForEntry(entry));
        }

        /**
         * checks out the specified entry. This method will not check for
         * RomOperation compatiblity.
         */
        public static void checkOutEntry(NdRomEntry entry) throws NdRomException
        {
                // Status and lock are read first. An entry already checked out by this user
                // returns without another checkout call, so repeated calls are harmless.
                NdRepositoryVersionResultSet stat = getStatus(entry);
                NdRepositoryEntryLockInfo lockInfo = getLockInfo(entry);
                if (NdRepositorySupport.isCheckedOutByThisUser(lockInfo))
                {
                        return;
                }

                // Only an entry that is neither logically nor locally deleted is checked out. A
                // deleted entry gives an exception naming its display name.
                if (!NdRepositorySupport.isLogicallyDeleted(stat) && !stat.isLocallyDeleted())
                {
                        ((NdRomVersioningDirectory) entry.getParentDirectory()).checkOut(createEntrySetForEntry(entry));
                }
                else
                {
                        throw new NdRomException(NdStrings.formatOne("CouldNotCheckOutItem", entry.getDisplayName()) + " " + NdStrings.getString("FileHasBeenDeleted")
                                + ".");
                }
        }

        /**
         * cancels check out condition for entries. This method will not check
         * for RomOperation compatiblity.
         */
        public static void cancelCheckOutEntries(NdRomEntry[] entries) throws NdRomException
        {
                // A null or empty array does nothing. Otherwise the first entry's parent cancels
                // the checkout for a set built from all the entries.
                if ((entries != null) && (entries.length > 0))
                {
                        ((NdRomVersioningDirectory) entries[0].getParentDirectory()).cancelCheckOut(createEntrySet(entries));
                }
        }

        /**
         * cancels check out condition for entry. This method will not check
         * for RomOperation compatiblity.
         */
        public static void cancelCheckOutEntry(NdRomEntry entry) throws NdRomException
        {
                ((NdRomVersioningDirectory) entry.getParentDirectory()).cancelCheckOut(createEntrySetForEntry(entry));
        }

        /**
         * Promotion needs at least one entry from the version lookup. The promoted result replaces
         * the first array slot and is returned.
         */
        public static NdRomEntry promoteEntry(NdRomEntry entry, String versionId) throws NdRomException
        {
                // The loading-context set is built with the promotion flag true, and the version
                // id chooses which version is fetched before promotion.
                NdRomVersioningEntrySet entrySet = createLoadingContextEntrySet(entry, versionId, true);
                NdRomVersioningDirectory versDir = (NdRomVersioningDirectory) entry.getParentDirectory();
                NdRomEntry[] promotedEntries = versDir.getEntriesByVersion(entrySet);
                return (promotedEntries[0] = versDir.promote(promotedEntries[0]));
        }

        /**
         * True only when every basic key gives a non-null attribute id and value, and the four
         * converted codes equal fixed values. Repository failures are rethrown as NdRomException.
         */
        public static boolean isMatchingSchemaItem(NdWorkspaceItem wspcItem, NdRomConnectionContext connectionContext) throws NdRomException
        {
                try
                {
                        NdRepositoryEntryAttribute[] entryAttrs = NdRepositorySupport.getRepositoryEntryAttributes(wspcItem, ModelTypeConstants.BASIC_KEYS);
                        Hashtable schemaAttrs = new Hashtable();
                        for (int i = 0; i < entryAttrs.length; i++)
                        {
                                NdRepositoryEntryAttribute attribute = entryAttrs[i];
                                if (attribute != null)
                                {
                                        // Attributes missing an id or value are left out, so the
                                        // size check below fails and the item does not match.
                                        if (attribute.getAttbId() != null && attribute.getAttbValue() != null)
                                        {
                                                schemaAttrs.put(attribute.getAttbId(), attribute.getAttbValue());
                                        }
                                }
                        }
                        NdRomSchemaAttributeValueConverter converter = connectionContext.getSchemaManager().getSchemaAttributeValueConverter();
                        String type = (String) schemaAttrs.get("type");
                        String subType = (String) schemaAttrs.get("subType");
                        String contentType = (String) schemaAttrs.get("contentType");
                        String target = (String) schemaAttrs.get("target");
                        // The size comparison holds only if every key gave a distinct attribute
                        // id. The comparisons then use the converter to turn each stored string
                        // back into its code.
                        return (schemaAttrs.size() == ModelTypeConstants.BASIC_KEYS.length) && (converter.getType(type) == 51)
                                && (converter.getSubType(subType) == 0)
                                && (converter.getContentType(contentType) == 1)
                                && (converter.getTarget(target) == 2);
                }
                catch (NdRepositoryException e)
                {
                        throw new NdRomException(e);
                }
        }

        /**
         * Increments a numeric suffix after the last underscore, or adds "_1". For example "Doc_3"
         * gives "Doc_4", "Doc" gives "Doc_1", "Doc_x" gives "Doc_x_1", and "Doc_" gives "Doc__1".
         */
        public static String nextCopyName(String copyName)
        {
                boolean error = false;
                String nextCopyName = "";
                int lastIndex = copyName.lastIndexOf("_");
                // An underscore at index 0 does not count, so "_5" becomes "_5_1" rather than
                // "_6".
                if (lastIndex > 0)
                {
                        int backIndex;
                        try
                        {
                                // Integer.valueOf accepts a sign, so "Doc_-2" becomes "Doc_-1". A
                                // suffix of 2147483647 wraps around to -2147483648 when it is
                                // incremented.
                                backIndex = Integer.valueOf(copyName.substring(lastIndex + 1)).intValue();
                        }
                        catch (NumberFormatException ne)
                        {
                                backIndex = 0;
                                error = true;
                        }
                        if (error)
                                nextCopyName = copyName + "_1";
                        else
                        {
                                String strippedName = copyName.substring(0, lastIndex);
                                backIndex++;
                                nextCopyName = strippedName + "_" + String.valueOf(backIndex);
                        }
                }
                else
                        nextCopyName = copyName + "_1";
                return nextCopyName;
        }

        /**
         * Builds the four attributes isMatchingSchemaItem reads back, with the ids type, subType,
         * contentType and target. The converter turns each int code into its stored string form.
         */
        public static NdRepositoryEntryAttribute[] createSchemaAttributes(NdRomConnectionContext connectionContext, int type, int subType, int contentType,
                int target)
        {
                NdRomSchemaAttributeValueConverter converter = connectionContext.getSchemaManager().getSchemaAttributeValueConverter();
                return new NdRepositoryEntryAttribute[] {
                        new NdRepositoryEntryAttribute("type", converter.getTypeString(type)),
                        new NdRepositoryEntryAttribute("subType", converter.getSubTypeString(subType)),
                        new NdRepositoryEntryAttribute("contentType", converter.getContentTypeString(contentType)),
                        new NdRepositoryEntryAttribute("target", converter.getTargetString(target))};
        }

        /**
         * Check if current location is marked as globally deleted
         */
        public static boolean isGloballyDeleted(NdRomVersioningDirectory romDirectory)
        {
                // A directory whose workspace entry is the workspace itself is never reported as
                // globally deleted.
                if (romDirectory.getWorkspaceEntry() instanceof NdWorkspace)
                {
                        return false;
                }
                else
                {
                        boolean globallyDeleted = false;
                        NdWorkspaceVersionManager versionManager = romDirectory.getWorkspace().getWorkspaceVersionManager();
                        // Without a version manager, or when feature code 3 is not supported, the
                        // result is false.
                        if (versionManager != null && versionManager.isFeatureSupported(3))
                        {
                                NdRepositoryEntry entry = null;
                                try
                                {
                                        entry = NdRepositorySupport.lookupEntry(romDirectory.getWorkspace(), romDirectory.getLocation());
                                        if (entry == null)
                                        {
                                                // An entry that can no longer be found at the
                                                // directory's location, or one with no status
                                                // result, counts as globally deleted.
                                                return true;
                                        }
                                        NdRepositoryVersionResultSet resultSet = (versionManager.getStatusInfos(new NdRepositoryEntry[]
                                                {entry}))[0];
                                        if (resultSet == null)
                                        {
                                                return true;
                                        }
                                        if (resultSet != null && resultSet.isGloballyDeleted())
                                        {
                                                globallyDeleted = true;
                                        }
                                }
                                catch (NdRepositoryException e)
                                {
                                        // A repository failure while looking up or reading status
                                        // is treated as not globally deleted.
                                        globallyDeleted = false;
                                }
                        }
                        return globallyDeleted;
                }
        }

 
}
