package com.quarilix.template.repository.admin;

import com.quarilix.repository.base.NdCredentialsProvider;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryItemContentConverter;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositoryVersionLabel;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdVersioningRepositoryConnection;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.tools.NdEntryUpdateInfo;
import com.quarilix.system.NdLogger;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromProjectPublicationManager;
import com.quarilix.template.repository.NdPromProjectReleaseManager;
import com.quarilix.template.repository.NdPromProjectReleaseManagerContext;
import com.quarilix.template.repository.NdPromPublishedTargetContext;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.admin.extensions.NdRomAdminExtension;
import com.quarilix.template.repository.config.NdPromProjectPublicationManagerConfig;
import com.quarilix.template.repository.config.NdPromProjectReleaseManagerConfig;
import com.quarilix.template.repository.config.NdRomConfig;
import com.quarilix.template.repository.deploy.NdRomExtractorConfig;
import com.quarilix.template.repository.query.NdRomQuery;
import com.quarilix.template.repository.query.NdRomQueryFactory;
import com.quarilix.util.NdClassLoadingContext;

import java.util.EventListener;

/**
 * General interface for administering PROM repositories.
 */
public interface NdRomAdmin {
    /**
     * Creates ROM repository according to given configuration.
     *
     * @param repositoryConnection repository used for PROM operation
     * @param workspaceConnection connection to workspace
     * @param config ROM configuration for repository
     * @throws NdRomException on failure
     */
    public void createRepository(NdRepositoryConnection repositoryConnection,
                                 NdWorkspaceConnection workspaceConnection,
                                 NdRomConfig config) throws NdRomException;

    /**
     * Creates ROM repository from source workspace according to given configuration.
     *
     * @param sourceWorkspaceConnection connection to source workspace
     * @param repositoryConnection repository used for PROM operation
     * @param targetWorkspaceConnection connection to target workspace
     * @param config ROM configuration for repository
     * @throws NdRomException on failure
     */
    public void createRepository(NdWorkspaceConnection sourceWorkspaceConnection,
                                 NdRepositoryConnection repositoryConnection,
                                 NdWorkspaceConnection targetWorkspaceConnection,
                                 NdRomConfig config) throws NdRomException;

    /**
     * Creates ROM repository according to given configuration.
     *
     * @param sourceRepositoryConnection ROM repository used for PROM operation
     * @param config ROM configuration for repository
     * @throws NdRomException on failure
     */
    public void createRepository(NdRepositoryConnection sourceRepositoryConnection,
                                 NdRomConfig config) throws NdRomException;

    /**
     * Creates new workspace in the specified repository.
     *
     * @param workspaceConnection workspace to be created
     * @param repositoryConnection source repository for new workspace location
     * @throws NdRomException on failure
     */
    public void createWorkspace(NdWorkspaceConnection workspaceConnection,
        NdVersioningRepositoryConnection repositoryConnection) throws NdRomException;

    /**
     * Removes ROM repository.
     *
     * @param repositoryConnection connection to repository
     * @throws NdRomException on failure
     */
    public void removeRepository(NdRepositoryConnection repositoryConnection) throws NdRomException;

    /**
     * Removes workspace.
     *
     * @param workspaceConnection workspace to be deleted
     * @throws NdRomException on failure
     */
    public void removeWorkspace(NdWorkspaceConnection workspaceConnection) throws NdRomException;

    /**
     * Exports workspace.
     *
     * @param workspaceConnection connection to workspace to be exported
     * @param fileName filename of exported workspace
     * @throws NdRomException on failure
     */
    public void exportWorkspace(NdWorkspaceConnection workspaceConnection, String fileName) throws NdRomException;

     /**
     * Exports particular project.
     *
     * @param project the project to be exported
     * @param fileName full file name of the exported project
     * @throws com.quarilix.template.repository.NdRomException on failure
     */
    public void exportProject(NdPromProject project, String fileName) throws NdRomException;

    /**
     * Exports particular project from the given workspace.
     *
     * @param workspaceConnection the connection to workspace containing the project to be exported
     * @param projectLocation project location in repository
     * @param fileName full file name of the exported project
     * @throws NdRomException on failure
     */
    public void exportProject(NdWorkspaceConnection workspaceConnection, NdLocation projectLocation, String fileName) throws NdRomException;

    /**
     * Imports workspace from the given file.
     *
     * @param workspaceConnection the connection to target workspace
     * @param fileName full file name of the exported workspace file
     * @throws NdRomException on failure
     */
    public void importWorkspace(NdWorkspaceConnection workspaceConnection, String fileName) throws NdRomException;

     /**
     * Imports particular project from the given file.
     *
     * @param workspaceConnection the connection to target workspace
     * @param projectLocation location in target repository for the new project
     * @param fileName full file name of the exported project
     * @throws NdRomException on failure
     */
    public NdLocation importProject(NdWorkspaceConnection workspaceConnection, NdLocation projectLocation, String fileName) throws NdRomException;

    /**
     * Adds project to given workspace.
     *
     * @param workspaceConnection the connection to target workspace
     * @param projectLocation location in target workspace for import project
     * @param fileName name of importing project
     * @param overWrite flag for project overwriting
     * @return location of the imported project in the target workspace
     * @throws NdRomException on failure
     */
    public NdLocation importProject(NdWorkspaceConnection workspaceConnection, NdLocation projectLocation, String fileName, boolean overWrite) throws NdRomException;


    /**
     * Imports workspace from another ROM repository.
     *
     * @param srcWorkspaceConnection connection to source workspace
     * @param dstWorkspaceConnection connection to destination workspace
     * @throws NdRomException on failure
     */
    public void exportImportWorkspace(NdWorkspaceConnection srcWorkspaceConnection, NdWorkspaceConnection dstWorkspaceConnection) throws NdRomException;

    /**
     * Imports project to given destination location.
     *
     * @param srcProject source project to be imported
     * @param destWorkspaceConnection destination workspace connection
     * @param destLocation repository location in destination workspace to be imported
     * @throws NdRomException on failure
     */
    public NdLocation exportImportProject(NdPromProject srcProject,
                                        NdWorkspaceConnection destWorkspaceConnection, NdLocation destLocation) throws NdRomException;

    /**
     * Imports project to given destination location.
     *
     * @param srcProject source project to be imported
     * @param destWorkspaceConnection destination workspace connection
     * @param destLocation repository location in destination workspace to be imported.
     * @param overWrite flag for old project overwriting
     * @throws NdRomException on failure
     */
    public NdLocation exportImportProject(NdPromProject srcProject,
                                        NdWorkspaceConnection destWorkspaceConnection, NdLocation destLocation, boolean overWrite) throws NdRomException;

    /**
     * Imports project from another ROM repository.
     *
     * @param srcWorkspaceConnection source workspace connection
     * @param srcLocation repository location in source workspace to be imported
     * @param destWorkspaceConnection destination workspace connection
     * @param destLocation repository location in destination workspace
     * @throws NdRomException on failure
     */
    public NdLocation exportImportProject(NdWorkspaceConnection srcWorkspaceConnection,
                                        NdLocation srcLocation,
                                        NdWorkspaceConnection destWorkspaceConnection,
                                        NdLocation destLocation) throws NdRomException;

    /**
     * Imports project from another ROM repository.
     *
     * @param srcWorkspaceConnection source workspace connection
     * @param srcLocation repository location in source workspace to be imported
     * @param destWorkspaceConnection destination workspace connection
     * @param destLocation repository location in destination workspace
     * @param overWrite flag for old project overwriting
     * @throws NdRomException on failure
     */
    public NdLocation exportImportProject(NdWorkspaceConnection srcWorkspaceConnection, NdLocation srcLocation,
                                        NdWorkspaceConnection destWorkspaceConnection,
                                        NdLocation destLocation,boolean overWrite) throws NdRomException;

    /**
     * Returns extractor configuration for the given extract item.
     *
     * @param project existing project
     * @param itemLocation location of the extractor item
     * @return extractor configuration
     * @throws NdRomException on failure
     */
    public NdRomExtractorConfig getExtractorConfig(NdPromProject project, NdLocation itemLocation) throws NdRomException;

    /**
     * Releases a project.
     *
     * @param releaseContext release context
     * @param targetContext destination ROM repository
     * @throws NdRomException on failure
     */
    public void releaseProject(NdPromProjectReleaseManagerContext releaseContext,
                            NdPromPublishedTargetContext targetContext) throws NdRomException;

    /**
     * Releases a project.
     *
     * @param targetContext release context
     * @param projectLocation location of the project to be released
     * @param version release version
     * @param releaseLocationContext release location
     * @throws NdRomException on failure
     */
    public void releaseProject(NdPromProjectReleaseManagerContext targetContext, NdLocation projectLocation,
                             String version, String releaseLocationContext) throws NdRomException;

    /**
     * Releases a project.
     *
     * @param projectBase source project to be released
     * @param projectLocation location of the project to be released
     * @param version release version
     * @param releaseLocationContext release location
     * @throws NdRomException on failure
     */
    public void releaseProject(NdPromProject projectBase, NdLocation projectLocation, String version,
                             String releaseLocationContext) throws NdRomException;

    /**
     * Releases a project.
     *
     * @param projectWorkspaceConnection connection to workspace where the project to be released exists
     * @param projectLocation location in the project source workspace of the project to be released
     * @param releaseLocation release location
     * @param version release version
     * @param releaseLocationContext release location context
     * @throws NdRomException on failure
     */
    public void releaseProject(NdWorkspaceConnection projectWorkspaceConnection, NdLocation projectLocation,
                             NdLocation releaseLocation, String version,
                             String releaseLocationContext) throws NdRomException;

    /**
     * Publishes a project to a destination repository.
     *
     * @param srcReleaseContext source repository
     * @param targetContext destination ROM repository
     * @throws NdRomException on failure
     */
    public void publishProject(NdPromProjectReleaseManagerContext srcReleaseContext,
                             NdPromPublishedTargetContext targetContext) throws NdRomException;

    /**
     * Publishes a project to a destination workspace.
     *
     * @param srcReleaseContext source repository
     * @param destWorkspace destination workspace
     * @param publishLocation publication location in destination workspace
     * @param passwordPhrase password phrase for passwords encryption when exported
     * @param projectName target project name
     * @throws NdRomException on failure
     */
    public void publishProject(NdPromProjectReleaseManagerContext srcReleaseContext,
                             NdWorkspaceConnection destWorkspace, NdLocation publishLocation, String passwordPhrase,
                             String projectName) throws NdRomException;

    /**
     * Publishes a project to a destination workspace.
     *
     * @param projectBase source project to be published
     * @param destWorkspaceConnection connection to workspace where the projectBase will be added
     * @param destLocation location in destination workspace
     * @param passwordPhrase password phrase for passwords encryption when exported
     * @param projectName target project name
     * @throws NdRomException on failure
     */
    public void publishProject(NdPromProject projectBase, NdWorkspaceConnection destWorkspaceConnection,
                             NdLocation destLocation, String passwordPhrase, String projectName)
           throws NdRomException;

    /**
     * Publishes a project from the source workspace to a destination workspace.
     *
     * @param srcWorkspaceConnection connection to the source workspace
     * @param srcLocation location of source projectBase
     * @param destWorkspaceConnection connection to workspace where the projectBase will be added
     * @param destLocation location in destination workspace
     * @param passwordPhrase password phrase for passwords encryption when exported
     * @param projectName target project name
     * @throws NdRomException on failure
     */
    public void publishProject(NdWorkspaceConnection srcWorkspaceConnection, NdLocation srcLocation,
                             NdWorkspaceConnection destWorkspaceConnection, NdLocation destLocation, String passwordPhrase,
                             String projectName) throws NdRomException;

    /**
     * Updates given project in the destination repository with the same project taken from source repository.
     *
     * @param projectReleaseManager project release manager context
     * @param destContext destination ROM repository
     * @param updateMode update mode flag
     * @throws NdRomException on failure
     */
    public void updatePublishedProject(NdPromProjectReleaseManagerContext projectReleaseManager,
                                    NdPromPublishedTargetContext destContext, boolean updateMode) throws NdRomException;

    /**
     * Updates given project in the destination workspace with the same project taken from source repository.
     *
     * @param projectReleaseManager project release manager context
     * @param destWorkspaceConnection workspace containing the destination project
     * @param destLocation location in destination workspace of the update
     * @param passwordPhrase password phrase for passwordPhrase encryption when exported
     * @param updateMode update mode flag
     *
     * @throws NdRomException on failure
     */
    public void updatePublishedProject(NdPromProjectReleaseManagerContext projectReleaseManager, NdWorkspaceConnection destWorkspaceConnection, NdLocation destLocation,
                                     String passwordPhrase, boolean updateMode) throws NdRomException;

    /**
     * Updates given projectBase in the destination workspace with the same projectBase taken from source workspace.
     *
     * @param srcWorkspaceConnection workspace containing the source projectBase
     * @param srcLocation location in source workspace of the projectBase to be updated
     * @param destWorkspaceConnection workspace containing the destination projectBase
     * @param destLocation location in destination workspace of the update
     * @param passwordPhrase password phrase for passwordPhrase encryption when exported
     * @param updateMode update mode flag
     * @throws NdRomException on failure
     */
    public void updatePublishedProject(NdWorkspaceConnection srcWorkspaceConnection, NdLocation srcLocation, NdWorkspaceConnection destWorkspaceConnection,
                                     NdLocation destLocation, String passwordPhrase, boolean updateMode) throws NdRomException;

    /**
     * Replaces given project in the destination repository with same projectBase taken from source repository.
     *
     * @param projectReleaseManager project release manager context
     * @param destContext destination ROM repository
     * @param updateMode update mode flag
     * @throws NdRomException on failure
     */
    public void replacePublishedProject(NdPromProjectReleaseManagerContext projectReleaseManager,
                                    NdPromPublishedTargetContext destContext, boolean updateMode) throws NdRomException;

    /**
     * Replaces given project in the destination workspace with same projectBase taken from source repository.
     *
     * @param projectReleaseManager project release manager context
     * @param destWorkspaceConnection workspace containing the destination project
     * @param destLocation location in destination workspace of the update
     * @param passwordPhrase password phrase for passwordPhrase encryption when exported
     * @param updateMode update mode flag
     *
     * @throws NdRomException on failure
     */
    public void replacePublishedProject(NdPromProjectReleaseManagerContext projectReleaseManager, NdWorkspaceConnection destWorkspaceConnection, NdLocation destLocation,
                                     String passwordPhrase, boolean updateMode) throws NdRomException;

    /**
     * Replaces given projectBase in the destination workspace with same projectBase taken from source workspace.
     *
     * @param srcWorkspaceConnection workspace containing the source projectBase
     * @param srcLocation location in source workspace of the projectBase to be updated
     * @param destWorkspaceConnection workspace containing the destination projectBase
     * @param destLocation location in destination workspace of the update
     * @param passwordPhrase password phrase for passwordPhrase encryption when exported
     * @param updateMode update mode flag
     * @throws NdRomException on failure
     */
    public void replacePublishedProject(NdWorkspaceConnection srcWorkspaceConnection, NdLocation srcLocation, NdWorkspaceConnection destWorkspaceConnection,
                                     NdLocation destLocation, String passwordPhrase, boolean updateMode) throws NdRomException;

    /**
     * Lists information for locked entries in given repository.
     *
     * @param repositoryConnection connection to repository
     * @return info objects for locked entries
     * @throws NdRomException on failure
     */
    public NdRepositoryEntryLockInfo[] listLockedEntries(NdVersioningRepositoryConnection repositoryConnection) throws
        NdRomException;

    /**
     * Releases locked entries in given location.
     *
     * @param repositoryConnection connection to repository
     * @param entryLocation location of entry to be unlocked
     * @param recursive recursive operation
     * @param ownerId id of owner user
     * @throws NdRomException on failure
     */
    public void releaseLockedEntries(NdVersioningRepositoryConnection repositoryConnection, NdLocation entryLocation,
            boolean recursive, String ownerId) throws NdRomException;

    /**
     * Releases locked entries under given locations.
     *
     * @param repositoryConnection connection to repository
     * @param entryLocations entries for lock release
     * @param ownerId id of owner user
     * @throws NdRomException on failure
     */
    public void releaseLockedEntries(NdVersioningRepositoryConnection repositoryConnection,
        NdLocation[] entryLocations, String ownerId) throws NdRomException;

    /**
     * Get repository version entry status for all objects in the given location.
     *
     * @param workspaceConnection connection to workspace
     * @param entryLocation location of versioned object
     * @param recursive flag for location description of more than one object
     * @return an array with version status for the versioned entries found
     * @throws NdRomException on failure
     */
    public NdRepositoryVersionResultSet[] getStatus(NdWorkspaceConnection workspaceConnection, NdLocation entryLocation,
            boolean recursive) throws NdRomException;

    /**
     * Get repository version history for all objects in the given location.
     *
     * @param workspaceConnection connection to workspace
     * @param entryLocation location of versioned object
     * @param recursive flag signifying all the objects under the given location
     * @return bidimensional array with all version history for every object
     * @throws NdRomException on failure
     */
    public NdRepositoryVersionHistory[][] getHistory(NdWorkspaceConnection workspaceConnection, NdLocation entryLocation,
            boolean recursive) throws NdRomException;

	/**
	 * Check in entries pointed by entry location.
	 * The entry location can represent a single entry or an entire folder.
	 *
	 * @param workspaceConnection the connection to workspace
	 * @param entryLocation source entries for check in
	 * @param label new version label
	 * @param recursive if entryLocation contain folder
	 * @throws NdRomException on failure
	 */
    public void checkIn(NdWorkspaceConnection workspaceConnection, NdLocation entryLocation,
        String label, boolean recursive) throws NdRomException;

	/**
	 * Check out entries pointed by entry location. The entry location can represent a
	 * single entry or an entire folder.
	 *
	 * @param workspaceConnection the connection to workspace
	 * @param entryLocation source entries for check out
	 * @param recursive if entryLocation contain folder
	 * @throws NdRomException on failure
	 */
    public void checkOut(NdWorkspaceConnection workspaceConnection, NdLocation entryLocation,
            boolean recursive) throws NdRomException;

	/**
	 * Cancel check out of entries pointed by entry location.
	 * The entry location can represent a single entry or an entire folder.
	 *
	 * @param workspaceConnection the connection to workspace
	 * @param entryLocation source entries for cancelling the check out
	 * @param recursive if entryLocation contain folder
	 * @throws NdRomException on failure
	 */
    public void cancelCheckOut(NdWorkspaceConnection workspaceConnection, NdLocation entryLocation,
            boolean recursive) throws NdRomException;

    /**
     * Delete entry pointed by entry location.
     *
     * @param workspaceConnection the connection to workspace
     * @param entryLocation entry location for deletion
     * @throws NdRomException on failure
     */
    public void delete(NdWorkspaceConnection workspaceConnection, NdLocation entryLocation) throws NdRomException;

    /**
     * Undelete deleted entries pointed by entry location.
     *
     * @param workspaceConnection the connection to workspace
     * @param entryLocation undelete entry location
     * @throws NdRomException on failure
     */
    public void restore(NdWorkspaceConnection workspaceConnection, NdLocation entryLocation) throws NdRomException;

    /**
     * Updates entries pointed by entry location.
     *
     * @param workspaceConnection the connection to workspace
     * @param entryLocation update entry location
     * @param isPublicWS flag for update entries in public workspace
     * @throws NdRomException on failure
     */
    public void update(NdWorkspaceConnection workspaceConnection, NdLocation entryLocation, boolean isPublicWS)
            throws NdRomException;

    /**
     * Labels entry pointed by entry location.
     *
     * @param workspaceConnection the connection to workspace
     * @param entryLocation entry location for labeling
     * @param label labeling key
     * @param replace label replace flag
     * @throws NdRomException on failure
     */
    public void label(NdWorkspaceConnection workspaceConnection, NdLocation entryLocation,
            String label, boolean replace) throws NdRomException;

    /**
     * Get current versioning labels for the given entry.
     *
     * @param workspaceConnection the connection to workspace
     * @param entryLocation entry location that is labeled
     * @return array with labels for the given entry.
     * @throws NdRomException on failure
     */
    public NdRepositoryVersionLabel[] getLabels(NdWorkspaceConnection workspaceConnection,
                                            NdLocation entryLocation) throws NdRomException;

    /**
     * Removes labels of entry pointed by entry location.
     *
     * @param workspaceConnection the connection to workspace
     * @param entryLocation entry location for labeling
     * @param versionId label that is removed
     * @param removeAllLabels flag for remove all labels with entry version
     * @throws NdRomException on failure
     */
    public void deleteLabel(NdWorkspaceConnection workspaceConnection,
                            NdLocation entryLocation, String versionId, boolean removeAllLabels)
            throws NdRomException;

    /**
     * Commits changes in workspace configuration.
     *
     * @param workspaceConnection connection to workspace
     * @throws NdRomException on failure
     */
    public void commitWorkspaceConfiguration(NdWorkspaceConnection workspaceConnection) throws NdRomException;

    /**
     * Updates current configuration in workspace.
     *
     * @param workspaceConnection connection to workspace
     * @throws NdRomException on failure
     */
    public void updateWorkspaceConfiguration(NdWorkspaceConnection workspaceConnection) throws NdRomException;

    /**
     * Changes configuration in workspace.
     *
     * @param workspaceConnection workspace to be changed
     * @param newConfiguration new configuration settings
     * @throws NdRomException on failure
     */
    public void changeConfiguration(NdWorkspaceConnection workspaceConnection,
                                    NdRomConfig newConfiguration) throws NdRomException;

    /**
     * Get current queries from the given workspace
     *
     * @param workspaceConnection workspace to be changed
     * @return array containing the current queries defined for the given workspace
     * @throws NdRomException on failure
     */
    public NdRomQuery[] getQueries(NdWorkspaceConnection workspaceConnection) throws NdRomException;

    /**
     * Create new query from xml query string.
     *
     * @param workspaceConnection workspace to be changed
     * @param xmlQuery xml query string
     * @throws NdRomException on failure
     */
    public void addQuery(NdWorkspaceConnection workspaceConnection, String xmlQuery) throws NdRomException;

    /**
     * Adds new query from given query factory.
     *
     * @param workspaceConnection workspace to be changed
     * @param queryFactory new query factory instance
     * @throws NdRomException on failure
     */
    public void addQuery(NdWorkspaceConnection workspaceConnection, NdRomQueryFactory queryFactory) throws
        NdRomException;

    /**
     * Remove query from the given workspace
     *
     * @param workspaceConnection workspace to be changed
     * @param queryName query to be removed
     * @throws NdRomException on failure
     */
    public void removeQuery(NdWorkspaceConnection workspaceConnection, String queryName) throws NdRomException;

    /**
     * Gets current project release manager for given workspace.
     *
     * @param workspaceConnection workspace connection
     * @return project release manager instance
     * @throws NdRomException on failure
     */
    public NdPromProjectReleaseManager getReleaseManager(NdWorkspaceConnection workspaceConnection)
            throws NdRomException;

    /**
     * Gets current project release manager configuration settings.
     *
     * @param workspaceConnection workspace connection
     * @return project release manager configuration
     * @throws NdRomException on failure
     */
    public NdPromProjectReleaseManagerConfig getReleaseManagerConfig(NdWorkspaceConnection workspaceConnection)
            throws NdRomException;

    /**
     * Sets current project release manager configuration file.
     *
     * @param workspaceConnection workspace to be changed
     * @param configFile configuration file of the new project release manager
     * @throws NdRomException on failure
     */
    public void setReleaseManagerConfig(NdWorkspaceConnection workspaceConnection,
                                        String configFile) throws NdRomException;

    /**
     * Sets current project release manager configuration settings.
     *
     * @param workspaceConnection workspace to be changed
     * @param config configuration settings of the new project release manager
     * @throws NdRomException on failure
     */
    public void setReleaseManagerConfig(NdWorkspaceConnection workspaceConnection,
                                        NdPromProjectReleaseManagerConfig config) throws NdRomException;

    /**
     * Gets current project publication manager for given workspace.
     *
     * @param workspaceConnection workspace connection
     * @return project publication manager instance
     * @throws NdRomException on failure
     */
    public NdPromProjectPublicationManager getPublicationManager(NdWorkspaceConnection workspaceConnection)
            throws NdRomException;

    /**
     * Gets current project publication manager configuration settings.
     *
     * @param workspaceConnection workspace connection
     * @return project publication manager configuration
     * @throws NdRomException on failure
     */
    public NdPromProjectPublicationManagerConfig getPublicationManagerConfig(NdWorkspaceConnection workspaceConnection)
            throws NdRomException;

    /**
     * Sets current project publication manager configuration file.
     *
     * @param workspaceConnection workspace to be changed
     * @param configFile configuration file of the new project publication manager
     * @throws NdRomException on failure
     */
    public void setPublicationManagerConfig(NdWorkspaceConnection workspaceConnection,
                                            String configFile) throws NdRomException;

    /**
     * Sets current project publication manager configuration settings.
     *
     * @param workspaceConnection workspace to be changed
     * @param config configuration settings of the new project publication manager
     * @throws NdRomException on failure
     */
    public void setPublicationManagerConfig(NdWorkspaceConnection workspaceConnection,
                                            NdPromProjectPublicationManagerConfig config)
                throws NdRomException;

    /**
     * Adds change event listener to specified project.
     *
     * @param workspaceConnection project to listen to
     * @param changeListener change event listener
     * @throws NdRomException on failure
     */
    public void addListener(NdPromProject workspaceConnection,
                            EventListener changeListener) throws NdRomException;

    /**
     * Removes change event listener from specified project.
     *
     * @param workspaceConnection project listened to
     * @param changeListener change event listener
     * @throws NdRomException on failure
     */
    public void removeListener(NdPromProject workspaceConnection,
                               EventListener changeListener) throws NdRomException;

    /**
     * Add ROM specified logger in runtime.
     *
     * @param logger logger to be added to ROM
     * @throws NdRomException on failure
     */
    public void addLogger(NdLogger logger) throws NdRomException;

    /**
     * Remove logger from ROM(given the logger name).
     *
     * @param loggerName logger name to be removed
     * @throws NdRomException Exception
     */
    public void removeLogger(String loggerName) throws NdRomException;

    /**
     * Synchronizes system folder between source and target workspaces.
     *
     * @param sourceWorkspaceConnection source workspace connection
     * @param targetWorkspaceConnection target
     * @param systemFolderLocation the location of the system folder.
     * @param updateMode update mode flag
     * @param forceOption force option flag
     * @return NdEntryUpdateInfo[] array contained the entries that have been updated
     * @throws NdRomException on failure
     */
    public NdEntryUpdateInfo[] synchronizeSystemFolder(NdWorkspaceConnection sourceWorkspaceConnection,
                                                       NdWorkspaceConnection targetWorkspaceConnection,
                                                       NdLocation systemFolderLocation, boolean updateMode,
                                                       boolean forceOption) throws NdRomException;

    /**
     * Synchronizes system folder between source location and target location specified
     * by systemFolderName parameter.
     *
     * @param sourceWorkspaceConnection source workspace connection
     * @param systemFolderName target system folder name
     * @param systemFolderLocation the location of the system folder
     * @param updateMode update mode flag
     * @param forceOption force option flag
     * @return  NdEntryUpdateInfo[] array contained the entries that have been updated
     * @throws NdRomException on failure
     */
    public NdEntryUpdateInfo[] synchronizeSystemFolder(NdWorkspaceConnection sourceWorkspaceConnection,
                                                       String systemFolderName,
                                                       NdLocation systemFolderLocation, boolean updateMode,
                                                       boolean forceOption) throws NdRomException;

    /**
     * Synchronizes system objects between source and target workspaces.
     *
     * @param sourceWorkspaceConnection source workspace connection
     * @param targetWorkspaceConnection target
     * @param systemObjectAndFolderLocation the location of the system object or the system folder.
     * @param updateMode update mode flag
     * @return NdEntryUpdateInfo[] array contained the entries that have been updated
     * @throws NdRomException on failure
     */
    public NdEntryUpdateInfo[] synchronizeSystemEntries(NdWorkspaceConnection sourceWorkspaceConnection,
                                                        NdWorkspaceConnection targetWorkspaceConnection,
                                                        NdLocation[] systemObjectAndFolderLocation,
                                                        boolean updateMode) throws NdRomException;

    /**
     * Get ROM item content converter
     *
     * @param workspaceConnection connection to workspace
     * @return item content converter
     * @throws NdRomException on failure
     */
    public NdRepositoryItemContentConverter getItemContentConverter(
        NdWorkspaceConnection workspaceConnection) throws NdRomException;

    /**
     * Set ROM item content converter.
     *
     * @param workspaceConnection connection to workspace
     * @param converterClassName class name of converter to be used
     * @throws NdRomException on failure
     */
    public void setItemContentConverter(NdWorkspaceConnection workspaceConnection,
        String converterClassName) throws NdRomException;

    /**
     * Sets user credentials provider for accessing the repository.
     *
     * @param provider credentials provider
     */
    public void setRepositoryCredentialsProvider(NdCredentialsProvider provider);

    /**
     * Signs the given repository configuration.
     *
     * @param config repository configuration
     * @throws NdRomException on failure
     */
    public void signRepositoryConfiguration(NdRepositoryConfig config) throws NdRomException;

    /**
     * Verifies the given repository configuration.
     *
     * @param config repository configuration
     * @throws NdRomException on failure
     */
    public void verifyRepositoryConfiguration(NdRepositoryConfig config) throws NdRomException;


    /**
     * Loads ROM administration extensions.
     *
     * @param loadingContext context for extension loading
     * @return loaded ROM extensions
     * @throws NdRomAdminException on failure
     */
    public NdRomAdminExtension[] getExtensions(NdClassLoadingContext loadingContext) throws NdRomAdminException;

    /**
     * Migrates security framework object forms in the given workspace.
     *
     * @param workspaceConnection connection to workspace
     * @throws NdRomException on failure
     */
    public void migrateSFForms(NdWorkspaceConnection workspaceConnection) throws NdRomException;

    /**
     * Gets an encrypted text.
     *
     * @param plain text to be encrypted
     * @return encrypted text
     * @throws NdRomException on failure
     */
    public String encryptText(String plain) throws NdRomException;

    /**
     * Gets an encrypted text.
     *
     * @param plain text to be encrypted
     * @param algorithm algorithm name
     * @param cipherAlgorithm the cipher algorithm used in encoding
     * @param passwordPhrase password to be used when enciphering
     * @return encrypted text
     * @throws NdRomException on failure
     */
    public String encryptText(String plain, String algorithm, String cipherAlgorithm, String passwordPhrase)
            throws NdRomException;

    /**
     * Gets an encrypted text for the given workspace connection.
     *
     * @param plain text to be encrypted
     * @param workspaceConnection workspace connection
     * @return encrypted text
     * @throws NdRomException on failure
     */
    public String encryptTextForConnection(String plain, NdWorkspaceConnection workspaceConnection)
            throws NdRomException;
}
