/*
 * Administers ROM repositories: it creates and removes versioning or plain repositories and their
 * workspaces, seeds each new repository with a copied system folder and a ROM configuration item,
 * and exports and imports workspaces and projects as zip archives. It also runs release,
 * publication and version-control actions on entry locations. Most public methods follow one
 * pattern: open a workspace or a ROM connection context (passing the optional credentials
 * provider), look up the entry by location, act on it, then close or disconnect, wrapping
 * repository exceptions in NdRomException. Export builds archives of uncompressed entries through
 * addDirectoryToZip, addItemToZip and addAttributesToZip, which share a Hashtable of locations
 * already written so that nothing is written twice. The only mutable state is the credentials
 * provider, which must be set before the calls that read it, and the cached admin extensions.
 */
package com.quarilix.template.repository.admin;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.NdFile;
import com.quarilix.repository.base.NdCredentialsProvider;
import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryAdmin;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryFilter;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositoryItemContentConverter;
import com.quarilix.repository.base.NdRepositoryRuntimeException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositoryVersionLabel;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdRepositoryVersionSystemAdmin;
import com.quarilix.repository.base.NdVersioningRepositoryConnection;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.base.NdWorkspaceVersionManager;
import com.quarilix.repository.base.internal.WorkspaceEntryHelper;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryConfigWriter;
import com.quarilix.repository.config.NdRepositoryEncryptionManagerConfig;
import com.quarilix.repository.config.NdRepositoryEncryptionManagerFactory;
import com.quarilix.repository.config.NdRepositoryItemContentConverterFactory;
import com.quarilix.repository.config.NdRepositoryVersionManagerConfig;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.generic.version.NdNativeVersioningRepositoryConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.repository.scm.NdScmServerConnection;
import com.quarilix.repository.security.NdConfigSigner;
import com.quarilix.repository.tools.NdEntryUpdateInfo;
import com.quarilix.repository.tools.NdRepositoryUtil;
import com.quarilix.repository.zip.NdZipRepositoryConnection;
import com.quarilix.system.NdLogger;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromProjectFactory;
import com.quarilix.template.repository.NdPromProjectPublicationManager;
import com.quarilix.template.repository.NdPromProjectReleaseManager;
import com.quarilix.template.repository.NdPromProjectReleaseManagerContext;
import com.quarilix.template.repository.NdPromPublishedTargetContext;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionException;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomConstants;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomFactory;
import com.quarilix.template.repository.NdRomMutableDirectory;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.template.repository.NdRomVersioningDirectory;
import com.quarilix.template.repository.admin.extensions.NdRomAdminExtension;
import com.quarilix.template.repository.config.NdPromProjectPublicationManagerConfig;
import com.quarilix.template.repository.config.NdPromProjectReleaseManagerConfig;
import com.quarilix.template.repository.config.NdRomConfig;
import com.quarilix.template.repository.config.NdRomConfigLoader;
import com.quarilix.template.repository.config.NdRomConfigWriter;
import com.quarilix.template.repository.deploy.NdRomExtractorConfig;
import com.quarilix.template.repository.impl.NdDefaultPromProjectReverter;
import com.quarilix.template.repository.impl.NdExistingTargetContext;
import com.quarilix.template.repository.impl.NdFilteredPromProjectReleaseManagerContext;
import com.quarilix.template.repository.impl.NdPromProjectCopyException;
import com.quarilix.template.repository.impl.NdPromProjectReleaseManagerContextFactory;
import com.quarilix.template.repository.impl.NdPromPublishedTargetContextFactory;
import com.quarilix.template.repository.impl.SchemaAttributeTypes;
import com.quarilix.template.repository.query.NdRomQuery;
import com.quarilix.template.repository.query.NdRomQueryFactory;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.query.NdRomQueryManagerConfig;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdProperties;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.credentials.NdBaseConnection;
import com.quarilix.util.credentials.NdBaseCredentials;
import com.quarilix.util.crypto.NdEncryptionCipherException;
import com.quarilix.util.crypto.NdEncryptionCipherFactory;
import com.quarilix.util.crypto.NdEncryptionCipherUtil;
import com.quarilix.util.crypto.NdEncryptionManager;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * This class is the default implementation of NdRomAdmin.
 * 
 * @see NdRomAdmin
 */
public class NdDefaultRomAdmin implements NdRomAdmin
{

    /**
     * Value shared by the two marker attributes below, so the markers read isSystemDirectory=true
     * and isSystemTemplate=true.
     */
    private static final String trueValue = "true";

    /**
     * Prefix of the temporary folder that setupSystemRepository makes under the system temp
     * directory when no workspace connection is supplied; the current time in milliseconds is
     * appended, so a call at time 12345 uses _SYSTEM_TEMPLATES_SETUP12345.
     */
    private static final String setupTempPrefix = "_SYSTEM_TEMPLATES_SETUP";

    /**
     * Marker set on the new top-level system folder and on every directory that copyDirectoryTree
     * creates beneath it.
     */
    private static final NdRepositoryEntryAttribute systemDirectoryAttribute = new NdRepositoryEntryAttribute(
            "isSystemDirectory", trueValue);

    /**
     * Marker set on every item that copyDirectoryTree copies into the new system folder, applied
     * after the copy has been looked up again in its destination directory.
     */
    private static final NdRepositoryEntryAttribute systemTemplateAttribute = new NdRepositoryEntryAttribute(
            "isSystemTemplate", trueValue);

    /**
     * Suffix of the properties file that carries an entry's attributes inside an exported zip:
     * item ws/docs/a.txt gets ws/docs/a.txt.innovator_attbs, and directory ws/docs/ gets
     * ws/docs.innovator_attbs.
     */
    private static final String attributesFileSuffix = ".innovator_attbs";

    /**
     * Location of the ROM configuration item at the repository root, as a single component.
     * commitWorkspaceConfiguration and changeConfiguration use it to find the physical item; other
     * methods name the same item by its file name directly.
     */
    private static final NdLocation configLocation = NdLocationFactory.createLocation(
            new String[] { "com_quarilix_rom_config.cfg" }, true);

    /**
     * Check-in comment used by commitWorkspaceConfiguration for the ROM configuration item.
     */
    private static final String updateConfigurationComment = "Update Configuration";

    /**
     * Attribute ids that addAttributesToZip leaves out of exported attribute files. Matching is
     * exact and case-sensitive through String.equals, so any id that differs only in case is still
     * written.
     */
    private static final String[] internalAttributeIds = {
            "com.quarilix.repository.local.locallycreated",
            "innovatorItemVersionId", "com.quarilix.repository.local.checkedOut",
            "innovatorItemCreationId", "innovatorLastModifiedUser",
            "entryLastCheckInTime", "entryLastCheckInUser" };

    /**
     * Optional provider set through setRepositoryCredentialsProvider. It is passed to every
     * NdRomAdminSupport.connectContext call, and openWorkspace attaches it only when the caller
     * asks for it; while it is null, openWorkspace leaves the workspace's provider as it was.
     */
    private NdCredentialsProvider credentialsProvider;

    /**
     * Extensions loaded by the first getExtensions call; the field stays null until then, and
     * later calls return this array without reading any configuration again.
     */
    private NdRomAdminExtension[] cachedExtensions;

    /**
     * Cipher name that encryptTextWithParams uses when the caller passes null or a blank name.
     */
    private static final String defaultCipherName = "TripleDES";

    /**
     * Key spec factory class name that encryptTextWithParams uses when none is given or the given
     * one is blank.
     */
    private static final String defaultKeySpecFactoryName = "com.quarilix.util.crypto.java.NdJavaTripleDESKeySpecFactory";

    /**
     * Encryption manager class name that encryptTextWithParams uses when none is given; it becomes
     * the Java name of a new NdRepositoryEncryptionManagerFactory.
     */
    private static final String defaultEncryptionManagerName = "com.quarilix.repository.base.NdDefaultRepositoryEncryptionManager";

    /**
     * Creates a plain, non-versioning repository for createRepository through the connection's own
     * repository admin, and rethrows a repository failure as NdRomException so that callers see a
     * single exception type.
     */
    private void createWorkspaceFromAdmin(NdWorkspaceConnection connection,
            NdRepositoryConfig config) throws NdRomException
    {
        NdRepositoryAdmin admin = connection.getRepositoryAdminFactory().newRepositoryAdmin();
        try
        {
            admin.createWorkspace(connection, config);
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
    }

    /**
     * Decides whether createWorkspace may create a private workspace against this versioning
     * connection; a false result makes createWorkspace throw before anything is created.
     */
    private boolean isAtticConnection(NdVersioningRepositoryConnection connection)
            throws NdRomException
    {
        // Only native versioning connections are inspected. Their wrapped workspace connection is
        // turned into a storage repository, and that repository's config carries the attic flag; a
        // missing config counts as not attic. Runtime and repository failures are both rethrown as
        // NdRomException.
        if (connection instanceof NdNativeVersioningRepositoryConnection)
        {
            try
            {
                NdRepositoryConfig config = NdRepositoryFactory.newStorageRepository(
                        (NdWorkspaceConnection)
                                ((NdNativeVersioningRepositoryConnection) connection)
                                        .getRepositoryConnection(), connection
                                .getCredentialsProvider()).getRepositoryConfig();
                return config != null && config.isAtticRepository();
            }
            catch (RuntimeException e)
            {
                throw new NdRomException(e);
            }
            catch (NdRepositoryException e)
            {
                throw new NdRomException(e);
            }
        }
        else
        {
            // Every other kind of versioning connection is accepted without a check.
            return true;
        }
    }

    /**
     * Writes the ancestors of directory, outermost first, and then directory itself, each as an
     * empty directory entry plus its attribute file but without children, because deep is false.
     * Recursion stops at a parent that is the repository root or whose location is already in
     * entries. Example: for directory a/b with nothing written yet, the call first recurses on a,
     * whose parent is the repository, writes the entry for a, and then writes the entry for a/b.
     */
    private void addParentDirectoriesToZip(NdWorkspaceDirectory directory, String topFolder,
            ZipOutputStream zipOut, Hashtable entries) throws NdRomException
    {
        NdWorkspaceDirectory parent = (NdWorkspaceDirectory) directory.getContainerDirectory();
        try
        {
            if (!(parent instanceof NdRepository))
            {
                // The recursion is skipped when the parent location is already recorded, since the
                // parent's own ancestors were written in the same call that recorded it.
                if (entries.get(parent.getLocation().toString()) == null)
                {
                    addParentDirectoriesToZip((NdWorkspaceDirectory) directory
                            .getContainerDirectory(), topFolder, zipOut, entries);
                }
            }
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
        try
        {
            // The zip name is topFolder joined directly to the directory's repository location,
            // plus a trailing slash; addDirectoryToZip relies on that slash when it derives the
            // attribute file name.
            String dirLocation = NdRepositorySupport.getLocation(directory).toString();
            addDirectoryToZip(directory, topFolder + dirLocation + "/", zipOut, false, null,
                    false, entries);
        }
        catch (Exception e)
        {
            throw new NdRomException(e);
        }
    }

    /**
     * Copies the whole tree below sourceSystemFolder into destSystemFolder and returns every
     * copied item and created directory in visiting order; callers only clear the vector after
     * their check-in.
     */
    private Vector collectCopiedEntries(NdWorkspaceDirectory sourceSystemFolder,
            NdWorkspaceDirectory destSystemFolder) throws NdRepositoryException
    {
        Vector copiedEntries = new Vector();
        copyDirectoryTree(copiedEntries, sourceSystemFolder, destSystemFolder);
        return copiedEntries;
    }

    /**
     * Depth-first copy used for the system folder. Items are copied and marked isSystemTemplate;
     * directories are created, given the source directory's attributes plus isSystemDirectory, and
     * then filled recursively.
     */
    private void copyDirectoryTree(Vector copiedEntries, NdWorkspaceDirectory sourceSystemFolder,
            NdWorkspaceDirectory destSystemFolder) throws NdRepositoryException
    {
        NdRepositoryUtil util = new NdRepositoryUtil();
        // A null folder on either side, or a source with no entries, ends this branch quietly, so
        // an empty system folder yields an empty vector rather than an error.
        if (sourceSystemFolder == null || destSystemFolder == null)
        {
            return;
        }
        NdWorkspaceEntry[] entries = (NdWorkspaceEntry[]) sourceSystemFolder
                .getRepositoryEntries();
        if (entries == null || entries.length <= 0)
        {
            return;
        }
        for (int i = 0; i < entries.length; i++)
        {
            NdWorkspaceEntry entry = entries[i];
            if (entry instanceof NdWorkspaceItem)
            {
                // The item is copied under its own name and then looked up again in the
                // destination, so the isSystemTemplate marker is set on the stored copy rather
                // than on the source entry.
                copiedEntries.addElement(util.copyWorkspaceItem(sourceSystemFolder,
                        (NdWorkspaceItem) entry, destSystemFolder, entry.getName(), false));
                destSystemFolder.setRepositoryEntryAttributes((NdRepositoryItem) destSystemFolder
                        .lookupRepositoryEntry(entry.getName()),
                        new NdRepositoryEntryAttribute[] { systemTemplateAttribute });
            }
            else
            {
                // skip CVS folder
                if (entry.getName().equalsIgnoreCase("CVS"))
                {
                    // The name test ignores case, so a directory named cvs or Cvs is skipped as
                    // well, together with everything beneath it.
                    continue;
                }
                // The new directory is created, registered with the source directory's attributes,
                // and only after that given the isSystemDirectory marker.
                NdWorkspaceDirectory dest = destSystemFolder
                        .createWorkspaceDirectory(entry.getName(), false);
                destSystemFolder.addRepositoryDirectory(dest, sourceSystemFolder
                        .getRepositoryEntryAttributes(entry));
                destSystemFolder.setRepositoryEntryAttributes(dest,
                        new NdRepositoryEntryAttribute[] { systemDirectoryAttribute });
                copiedEntries.addElement(dest);
                // The new directory is recorded in the vector before its own contents, so parents
                // always precede their children in the result.
                copyDirectoryTree(copiedEntries, (NdWorkspaceDirectory) entry, dest);
            }
        }
    }

    /**
     * Checks in the new system folder with a fixed comment and the flag set to true. Both
     * setupSystemRepository branches that have a version manager call it after the tree is copied
     * and before the ROM configuration item is added.
     */
    private void checkInSystemFolder(NdWorkspaceDirectory systemFolder,
            NdWorkspaceVersionManager workspaceVersionManager) throws NdRepositoryException
    {
        systemFolder.checkIn("Sets up system folder", true);
    }

    /**
     * Fills a newly created private workspace from the versioning system: it opens the workspace,
     * confirms that the version manager reached the server, and then updates the ROM configuration
     * item and the system folder. createWorkspace calls it right after the versioning admin has
     * created the workspace.
     */
    private void initializeWorkspace(NdWorkspaceConnection wc,
            NdVersioningRepositoryConnection vrc) throws NdRomException
    {
        NdWorkspace tmp = null;
        try
        {
            tmp = NdRepositoryFactory.newWorkspace(wc);
            // When the versioning connection does not persist its credentials, those credentials
            // are handed to the workspace through a FixedCredentialsProvider, which returns them
            // for any connection that asks.
            if (!vrc.isPersistCredentials())
            {
                tmp.setCredentialsProvider(new FixedCredentialsProvider(vrc.getCredentials()));
            }
            tmp.openConnection(1);
            NdWorkspaceVersionManager wvm = tmp.getWorkspaceVersionManager();
            // Failing to reach the server is fatal. The message includes the workspace's own
            // connection exception text when there is one, and otherwise falls back to a generic
            // message that the versioning system could not be connected.
            if (!wvm.isServerConnected())
            {
                if (tmp.getConnectionException() != null)
                {
                    throw new NdRomException(NdStrings.formatString(
                            "FailedToCreateWorkspace", wc.getRepositoryName(), tmp.getConnectionException().getMessage()));
                }
                throw new NdRomException(NdStrings.formatString(
                        "FailedToCreateWorkspaceBecauseTheVersioningSystemCouldNotBeConnected",
                        wc.getRepositoryName()));
            }
            // The ROM configuration item is updated before the system folder; the second argument
            // is false for the single root item and true for the folder.
            wvm.update(
                    NdLocationFactory.createLocation(
                            new String[]{"com_quarilix_rom_config.cfg"}, true),
            false);
            wvm.update(NdRomConstants.SYSTEM_FOLDER_LOCATION, true);
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
        finally
        {
            // Closing runs on success and on failure alike; a failure during close is rethrown as
            // NdRomException.
            if (tmp != null)
            {
                try
                {
                    tmp.closeConnection();
                }
                catch (NdRepositoryException e)
                {
                    throw new NdRomException(e);
                }
            }
        }
    }

    // Copies the system folder of the source workspace into the newly created repository
    // and adds the ROM configuration item.
    private void setupSystemRepository(NdWorkspaceConnection romWorkspaceConnection,
            NdRepositoryConnection vypcAreasysConnection, NdRepositoryConfig repositoryConfig,
            NdWorkspaceConnection madrcSourceAreacon, String romConfigData)
            throws NdRepositoryException
    {
        // The source workspace supplies the system folder to copy. It must contain a top-level
        // directory named system, or the setup fails before anything is written to the new
        // repository.
        NdWorkspace sourceWorkspace = NdRepositoryFactory
                .newWorkspace(romWorkspaceConnection);
        sourceWorkspace.openConnection(1);
        NdWorkspaceDirectory sourceSystemFolder = (NdWorkspaceDirectory) sourceWorkspace
                .lookupRepositoryEntry("system");
        if (sourceSystemFolder == null)
        {
            throw new NdRepositoryException(NdStrings
                    .getString("CouldNotFindSystemDirectoryInSystemRepository"));
        }
        // The source folder's attributes are carried over to the new system folder in every branch
        // below, with isSystemDirectory appended as an extra element.
        NdRepositoryEntryAttribute[] attribs = sourceWorkspace
                .getRepositoryEntryAttributes(sourceSystemFolder);
        NdRepositoryVersionManagerConfig vm = null;
        // A null repositoryConfig leaves vm null and sends the method to the plain-workspace
        // branch at the end.
        if (repositoryConfig != null)
            vm = repositoryConfig.getRepositoryVersionManagerConfig();
        // The attic flag that createRepository set before creating the versioning repository is
        // cleared here, before any workspace content is written.
        if (repositoryConfig != null)
            repositoryConfig.setAtticRepository(false);
        if (vm != null)
        {
            // Private-workspace branch: a workspace connection cc is chosen (supplied, derived
            // from an SCM connection, or a temporary file workspace), a repository workspace is
            // created for it, and the system tree and configuration item are written and checked
            // in through that workspace.
            if (vm.isPrivateWorkspaceSupported())
            {
                vm.setVersioningRepositoryConnection((NdVersioningRepositoryConnection) vypcAreasysConnection);
                NdWorkspace tmp = null;
                // Only for an SCM server connection with no workspace connection supplied,
                // NdRomAdminSupport.buildWorkspacePath may give a folder for a file workspace,
                // which then acts as the supplied connection; a null path leaves the
                // temporary-folder fallback in place.
                if (vypcAreasysConnection instanceof NdScmServerConnection && madrcSourceAreacon == null)
                {
                    NdScmServerConnection localScm = (NdScmServerConnection) vypcAreasysConnection;
                    String workspacePath = NdRomAdminSupport.buildWorkspacePath(localScm);
                    if (workspacePath != null)
                    {
                        NdFileRepositoryConnection vypfConnection = new NdFileRepositoryConnection();
                        vypfConnection.setRepositoryFolder(workspacePath);
                        vypfConnection.setCredentials(localScm.getCredentials());
                        madrcSourceAreacon = vypfConnection;
                    }
                }
                NdWorkspaceConnection cc = madrcSourceAreacon;
                // The temporary folder name is computed up front, but the folder is created on
                // disk only in the fallback below.
                NdFile tmpFolder = NdDotNETLib
                        .getFileSupport()
                        .getFile(
                                NdDotNETLib.getFileSupport().getTempDirectory(),
                                setupTempPrefix + (new Date()).getTime());
                // Fallback: a file workspace in the fresh temporary folder, in a subfolder named
                // after the repository, for example <temp>/_SYSTEM_TEMPLATES_SETUP12345/repo. With
                // no user, or a blank one, on the versioning connection, a fixed administrator
                // user name is set; otherwise the connection's credentials are reused.
                if (cc == null)
                {
                    try
                    {
                        tmpFolder.mkdir();
                        NdFileRepositoryConnection vypcFile = new NdFileRepositoryConnection();
                        String user = vypcAreasysConnection.getUser();
                        if (user == null || user.trim().length() == 0)
                        {
                            vypcFile.setUser("system_repository_administrator");
                        }
                        else
                        {
                            vypcFile.setCredentials(vypcAreasysConnection.getCredentials());
                        }
                        vypcFile.setRepositoryFolder(tmpFolder.getCanonicalPath() + File.separator
                                + vypcAreasysConnection.getRepositoryName());
                        cc = vypcFile;
                    }
                    catch (Exception e)
                    {
                        throw new NdRepositoryException(e);
                    }
                }
                try
                {
                    // Create the repository workspace before connecting.
                    NdRepositoryVersionSystemAdmin admin = ((NdVersioningRepositoryConnection) vypcAreasysConnection)
                            .getRepositoryVersionSystemAdminFactory()
                            .newRepositoryVersionSystemAdmin();
                    admin.createRepositoryWorkspace(cc,
                            (NdVersioningRepositoryConnection) vypcAreasysConnection);
                    // The workspace connection takes the versioning connection's class loading
                    // context before the workspace is built from it.
                    cc.setClassLoadingContext(vypcAreasysConnection.getClassLoadingContext());
                    tmp = NdRepositoryFactory.newWorkspace(cc);
                    tmp.openConnection(1);
                    // A persistent version-manager connection is held for the whole copy and
                    // check-in, and is switched off again in the finally block before closing.
                    tmp.enablePersistentVersionManagerConnection(true);
                    NdWorkspaceDirectory packedSource = tmp
                            .createWorkspaceDirectory("system", false);
                    // Example: three source attributes give a four-element array whose last slot
                    // is isSystemDirectory.
                    NdRepositoryEntryAttribute[] dirs = new NdRepositoryEntryAttribute[attribs.length + 1];
                    System.arraycopy(attribs, 0, dirs, 0, attribs.length);
                    dirs[attribs.length] = systemDirectoryAttribute;
                    tmp.addRepositoryDirectory(packedSource, dirs);
                    // Copy the system folder tree to packedSource.
                    Vector copiedEntries = collectCopiedEntries(sourceSystemFolder, packedSource);
                    // Check-in happens only when the workspace has a version manager. The
                    // copied-entries vector is cleared afterwards, as nothing else in this method
                    // reads it.
                    NdWorkspaceVersionManager vm145 = tmp.getWorkspaceVersionManager();
                    if (vm145 != null)
                    {
                        vm145.enablePersistentConnection(true);
                        checkInSystemFolder(packedSource, vm145);
                    }
                    copiedEntries.removeAllElements();
                    // The ROM configuration item, serialized by createRepository without the
                    // repository configuration, is added at the root with no attributes and
                    // checked in on its own with the comment Creation.
                    if (romConfigData != null)
                    {
                        NdWorkspaceItem workspaceItem = tmp.createWorkspaceItem(
                                "com_quarilix_rom_config.cfg", false);
                        tmp.addRepositoryItem(workspaceItem,
                                new NdRepositoryItemContent(romConfigData), null);
                        workspaceItem.checkIn("Creation");
                    }
                }
                catch (Exception e)
                {
                    throw new NdRepositoryException(e);
                }
                finally
                {
                    if (tmp != null)
                    {
                        tmp.enablePersistentVersionManagerConnection(false);
                        tmp.closeConnection();
                    }
                    // The temporary folder is deleted only when the fallback file workspace was
                    // used; a supplied or SCM-derived connection keeps its folder.
                    if (cc != madrcSourceAreacon)
                    {
                        NdRepositoryUtil.deleteDirectoryOrFile(tmpFolder.getAbsolutePath());
                    }
                }
            }
            else
            {
                // Versioning without private workspaces: the native connection's wrapped workspace
                // connection is written to directly. A missing user is borrowed from the ROM
                // workspace connection and copied onto the wrapped connection, so that the
                // check-ins below run under that user.
                if (vypcAreasysConnection.getUser() == null)
                {
                    vypcAreasysConnection.setUser(romWorkspaceConnection.getUser());
                }
                ((NdWorkspaceConnection)
                        ((NdNativeVersioningRepositoryConnection) vypcAreasysConnection)
                                .getRepositoryConnection()).setUser(vypcAreasysConnection.getUser());
                NdWorkspace targetWorkspace = NdRepositoryFactory
                        .newWorkspace((NdWorkspaceConnection)
                                ((NdNativeVersioningRepositoryConnection) vypcAreasysConnection)
                                        .getRepositoryConnection());
                targetWorkspace.openConnection(1);
                NdWorkspaceDirectory targetSystemFolder = targetWorkspace
                        .createWorkspaceDirectory("system", false);
                NdRepositoryEntryAttribute[] dirs = new NdRepositoryEntryAttribute[attribs.length + 1];
                System.arraycopy(attribs, 0, dirs, 0, attribs.length);
                dirs[attribs.length] = systemDirectoryAttribute;
                targetWorkspace.addRepositoryDirectory(targetSystemFolder, dirs);
                // Copy the system folder tree to targetSystemFolder.
                Vector copiedEntries = collectCopiedEntries(sourceSystemFolder,
                        targetSystemFolder);
                NdWorkspaceVersionManager vm145 = targetWorkspace
                        .getWorkspaceVersionManager();
                if (vm145 != null)
                {
                    vm145.enablePersistentConnection(true);
                    checkInSystemFolder(targetSystemFolder, vm145);
                }
                copiedEntries.removeAllElements();
                if (romConfigData != null)
                {
                    NdWorkspaceItem workspaceItem = targetWorkspace.createWorkspaceItem(
                            "com_quarilix_rom_config.cfg", false);
                    // In this branch the configuration item also gets an innovatorName attribute
                    // equal to its file name before it is checked in.
                    targetWorkspace.addRepositoryItem(workspaceItem,
                            new NdRepositoryItemContent(romConfigData),
                            new NdRepositoryEntryAttribute[]{new NdRepositoryEntryAttribute(
                                    "innovatorName",
                                    "com_quarilix_rom_config.cfg")});
                    workspaceItem.checkIn("Creation");
                }
            }
        }
        else
        {
            // No version manager: the connection itself is treated as a plain workspace. The same
            // system tree and configuration item are written, but nothing is checked in.
            NdWorkspace targetWorkspace = NdRepositoryFactory
                    .newWorkspace((NdWorkspaceConnection) vypcAreasysConnection);
            targetWorkspace.openConnection(1);
            NdWorkspaceDirectory targetSystemFolder = targetWorkspace
                    .createWorkspaceDirectory("system", false);
            NdRepositoryEntryAttribute[] dirs = new NdRepositoryEntryAttribute[attribs.length + 1];
            System.arraycopy(attribs, 0, dirs, 0, attribs.length);
            dirs[attribs.length] = systemDirectoryAttribute;
            targetWorkspace.addRepositoryDirectory(targetSystemFolder, dirs);
            // Copy the system folder tree to targetSystemFolder.
            Vector copiedEntries = collectCopiedEntries(sourceSystemFolder, targetSystemFolder);
            if (romConfigData != null)
            {
                targetWorkspace.addRepositoryItem(targetWorkspace
                        .createWorkspaceItem("com_quarilix_rom_config.cfg", false),
                        new NdRepositoryItemContent(romConfigData),
                        new NdRepositoryEntryAttribute[]{new NdRepositoryEntryAttribute(
                                "innovatorName", "com_quarilix_rom_config.cfg")});
            }
            copiedEntries.removeAllElements();
        }
    }

    /**
     * Writes romConfig back into the root ROM configuration item of the physical repository behind
     * romDirectory; the item must already exist. The query, release manager and publication
     * manager setters call this after they change the loaded configuration.
     */
    private void saveRomConfig(NdRomMutableDirectory romDirectory, NdRomConfig romConfig)
            throws NdRomException
    {
        String configData = NdRomConfigWriter.getDefaultRomConfigWriter().getRepositoryConfigData(
                romConfig);
        NdRepository workspace = (NdRepository) romDirectory.getWorkspaceEntry()
                .getPhysicalRepositoryEntry();
        try
        {
            workspace.openConnection(1);
            NdRepositoryItem configItem = (NdRepositoryItem) workspace
                    .lookupRepositoryEntry("com_quarilix_rom_config.cfg");
            configItem.setContent(new NdRepositoryItemContent(configData));
            workspace.closeConnection();
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
    }

    // Writes the directory entry and its attribute file to the zip, and its contents
    // too if deep is set.
    private void addDirectoryToZip(NdRepositoryDirectory directory, String topFolder,
            ZipOutputStream zipOut, boolean deep, String[] ignoredFoldersOrEntries, boolean binary,
            Hashtable entries) throws Exception
    {
        // entries maps each written location string to itself. A directory already present is not
        // written again, but when deep is set its children are still visited, and each item is
        // checked against entries on its own.
        String dirLocation = NdRepositorySupport.getLocation(directory).toString();
        if (entries.get(dirLocation) == null)
        {
            // Add directory entry
            addStoredEntry(zipOut, topFolder, new byte[0]);
            // Add Innovator directory attribute file
            NdRepositoryEntryAttribute[] attributes = directory.getContainerDirectory()
                    .getRepositoryEntryAttributes(directory);
            // Attributes are read through the directory's container. The attribute file name drops
            // topFolder's trailing slash, so topFolder ws/docs/ gives ws/docs.innovator_attbs, and
            // no file is written when no attributes remain.
            attributes = NdRomAdminSupport.withoutInternalAttributes(attributes);
            if (attributes != null && attributes.length > 0)
            {
                addAttributesToZip(attributes, topFolder.substring(0, topFolder.length() - 1)
                        + attributesFileSuffix, zipOut);
            }
            entries.put(dirLocation, dirLocation);
        }
        // Without deep, only the directory's own entries are written; addParentDirectoriesToZip
        // depends on this so that it does not export whole sibling trees.
        if (!deep)
        {
            return;
        }
        NdRepositoryEntry[] children = directory.getRepositoryEntries();
        for (int i = 0; i < children.length; i++)
        {
            NdRepositoryEntry entry = children[i];
            // A child's zip name appends its name to topFolder, which already ends with a slash;
            // subdirectories add a slash of their own when they recurse.
            String nextTopFolder = topFolder + entry.getName();
            if (entry instanceof NdRepositoryDirectory)
            {
                addDirectoryToZip((NdRepositoryDirectory) entry, nextTopFolder + "/", zipOut, true,
                        ignoredFoldersOrEntries, false, entries);
            }
            else
            {
                boolean ignoringFile = false;
                // An item is skipped when its full zip name equals one of the ignored strings
                // exactly. Directories are never compared, and the list is passed unchanged to
                // deeper levels.
                if (ignoredFoldersOrEntries != null && ignoredFoldersOrEntries.length > 0)
                {
                    for (int j = 0; j < ignoredFoldersOrEntries.length; j++)
                    {
                        if (nextTopFolder.equals(ignoredFoldersOrEntries[j]))
                        {
                            ignoringFile = true;
                            break;
                        }
                    }
                }
                if (!ignoringFile)
                {
                    // With binary set, items whose type attribute maps to type code 51 are left
                    // out. Subdirectories are visited with binary false, so this filter only
                    // applies to items directly inside the first directory.
                    if (!binary || !isSpecialTypeItem((NdRepositoryItem) entry))
                    {
                        dirLocation = NdRepositorySupport.getLocation(entry).toString();
                        if (entries.get(dirLocation) == null)
                        {
                            addItemToZip((NdRepositoryItem) entry, nextTopFolder, zipOut);
                            entries.put(dirLocation, dirLocation);
                        }
                    }
                }
            }
        }
    }

    /**
     * True when any attribute named type has a value that SchemaAttributeTypes.getTypeCode maps to
     * 51; an item with no attributes is never counted.
     */
    private boolean isSpecialTypeItem(NdRepositoryItem rfItem) throws NdRepositoryException
    {
        NdRepositoryEntryAttribute[] attributes = rfItem.getContainerDirectory()
                .getRepositoryEntryAttributes(rfItem);
        if (attributes != null && attributes.length > 0)
        {
            for (int i = 0; i < attributes.length; i++)
            {
                NdRepositoryEntryAttribute item = attributes[i];
                if ("type".equals(item.getAttbId()))
                {
                    int code = SchemaAttributeTypes.getTypeCode(item.getAttbValue());
                    if (code == 51)
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }
	
    // Writes to the specified zip file.
    private void addItemToZip(NdRepositoryItem item, String topFilename, ZipOutputStream zipOut)
            throws Exception
    {
        // The item's attribute file is written first, under the item name plus the suffix, and
        // only when the item has attributes; then the item's raw content bytes follow under the
        // item name. Unlike the directory path, these attributes are not filtered beforehand, so
        // the id check in addAttributesToZip is what drops the internal ones.
        NdRepositoryEntryAttribute[] attributes = item.getContainerDirectory()
                .getRepositoryEntryAttributes(item);
        if (attributes != null && attributes.length > 0)
        {
            addAttributesToZip(attributes, topFilename + attributesFileSuffix, zipOut);
        }
        addStoredEntry(zipOut, topFilename, (item.getContent()).getRawData());
    }

    // Add Innovator attribute file of an entry. Example: first-dir.innovator_attbs
    private void addAttributesToZip(NdRepositoryEntryAttribute[] attributes, String topFilename,
            ZipOutputStream zipOut) throws Exception
    {
        // Attributes are collected into NdProperties and saved into memory with an empty comment;
        // null values become empty strings. Example: attributes type=doc, entryLastCheckInUser=x
        // and note=null produce a file holding type=doc and an empty note only.
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        NdProperties properties = new NdProperties();
        for (int i = 0; i < attributes.length; i++)
        {
            NdRepositoryEntryAttribute attribute = attributes[i];
            boolean isInternalAttb = false;
            for (int j = 0; j < internalAttributeIds.length; j++)
            {
                if (attribute.getAttbId().equals(internalAttributeIds[j]))
                {
                    isInternalAttb = true;
                    break;
                }
            }
            if (!isInternalAttb)
            {
                String value = attribute.getAttbValue() == null ? "" : attribute.getAttbValue();
                properties.put(attribute.getAttbId(), value);
            }
        }
        properties.save(bytesOut, "");
        addStoredEntry(zipOut, topFilename, bytesOut.toByteArray());
    }

    /**
     * Writes one uncompressed entry. ZipOutputStream needs the CRC-32 and the size of a STORED
     * entry before putNextEntry, so both are computed from data first. An empty array gives a
     * zero-length entry, which is how directory entries, whose names end in a slash, are written.
     */
    private void addStoredEntry(ZipOutputStream zipOut, String topFilename, byte[] data)
            throws NdRomException
    {
        try
        {
            CRC32 crc = new CRC32();
            crc.reset();
            crc.update(data, 0, data.length);
            // Add a file entry with the fixed content.
            ZipEntry storedEntry = new ZipEntry(topFilename);
            storedEntry.setCrc(crc.getValue());
            storedEntry.setSize(data.length);
            storedEntry.setMethod(ZipEntry.STORED);
            zipOut.putNextEntry(storedEntry);
            zipOut.write(data, 0, data.length);
            zipOut.closeEntry();
        }
        catch (IOException e)
        {
            throw new NdRomException(e);
        }
    }

    /**
     * Creates the workspace object without opening its connection; callers open it with the access
     * argument they need and close it in their finally blocks.
     */
    private NdWorkspace openWorkspace(NdWorkspaceConnection connection, boolean useCredentialsProvider)
            throws NdRepositoryException
    {
        NdWorkspace workspace = NdRepositoryFactory.newWorkspace(connection);
        // The admin's provider is attached only when one is set and the caller asks for it;
        // exportWorkspace asks not to.
        if (credentialsProvider != null && useCredentialsProvider)
        {
            workspace.setCredentialsProvider(credentialsProvider);
        }
        return workspace;
    }

    /**
     * Undoes a failed replace or update of a published project, using the session data carried by
     * the copy exception, and then disconnects the target project's connection context.
     */
    private void revertFailedCopy(NdPromProject project, NdPromProjectCopyException pe)
            throws NdRomConnectionException, NdRomException
    {
        NdRomConnectionContext connectionContext = project.getRomConnectionContext();
        NdDefaultPromProjectReverter reverter = new NdDefaultPromProjectReverter(project, pe
                .getSessionData());
        reverter.revertProject();
        NdRomAdminSupport.disconnectContext(connectionContext);
    }

    /**
     * Returns the workspace's current entry filters with an NdOrphanedInstanceFilter appended; for
     * example, two filters give a three-element array with the new filter last. The array is only
     * returned and passed on to the copy; the workspace's own filters are not changed.
     */
    private NdRepositoryEntryFilter[] appendOrphanedInstanceFilter(NdWorkspace workspace)
            throws NdRepositoryException
    {
        NdRepositoryEntryFilter[] currentFilters = workspace.getEntryFilters();
        NdRepositoryEntryFilter additionalFilter = new NdOrphanedInstanceFilter(workspace);
        NdRepositoryEntryFilter[] finalFilters = new NdRepositoryEntryFilter[currentFilters.length + 1];
        System.arraycopy(currentFilters, 0, finalFilters, 0, currentFilters.length);
        finalFilters[currentFilters.length] = additionalFilter;
        return finalFilters;
    }

    /* --- NdRomAdmin Methods --- */

    public void createRepository(NdRepositoryConnection connection,
            NdWorkspaceConnection wsConnection, NdRomConfig romConfig) throws NdRomException
    {
        // Delegates with no supplied workspace connection, so setupSystemRepository derives one or
        // builds a temporary file workspace itself.
        createRepository(null, connection, wsConnection, romConfig);
    }

    /**
     * Creates the repository, then writes its system folder and ROM configuration item. The steps
     * run in a fixed order: check the config, force credential persistence, set the attic flag,
     * serialize the ROM config without its repository part, create the repository, set up the
     * system folder, and restore the credential setting.
     */
    public void createRepository(NdWorkspaceConnection sourceWacon,
            NdRepositoryConnection connection, NdWorkspaceConnection wsConnection,
            NdRomConfig romConfig) throws NdRomException
    {
        NdRepositoryConfig repConfig = romConfig.getRepositoryConfig();
        if (repConfig == null)
        {
            throw new NdRomException(NdStrings.getString("CouldNotFindBaseRepositoryConfiguration"));
        }
        // A repository config with a security section is verified first; if verification fails it
        // is signed here instead, so creation goes on with a signed config.
        if (repConfig.getSecurityConfig() != null)
        {
            try
            {
                verifyRepositoryConfiguration(repConfig);
            }
            catch (NdRomException ex)
            {
                signRepositoryConfiguration(repConfig);
            }
        }
        NdRepositoryVersionManagerConfig vmConfig = repConfig.getRepositoryVersionManagerConfig();
        // Rules: a versioning connection must come with a version manager config, and a plain
        // workspace connection must not have one; each violation throws before anything is
        // created.
        if (connection instanceof NdVersioningRepositoryConnection)
        {
            if (vmConfig == null)
            {
                throw new NdRomException(NdStrings
                        .formatString(
                                "VersionManagerConfigurationIsRequiredForVersioningRepositoryCreation",
                                connection.getRepositoryName()));
            }
        }
        else if (connection instanceof NdWorkspaceConnection
                && vmConfig != null)
        {
            throw new NdRomException(NdStrings
                    .formatString(
                            "VersioningConnectionIsRequiredForVersioningRepositoryCreation",
                            connection.getRepositoryName()));
        }
        // Set persist and write system credentials first.
        boolean isPersistCredentials = true;
        // Credential persistence is forced on while the repository and system folder are created;
        // the original setting is remembered and put back at the end.
        if (connection instanceof NdVersioningRepositoryConnection)
        {
            isPersistCredentials = ((NdVersioningRepositoryConnection) connection)
                    .isPersistCredentials();
            ((NdVersioningRepositoryConnection) connection).setPersistCredentials(true);
            vmConfig.setVersioningRepositoryConnection((NdVersioningRepositoryConnection) connection);
        }
        // Set attic flag to true if the repository supports private workspace.
        if (vmConfig != null && vmConfig.isPrivateWorkspaceSupported())
        {
            repConfig.setAtticRepository(true);
        }
        // leave the repository configuration out of the written ROM configuration
        romConfig.setRepositoryConfig(null);
        // Example: a ROM config that carries repository config R is serialized as if R were absent
        // and then gets R back, so romConfigData never contains the repository configuration.
        String romConfigData = NdRomConfigWriter.getDefaultRomConfigWriter()
                .getRepositoryConfigData(romConfig);
        // restore the repository configuration
        romConfig.setRepositoryConfig(repConfig);
        // Versioning connections create the repository through their version-system admin, and the
        // connection is set on the version manager config again afterwards; other connections
        // create a plain workspace.
        if (connection instanceof NdVersioningRepositoryConnection)
        {
            NdRepositoryVersionSystemAdmin admin = ((NdVersioningRepositoryConnection) connection)
                    .getRepositoryVersionSystemAdminFactory().newRepositoryVersionSystemAdmin();
            try
            {
                admin.createVersioningRepository(repConfig);
            }
            catch (NdRepositoryException e)
            {
                throw new NdRomException(e);
            }
            vmConfig.setVersioningRepositoryConnection((NdVersioningRepositoryConnection) connection);
        }
        else
        {
            createWorkspaceFromAdmin((NdWorkspaceConnection) connection, repConfig);
        }
        try
        {
            // The system folder and configuration item are written only after the repository
            // exists, since setupSystemRepository opens workspaces on it.
            setupSystemRepository(wsConnection, connection, repConfig, sourceWacon,
                    romConfigData);
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
        if (connection instanceof NdVersioningRepositoryConnection)
        {
            // When credentials were not meant to be persisted, the flag is restored, and the
            // repository config is then written again through the supplied workspace connection,
            // if there is one.
            if (!isPersistCredentials)
            {
                ((NdVersioningRepositoryConnection) connection)
                        .setPersistCredentials(isPersistCredentials);
                if (sourceWacon != null)
                {
                    try
                    {
                        NdWorkspace workspace = NdRepositoryFactory
                                .newWorkspace(sourceWacon);
                        workspace.openConnection(1);
                        workspace.setRepositoryConfig(repConfig);
                        workspace.closeConnection();
                    }
                    catch (NdRepositoryException e)
                    {
                        throw new NdRomException(e);
                    }
                }
            }
        }
    }

    /**
     * Creates a repository seeded from the default Admin Repository folder under the advisor home;
     * the work is passed to the three-argument overload with that folder as the source workspace.
     */
    public void createRepository(NdRepositoryConnection connection, NdRomConfig romConfig)
            throws NdRomException
    {
        NdWorkspaceConnection srcConn = new NdFileRepositoryConnection();
        String advisorHome = NdSystemProperties.getAdvisorHome();
        // check advisor home has a valid length
        if (advisorHome == null || advisorHome.length() < 1)
        {
            throw new NdRomException(NdStrings
                    .getString("CouldNotLocateAdvisorHomeWhenToSetDefaultSystemRepositoryConnection"));
        }
        ((NdFileRepositoryConnection) srcConn).setRepositoryFolder(advisorHome
                + File.separator + "lib" + File.separator
                + "Admin Repository");
        // The source workspace runs under the target connection's user, or under a fixed
        // administrator name when the connection has none.
        if (connection.getUser() != null)
        {
            srcConn.setUser(connection.getUser());
        }
        else
        {
            srcConn.setUser("system_repository_administrator");
        }
        // Create the repository from the default admin repository.
        createRepository(connection, srcConn, romConfig);
    }

    /**
     * Creates a private workspace against a versioning repository and then fills it through
     * initializeWorkspace. Both connections must be non-null, and the versioning connection must
     * pass isAtticConnection.
     */
    public void createWorkspace(NdWorkspaceConnection wsConnection,
            NdVersioningRepositoryConnection vConnection) throws NdRomException
    {
        NdBaseObject.advAssertNonNull(wsConnection);
        NdBaseObject.advAssertNonNull(vConnection);
        // Check if the connection is a Attic connection.
        if (!isAtticConnection(vConnection))
        {
            throw new NdRomException(NdStrings.formatString(
                    "CouldNotFindVersioningRepositoryWhenCreatingWorkspace", wsConnection.getRepositoryName()));
        }
        NdRepositoryVersionSystemAdmin admin = vConnection
                .getRepositoryVersionSystemAdminFactory().newRepositoryVersionSystemAdmin();
        // Create the workspace in the versioning system.
        try
        {
            admin.createRepositoryWorkspace(wsConnection, vConnection);
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
        initializeWorkspace(wsConnection, vConnection);
    }

    /**
     * Removes a whole repository: versioning connections go through their version-system admin,
     * and any other connection is treated as a plain workspace connection and removed by its
     * repository admin.
     */
    public void removeRepository(NdRepositoryConnection connection) throws NdRomException
    {
        try
        {
            if (connection instanceof NdVersioningRepositoryConnection)
            {
                NdRepositoryVersionSystemAdmin admin = ((NdVersioningRepositoryConnection) connection)
                        .getRepositoryVersionSystemAdminFactory().newRepositoryVersionSystemAdmin();
                admin.removeVersioningRepository((NdVersioningRepositoryConnection) connection);
            }
            else
            {
                ((NdWorkspaceConnection) connection).getRepositoryAdminFactory()
                        .newRepositoryAdmin().removeWorkspace((NdWorkspaceConnection) connection);
            }
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
    }

    /**
     * Removes one workspace. A workspace with no version manager is removed by its repository
     * admin; a versioned one is removed through the versioning connection stored in its own
     * repository config, not one given by the caller.
     */
    public void removeWorkspace(NdWorkspaceConnection wsConnection) throws NdRomException
    {
        try
        {
            NdWorkspace workspace = openWorkspace(wsConnection, true);
            if (workspace.getWorkspaceVersionManager() == null)
            {
                wsConnection.getRepositoryAdminFactory().newRepositoryAdmin().removeWorkspace(
                        wsConnection);
            }
            else
            {
                NdVersioningRepositoryConnection connection = workspace.getRepositoryConfig()
                        .getRepositoryVersionManagerConfig().getVersioningRepositoryConnection();
                NdRepositoryVersionSystemAdmin admin = connection
                        .getRepositoryVersionSystemAdminFactory().newRepositoryVersionSystemAdmin();
                admin.removeRepositoryWorkspace(wsConnection, connection);
            }
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
    }

    /**
     * Exports a whole workspace into a zip at zipFilePath: the stripped repository config first,
     * then every top-level entry, then the ROM configuration if no top-level entry supplied it.
     * importWorkspace reads the same layout back.
     */
    public void exportWorkspace(NdWorkspaceConnection connection, String zipFilePath)
            throws NdRomException
    {
        NdWorkspace workspace = null;
        try
        {
            workspace = openWorkspace(connection, false);
            // Argument 0 is used here as in the other reading operations, while operations that
            // change entries pass 1. Encryption is turned off so that content is exported in the
            // form the workspace reads it.
            workspace.openConnection(0);
            // force the workspace i/o handler to not use encryption
            workspace.enableEncryption(false);
            // The archive is built in memory and copied to the file only after the zip stream has
            // been closed, so the whole archive is held in memory at once.
            FileOutputStream fos = new FileOutputStream(zipFilePath);
            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
            ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(bytesOut));
            // Every zip name starts with the repository name and a slash; repository ws gives
            // ws/com_quarilix_repository_config.cfg.
            String topFilename = connection.getRepositoryName() + "/";
            NdRepositoryEntry[] entries = workspace.getRepositoryEntries();
            NdRepositoryConfig repositoryConfig = workspace.getRepositoryConfig();
            // The version manager, security, authorization manager factory and its signature are
            // cleared before the config is written, so the archive carries none of them.
            repositoryConfig.setRepositoryVersionManagerConfig(null);
            repositoryConfig.setSecurityConfig(null);
            repositoryConfig.setRepositoryAuthorizationManagerFactory(null);
            repositoryConfig.setAuthorizationManagerFactorySignature(null);
            String string = NdRepositoryConfigWriter.getDefaultRepositoryConfigWriter().save(
                    repositoryConfig);

            addStoredEntry(zipOut, topFilename + "com_quarilix_repository_config.cfg",
                    string.getBytes());
            boolean exportRomConfig = false;
            Hashtable entriesWritten = new Hashtable();
            // Top-level directories are written deep; top-level items are written once each, keyed
            // by location in the shared table.
            for (int i = 0; i < entries.length; i++)
            {
                NdRepositoryEntry entry = entries[i];
                String nextTopFilename = topFilename + entry.getName();
                // Any top-level entry whose zip name ends with the ROM configuration file name
                // marks the ROM configuration as already exported.
                if (nextTopFilename.endsWith("com_quarilix_rom_config.cfg"))
                {
                    exportRomConfig = true;
                }
                if (entry instanceof NdRepositoryDirectory)
                {
                    addDirectoryToZip((NdRepositoryDirectory) entry, nextTopFilename + "/",
                            zipOut, true, null, false, entriesWritten);
                }
                else
                {
                    String entryLocation = NdRepositorySupport.getLocation(entry).toString();
                    if (entriesWritten.get(entryLocation) == null)
                    {
                        addItemToZip((NdRepositoryItem) entry, nextTopFilename, zipOut);
                        entriesWritten.put(entryLocation, entryLocation);
                    }
                }
            }
            // Without such an entry, the ROM configuration is loaded through the connection and
            // written without its repository configuration, which keeps the same rule as
            // createRepository.
            if (!exportRomConfig)
            {
                NdRomConfig config = NdRomConfigLoader.getDefaultRomConfigLoader(
                        connection.getClassLoadingContext()).load(connection);
                config.setRepositoryConfig(null);
                // Create the ROM config item.
                addStoredEntry(zipOut, topFilename + "com_quarilix_rom_config.cfg",
                        NdRomConfigWriter.getDefaultRomConfigWriter().getRepositoryConfigData(
                                config).getBytes());
            }
            zipOut.flush();
            zipOut.close();
            fos.write(bytesOut.toByteArray());
            fos.close();
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
        catch (Exception e)
        {
            throw new NdRomException(e);
        }
        finally
        {
            // The workspace is closed whatever happened; a close failure is rethrown as
            // NdRomException.
            if (workspace != null)
            {
                try
                {
                    workspace.closeConnection();
                }
                catch (NdRepositoryException e)
                {
                    throw new NdRomException(e);
                }
            }
        }
    }

    /**
     * Exports one project and its subprojects into a zip named after the workspace: the stripped
     * repository config, the ROM configuration item, a marker file with the project location, the
     * non-system directories with their ancestors, the projects not inside those directories, and
     * finally the system folder.
     */
    public void exportProject(NdPromProject project, String zipFilePath) throws NdRomException
    {
        try
        {
            // The project's existing connection context is used and left connected; encryption is
            // turned off on its workspace for the export.
            NdWorkspace workspace = project.getRomConnectionContext().getWorkspace();
            // Export without encryption.
            workspace.enableEncryption(false);
            FileOutputStream fos = new FileOutputStream(zipFilePath);
            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
            ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(bytesOut));
            String projectName = workspace.getName();
            NdRepositoryConfig repConfig = workspace.getRepositoryConfig();
            repConfig.setRepositoryVersionManagerConfig(null);
            repConfig.setSecurityConfig(null);
            repConfig.setRepositoryAuthorizationManagerFactory(null);
            String repositoryConfigString = NdRepositoryConfigWriter
                    .getDefaultRepositoryConfigWriter().save(repConfig);
            addStoredEntry(zipOut, projectName + "/"
                    + "com_quarilix_repository_config.cfg", repositoryConfigString.getBytes());
            // Add the configuration file of the repository.
            NdRepositoryDirectory physicalRepository = (NdRepositoryDirectory) workspace.getPhysicalRepositoryEntry();
            // The ROM configuration item is taken from the root of the physical repository and
            // copied with its attributes when it exists; a missing item is skipped without error.
            NdRepositoryItem itemConfig = (NdRepositoryItem) physicalRepository
                    .lookupRepositoryEntry("com_quarilix_rom_config.cfg");
            if (itemConfig != null)
            {
                addItemToZip(itemConfig, projectName + "/" + "com_quarilix_rom_config.cfg", zipOut);
            }
            // Add a text with the top project location within the repository.
            addStoredEntry(zipOut, projectName + "/" + ".innovator_exported_project", project
                    .getLocation().toString().getBytes());
            // projectLocations holds the projects still to be written; parentLocations holds, at
            // the same index, each project's parent directory location; projectTable maps a
            // location string to its project.
            Vector projectLocations = new Vector();
            // Parent directory locations of the projects.
            Vector parentLocations = new Vector();
            // Projects by location.
            Hashtable projectTable = new Hashtable();
            projectLocations.addElement(project.getLocation().toString());
            parentLocations.addElement(project.getRomEntry().getParentDirectory().getLocation()
                    .toString());
            projectTable.put(project.getLocation().toString(), project);
            // Subprojects from NdPromProjectUtil.getAllSubProjects are tracked the same way as the
            // top project.
            NdPromProject[] subprojects = NdPromProjectUtil.getAllSubProjects(project);
            // store the locations of all subprojects
            for (int i = 0; i < subprojects.length; i++)
            {
                projectLocations.addElement(subprojects[i].getLocation().toString());
                parentLocations.addElement(subprojects[i].getRomEntry().getParentDirectory()
                        .getLocation().toString());
                projectTable.put(subprojects[i].getLocation().toString(), subprojects[i]);
            }
            // locationStrings and parentLocationStrings are fixed snapshots with matching indexes,
            // so removing elements from projectLocations inside the loop never shifts them.
            String[] locationStrings = new String[projectLocations.size()];
            String[] parentLocationStrings = new String[projectLocations.size()];
            projectLocations.copyInto(locationStrings);
            parentLocations.copyInto(parentLocationStrings);
            NdPromDirectory[] directories = project.getAllNonSystemDirectories();
            Hashtable entriesWritten = new Hashtable();
            for (int i = 0; i < directories.length; i++)
            {
                NdPromDirectory promDir = directories[i];
                NdLocation promDirLoc = promDir.getLocation();
                // Projects inside this directory are exported with it.
                if (projectLocations.size() > 0)
                {
                    // Example: a project at a/p whose parent is a is dropped from projectLocations
                    // when directory a is exported, because the deep directory export writes it.
                    for (int x = 0; x < locationStrings.length; x++)
                    {
                        if (parentLocationStrings[x].equals(promDirLoc.toString()))
                        {
                            projectLocations.removeElement(locationStrings[x]);
                        }
                    }
                }
                // locExclude is the directory's parent location. Ancestors are written only when
                // that parent is not the repository root and not yet in the archive.
                NdLocation locExclude = promDirLoc.removeLastExternalComponent();
                NdWorkspaceDirectory workspaceDir = (NdWorkspaceDirectory) promDir
                        .getWorkspaceEntry();
                NdWorkspaceDirectory parent = (NdWorkspaceDirectory) workspaceDir
                        .getContainerDirectory();
                if (!(parent instanceof NdRepository))
                {
                    if (entriesWritten.get(locExclude.toString()) == null)
                    {
                        addParentDirectoriesToZip(parent, projectName, zipOut, entriesWritten);
                    }
                }
                // Each directory is then written deep, under projectName followed by its location.
                addDirectoryToZip(workspaceDir,
                        projectName + promDir.getLocation().toString() + "/", zipOut, true, null,
                        false, entriesWritten);
            }
            // Add the projects not contained in an exported directory.
            if (projectLocations.size() > 0)
            {
                // The remaining projects are single items: their ancestors are written when
                // needed, and then the item itself once, keyed by its location string.
                String[] locs = new String[projectLocations.size()];
                projectLocations.copyInto(locs);
                for (int i = 0; i < locs.length; i++)
                {
                    String str = locs[i];
                    NdPromProject promProject = (NdPromProject) projectTable.get(str);
                    NdWorkspaceItem entry = (NdWorkspaceItem) promProject.getWorkspaceEntry();
                    NdWorkspaceDirectory parent = (NdWorkspaceDirectory) entry
                            .getContainerDirectory();
                    NdLocation locExclude = promProject.getLocation().removeLastExternalComponent();
                    if (!(parent instanceof NdRepository))
                    {
                        if (entriesWritten.get(locExclude.toString()) == null)
                        {
                            addParentDirectoriesToZip(parent, projectName, zipOut, entriesWritten);
                        }
                    }
                    if (entriesWritten.get(str) == null)
                    {
                        addItemToZip(entry, projectName + promProject.getLocation().toString(),
                                zipOut);
                        entriesWritten.put(str, str);
                    }
                }
            }
            // The workspace's system directory is added last, deep, under projectName/system/;
            // entries already written are not repeated.
            addDirectoryToZip(
                    (NdRepositoryDirectory) workspace
                            .lookupRepositoryEntry("system"), projectName
                            + "/" + "system" + "/", zipOut, true, null,
                    false, entriesWritten);
            zipOut.flush();
            zipOut.close();
            fos.write(bytesOut.toByteArray());
            fos.close();
        }
        catch (Exception e)
        {
            throw new NdRomException(e);
        }
    }

    /**
     * Looks up a project by location in a context connected with argument 0 and exports it; an
     * entry that is not a project throws IsNotAValidProjectLocation.
     */
    public void exportProject(NdWorkspaceConnection connection, NdLocation projectLocation,
            String zipFilePath) throws NdRomException
    {
        NdRomConnectionContext romConnectionContext = NdRomAdminSupport.connectContext(connection,
                credentialsProvider, 0);
        NdPromProjectFactory projectFactory = romConnectionContext
                .getProjectFactory();
        NdRomEntry romEntry = romConnectionContext.getRoot().lookupEntry(projectLocation);
        if (romEntry instanceof NdRomProject)
        {
            NdPromProject project = projectFactory
                    .createProject((NdRomProject) romEntry);
            exportProject(project, zipFilePath);
            NdRomAdminSupport.disconnectContext(romConnectionContext);
        }
        else
        {
            throw new NdRomException(NdStrings.formatString("IsNotAValidProjectLocation",
                    projectLocation.toString()));
        }
    }

    /**
     * Imports a zip written by exportWorkspace into an existing workspace: the zip is opened as a
     * repository, its entries are copied into the destination, and the system folder is
     * synchronized from the source context.
     */
    public void importWorkspace(NdWorkspaceConnection wsConnection, String zipFilePath)
            throws NdRomException
    {
        NdZipRepositoryConnection zipRepConnection = new NdZipRepositoryConnection();
        zipRepConnection.setZipFilePath(zipFilePath);
        // The zip's root folder name becomes the repository name, matching the top folder that
        // exportWorkspace writes, and the destination user is used for the zip connection.
        String folderName = NdRomAdminSupport.getZipRootFolderName(zipFilePath);
        zipRepConnection.setRepositoryName(folderName);
        zipRepConnection.setUser(wsConnection.getUser());
        try
        {
            // The source context is connected with argument 0 and the destination with 1, in line
            // with reading from one and writing to the other.
            NdRomConnectionContext srcContext = NdRomAdminSupport.connectContext(zipRepConnection,
                    credentialsProvider, 0);
            NdRomConnectionContext destContext = NdRomAdminSupport.connectContext(wsConnection,
                    credentialsProvider, 1);
            NdWorkspace zipWorkspace = srcContext.getWorkspace();
            // skip orphaned instances
            NdRepositoryEntryFilter[] currentFilters = appendOrphanedInstanceFilter(zipWorkspace);
            NdRepository zipRepository = (NdRepository) zipWorkspace.getPhysicalRepositoryEntry();
            NdWorkspace destWorkspace = destContext.getWorkspace();
            // disable encryption on both workspaces for the copy
            zipWorkspace.enableEncryption(false);
            destWorkspace.enableEncryption(false);
            // The copy starts at the zip's physical repository, uses the extended filters, and
            // passes the workspace connection's user on to the copy.
            NdRomAdminSupport.copyDirectory(zipRepository, destWorkspace, false, currentFilters,
                    wsConnection.getUser());
            // The system folder is synchronized after the general copy.
            NdSystemRepositoryAdmin.synchronizeSystemFolder(srcContext, destContext);
            zipRepository.closeConnection();
            destWorkspace.closeConnection();
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
    }

    /**
     * Imports a project zip into the workspace at destLocation and returns the location that
     * NdRomAdminSupport.importProject reports.
     */
    public NdLocation importProject(NdWorkspaceConnection wsConnection, NdLocation destLocation,
            String zipFilePath, boolean renameProjectAttributes) throws NdRomException
    {
        return NdRomAdminSupport.importProject(wsConnection, destLocation, zipFilePath,
                credentialsProvider, renameProjectAttributes);
    }

    public NdLocation importProject(NdWorkspaceConnection wsConnection, NdLocation destLocation,
            String zipFilePath) throws NdRomException
    {
        // The short overload renames project attributes by default.
        return importProject(wsConnection, destLocation, zipFilePath, true);
    }

    /**
     * Copies one workspace into another with the same steps as importWorkspace, but reading from a
     * live workspace instead of a zip.
     */
    public void exportImportWorkspace(NdWorkspaceConnection sourceAreacon,
            NdWorkspaceConnection destAreacon) throws NdRomException
    {
        NdWorkspace targetWorkspace = null;
        try
        {
            NdRomConnectionContext sourceContext = NdRomAdminSupport.connectContext(sourceAreacon,
                    credentialsProvider, 0);
            NdRomConnectionContext destContext = NdRomAdminSupport.connectContext(destAreacon,
                    credentialsProvider, 1);
            NdWorkspace sourceWorkspace = sourceContext.getWorkspace();
            // skip orphaned instances
            NdRepositoryEntryFilter[] currentFilters = appendOrphanedInstanceFilter(sourceWorkspace);
            targetWorkspace = destContext.getWorkspace();
            // disable encryption on both workspaces for the copy
            sourceWorkspace.enableEncryption(false);
            targetWorkspace.enableEncryption(false);
            NdRomAdminSupport.copyDirectory(sourceWorkspace, targetWorkspace, false, currentFilters,
                    destAreacon.getUser());
            NdSystemRepositoryAdmin.synchronizeSystemFolder(sourceContext, destContext);
            targetWorkspace.closeConnection();
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
        finally
        {
            if (targetWorkspace != null)
            {
                try
                {
                    targetWorkspace.closeConnection();
                }
                catch (NdRepositoryException e)
                {
                    throw new NdRomException(e);
                }
            }
        }
    }

    /**
     * Copies a project directly into another workspace at destLocation without a zip file and
     * returns the location reported by NdRomAdminSupport.importProject.
     */
    public NdLocation exportImportProject(NdPromProject sourceProject,
            NdWorkspaceConnection targetAreacon, NdLocation destLocation,
            boolean renameProjectAttributes) throws NdRomException
    {
        return NdRomAdminSupport.importProject(sourceProject, targetAreacon, destLocation,
                credentialsProvider, renameProjectAttributes);
    }

    public NdLocation exportImportProject(NdPromProject sourceProject,
            NdWorkspaceConnection targetAreacon, NdLocation destLocation) throws NdRomException
    {
        // The short overload renames project attributes by default.
        return exportImportProject(sourceProject, targetAreacon, destLocation, true);
    }

    public NdLocation exportImportProject(NdWorkspaceConnection wsConnection,
            NdLocation sourceLocation, NdWorkspaceConnection targetAreacon,
            NdLocation destLocation, boolean renameProjectAttributes) throws NdRomException
    {
        // Same copy, but the source project is named by workspace connection and location.
        return NdRomAdminSupport.exportImportProject(wsConnection, sourceLocation, targetAreacon,
                destLocation, credentialsProvider, renameProjectAttributes);
    }

    public NdLocation exportImportProject(NdWorkspaceConnection wsConnection,
            NdLocation sourceLocation, NdWorkspaceConnection targetAreacon, NdLocation destLocation)
            throws NdRomException
    {
        // The short overload renames project attributes by default.
        return exportImportProject(wsConnection, sourceLocation, targetAreacon, destLocation, true);
    }

    /**
     * Returns the extractor config only when the context factory builds a filtered release manager
     * context for project and destLocation; for any other context the result is null.
     */
    public NdRomExtractorConfig getExtractorConfig(NdPromProject project, NdLocation destLocation)
            throws NdRomException
    {
        NdRomExtractorConfig config = null;
        NdPromProjectReleaseManagerContext ctx = NdPromProjectReleaseManagerContextFactory
                .newContext(project, destLocation);
        if (ctx instanceof NdFilteredPromProjectReleaseManagerContext)
        {
            config = ((NdFilteredPromProjectReleaseManagerContext) ctx).getExtractorConfig();
        }
        return config;
    }

    public void releaseProject(NdPromProjectReleaseManagerContext context,
            NdPromPublishedTargetContext targetContext) throws NdRomException
    {
        // Release goes through the source project's own release manager.
        context.getProject().getReleaseManager().releaseProject(context, targetContext);
    }

    /**
     * Builds a new target context at targetLocation named newName, with the comment property set
     * and flattened set to true, and releases into it.
     */
    public void releaseProject(NdPromProjectReleaseManagerContext context, NdLocation targetLocation,
            String newName, String versionComment) throws NdRomException
    {
        NdPromPublishedTargetContext ctx = NdPromPublishedTargetContextFactory
                .createNewTargetContext(context.getProject().getRomConnectionContext(),
                        targetLocation, newName);
        ctx.setProperty("comment", versionComment);
        ctx.setProperty("flattened", true);
        releaseProject(context, ctx);
    }

    public void releaseProject(NdPromProject project, NdLocation targetLocation, String newName,
            String versionComment) throws NdRomException
    {
        // Same as the context overload, but the release context is built from the project.
        NdPromProjectReleaseManagerContext ctx = NdPromProjectReleaseManagerContextFactory
                .newContext(project);
        NdPromPublishedTargetContext pctx = NdPromPublishedTargetContextFactory
                .createNewTargetContext(project.getRomConnectionContext(), targetLocation, newName);
        pctx.setProperty("comment", versionComment);
        pctx.setProperty("flattened", true);
        releaseProject(ctx, pctx);
    }

    /**
     * Releases a project named by location. An empty or null projectName falls back to the
     * project's display name, and an entry that is not a project throws
     * IsNotAValidProjectLocation.
     */
    public void releaseProject(NdWorkspaceConnection wsConnection, NdLocation sourceLocation,
            NdLocation targetLocation, String projectName, String versionComment)
            throws NdRomException
    {
        NdRomConnectionContext romConnectionContext = NdRomAdminSupport.connectContext(wsConnection,
                credentialsProvider, 1);
        NdRomEntry romEntry = romConnectionContext.getRoot().lookupEntry(sourceLocation);
        if (romEntry instanceof NdRomProject)
        {
            NdPromProject project = romConnectionContext.getProjectFactory()
                    .createProject((NdRomProject) romEntry);
            if (projectName == null || projectName.length() == 0)
            {
                projectName = project.getDisplayName();
            }
            NdPromProjectReleaseManagerContext context = NdPromProjectReleaseManagerContextFactory
                    .newContext(project);
            NdPromPublishedTargetContext targetContext = NdPromPublishedTargetContextFactory
                    .createNewTargetContext(project.getRomConnectionContext(), targetLocation,
                            projectName);
            targetContext.setProperty("comment", versionComment);
            targetContext.setProperty("flattened", true);
            releaseProject(context, targetContext);
            NdRomAdminSupport.disconnectContext(romConnectionContext);
        }
        else
        {
            throw new NdRomException(NdStrings.formatString("IsNotAValidProjectLocation",
                    sourceLocation.toString()));
        }
    }

    public void publishProject(NdPromProjectReleaseManagerContext context,
            NdPromPublishedTargetContext newTargetContext) throws NdRomException
    {
        // Publication goes through the publication manager of the source project's connection
        // context, not the target's.
        context.getProject().getRomConnectionContext().getProjectPublicationManager().publishProject(
                context, newTargetContext);
    }

    /**
     * Connects to the target workspace with argument 1, builds a new target context there with
     * comment and flattened true, publishes, and disconnects.
     */
    public void publishProject(NdPromProjectReleaseManagerContext context,
            NdWorkspaceConnection wsConnection, NdLocation targetLocation, String newName,
            String versionComment) throws NdRomException
    {
        NdRomConnectionContext romConnectionContext = NdRomAdminSupport.connectContext(wsConnection,
                credentialsProvider, 1);
        NdPromPublishedTargetContext targetContext = NdPromPublishedTargetContextFactory
                .createNewTargetContext(romConnectionContext, targetLocation, newName);
        targetContext.setProperty("comment", versionComment);
        targetContext.setProperty("flattened", true);
        publishProject(context, targetContext);
        NdRomAdminSupport.disconnectContext(romConnectionContext);
    }

    public void publishProject(NdPromProject project, NdWorkspaceConnection wsConnection,
            NdLocation targetLocation, String projectName, String versionComment)
            throws NdRomException
    {
        // Builds the release context from the project and publishes through the overload that
        // connects to the target workspace.
        NdPromProjectReleaseManagerContext context = NdPromProjectReleaseManagerContextFactory
                .newContext(project);
        publishProject(context, wsConnection, targetLocation, projectName, versionComment);
    }

    /**
     * Looks up the source project in a context connected with argument 0, publishes it to the
     * target workspace, and then disconnects the source context.
     */
    public void publishProject(NdWorkspaceConnection connection, NdLocation source,
            NdWorkspaceConnection context, NdLocation target, String projectName,
            String versionComment) throws NdRomException
    {
        NdRomConnectionContext romConnectionContext = NdRomAdminSupport.connectContext(connection,
                credentialsProvider, 0);
        NdRomEntry entry = romConnectionContext.getRoot().lookupEntry(source);
        if (entry instanceof NdRomProject)
        {
            NdPromProject project = romConnectionContext.getProjectFactory()
                    .createProject((NdRomProject) entry);
            publishProject(project, context, target, projectName, versionComment);
            NdRomAdminSupport.disconnectContext(romConnectionContext);
        }
        else
        {
            throw new NdRomException(NdStrings.formatString("IsNotAValidProjectLocation",
                    source.toString()));
        }
    }

    /**
     * Replaces an existing published project through the source project's publication manager. On
     * a copy failure with revert set, the target is reverted and the original exception is still
     * rethrown.
     */
    public void replacePublishedProject(NdPromProjectReleaseManagerContext context,
            NdPromPublishedTargetContext targetContext, boolean revert) throws NdRomException
    {
        NdPromProjectPublicationManager manager = context.getProject().getRomConnectionContext()
                .getProjectPublicationManager();
        try
        {
            manager.replaceProject(context, targetContext);
        }
        catch (NdPromProjectCopyException e)
        {
            if (revert)
            {
                // With revert set, targetContext must be an NdExistingTargetContext, since the
                // project to revert is taken from it.
                NdPromProject target = ((NdExistingTargetContext) targetContext).getProject();
                revertFailedCopy(target, e);
            }
            throw e;
        }
    }

    public void replacePublishedProject(NdPromProjectReleaseManagerContext context,
            NdWorkspaceConnection targetAreacon, NdLocation targetLocation, String versionComment,
            boolean revert) throws NdRomException
    {
        // Replace an existing published project.
        NdPromPublishedTargetContext targetContext = NdPromPublishedTargetContextFactory
                .createExistingTargetContext(targetAreacon, targetLocation);
        targetContext.setProperty("comment", versionComment);
        targetContext.setProperty("flattened", true);
        replacePublishedProject(context, targetContext, revert);
    }

    public void replacePublishedProject(NdWorkspaceConnection connection, NdLocation source,
            NdWorkspaceConnection context, NdLocation target, String versionComment, boolean revert)
            throws NdRomException
    {
        // Replace an existing project in the repository.
        NdRomConnectionContext romConnectionContext = NdRomAdminSupport.connectContext(connection,
                credentialsProvider, 0);
        NdRomEntry entry = romConnectionContext.getRoot().lookupEntry(source);
        if (entry instanceof NdRomProject)
        {
            NdPromProjectReleaseManagerContext context2 = NdPromProjectReleaseManagerContextFactory
                    .newContext(romConnectionContext.getProjectFactory()
                            .createProject((NdRomProject) entry));
            NdPromPublishedTargetContext newTargetContext = NdPromPublishedTargetContextFactory
                    .createExistingTargetContext(context, target);
            newTargetContext.setProperty("comment", versionComment);
            newTargetContext.setProperty("flattened", true);
            replacePublishedProject(context2, newTargetContext, revert);
            NdRomAdminSupport.disconnectContext(romConnectionContext);
        }
        else
        {
            throw new NdRomException(NdStrings.formatString("IsNotAValidProjectLocation",
                    source.toString()));
        }
    }

    /**
     * Updates an existing published project through the source project's publication manager; the
     * same revert-then-rethrow rule as for replace applies.
     */
    public void updatePublishedProject(NdPromProjectReleaseManagerContext context,
            NdPromPublishedTargetContext targetContext, boolean revert) throws NdRomException
    {
        NdPromProjectPublicationManager manager = context.getProject().getRomConnectionContext()
                .getProjectPublicationManager();
        try
        {
            manager.updateProject(context, targetContext);
        }
        catch (NdPromProjectCopyException e)
        {
            if (revert)
            {
                NdPromProject target = ((NdExistingTargetContext) targetContext).getProject();
                revertFailedCopy(target, e);
            }
            throw e;
        }
    }

    public void updatePublishedProject(NdPromProjectReleaseManagerContext context,
            NdWorkspaceConnection targetAreacon, NdLocation targetLocation, String versionComment,
            boolean revert) throws NdRomException
    {
        // Update an existing project in the repository.
        NdPromPublishedTargetContext targetContext = NdPromPublishedTargetContextFactory
                .createExistingTargetContext(targetAreacon, targetLocation);
        targetContext.setProperty("comment", versionComment);
        targetContext.setProperty("flattened", true);
        updatePublishedProject(context, targetContext, revert);
    }

    public void updatePublishedProject(NdWorkspaceConnection connection, NdLocation source,
            NdWorkspaceConnection context, NdLocation target, String versionComment, boolean revert)
            throws NdRomException
    {
        // Update an existing project in the repository.
        NdRomConnectionContext romConnectionContext = NdRomAdminSupport.connectContext(connection,
                credentialsProvider, 0);
        NdRomEntry entry = romConnectionContext.getRoot().lookupEntry(source);
        if (entry instanceof NdRomProject)
        {
            NdPromProjectReleaseManagerContext context2 = NdPromProjectReleaseManagerContextFactory
                    .newContext(romConnectionContext.getProjectFactory()
                            .createProject((NdRomProject) entry));
            NdPromPublishedTargetContext newTargetContext = NdPromPublishedTargetContextFactory
                    .createExistingTargetContext(context, target);
            newTargetContext.setProperty("comment", versionComment);
            newTargetContext.setProperty("flattened", true);
            updatePublishedProject(context2, newTargetContext, revert);
            NdRomAdminSupport.disconnectContext(romConnectionContext);
        }
        else
        {
            throw new NdRomException(NdStrings.formatString("IsNotAValidProjectLocation",
                    source.toString()));
        }
    }

    /**
     * Lists checked-out entries from the root location, which has no components, through the
     * connection's version-system admin.
     */
    public NdRepositoryEntryLockInfo[] listLockedEntries(NdVersioningRepositoryConnection connection)
            throws NdRomException
    {
        NdRepositoryVersionSystemAdmin admin = connection
                .getRepositoryVersionSystemAdminFactory().newRepositoryVersionSystemAdmin();
        try
        {
            return admin.listCheckedOutEntries(NdLocationFactory.createLocation(new String[]{}, true), true, connection);
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
    }

    /**
     * Releases checked-out entries at location through the version-system admin; the nonrecursive
     * and userId arguments are passed on unchanged.
     */
    public void releaseLockedEntries(NdVersioningRepositoryConnection connection,
            NdLocation location, boolean nonrecursive, String userId) throws NdRomException
    {
        NdRepositoryVersionSystemAdmin admin = connection
                .getRepositoryVersionSystemAdminFactory().newRepositoryVersionSystemAdmin();
        try
        {
            admin.releaseCheckedOutEntries(location, nonrecursive, userId, connection);
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
    }
    
    public void releaseLockedEntries(NdVersioningRepositoryConnection connection, NdLocation[] locations,
                                       String userId) throws NdRomException{
        // Array form: every location is passed in one call to the version-system admin.
        NdRepositoryVersionSystemAdmin admin = connection.getRepositoryVersionSystemAdminFactory().newRepositoryVersionSystemAdmin();
        try{
            admin.releaseCheckedOutEntries(locations, userId, connection);
        } catch (NdRepositoryException e){
            throw new NdRomException(e);
        }
    }    
    
    /**
     * Returns version status: for a directory, the infos of its direct children with the recursive
     * flag passed on; for an item, a one-element array.
     */
    public NdRepositoryVersionResultSet[] getStatus(NdWorkspaceConnection wsConnection,
            NdLocation location, boolean recursive) throws NdRomException
    {
        NdWorkspace workspace = null;
        try
        {
            workspace = openWorkspace(wsConnection, true);
            workspace.openConnection(0);
            NdWorkspaceEntry entry = NdRepositorySupport
                    .lookupWorkspaceEntry(workspace, location);
            // The versioned check comes after the lookup. A location that matches neither a
            // directory nor an item, including one not found, falls through to
            // IsNotAValidEntryLocation.
            if (!workspace.isVersioned())
            {
                throw new NdRomException(NdStrings.formatString(
                        "IsNotAVersionedRepository", wsConnection.getRepositoryName()));
            }
            else if (entry instanceof NdWorkspaceDirectory)
            {
                NdWorkspaceDirectory folder = (NdWorkspaceDirectory) entry;
                NdWorkspaceEntry[] list = (NdWorkspaceEntry[]) folder
                        .getRepositoryEntries();
                return folder.getStatusInfos(list, true, recursive);
            }
            else if (entry instanceof NdWorkspaceItem)
            {
                NdWorkspaceItem rfItem = (NdWorkspaceItem) entry;
                return new NdRepositoryVersionResultSet[]{rfItem.getStatusInfo()};
            }
            else
            {
                throw new NdRomException(NdStrings.formatString("IsNotAValidEntryLocation", location));
            }
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
        finally
        {
            if (workspace != null)
            {
                try
                {
                    workspace.closeConnection();
                }
                catch (NdRepositoryException e)
                {
                    throw new NdRomException(e);
                }
            }
        }
    }

    /**
     * Same pattern as getStatus, returning histories: one row per child for a directory, or a
     * single row for an item.
     */
    public NdRepositoryVersionHistory[][] getHistory(NdWorkspaceConnection connection,
            NdLocation location, boolean recursive) throws NdRomException
    {
        NdWorkspace workspace = null;
        try
        {
            workspace = openWorkspace(connection, true);
            workspace.openConnection(0);
            NdWorkspaceEntry entry = NdRepositorySupport
                    .lookupWorkspaceEntry(workspace, location);
            if (!workspace.isVersioned())
            {
                throw new NdRomException(NdStrings.formatString(
                        "IsNotAVersionedRepository", connection.getRepositoryName()));
            }
            else if (entry instanceof NdWorkspaceDirectory)
            {
                NdWorkspaceDirectory folder = (NdWorkspaceDirectory) entry;
                NdWorkspaceEntry[] list = (NdWorkspaceEntry[]) folder
                        .getRepositoryEntries();
                return folder.getHistories(list, true, recursive);
            }
            else
            if (entry instanceof NdWorkspaceItem)
            {
                NdWorkspaceItem rfItem = (NdWorkspaceItem) entry;
                return new NdRepositoryVersionHistory[][]{rfItem.getHistory()};
            }
            else
            {
                throw new NdRomException(NdStrings.formatString("IsNotAValidEntryLocation", location));
            }
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
        finally
        {
            if (workspace != null)
            {
                try
                {
                    workspace.closeConnection();
                }
                catch (NdRepositoryException e)
                {
                    throw new NdRomException(e);
                }
            }
        }
    }

    /**
     * Checks in the entry at location. For a directory, its children are checked in with the
     * recursive flag; for an item, the item itself.
     */
    public void checkIn(NdWorkspaceConnection connection, NdLocation location,
            String comment, boolean recursive) throws NdRomException
    {
        NdWorkspace workspace = null;
        try
        {
            workspace = openWorkspace(connection, true);
            workspace.openConnection(1);
            NdWorkspaceEntry entry = NdRepositorySupport
                    .lookupWorkspaceEntry(workspace, location);
            if (!workspace.isVersioned())
            {
                throw new NdRomException(NdStrings.formatString(
                        "IsNotAVersionedRepository", connection.getRepositoryName()));
            }
            else if (entry instanceof NdWorkspaceDirectory)
            {
                NdWorkspaceDirectory folder = (NdWorkspaceDirectory) entry;
                NdWorkspaceEntry[] list = (NdWorkspaceEntry[]) folder
                        .getRepositoryEntries();
                // The flag passed with the children is false when the directory is the workspace
                // root itself and true for any other directory.
                if (entry instanceof NdWorkspace)
                {
                    folder.checkIn(list, comment, false, recursive);
                }
                else
                {
                    folder.checkIn(list, comment, true, recursive);
                }
            }
            else if (entry instanceof NdWorkspaceItem)
            {
                entry.checkIn(comment);
            }
            else
            {
                throw new NdRomException(NdStrings.formatString("IsNotAValidEntryLocation", location));
            }
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
        finally
        {
            if (workspace != null)
            {
                try
                {
                    workspace.closeConnection();
                }
                catch (NdRepositoryException e)
                {
                    throw new NdRomException(e);
                }
            }
        }
    }

    /**
     * Checks out the entry at location, with the same root versus subdirectory flag rule as
     * checkIn.
     */
    public void checkOut(NdWorkspaceConnection connection, NdLocation location, boolean recursive)
            throws NdRomException
    {
        NdWorkspace workspace = null;
        try
        {
            workspace = openWorkspace(connection, true);
            workspace.openConnection(1);
            NdWorkspaceEntry entry = NdRepositorySupport
                    .lookupWorkspaceEntry(workspace, location);
            if (!workspace.isVersioned())
            {
                throw new NdRomException(NdStrings.formatString(
                        "IsNotAVersionedRepository", connection.getRepositoryName()));
            }
            else if (entry instanceof NdWorkspaceDirectory)
            {
                NdWorkspaceDirectory folder = (NdWorkspaceDirectory) entry;
                NdWorkspaceEntry[] list = (NdWorkspaceEntry[]) folder
                        .getRepositoryEntries();
                if (entry instanceof NdWorkspace)
                {
                    folder.checkOut(list, false, recursive);
                }
                else
                {
                    folder.checkOut(list, true, recursive);
                }
            }
            else if (entry instanceof NdWorkspaceItem)
            {
                entry.checkOut();
            }
            else
            {
                throw new NdRomException(NdStrings.formatString("IsNotAValidEntryLocation", location));
            }
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
        finally
        {
            if (workspace != null)
            {
                try
                {
                    workspace.closeConnection();
                }
                catch (NdRepositoryException e)
                {
                    throw new NdRomException(e);
                }
            }
        }
    }

    /**
     * Cancels the check-out at location, with the same root versus subdirectory flag rule as
     * checkIn.
     */
    public void cancelCheckOut(NdWorkspaceConnection connection, NdLocation location,
            boolean recursive) throws NdRomException
    {
        NdWorkspace workspace = null;
        try
        {
            workspace = openWorkspace(connection, true);
            workspace.openConnection(1);
            NdWorkspaceEntry entry = NdRepositorySupport
                    .lookupWorkspaceEntry(workspace, location);
            if (!workspace.isVersioned())
            {
                throw new NdRomException(NdStrings.formatString(
                        "IsNotAVersionedRepository", connection.getRepositoryName()));
            }
            else if (entry instanceof NdWorkspaceDirectory)
            {
                NdWorkspaceDirectory folder = (NdWorkspaceDirectory) entry;
                NdWorkspaceEntry[] list = (NdWorkspaceEntry[]) folder
                        .getRepositoryEntries();
                if (entry instanceof NdWorkspace)
                {
                    folder.cancelCheckOut(list, false, recursive);
                }
                else
                {
                    folder.cancelCheckOut(list, true, recursive);
                }
            }
            else if (entry instanceof NdWorkspaceItem)
            {
                entry.cancelCheckOut();
            }
            else
            {
                throw new NdRomException(NdStrings.formatString("IsNotAValidEntryLocation", location));
            }
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
        finally
        {
            if (workspace != null)
            {
                try
                {
                    workspace.closeConnection();
                }
                catch (NdRepositoryException e)
                {
                    throw new NdRomException(e);
                }
            }
        }
    }

    /**
     * Deletes one entry. It must exist, the workspace must be versioned, and a directory must be
     * empty or new.
     */
    public void delete(NdWorkspaceConnection connection, NdLocation location) throws NdRomException
    {
        NdWorkspace workspace = null;
        try
        {
            workspace = openWorkspace(connection, true);
            workspace.openConnection(1);
            NdWorkspaceEntry entry = NdRepositorySupport
                    .lookupWorkspaceEntry(workspace, location);
            if (entry == null)
            {
                throw new NdRomException(NdStrings.formatString(
                        "CouldNotLocatEntryBy", location.toString()));
            }
            if (!workspace.isVersioned())
            {
                throw new NdRomException(NdStrings.formatString(
                        "IsNotAVersionedRepository", connection.getRepositoryName()));
            }
            else if ((entry instanceof NdWorkspaceDirectory)
                    && !NdRepositorySupport
                            .isFolderEmptyOrNew((NdWorkspaceDirectory) entry))
            {
                throw new NdRomException(NdStrings.formatString(
                        "VersioningDirectoryIsNotEmpty", location));
            }
            // Deletion goes through the parent container with a one-element array; the workspace
            // root has no container, so it cannot be deleted this way.
            NdWorkspaceDirectory parent = (NdWorkspaceDirectory) entry
                    .getContainerDirectory();
            parent.delete(new NdWorkspaceEntry[]{entry});
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
        finally
        {
            if (workspace != null)
            {
                try
                {
                    workspace.closeConnection();
                }
                catch (NdRepositoryException e)
                {
                    throw new NdRomException(e);
                }
            }
        }
    }

    /**
     * Undoes a deletion. This method builds the workspace directly, so the admin's credentials
     * provider is not attached.
     */
    public void restore(NdWorkspaceConnection connection, NdLocation location)
            throws NdRomException
    {
        NdWorkspace workspace = null;
        try
        {
            workspace = NdRepositoryFactory.newWorkspace(connection);
            workspace.openConnection(1);
            NdWorkspaceEntry entry = (NdWorkspaceEntry) NdRepositorySupport.lookupEntry(workspace,
                    location);
            if (entry == null)
            {
                // A missing entry is looked for among its parent's Globally Deleted Items under
                // the same last name; for example, a/b.txt is looked for at a/Globally Deleted
                // Items/b.txt and restored from there.
                String globalDeleteName = location.getComponent(location
                        .getComponentLength() - 1);
                // look the entry up among the globally deleted items of its parent
                NdLocation loc = location.removeLastExternalComponent();
                NdLocation newLoc = loc.appendExternalComponent("Globally Deleted Items");
                newLoc = newLoc.appendExternalComponent(globalDeleteName);
                entry = (NdWorkspaceEntry) NdRepositorySupport.lookupEntry(workspace, newLoc);
                if (entry == null)
                {
                    throw new NdRomException(NdStrings.formatString(
                            "CouldNotLocatEntryByOrDirectoryIsNotSupported",
                            location));
                }
                entry.restore();
            }
            else if (entry.isMarkedForDeletion())
            {
                // An entry still present but marked for deletion is brought back by cancelling its
                // check-out.
                entry.cancelCheckOut();
            }
            else
            {
                throw new NdRomException(NdStrings.formatString("IsNotADeletedEntry", location));
            }
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
        finally
        {
            if (workspace != null)
            {
                try
                {
                    workspace.closeConnection();
                }
                catch (NdRepositoryException e)
                {
                    throw new NdRepositoryRuntimeException(e);
                }
            }
        }
    }

    /**
     * Updates the entry at location from the versioning system. A missing entry is handed to
     * WorkspaceEntryHelper.updateEntry with the location and the recursive flag.
     */
    public void update(NdWorkspaceConnection connection, NdLocation location, boolean recursive)
            throws NdRomException
    {
        NdWorkspace workspace = null;
        try
        {
            workspace = openWorkspace(connection, true);
            workspace.openConnection(1);
            NdWorkspaceEntry entry = NdRepositorySupport
                    .lookupWorkspaceEntry(workspace, location);
            if (!workspace.isVersioned())
            {
                throw new NdRomException(NdStrings.formatString(
                        "IsNotAVersionedRepository", connection.getRepositoryName()));
            }
            else if (entry == null) // the entry is not present in the workspace
            {
            	WorkspaceEntryHelper.updateEntry(workspace, location, recursive);
            }
            else
            {
            	// The repository root is not updated as an entry itself; directories, including
            	// the root, then update their contents with the recursive flag.
            	if (!(entry instanceof NdRepository))
            	{
            		entry.update();
            	}
            	if (entry instanceof NdWorkspaceDirectory)
            	{
            		((NdWorkspaceDirectory) entry).update(recursive);
            	}
            }
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
        finally
        {
            if (workspace != null)
            {
                try
                {
                    workspace.closeConnection();
                }
                catch (NdRepositoryException e)
                {
                    throw new NdRomException(e);
                }
            }
        }
    }

    /**
     * Applies a label to the entry at location. The versioned check happens here before the
     * connection is opened.
     */
    public void label(NdWorkspaceConnection connection, NdLocation location, String labelName,
            boolean recursive) throws NdRomException
    {
        NdWorkspace workspace = null;
        try
        {
            workspace = openWorkspace(connection, true);
            if (!workspace.isVersioned())
            {
                throw new NdRomException(NdStrings.formatString(
                        "IsNotAVersionedRepository", connection.getRepositoryName()));
            }
            workspace.openConnection(1);
            NdWorkspaceEntry entry = NdRepositorySupport
                    .lookupWorkspaceEntry(workspace, location);
            if (entry == null)
            {
                throw new NdRomException(NdStrings.formatString(
                        "CouldNotFindRepositoryEntry", location));
            }
            NdWorkspaceDirectory directory = (NdWorkspaceDirectory) entry
                    .getContainerDirectory();
            if (directory == null) // root
            {
                // At the root, the label is applied to all of the root's children instead of the
                // root itself.
                directory = (NdWorkspaceDirectory) entry;
                NdWorkspaceEntry[] list = (NdWorkspaceEntry[]) directory
                        .getRepositoryEntries();
                directory.setLabel(list, labelName, false, recursive);
            }
            else
            {
                directory.setLabel(new NdWorkspaceEntry[]{entry}, labelName, false, recursive);
            }
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
        finally
        {
            if (workspace != null)
            {
                try
                {
                    workspace.closeConnection();
                }
                catch (NdRepositoryException e)
                {
                    throw new NdRomException(e);
                }
            }
        }
    }

    /**
     * Returns the labels of one entry; the root has no container, so asking for its labels throws
     * CouldNotGetLabelForARepositoryRoot.
     */
    public NdRepositoryVersionLabel[] getLabels(NdWorkspaceConnection connection, NdLocation location)
            throws NdRomException
    {
        NdWorkspace workspace = null;
        NdRepositoryVersionLabel[] vls = new NdRepositoryVersionLabel[0];
        try
        {
            workspace = openWorkspace(connection, true);
            if (!workspace.isVersioned())
            {
                throw new NdRomException(NdStrings.formatString(
                        "IsNotAVersionedRepository", connection.getRepositoryName()));
            }
            workspace.openConnection(0);
            NdWorkspaceEntry entry = NdRepositorySupport
                    .lookupWorkspaceEntry(workspace, location);
            if (entry == null)
            {
                throw new NdRomException(NdStrings.formatString(
                        "CouldNotFindRepositoryEntry", location));
            }
            NdWorkspaceDirectory item = (NdWorkspaceDirectory) entry
                    .getContainerDirectory();
            if (item == null) // root
            {
                throw new NdRomException(NdStrings
                        .getString("CouldNotGetLabelForARepositoryRoot"));
            }
            else
            {
                // getLabels returns one label array per entry given; with a single entry, row 0
                // holds that entry's labels.
                vls = item.getLabels(new NdWorkspaceEntry[]{entry}, false, false)[0];
            }
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
        finally
        {
            if (workspace != null)
            {
                try
                {
                    workspace.closeConnection();
                }
                catch (NdRepositoryException e)
                {
                    throw new NdRomException(e);
                }
            }
        }
        return vls;
    }

    /**
     * Removes a label from the entry at location: from each child when the entry is the workspace
     * root, recursively from a directory, or from a single item.
     */
    public void deleteLabel(NdWorkspaceConnection connection, NdLocation location, String labelName,
            boolean recursive) throws NdRomException
    {
        NdWorkspace workspace = null;
        try
        {
            workspace = openWorkspace(connection, true);
            if (!workspace.isVersioned())
            {
                throw new NdRomException(NdStrings.formatString(
                        "IsNotAVersionedRepository", connection.getRepositoryName()));
            }
            workspace.openConnection(1);
            NdWorkspaceEntry entry = NdRepositorySupport
                    .lookupWorkspaceEntry(workspace, location);
            if (entry == null)
            {
                throw new NdRomException(NdStrings.formatString(
                        "CouldNotFindRepositoryEntry", location));
            }
            if (entry instanceof NdWorkspace)
            {
                NdWorkspace temp = (NdWorkspace) entry;
                NdWorkspaceEntry[] list = (NdWorkspaceEntry[]) temp.getRepositoryEntries();
                for (int i = 0; i < list.length; i++)
                {
                    NdWorkspaceEntry e = list[i];
                    if (e instanceof NdWorkspaceDirectory)
                    {
                        ((NdWorkspaceDirectory) e).deleteLabel(labelName, recursive);
                    }
                    else
                    {
                        e.deleteLabel(labelName);
                    }
                }
            }
            else if (entry instanceof NdWorkspaceDirectory)
            {
                NdWorkspaceDirectory item = (NdWorkspaceDirectory) entry;
                item.deleteLabel(labelName, recursive);
            }
            else
            {
                entry.deleteLabel(labelName);
            }
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
        finally
        {
            if (workspace != null)
            {
                try
                {
                    workspace.closeConnection();
                }
                catch (NdRepositoryException e)
                {
                    throw new NdRomException(e);
                }
            }
        }
    }

    /**
     * Commits the private workspace's configuration through the versioning admin and then checks
     * in the ROM configuration item when it is locally created or checked out by this user.
     */
    public void commitWorkspaceConfiguration(NdWorkspaceConnection wsConnection)
            throws NdRomException
    {
        NdWorkspace workspace = null;
        try
        {
            workspace = openWorkspace(wsConnection, true);
            workspace.openConnection(1);
            NdRepositoryVersionManagerConfig vmConfig = workspace.getRepositoryConfig()
                    .getRepositoryVersionManagerConfig();
            // Throw exception if version system doesn't support private workspace.
            if (vmConfig == null || !vmConfig.isPrivateWorkspaceSupported())
            {
                throw new NdRomException(NdStrings
                        .formatString("IsNotAPrivateWorkspaceSupportedVersioningRepository",
                                wsConnection.getRepositoryName()));
            }
            NdVersioningRepositoryConnection connection = vmConfig
                    .getVersioningRepositoryConnection();
            // The versioning connection comes from the workspace's stored version manager config.
            connection.getRepositoryVersionSystemAdminFactory().newRepositoryVersionSystemAdmin()
                    .commitWorkspaceConfiguration(wsConnection, connection);
            NdWorkspaceEntry wsEntry = (NdWorkspaceEntry) workspace
                    .lookupRepositoryEntry("com_quarilix_rom_config.cfg");
            // The check-in runs only when the ROM configuration item is locally created by this
            // user or by another user, or is checked out by this user; otherwise it is left alone.
            if (wsEntry != null)
            {
                NdRepositoryVersionResultSet status = wsEntry.getStatusInfo();
                NdRepositoryEntryLockInfo lockInfo = wsEntry.getEntryLockInfo();
                if ((NdRepositorySupport.isLocallyCreatedByThisUser(status))
                        || (NdRepositorySupport.isCheckedOutByThisUser(lockInfo))
                        || NdRepositorySupport.isLocallyCreatedByAnotherUser(status))
                {
                    wsEntry.checkIn(updateConfigurationComment);
                }
            }
            else
            {
                // When the item is not in the workspace, the physical item at configLocation is
                // attached and checked in through the workspace version manager under the same
                // conditions.
                NdRepository rep = (NdRepository) workspace.getPhysicalRepositoryEntry();
                try
                {
                    NdWorkspaceItem workspaceItem = workspace
                            .attachPhysicalItem((NdRepositoryItem) NdRepositorySupport
                                    .lookupEntry(rep, configLocation));
                    NdWorkspaceVersionManager wvm = workspace.getWorkspaceVersionManager();
                    if (wvm != null)
                    {
                        NdRepositoryVersionResultSet status = workspaceItem.getStatusInfo();
                        NdRepositoryEntryLockInfo[] infos = wvm
                                .getEntryLockInfos(new NdRepositoryEntry[]{workspaceItem});
                        if ((NdRepositorySupport.isLocallyCreatedByThisUser(status))
                                || (NdRepositorySupport.isCheckedOutByThisUser(infos[0]))
                                || NdRepositorySupport.isLocallyCreatedByAnotherUser(status))
                        {
                            wvm.checkIn(new NdRepositoryEntry[]{workspaceItem},
                                    updateConfigurationComment);
                        }
                    }
                }
                catch (NdRepositoryException e)
                {
                    throw new NdRomException(e);
                }
            }
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
        finally
        {
            if (workspace != null)
            {
                try
                {
                    workspace.closeConnection();
                }
                catch (NdRepositoryException e)
                {
                    throw new NdRomException(e);
                }
            }
        }
    }

    /**
     * Pulls the private workspace's configuration from the versioning system, after clearing the
     * locally created attribute on the repository config item, and then updates the ROM
     * configuration item.
     */
    public void updateWorkspaceConfiguration(NdWorkspaceConnection wsConnection)
            throws NdRomException
    {
        NdWorkspace workspace = null;
        try
        {
            workspace = openWorkspace(wsConnection, true);
            workspace.openConnection(1);
            NdRepositoryVersionManagerConfig vmConfig = workspace.getRepositoryConfig()
                    .getRepositoryVersionManagerConfig();
            // Throw exception if version system doesn't support private workspace.
            if (vmConfig == null || !vmConfig.isPrivateWorkspaceSupported())
            {
                throw new NdRomException(NdStrings
                        .formatString("IsNotAPrivateWorkspaceSupportedVersioningRepository",
                                wsConnection.getRepositoryName()));
            }
            // Remove locally created attribute in local workspace.
            NdRepositoryItem configItem = (NdRepositoryItem) ((NdRepositoryDirectory) workspace
                    .getPhysicalRepositoryEntry())
                    .lookupRepositoryEntry("com_quarilix_repository_config.cfg");
            NdRepositoryEntryAttribute[] allattbs = ((NdRepositoryDirectory) workspace
                    .getPhysicalRepositoryEntry()).getRepositoryEntryAttributes(configItem);
            if (allattbs != null && allattbs.length > 0)
            {
            	// Only the first locally created attribute found matters; it is overwritten with a
            	// null value and the loop stops.
            	int i = 0;
            	for (; i < allattbs.length; i++)
            	{
                    if (allattbs[i] != null
                            && "com.quarilix.repository.local.locallycreated"
                                    .equals(allattbs[i].getAttbId()))
                    {
                        ((NdRepositoryDirectory) workspace.getPhysicalRepositoryEntry())
                                .setRepositoryEntryAttributes(
                                        configItem,
                                        new NdRepositoryEntryAttribute[]{new NdRepositoryEntryAttribute(
                                                "com.quarilix.repository.local.locallycreated",
                                                null)});
                        break;
                    }
                }
            }
            NdVersioningRepositoryConnection connection = vmConfig
                    .getVersioningRepositoryConnection();
            NdRepositoryVersionSystemAdmin admin = connection
                    .getRepositoryVersionSystemAdminFactory().newRepositoryVersionSystemAdmin();
            try
            {
                // The versioning admin updates the workspace configuration only after the local
                // attribute has been cleared.
                admin.updateWorkspaceConfiguration(wsConnection, connection);
            }
            catch (NdRepositoryException e)
            {
                throw new NdRomException(e);
            }
            // update rom config
            NdWorkspaceEntry wsEntry = (NdWorkspaceEntry) workspace
                    .lookupRepositoryEntry("com_quarilix_rom_config.cfg");
            // The ROM configuration item is expected to exist in the workspace at this point.
            wsEntry.update();
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
        finally
        {
            if (workspace != null)
            {
                try
                {
                    workspace.closeConnection();
                }
                catch (NdRepositoryException e)
                {
                    throw new NdRomException(e);
                }
            }
        }
    }

    /**
     * Writes a new ROM configuration and repository configuration into a workspace in two phases,
     * first through a ROM connection manager and then through a freshly opened workspace.
     * repConfig is kept aside and romConfig stays without it after the call.
     */
    public void changeConfiguration(NdWorkspaceConnection wsConnection, NdRomConfig romConfig)
        throws NdRomException
    {
        NdRepositoryConfig repConfig = romConfig.getRepositoryConfig();
        // leave the repository configuration out of the written ROM configuration
        romConfig.setRepositoryConfig(null);
        NdRomConnectionManager manager = NdRomFactory
                .newRepositoryConnectionManager(wsConnection);
        // Phase one connects through a ROM connection manager to reach the root's physical
        // repository and its configuration item.
        manager.connect();
        NdRomVersioningDirectory rootFolder = (NdRomVersioningDirectory) manager.getConnectionContext().getRoot();
        NdRepository rep = (NdRepository) rootFolder.getWorkspaceEntry().getPhysicalRepositoryEntry();
        NdWorkspaceVersionManager wvm = rootFolder.getWorkspace().getWorkspaceVersionManager();
        try
        {
            NdRepositoryItem item = (NdRepositoryItem) NdRepositorySupport.lookupEntry(rep,
                    configLocation);
            NdWorkspaceItem workspaceItem = ((NdWorkspaceDirectory) rootFolder.getWorkspaceEntry())
                    .attachPhysicalItem(item);
            // When versioned: lock status 1 leads to an update and a check-out before writing,
            // status 2 proceeds as is, and any other status throws with the lock holder's user id.
            if (wvm != null)
            {
                NdRepositoryEntryLockInfo lockInfo = workspaceItem.getEntryLockInfo();
                if (lockInfo.getLockStatus() == 1)
                {
                    workspaceItem.update();
                    workspaceItem.checkOut();
                }
                else if (lockInfo.getLockStatus() != 2)
                {
                    throw new NdRomException(NdStrings.formatString("RomRepositoryConfigurationIsLockedBy", lockInfo.getUserId()));
                }
            }
            // The ROM configuration is serialized without its repository configuration and written
            // over the item's content.
            String newConfig = NdRomConfigWriter.getDefaultRomConfigWriter()
                    .getRepositoryConfigData(romConfig);
            item.setContent(new NdRepositoryItemContent(newConfig));
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
        // The ROM connection is disconnected before phase two reopens the workspace directly.
        manager.disconnect();
        NdWorkspace tmp = null;
        try
        {
            // Phase two handles the repository config item: its locally created attribute is
            // cleared, it is checked out under the same lock rules, and the repository config is
            // then written.
            tmp = NdRepositoryFactory.newWorkspace(wsConnection);
            tmp.openConnection(1);
            NdWorkspaceVersionManager vm = tmp.getWorkspaceVersionManager();
            NdRepositoryItem item = (NdRepositoryItem) ((NdRepositoryDirectory) tmp
                    .getPhysicalRepositoryEntry())
                    .lookupRepositoryEntry("com_quarilix_repository_config.cfg");
            NdRepositoryEntryAttribute[] allattbs = ((NdRepositoryDirectory) tmp
                    .getPhysicalRepositoryEntry()).getRepositoryEntryAttributes(item);
            // Only the first locally created attribute found is overwritten with a null value.
            if (allattbs != null && allattbs.length > 0)
            {
            	int i = 0;
            	for (; i < allattbs.length; i++)
            	{
                    if (allattbs[i] != null
                            && "com.quarilix.repository.local.locallycreated"
                                    .equals(allattbs[i].getAttbId()))
                    {
                        ((NdRepositoryDirectory) tmp.getPhysicalRepositoryEntry())
                                .setRepositoryEntryAttributes(
                                        item,
                                        new NdRepositoryEntryAttribute[]{new NdRepositoryEntryAttribute(
                                                "com.quarilix.repository.local.locallycreated",
                                                null)});
                        break;
                    }
                }
            }
            // Locking only applies when there is a version manager and the repository config item
            // exists.
            if (vm != null && item != null)
            {
                NdWorkspaceItem wRfItem = tmp.attachPhysicalItem(item);
                NdRepositoryEntryLockInfo[] infos = vm
                        .getEntryLockInfos(new NdRepositoryEntry[]{wRfItem});
                if (infos[0].getLockStatus() == 1)
                {
                    wRfItem.update();
                    wRfItem.checkOut();
                }
                else if (infos[0].getLockStatus() != 2)
                {
                    throw new NdRomException(NdStrings.formatString("RepositoryConfigurationIsLockedBy",
                            infos[0].getUserId()));
                }
                // Attributes are read again after the check-out; when no checkedOut attribute is
                // present, one is added with the connection's user.
                allattbs = ((NdRepositoryDirectory) tmp.getPhysicalRepositoryEntry())
                        .getRepositoryEntryAttributes(item);
                boolean found = false;
                if (allattbs != null && allattbs.length > 0)
                {
                	int i = 0;
                	for (; i < allattbs.length; i++)
                	{
                		if (allattbs[i] != null
                				&& "com.quarilix.repository.local.checkedOut".equals(allattbs[i]
                				                                                                    .getAttbId()))
                		{
                			found = true;
                			break;
                		}
                	}
                }
                if (!found)
                {
                    ((NdRepositoryDirectory) tmp.getPhysicalRepositoryEntry())
                            .setRepositoryEntryAttributes(
                                    item,
                                    new NdRepositoryEntryAttribute[]{new NdRepositoryEntryAttribute(
                                            "com.quarilix.repository.local.checkedOut",
                                            wsConnection.getUser())});
                }
            }
            // The repository configuration put aside at the start is written last.
            tmp.setRepositoryConfig(repConfig);
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
        finally
        {
            if (tmp != null)
            {
                try
                {
                    tmp.closeConnection();
                }
                catch (NdRepositoryException e)
                {
                    throw new NdRomException(e);
                }
            }
        }
    }

    /**
     * Builds one query per configured query factory; a null factory list gives an empty array. The
     * context is disconnected in every case.
     */
    public NdRomQuery[] getQueries(NdWorkspaceConnection wsConnection) throws NdRomException
    {
        NdRomConnectionContext context = NdRomAdminSupport.connectContext(wsConnection,
                credentialsProvider, 0);
        NdRomConfig romConfig = context.getConfiguration();
        NdRomQueryManagerConfig qmConfig = romConfig.getRomQueryManagerConfig();
        NdRomQueryManager queryManager = context.getQueryManager();
        NdRomQueryFactory[] factories = qmConfig.getRomQueryFactory();
        try
        {
            if (factories == null)
            {
                return new NdRomQuery[0];
            }
            NdRomQuery[] result = new NdRomQuery[factories.length];
            for (int i = 0; i < factories.length; i++)
            {
                result[i] = factories[i].newQuery(queryManager);
            }
            return result;
        }
        finally
        {
            NdRomAdminSupport.disconnectContext(context);
        }
    }

    public void addQuery(NdWorkspaceConnection wsConnection, String javaClassName)
            throws NdRomException
    {
        // Wraps the class name in a query factory and adds it.
        addQuery(wsConnection, new NdRomQueryFactory(javaClassName));
    }

    public void addQuery(NdWorkspaceConnection wsConnection, NdRomQueryFactory queryFactory)
            throws NdRomException
    {
        NdRomConnectionContext context = NdRomAdminSupport.connectContext(wsConnection,
                credentialsProvider, 1);
        NdRomConfig romConfig = context.getConfiguration();
        try
        {
            NdRomQueryManagerConfig qmConfig = romConfig.getRomQueryManagerConfig();
            NdRomQueryFactory[] queryFactories = qmConfig.getRomQueryFactory();
            if (queryFactories == null)
            {
                queryFactories = new NdRomQueryFactory[0];
            }
            // Example: two configured factories become a three-element array with the new factory
            // last; a null list counts as empty, and duplicates are not checked.
            NdRomQueryFactory[] result = new NdRomQueryFactory[queryFactories.length + 1];
            System.arraycopy(queryFactories, 0, result, 0, queryFactories.length);
            result[queryFactories.length] = queryFactory;
            qmConfig.setRomQueryFactory(result);
            saveRomConfig((NdRomMutableDirectory) context.getRoot(), romConfig);
        }
        finally
        {
            NdRomAdminSupport.disconnectContext(context);
        }
    }

    /**
     * Removes every query factory whose Java name equals name and saves the configuration; when
     * nothing matches, the unchanged list is still saved.
     */
    public void removeQuery(NdWorkspaceConnection wsConnection, String name) throws NdRomException
    {
        NdRomConnectionContext context = NdRomAdminSupport.connectContext(wsConnection,
                credentialsProvider, 1);
        try
        {
            NdRomConfig romConfig = context.getConfiguration();
            NdRomQueryManagerConfig qmConfig = romConfig.getRomQueryManagerConfig();
            NdRomQueryFactory[] folderFilters = qmConfig.getRomQueryFactory();
            if (folderFilters == null)
            {
                folderFilters = new NdRomQueryFactory[0];
            }
            Vector finalFilters = new Vector();
            for (int i = 0; i < folderFilters.length; i++)
            {
                NdRomQueryFactory factory = folderFilters[i];
                // The comparison is exact String.equals on each factory's Java name.
                if (!factory.getJavaName().equals(name))
                {
                    finalFilters.addElement(factory);
                }
            }
            NdRomQueryFactory[] filterArray = new NdRomQueryFactory[finalFilters.size()];
            finalFilters.copyInto(filterArray);
            qmConfig.setRomQueryFactory(filterArray);
            saveRomConfig((NdRomMutableDirectory) context.getRoot(), romConfig);
        }
        finally
        {
            NdRomAdminSupport.disconnectContext(context);
        }
    }

    public NdPromProjectReleaseManager getReleaseManager(NdWorkspaceConnection wsConnection)
            throws NdRomException
    {
        NdRomConnectionContext context = NdRomAdminSupport.connectContext(wsConnection,
                credentialsProvider, 0);
        try
        {
            // The manager is returned after the context has been disconnected in the finally
            // block.
            return context.getProjectReleaseManager();
        }
        finally
        {
            NdRomAdminSupport.disconnectContext(context);
        }
    }

    public void setReleaseManagerConfig(NdWorkspaceConnection wsConnection,
            String releaseManagerClassName) throws NdRomException
    {
        // Wraps the class name in a release manager config.
        setReleaseManagerConfig(wsConnection, new NdPromProjectReleaseManagerConfig(
                releaseManagerClassName));
    }

    public void setReleaseManagerConfig(NdWorkspaceConnection wsConnection,
            NdPromProjectReleaseManagerConfig releaseConfig) throws NdRomException
    {
        NdRomConnectionContext context = NdRomAdminSupport.connectContext(wsConnection,
                credentialsProvider, 1);
        try
        {
            NdRomConfig romConfig = context.getConfiguration();
            // A null config is stored as a new, empty release manager config rather than as null.
            if (releaseConfig == null)
            {
                romConfig
                        .setPromProjectReleaseManagerConfig(new NdPromProjectReleaseManagerConfig());
            }
            else
            {
                romConfig.setPromProjectReleaseManagerConfig(releaseConfig);
            }
            saveRomConfig((NdRomMutableDirectory) context.getRoot(), romConfig);
        }
        finally
        {
            NdRomAdminSupport.disconnectContext(context);
        }
    }

    public NdPromProjectReleaseManagerConfig getReleaseManagerConfig(
            NdWorkspaceConnection connection) throws NdRomException
    {
        // Reads the release manager config from a context connected with argument 0.
        NdRomConnectionContext context = NdRomAdminSupport.connectContext(connection,
                credentialsProvider, 0);
        return context.getConfiguration().getPromProjectReleaseManagerConfig();
    }

    public NdPromProjectPublicationManager getPublicationManager(NdWorkspaceConnection wsConnection)
            throws NdRomException
    {
        NdRomConnectionContext context = NdRomAdminSupport.connectContext(wsConnection,
                credentialsProvider, 0);
        try
        {
            // The manager is returned after the context has been disconnected in the finally
            // block.
            return context.getProjectPublicationManager();
        }
        finally
        {
            NdRomAdminSupport.disconnectContext(context);
        }
    }

    public void setPublicationManagerConfig(NdWorkspaceConnection wsConnection,
            String releaseManagerClassName) throws NdRomException
    {
        // Wraps the class name in a publication manager config.
        setPublicationManagerConfig(wsConnection, new NdPromProjectPublicationManagerConfig(
                releaseManagerClassName));
    }

    public void setPublicationManagerConfig(NdWorkspaceConnection wsConnection,
            NdPromProjectPublicationManagerConfig releaseConfig) throws NdRomException
    {
        NdRomConnectionContext context = NdRomAdminSupport.connectContext(wsConnection,
                credentialsProvider, 1);
        try
        {
            NdRomConfig romConfig = context.getConfiguration();
            // A null config is stored as a new, empty publication manager config rather than as
            // null.
            if (releaseConfig == null)
            {
                romConfig
                        .setPromProjectPublicationManagerConfig(new NdPromProjectPublicationManagerConfig());
            }
            else
            {
                romConfig.setPromProjectPublicationManagerConfig(releaseConfig);
            }
            saveRomConfig((NdRomMutableDirectory) context.getRoot(), romConfig);
        }
        finally
        {
            NdRomAdminSupport.disconnectContext(context);
        }
    }

    public NdPromProjectPublicationManagerConfig getPublicationManagerConfig(
            NdWorkspaceConnection wsConnection) throws NdRomException
    {
        // Reads the publication manager config from a context connected with argument 0.
        NdRomConnectionContext context = NdRomAdminSupport.connectContext(wsConnection,
                credentialsProvider, 0);
        return context.getConfiguration().getPromProjectPublicationManagerConfig();
    }

    /**
     * Takes no action and keeps no reference to the listener; the three methods below behave the
     * same way.
     */
    public void addListener(NdPromProject project, EventListener listener) throws NdRomException
    {
    // not implemented
    }

    public void removeListener(NdPromProject project, EventListener listener) throws NdRomException
    {
    // not implemented
    }

    public void addLogger(NdLogger logger) throws NdRomException
    {
    // not implemented
    }

    public void removeLogger(String loggerName) throws NdRomException
    {
    // not implemented
    }

    /**
     * Synchronizes the system folder of the target workspace with the given source folder
     * by publishing the system templates.
     * @param sourceContext the source workspace connection
     * @param targetWorkspaceConnection the workspace where the system folder 
     * is located
     * @param sourceSystemFolder the source folder location
     * @param undelete undeletes items in the system folder
     * @param verify passed on to the system template publication
     * @return the update infos for the target workspace
     * @throws NdRomException if the system folder cannot be synchronized
     */
    public NdEntryUpdateInfo[] synchronizeSystemFolder(NdWorkspaceConnection sourceContext,
            NdWorkspaceConnection targetWorkspaceConnection, NdLocation sourceSystemFolder,
            boolean undelete, boolean verify) throws NdRomException
    {
        // A single target is wrapped in a one-element array, and only the first row of update
        // infos is returned.
        return NdSystemRepositoryAdmin.publishSystemTemplates(sourceContext, new NdWorkspaceConnection[]{targetWorkspaceConnection},
                sourceSystemFolder, undelete, verify)[0];
    }

    /**
     * Synchronizes the system folder of the target workspace with the contents of a zip file.
     * @param sourceContext the workspace connection passed as source to the publication
     * @param sourceZipFile the zip file
     * @param sourceSystemFolder the folder location
     * @param undelete undeletes items in the system folder
     * @param verify passed on to the system template publication
     * @return the update infos for the zip repository
     * @throws NdRomException if the system folder cannot be synchronized
     */
    public NdEntryUpdateInfo[] synchronizeSystemFolder(NdWorkspaceConnection sourceContext,
            String sourceZipFile, NdLocation sourceSystemFolder,
            boolean undelete, boolean verify) throws NdRomException
    {
        NdZipRepositoryConnection zipConnection = new NdZipRepositoryConnection();
        zipConnection.setRepositoryName(NdRomAdminSupport.getZipRootFolderName(sourceZipFile));
        zipConnection.setZipFilePath(sourceZipFile);
        // The zip connection goes in as the target of the publication and sourceContext as the
        // source, so the zip repository's update infos are returned.
        return synchronizeSystemFolder(sourceContext, zipConnection, sourceSystemFolder,
                undelete, verify);
    }

    /**
     * Synchronizes the given entries of the system folder in the target workspace.
     * @param sourceContext the source workspace connection
     * @param targetWorkspaceConnection the workspace where the system folder 
     * is located
     * @param sources the locations to synchronize
     * @param verify passed on to the system template publication
     * @return the update infos for the target workspace
     * @throws NdRomException if the entries cannot be synchronized
     */
    public NdEntryUpdateInfo[] synchronizeSystemEntries(NdWorkspaceConnection sourceContext,
            NdWorkspaceConnection targetWorkspaceConnection, NdLocation[] sources,
            boolean verify) throws NdRomException
    {
        // A single target is wrapped in a one-element array, and only the first row of update
        // infos is returned.
        return NdSystemRepositoryAdmin.publishSystemTemplates(sourceContext, new NdWorkspaceConnection[]{targetWorkspaceConnection},
                sources, verify)[0];
    }

    /**
     * Builds a converter from the repository config's converter factory, or returns null when none
     * is configured; the workspace is never opened, only read for its config and then closed.
     */
    public NdRepositoryItemContentConverter getItemContentConverter(
            NdWorkspaceConnection wsConnection) throws NdRomException
    {
        NdWorkspace workspace = null;
        try
        {
            workspace = NdRepositoryFactory.newWorkspace(wsConnection);
            NdRepositoryConfig config = workspace.getRepositoryConfig();
            NdRepositoryItemContentConverterFactory tfConfig = config
                    .getRepositoryItemContentConverterFactory();
            if (tfConfig != null)
            {
                return (NdRepositoryItemContentConverter) tfConfig
                        .newRepositoryItemContentConverter();
            }
            else
            {
                return null;
            }
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
        finally
        {
            if (workspace != null)
            {
                try
                {
                    workspace.closeConnection();
                }
                catch (NdRepositoryException e)
                {
                    throw new NdRomException(e);
                }
            }
        }
    }

    public void setItemContentConverter(NdWorkspaceConnection wsConnection, String className)
            throws NdRomException
    {
        NdWorkspace workspace = null;
        try
        {
            // Replaces the converter factory with one for className and writes the config back
            // through the workspace.
            workspace = NdRepositoryFactory.newWorkspace(wsConnection);
            NdRepositoryConfig config = workspace.getRepositoryConfig();
            config
                    .setRepositoryItemContentConverterFactory(new NdRepositoryItemContentConverterFactory(
                            className));
            workspace.setRepositoryConfig(config);
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
        finally
        {
            if (workspace != null)
            {
                try
                {
                    workspace.closeConnection();
                }
                catch (NdRepositoryException e)
                {
                    throw new NdRomException(e);
                }
            }
        }
    }

    public void setRepositoryCredentialsProvider(NdCredentialsProvider provider)
    {
        // Affects every later call that uses openWorkspace with the provider requested, and every
        // NdRomAdminSupport.connectContext call.
        this.credentialsProvider = provider;
    }

    /**
     * Credentials provider that returns the same captured credentials for any connection;
     * initializeWorkspace uses it to pass a versioning connection's credentials to a new
     * workspace.
     */
    class FixedCredentialsProvider implements NdCredentialsProvider
    {

        private NdBaseCredentials credentials;

        FixedCredentialsProvider(NdBaseCredentials credentials)
        {
            this.credentials = credentials;
        }

        public NdBaseCredentials getCredentials(NdBaseConnection connection)
        {
            return credentials;
        }

    }
    /**
     * Signs the config through NdConfigSigner; createRepository falls back to this when
     * verification fails.
     */
    public void signRepositoryConfiguration(NdRepositoryConfig config) throws NdRomException
    {
        try
        {
            NdConfigSigner.sign(config);
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
        
    }

    /**
     * Verifies the config's signature through NdConfigSigner; any failure surfaces as
     * NdRomException.
     */
    public void verifyRepositoryConfiguration(NdRepositoryConfig config) throws NdRomException
    {
        try
        {
            NdConfigSigner.verify(config);
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
        
    }

    public String encryptText(String text) throws NdRomException
    {
        // Encrypts with the default cipher, key spec factory and encryption manager.
        return encryptTextWithParams(text, null, null, null);
    }
    
    public String encryptText(String text, String cipherName, String keySpecFactoryName, String encryptionManagerName) throws NdRomException
    {
        // Null or blank names are replaced by the defaults inside encryptTextWithParams.
        return encryptTextWithParams(text, cipherName, keySpecFactoryName, encryptionManagerName);
    }
    
    /**
     * Encrypts with the workspace's own encryption manager config. When the config or its manager
     * factory is absent, the text is returned unchanged.
     */
    public String encryptTextForConnection(String text, NdWorkspaceConnection wsConnection) throws NdRomException
    {
        try
        {
            NdWorkspace workspace = NdRepositoryFactory.newWorkspace(wsConnection);
            NdEncryptionManager encryptMgr = null;
            workspace.openConnection(0);
            NdRepositoryEncryptionManagerConfig usedConfig = workspace.getRepositoryConfig().getRepositoryEncryptionManagerConfig();
            if (usedConfig != null)
            {
                NdEncryptionCipherFactory fact = usedConfig.getEncryptionCipherFactory();
                // The cipher name is taken from the .NET or the Java side depending on
                // NdDotNETLib, and an empty name throws; the factory itself, not the name, is
                // passed on to the manager.
                String cipherName = NdDotNETLib.isDotNETSupportEnabled() ? fact.getDotNETCipher() : fact.getJavaCipher();
                if (cipherName == null || cipherName.length() == 0)
                {
                    throw new NdRepositoryException(NdStrings.getString("AValidateCipherNameMustBeProvidedForAnEncryptionManagerConfiguration"));
                }
                NdRepositoryEncryptionManagerFactory factory = usedConfig.getRepositoryEncryptionManagerFactory();
                if (factory != null)
                {
                    encryptMgr = factory.newRepositoryEncryptionManager(fact);
                }
            }
            if (encryptMgr == null)
            {
                return text;
            }
            return NdEncryptionCipherUtil.encryptString(encryptMgr, text);
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
        catch (NdEncryptionCipherException e)
        {
            throw new NdRomException(e);
        }
    }
    
    /**
     * Fills in defaults, builds a cipher factory and an encryption manager from the names, and
     * encrypts. Example: encryptText("x") and encryptText("x", " ", null, "") both use all three
     * defaults, since blank names count as missing.
     */
    private String encryptTextWithParams(String text, String cipherName, String keySpecFactoryName, String encryptionManagerName) throws NdRomException
    {
        if (cipherName == null || cipherName.trim().length() == 0)
        {
            cipherName = defaultCipherName;
        }
        
        if (keySpecFactoryName == null || keySpecFactoryName.trim().length() == 0)
        {
            keySpecFactoryName = defaultKeySpecFactoryName;
        }
        
        if (encryptionManagerName == null || encryptionManagerName.trim().length() == 0)
        {
            encryptionManagerName = defaultEncryptionManagerName;
        }
        
        try
        {
            NdRepositoryEncryptionManagerFactory factory = new NdRepositoryEncryptionManagerFactory();
            factory.setJavaName(encryptionManagerName);
            // The third argument to createCipherFactory is null here.
            NdEncryptionCipherFactory fact = NdEncryptionCipherUtil.createCipherFactory(cipherName, keySpecFactoryName, null);
            NdEncryptionManager encryptMgr = factory.newRepositoryEncryptionManager(fact);
            return NdEncryptionCipherUtil.encryptString(encryptMgr, text);
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
        catch (NdEncryptionCipherException e)
        {
            throw new NdRomException(e);
        }
    }

    /**
     * Loads the extension factories listed in one admin config stream and instantiates each one in
     * order; a null factory list gives an empty array. The stream is closed in every case.
     */
    private NdRomAdminExtension[] loadExtensionsFromStream(NdClassLoadingContext classLoadingContext, InputStream stream) throws NdRomAdminException
    {
        try
        {
            NdRomAdminExtensionFactory[] factories = NdRomAdminConfigLoader.getDefaultRomAdminConfigLoader(classLoadingContext).load(stream).getRomAdminExtensionFactory();
            if (factories != null)
            {
                NdRomAdminExtension[] extensions = new NdRomAdminExtension[factories.length];
                for (int i = 0; i < factories.length; i++)
                {
                    NdRomAdminExtensionFactory factory = factories[i];
                    extensions[i] = factory.newRomAdminExtension();
                }
                return extensions;
            }
            else
            {
                return new NdRomAdminExtension[0]; 
            }
        }
        catch (NdRomException e)
        {
            throw new NdRomAdminException(e);
        }
        finally
        {
            // Closing runs after success or failure; a close error is rethrown wrapped in
            // NdRomAdminException.
            try
            {
                stream.close();
            }
            catch (IOException e)
            {
                throw new NdRomAdminException(new NdRomException(e));
            }
        }
    }

    /**
     * Loads the built-in admin extensions and appends any user-defined ones. The default resource
     * must load, while the user resource is optional.
     */
    private NdRomAdminExtension[] loadDefaultExtensions(NdClassLoadingContext loader) throws NdRomAdminException
    {
        InputStream stream = null;
        try
        {
            stream = NdIOUtil.getResourceAsStream(getClass(), "default_rom_admin_config.cfg", "NdInnovator");
        }
        catch (RuntimeException e)
        {
            throw new NdRomAdminException(new NdRomException(e));
        }
        NdRomAdminExtension[] base = loadExtensionsFromStream(loader, stream);
        stream = null;
        try
        {
            // A failure to open the user resource is treated as no user resource at all.
            stream = NdIOUtil.getResourceAsStream(getClass(), "user_defined_rom_admin_config.cfg", "NdInnovator");
        }
        catch (RuntimeException e)
        {
            stream = null;
        }
        if (stream != null)
        {
            NdRomAdminExtension[] userExtensions = loadExtensionsFromStream(loader, stream);
            // Example: two default extensions and one user extension give a three-element array
            // with the user extension last.
            if (userExtensions.length > 0)
            {
                if (base.length == 0)
                {
                    base = userExtensions;
                }
                else
                {
                    NdRomAdminExtension[] oldExtensions = base;
                    base = new NdRomAdminExtension[oldExtensions.length + userExtensions.length];
                    System.arraycopy(oldExtensions, 0, base, 0, oldExtensions.length);
                    System.arraycopy(userExtensions, 0, base, oldExtensions.length, userExtensions.length);
                }
            }
        }
        return base;
    }
    
    public NdRomAdminExtension[] getExtensions(NdClassLoadingContext loader) throws NdRomAdminException
    {
        // The first call that finds no cache loads the extensions and stores them, so the loader
        // only matters for that call.
        NdRomAdminExtension[] extensions = cachedExtensions;
        if (extensions == null)
        {
            extensions = loadDefaultExtensions(loader);
            cachedExtensions = extensions;
        }
        return extensions;
    }

    public void migrateSFForms(NdWorkspaceConnection connection) throws NdRomException {
        // Runs the form migration utility against the connection, passing this admin along.
        new NdRomAdminSFFormMigrationUtil(connection, this).run();
    }
}
