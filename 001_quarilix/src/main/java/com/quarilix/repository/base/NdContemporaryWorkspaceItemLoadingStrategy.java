package com.quarilix.repository.base;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.util.NdHashMap;

import java.util.Date;

/**
 * The {@link NdContemporaryWorkspaceItemLoadingStrategy} loads dependent workspace entries from the giving time of the repository entry in 
 * the reference workspace. {@link NdRepositoryVersionHistory#getTimestamp()} is used as time to search for loading the dependent files.
 * Even if the times do not map one to one (Workspaces can be synchronized from another system) the entry which fits time most is taken as
 * "contemporary". So this loading strategy loads entries which are most likely to be created at the same time when the reference entry
 * was created. The result can be undetermined in case the contemporary entry is modified in several workspaces at the same time. So
 * introducing tolerance should give better results the the pure contemporary entry (for example when entries are converted after the 
 * snapshot was modified in the source directory). The default is 5 minutes.  
 * 
 */
public class NdContemporaryWorkspaceItemLoadingStrategy implements NdWorkspaceItemLoadingStrategy {
    /**
     * 5 * 60 = 300 seconds, the five-minute tolerance used by findVersion.
     */
    private static final int DEFAULT_TOLERANCE_SECONDS = 5 * 60;
    private int toleranceSeconds = DEFAULT_TOLERANCE_SECONDS;
    /**
     * Holds only non-null results; keys compare the context by identity plus the translated
     * location.
     */
    private NdHashMap versionCache = new NdHashMap();
    
    
    public String getVersionToLoad(NdWorkspaceItemLoadingContext context, NdLocation location) throws NdRepositoryException {
        NdWorkspace referenceWorkspace;
        NdLocation referenceLocation;
        String referenceVersion;
        NdRepositoryVersionHistory[] history;
        
        // Building the key translates the location, so this can throw before the cache is
        // consulted.
        VersionCacheKey key = new VersionCacheKey(context, location);
        String cachedVersion = (String) versionCache.get(key);
        if (cachedVersion != null) {
            return cachedVersion;
        }

        referenceWorkspace = context.getWorkspace();
        referenceLocation = context.getReferenceLocation();
        referenceVersion = context.getReferenceEntryVersion();
        
        // The reference entry itself always loads its own version and is never cached.
        if (location.equals(referenceLocation)) {
            return referenceVersion;
        }
        // find timestamp in workspace history. We do that first to signal the required reference entry version which should be a requirement for success. No version -> no load in another workspace...
        history = lookupHistory(referenceWorkspace, referenceLocation, context, false);
        Date referenceTimestamp = findTimestamp(history, referenceVersion);
        if (referenceTimestamp == null) {
            // The reference entry version is required, so a missing version is an error.
            NdRepositoryEntryLocationManager repositoryEntryLocationManager = referenceWorkspace.getRepositoryEntryLocationManager();
            throw new NdRepositoryException(NdStrings.formatWithTwoArgs("WorkspaceEntryVersionNotFound", repositoryEntryLocationManager.translateLocation(referenceLocation), referenceVersion));
        }

        // in case the versioning system does throw an Exception if the
        // history could not be found we will simply ignore this case 
        // by returning null as version and let the repository resolve the version. So for dependencies to files 
        // under control of another versioning system, we rely on the behaviour of the repository. In case
        // there is conflict between loading files from several source code providers we have lost...
        try {
            history = lookupHistory(referenceWorkspace, location, context, true);
        } catch (NdRepositoryException e) {
            // return null as loading version
            return null;
        }
        // A null result is not cached, so the same lookup is tried again next time.
        String version = findVersion(referenceTimestamp, history, context);
        if (version != null) {
            versionCache.put(key, version);
        }
        return version;
    }
    
    
    // searches the history to find the best fit
    protected String findVersion(Date timestamp, NdRepositoryVersionHistory[] history, NdWorkspaceItemLoadingContext context) {
        long referenceTimeMillis = timestamp.getTime();
        // Despite the name, these two hold the closest timestamps found so far, not distances; -1
        // marks none yet.
        long bestFitBeforeDelta = -1; // to ensure we take the first entry
        long bestFitAfterDelta = -1; // to ensure we take the first entry
        String bestFitBeforeVersion = null;
        String bestFitAfterVersion = null;
        for (int i = 0; i < history.length; i++) {
            String version = history[i].getVersionId();
            long currentVersionMillis = history[i].getTimestamp().getTime();
            if (currentVersionMillis > referenceTimeMillis) {
                if (bestFitAfterDelta == -1 || currentVersionMillis < bestFitAfterDelta) {
                    bestFitAfterVersion = version;
                    bestFitAfterDelta = currentVersionMillis;
                }
            } else if (currentVersionMillis < referenceTimeMillis) {
                if (bestFitBeforeDelta == -1 || currentVersionMillis > bestFitBeforeDelta) {
                    bestFitBeforeVersion = version;
                    bestFitBeforeDelta = currentVersionMillis;
                }
            } else {
                return version;
            }
        }
        // With a history that has no entries this returns null.
        if (bestFitBeforeVersion == null) {
            return bestFitAfterVersion;
        }
        if (bestFitAfterVersion == null) {
            return bestFitBeforeVersion;
        }
        long beforeDeltaMillis = referenceTimeMillis - bestFitBeforeDelta;
        long afterDeltaMillis = bestFitAfterDelta - referenceTimeMillis;
        // Equal distances go to the later version.
        if (beforeDeltaMillis < afterDeltaMillis || afterDeltaMillis > toleranceSeconds * 1000) {
            return bestFitBeforeVersion;
        } else {
            return bestFitAfterVersion;
        }
    }

    /**
     * Returns the first entry whose id matches; version must not be null.
     */
    protected NdRepositoryVersionHistory findVersion(String version, NdRepositoryVersionHistory[] history) {
        for (int i = 0; i < history.length; i++) {
            if (version.equals(history[i].getVersionId())) {
                return history[i];
            }
        }
        return null;
    }

    /**
     * Order: ancestral history (only when suppressLocalHistory), then the item's own history, then
     * the versioning system. Throws if none has any.
     */
    private NdRepositoryVersionHistory[] lookupHistory(NdWorkspace workspace, NdLocation location, NdWorkspaceItemLoadingContext context, boolean suppressLocalHistory) throws NdRepositoryException {
        NdWorkspaceItem item;
        NdRepositoryVersionHistory[] history = null;
        
        NdRepositoryEntryLocationManager repositoryEntryLocationManager = workspace.getRepositoryEntryLocationManager();
        try {
            item = (NdWorkspaceItem) NdRepositorySupport.lookupEntry(workspace, location);
        } catch (ClassCastException e) {
            String loc = repositoryEntryLocationManager.translateLocation(location);
            throw new NdRepositoryException(NdStrings.formatWithArg("WorkspaceEntryNotItem", loc));
        }
        if (suppressLocalHistory) {
            history = getAncestralHistory(context, item, location);
            if (history != null) {
                return history;
            }
        }
        if (item != null) {
            // lookup of work space for sandboxes
            history = item.getHistory();
            if (history != null) {
                return history;
            }
        }
        // lookup of history from source code provider when item not even in repository
        history = getVersioningSystemHistory(workspace, location);
        if (history != null) {
            return history;
        }

        String loc = repositoryEntryLocationManager.translateLocation(location);
        throw new NdRepositoryException(NdStrings.formatWithArg("RepositoryEntryNotFound", loc));
    }
    
    /**
     * Subclasses can override this method to return history from parents of the workspace where the current workspace item is created. To use this for standard leancycle integrations, 
     * override this method in a scenario subclass and execute only in case the component for which the code is build doe not match the workspace item component for which is loaded. 
     * @param context Context of the current load operation.
     * @param item Item for which the history is looked up.
     * @param location Location of workspace for which the history is looked up (can be obtained from item also but passed here as it is available here)     
     * @return history from Parent of the workspace where the current workspace item is created or null to indicate that the information is not available.
     * @throws NdRepositoryException
     */
    protected NdRepositoryVersionHistory[] getAncestralHistory(NdWorkspaceItemLoadingContext context, NdWorkspaceItem item, NdLocation location) throws NdRepositoryException {
        return null;
    }

    /**
     * Returns null when there is no version manager, when it does not support histories, or when
     * it does not return exactly one history.
     */
    protected NdRepositoryVersionHistory[] getVersioningSystemHistory(NdWorkspace workspace, NdLocation location) throws NdRepositoryException {
        NdRepositoryVersionHistory[] history = null;
        NdVersioningSystemVersionManager sysVersionManager = workspace.getSystemVersionManager();
        if (sysVersionManager!=null) {
            try {
                NdRepositoryVersionHistory[][]tmpHistory;
                tmpHistory = sysVersionManager.getHistories(new NdLocation[] {location});
                if (tmpHistory!=null && tmpHistory.length==1) {
                    history = tmpHistory[0];
                }
            } catch (NdRepositoryNotSupportedException e) {
                // ignore
            }
        }
        return history;
    }
    
    private Date findTimestamp(NdRepositoryVersionHistory[] history, String referenceVersion) {
        NdRepositoryVersionHistory referenceEntryHistory = findVersion(referenceVersion, history);
        if (referenceEntryHistory!=null) {
            return referenceEntryHistory.getTimestamp();
        }
        return null;
    }
    
    private class VersionCacheKey {
        private NdWorkspaceItemLoadingContext context;
        private String translatedLocation;
        
        VersionCacheKey(NdWorkspaceItemLoadingContext context, NdLocation location) throws NdRepositoryException {
            this.context = context;
            this.translatedLocation = context.getWorkspace().getRepositoryEntryLocationManager().translateLocation(location);
        }
        
        /**
         * Must agree with equals: both use the context and the translated location.
         */
        public int hashCode() {
            return context.hashCode() + translatedLocation.hashCode();
        }
        public boolean equals(Object o) {
            try {
                VersionCacheKey c = (VersionCacheKey) o;
                // The context is compared by identity, so equal but distinct contexts give
                // different keys.
                return this.context == c.context && this.translatedLocation.equals(c.translatedLocation);
            } catch (ClassCastException e) {
                return false;
            }
        }
    }

}
