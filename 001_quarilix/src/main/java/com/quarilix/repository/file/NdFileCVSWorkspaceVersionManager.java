package com.quarilix.repository.file;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryFactory;
import com.quarilix.repository.base.NdRepositoryEntryFilter;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionException;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositoryVersionLabel;
import com.quarilix.repository.base.NdRepositoryVersionNameConflictException;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdRepositoryVersionScmConnectionException;
import com.quarilix.repository.base.NdWorkspaceVersionManager;
import com.quarilix.repository.base.NdWorkspaceVersionManagerEvent;
import com.quarilix.repository.base.NdWorkspaceVersionManagerListener;
import com.quarilix.repository.config.NdRepositoryVersionManagerConfig;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.NdSystemProperties;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import org.netbeans.lib.cvsclient.Client;
import org.netbeans.lib.cvsclient.admin.Entry;
import org.netbeans.lib.cvsclient.command.DefaultFileInfoContainer;
import org.netbeans.lib.cvsclient.command.FileInfoContainer;
import org.netbeans.lib.cvsclient.command.add.AddCommand;
import org.netbeans.lib.cvsclient.command.admin.AdminCommand;
import org.netbeans.lib.cvsclient.command.admin.AdminInformation;
import org.netbeans.lib.cvsclient.command.commit.CommitCommand;
import org.netbeans.lib.cvsclient.command.diff.DiffCommand;
import org.netbeans.lib.cvsclient.command.log.LogCommand;
import org.netbeans.lib.cvsclient.command.remove.RemoveCommand;
import org.netbeans.lib.cvsclient.command.status.StatusCommand;
import org.netbeans.lib.cvsclient.command.status.StatusInformation;
import org.netbeans.lib.cvsclient.command.tag.TagCommand;
import org.netbeans.lib.cvsclient.command.update.UpdateCommand;
import org.netbeans.lib.cvsclient.connection.AuthenticationException;
import org.netbeans.lib.cvsclient.connection.Connection;
import org.netbeans.lib.cvsclient.event.CVSAdapter;
import org.netbeans.lib.cvsclient.event.FileAddedEvent;
import org.netbeans.lib.cvsclient.event.FileInfoEvent;
import org.netbeans.lib.cvsclient.event.FileRemovedEvent;
import org.netbeans.lib.cvsclient.event.FileUpdatedEvent;
import org.netbeans.lib.cvsclient.event.MessageEvent;
import org.netbeans.lib.cvsclient.file.FileStatus;
import org.netbeans.lib.cvsclient.response.ErrorMessageResponse;
import org.netbeans.lib.cvsclient.response.ErrorResponse;

public class NdFileCVSWorkspaceVersionManager extends NdAbstractFileCVSManager implements NdWorkspaceVersionManager {
    private static final String PATH_SEPARATOR = "/";

    private static final String UPDATING_MESSAGE_PREFIX = "cvs update: Updating ";

    private static final String CURRENT_DIR = ".";

    // Name of the temporary folder used while re-adding deleted files.
    private static final String TEMP_FOLDER_NAME = "com_quarilix_cvs_temporary_folder";

    /**
     * Disables the JavaCVS multiple commands warning for the whole system.
     */
    static {
        // This setting applies to every JavaCVS client in the JVM once the class is loaded.
        System.getProperties().put("javacvs.multiple_commands_warning", "false");
    }

    private NdRepositoryEntryFactory entryFactory;

    private Vector listeners;

    private Boolean connected;

    /**
     * Constructor which takes in the Repository.
     *
     * @param repository the Repository object associated with this manager.
     * @throws NdRepositoryException if any error occurs.
     */
    public NdFileCVSWorkspaceVersionManager(NdRepository repository) throws NdRepositoryException {
        try {
            NdRepositoryVersionManagerConfig repositoryVersionManagerConfig = repository.getRepositoryConfig().getRepositoryVersionManagerConfig();
            NdFileCVSServerConnection versioningRepositoryConnection;
            try {
                // The configured connection must be an NdFileCVSServerConnection. Any other type
                // is reported as a missing CVS server connection.
                versioningRepositoryConnection = (NdFileCVSServerConnection) repositoryVersionManagerConfig.getVersioningRepositoryConnection();
            } catch (ClassCastException ex) {
                throw new NdRepositoryException(NdStrings.get("NoCVSServerConnection"));
            }
            // The listener list is created before initRepository runs.
            listeners = new Vector();
            initRepository(repository);
            setVersioningConnection(versioningRepositoryConnection);

        } catch (IOException ex) {
            throw new NdRepositoryException(ex);
        }
    }

    /**
     * Enables or disables a persistent client connection.
     *
     * @param persistentConnectionEnabled true to enable persistent connections
     * @throws NdRepositoryException if error occurs.
     */
    public void enablePersistentConnection(boolean persistentConnectionEnabled) throws NdRepositoryException {
        // Passing false clears the persistent client.
        setPersistentClient(persistentConnectionEnabled ? createClient() : null);
    }

    /**
     * Accessor method, see enablePersistentConnection.
     *
     * @return is a persistent connection enabled or not.
     */
    public boolean isPersistentConnectionEnabled() {
        return getPersistentClient() != null;
    }

     /**
     * Get the entry filter for this implementation.
     *
     * @return the CVS entry filter.
     */
    public NdRepositoryEntryFilter getEntryFilter() {
        // A new filter is created on each call.
        return new NdFileCVSRepositoryEntryFilter();
    }

    /**
     * Registers a listener for notification of workspace events.
     *
     * @param listener the listener for workspace events
     */
    public void addWorkspaceVersionManagerListener(NdWorkspaceVersionManagerListener listener) {
        listeners.addElement(listener);
    }

    /**
     * Removes a workspace listener.
     *
     * @param listener the listener to be removed
     */
    public void removeWorkspaceVersionManagerListener(NdWorkspaceVersionManagerListener listener) {
        listeners.removeElement(listener);
    }

    /**
     * Opens a connection to the server.
     *
     * @throws NdRepositoryException if error occurs.
     */
    public void openConnection() throws NdRepositoryException {
        // The flag is either null or Boolean.TRUE, so comparing by identity is enough.
        if (connected == Boolean.TRUE) return;
        Connection connection = CvsSupport.createConnection(getCvsRoot());
        try {
            // The connection is only verified, not kept open. Authentication failures are reported
            // as SCM connection errors.
            connection.verify();
        } catch (AuthenticationException ex) {
            throw new NdRepositoryVersionScmConnectionException(ex);
        }
        connected = Boolean.TRUE;
    }

    /**
     * Closes the connection to the server.
     *
     * @throws NdRepositoryException if error occurs.
     */
    public void closeConnection() throws NdRepositoryException {
        // Only the flag is cleared. The server is not contacted.
        connected = null;
    }

    /**
     * Sets the entry factory associated with the repository.
     *
     * @param entryFactory the factory for creating new entries.
     */
    public void setRepositoryEntryFactory(NdRepositoryEntryFactory entryFactory) {
        this.entryFactory = entryFactory;
    }

    /**
     * Returns whether the version manager is connected to it's server.
     *
     * @return true if the version manager is connected, false otherwise.
     * @throws NdRepositoryException if error occurs.
     */
    public boolean isServerConnected() throws NdRepositoryException {
        return connected == Boolean.TRUE;
    }

    /**
     * Update all the files in the given location (recursively, if applicable).
     *
     * @param location  The location in the workspace of this repository
     *                  to update.
     * @param recursive whether to operate recursively on the location.
     * @throws NdRepositoryException if error occurs.
     */
    public void update(NdLocation location, boolean recursive) throws NdRepositoryException {
        File[] files = new File[] {toLocalFile(location)};
        UpdateCommand command = createUpdateCommand(files);
        command.setRecursive(recursive);

        // If recursive is set to true, we also build the directories if necessary.
        if (recursive) command.setBuildDirectories(true);

        Client client = createClient();
        try {
            CVSAdapter adapter;
            if (!recursive) adapter = new NdFileCVSUpdatedDirectoryHandler();
            else adapter = new TreeUpdateAdapter(this, location);

            // the first update command will check out files and directories
            executeWithClient(client, command, true, adapter);

            File[] files1 = null;
            if (adapter instanceof TreeUpdateAdapter) {
                files1 = ((TreeUpdateAdapter) adapter).getChangedFiles();
            } else if (adapter instanceof NdFileCVSUpdatedDirectoryHandler) {
                files1 = ((NdFileCVSUpdatedDirectoryHandler) adapter).getConflictFiles();
            }
            // if any conflicting files were found, we throw a name conflict exception
            if ((files1 != null) && (files1.length > 0)) {
                // Slots for attributes files are left null in the array passed to the exception.
                NdRepositoryEntry[] entrys = new NdRepositoryEntry[files1.length];
                for (int i = 0; i < files1.length; i++) {
                    File file = files1[i];
                    if (!file.getName().endsWith(".innovator_attbs")) {
                        entrys[i] = lookupEntry(toLocation(file));
                    }
                }
                // When this is thrown, the update of the folder's attributes file below is
                // skipped.
                throw new NdRepositoryVersionNameConflictException(NdStrings.get("FoundConflictingEntriesInUpdate"), entrys);
            }

            // In non-recursive mode, let the directory handler restore missing directories.
            if (!recursive) {
                // This removes the manager as a CVS listener, so events raised while restoring
                // directories are not forwarded by fileUpdated, fileAdded or fileRemoved.
                client.getEventManager().removeCVSListener(this);
                ((NdFileCVSUpdatedDirectoryHandler) adapter).restoreMissingDirectories(client, files[0],
                        getModuleName(), client.getGlobalOptions(), getCvsRoot(), getCvsEnvironment());
            }

            // We always issue another cvs update command for the .innovator_attbs file of the folder.
            File file = new File(files[0].getParentFile(), files[0].getName() + ".innovator_attbs");
            UpdateCommand command1 = createUpdateCommand(new File[] {file});
            command1.setRecursive(false);

            executeWithClient(client, command1, false, null);
        } finally {
            releaseClient(client);
        }
    }

    /**
     * Update the specified repository files.
     *
     * @param entrys the RepositoryEntries to update.
     * @throws NdRepositoryException if error occurs.
     */
    public void update(NdRepositoryEntry[] entrys) throws NdRepositoryException {
        UpdateCommand command = createUpdateCommand(toFiles(entrys, true));
        command.setRecursive(false);
        runCommand(command);
    }

    /**
     * Set the specified label on the specified entries.
     *
     * @param entrys the RepositoryEntries to set the label on.
     * @param label  the String label representing the version name.
     * @throws NdRepositoryException if error occurs.
     */
    public void setLabel(NdRepositoryEntry[] entrys, String label) throws NdRepositoryException {
        TagCommand command = createTagCommand(toFiles(entrys, true));
        command.setTag(label);
        command.setDeleteTag(false);
        command.setRecursive(false);
        runCommand(command);
    }

    /**
     * Delete the specified label from the specified entries.
     *
     * @param entrys the RepositoryEntries to delete the label from.
     * @param label  the String label representing the version name.
     * @throws NdRepositoryException if error occurs.
     */
    public void deleteLabel(NdRepositoryEntry[] entrys, String label) throws NdRepositoryException {
        TagCommand command = createTagCommand(toFiles(entrys, true));
        command.setTag(label);
        command.setDeleteTag(true);
        command.setRecursive(false);
        runCommand(command);
    }

    /**
     * Check out (lock) the specified repository entries.
     *
     * @param entrys the RepositoryEntries to check out.
     * @throws NdRepositoryException if error occurs.
     */
    public void checkOut(NdRepositoryEntry[] entrys) throws NdRepositoryException {

        Client client = createClient();
        try {
            File[] files = toFiles(entrys, true);

            // For lock command, we have to partition the file array into subgroups based on
            // the branch name, and lock files for each group respectively.
            NdHashMap map = groupFilesByRevision(client, files);
            Enumeration enumeration = map.keys();

            // With a single branch group, the original array is locked as a whole and the grouped
            // Vector is not copied. If files is empty, the map is empty and nothing is locked.
            if (map.size() == 1) {
                Object key = enumeration.nextElement();
                if (key == "") key = null;
                lockFiles(client, files, (String) key);
            } else {
                while (enumeration.hasMoreElements()) {
                    Object revisionName = enumeration.nextElement();
                    Vector files1 = (Vector) map.get(revisionName);
                    if (revisionName == "") revisionName = null;
                    File[] lockedFiles = new File[files1.size()];
                    files1.copyInto(lockedFiles);
                    lockFiles(client, lockedFiles, (String) revisionName);
                }
            }
        } finally {
            releaseClient(client);
        }

    }

    /***
     * Group the file list into subgroups by the branch names.
     * @param client the client to be used to issue CVS command.
     * @param files the files to be grouped.
     * @return a NdHashMap object with key = branch name ("" for none), value = Vector of files.
     * @throws NdRepositoryException if error occurs.
     */
    NdHashMap groupFilesByRevision(Client client, File[] files) throws NdRepositoryException {
        VersionBranchResultSet[] resultSets = fetchStatusInfos(client, files);
        NdHashMap map = new NdHashMap(files.length, (float) 1.0);

        for (int i = 0; i < files.length; i++) {
            // This relies on fetchStatusInfos returning one result per file, in the same order as
            // files.
            String revisionName = resultSets[i].getBranchName();
            // A null branch is stored under "" as the map key. Every caller turns "" back into
            // null before running a command, so no branch option is sent.
            if (revisionName == null) revisionName = "";
            Vector files1 = (Vector) map.get(revisionName);
            if (files1 == null) {
                files1 = new Vector();
                map.put(revisionName, files1);
            }
            files1.addElement(files[i]);
        }
        return map;
    }

    /**
     * Cancel the check out of the specified repository entries.
     *
     * @param entrys the RepositoryEntries to cancel the check out of.
     * @throws NdRepositoryException if error occurs while running the unlock command.
     */
    public void cancelCheckOut(NdRepositoryEntry[] entrys) throws NdRepositoryException {
        cancelCheckOutFiles(toFiles(entrys, true));
    }

    /**
     * Cancel the check out of the specified files, and revert the files to their working revision.
     *
     * @param files the files whose check out to be cancelled.
     * @throws NdRepositoryException if error occurs.
     */
    private void cancelCheckOutFiles(File[] files) throws NdRepositoryException {
        Client client = createClient();
        File[] filesToUnlock = null;
        try {
            File[] filesToRemove = expandFiles(files);
            NdHashMap map = fetchWorkingRevisions(client, filesToRemove);

            // group files to unlock by the branch name
            NdHashMap map1 = groupFilesByRevision(client, files);
            Enumeration enumeration = map1.keys();
            if (map1.size() == 1) {
                Object key = enumeration.nextElement();
                if (key == "") key = null;
                revertFilesToRevision(client, (String) key, filesToUnlock, filesToRemove, map);
            } else {
                while (enumeration.hasMoreElements()) {
                    Object revisionName = enumeration.nextElement();
                    Vector files1 = (Vector) map1.get(revisionName);
                    if (revisionName == "") revisionName = null;
                    filesToUnlock = new File[files1.size()];
                    files1.copyInto(filesToUnlock);
                    revertFilesToRevision(client, (String) revisionName, filesToUnlock, expandFiles(filesToUnlock), map);
                }
            }
        } finally {
            releaseClient(client);
        }
    }

    /**
     * Unlock the locked files and revert them to a specified revision.
     *
     * @param client     the Client to be used to run CVS commands.
     * @param revisionName  the branch name to use in CVS command.
     * @param files      the locked files to unlock and revert.
     * @param filesToRemove the files to remove from file system before unlock.
     * @param map        NdHashMap with key = File, value = the working revision number.
     * @throws NdRepositoryException if error occurs.
     */
    private void revertFilesToRevision(Client client, String revisionName, File[] files,
                                       File[] filesToRemove, NdHashMap map) throws NdRepositoryException {
        try {
            // With toDelete true, unlockFiles deletes each local file first and unlocks only the
            // ones it managed to delete. From here on, files holds just those, and filesToDelete
            // holds the ones that could not be deleted.
            File[][] filesInfo = unlockFiles(client, filesToRemove, revisionName, true);
            files = filesInfo[0];
            File[] filesToDelete = filesInfo[1];
            NdHashMap fileMap = null;
            if (filesToDelete.length != 0) {
                fileMap = new NdHashMap(filesToDelete.length, (float) 1.0);
                for (int i = 0; i < filesToDelete.length; i++)
                    fileMap.put(filesToDelete[i], Boolean.TRUE);
            }
            Vector vector1 = new Vector();
            Vector vector2 = new Vector();
            String lineSeparator = NdSystemProperties.getLineSeparator();
            boolean replaceLineSeparator = true;
            // Line endings are rewritten only when the system separator is something other than a
            // lone "\n". For example, on a "\r\n" system the line "abc\n" is written as "abc"
            // followed by "\r\n". Binary entries are always written unchanged.
            if (lineSeparator.length() == 1 && lineSeparator.equals("\n"))
                replaceLineSeparator = false;
            for (int i = 0; i < files.length; i++) {
                // We don't try to revert a file that could not be deleted.
                if (fileMap != null && fileMap.get(files[i]) != null)
                    continue;
                UpdateCommand command = new UpdateCommand();
                // With output piped, the server sends the content to the collector instead of
                // writing the working file. The loop below writes the collected lines back to the
                // deleted path itself.
                command.setPipeToOutput(true);
                // The update is by the working revision recorded before the delete, so each file
                // is rebuilt with the content it had when checked out, not with the branch head.
                command.setUpdateByRevision((String) map.get(files[i]));
                command.setFiles(new File[] {files[i]});
                OutputCollector collector = new OutputCollector();
                try {
                    executeWithClient(client, command, true, collector);
                    String[] lines = collector.getOutputLines();
                    BufferedWriter writer = new BufferedWriter(new FileWriter(files[i]));
                    Entry entry = client.getEntry(files[i]);
                    for (int j = 0; j < lines.length; j++) {
                        // If the system line separator is not "\n", text lines ending
                        // with "\n" are written with the system line separator instead.
                        if (replaceLineSeparator && !entry.isBinary() && lines[j].endsWith("\n")) {
                            writer.write(lines[j].substring(0, lines[j].length() - 1));
                            writer.newLine();
                        } else writer.write(lines[j]);
                    }
                    writer.close();
                } catch (NdRepositoryException ex) {
                    // Try the next revert if an exception occurs, and collect all exceptions;
                    // they are thrown together at the end of the method.
                    vector1.addElement(ex);
                    vector2.addElement(toLocation(files[i]));
                } catch (IOException ex) {
                    vector1.addElement(new NdRepositoryException(ex));
                    vector2.addElement(toLocation(files[i]));
                }
            }
            if (vector1.size() != 0) {
                int length;
                if (fileMap != null)
                    length = vector1.size() + filesToDelete.length;
                else length = vector1.size();
                // Both arrays have room for every revert failure plus every file that could not be
                // deleted. The revert failures come first, in file order, and the delete failures
                // follow from index count.
                NdLocation[] locations = new NdLocation[length];
                NdRepositoryException[] exceptions = new NdRepositoryException[length];
                vector2.copyInto(locations);
                vector1.copyInto(exceptions);
                if (fileMap != null) {
                    int count = vector1.size();
                    for (int i = 0; i < filesToDelete.length; i++) {
                        locations[i + count] = toLocation(filesToDelete[i]);
                        exceptions[i + count] = new NdRepositoryException(NdStrings.formatOne("UnableToDeleteFile", locations[i + count]));

                    }
                }
                throw new NdRepositoryVersionException(exceptions, locations);
            } else {
                // Report all files that could not be deleted.
                if (fileMap != null) {
                    NdLocation[] locations = new NdLocation[filesToDelete.length];
                    NdRepositoryException[] exceptions = new NdRepositoryException[filesToDelete.length];
                    for (int i = 0; i < filesToDelete.length; i++) {
                        locations[i] = toLocation(filesToDelete[i]);
                        exceptions[i] = new NdRepositoryException(NdStrings.formatOne("UnableToDeleteFile", locations[i]));
                    }
                    throw new NdRepositoryVersionException(exceptions, locations);
                }
            }
        }
        finally {
            // Fire an event to inform the listeners each file that has been unlocked and reverted.
			if( files != null ) {
                // This runs even when an exception is being thrown. At that point files is either
                // the unlocked set or, if unlockFiles itself failed, the array passed in, which
                // the null check covers.
                for (int i = 0; i < files.length; i++) {
                    fireVersionEvent(toLocation(files[i]), files[i].isDirectory(), 1);
                }
            }
		}
    }

    /**
     * Fetch the working revision information for each file.
     *
     * @param client the Client to be used to run commands.
     * @param files  the files whose working revisions are fetched.
     * @return NdHashMap with key = File, value = working revision number.
     * @throws NdRepositoryException if error occurs.
     */
    private NdHashMap fetchWorkingRevisions(Client client, File[] files) throws NdRepositoryException {
        NdHashMap map = new NdHashMap(files.length, (float) 1.0);

        // An empty input returns an empty map without contacting the server.
        if (files.length != 0) {
            StatusCommand command = new DefaultStatusCommand();
            command.setRecursive(false);
            command.setIncludeTags(false);
            command.setFiles(files);
            executeWithClient(client, command, true, new RevisionCollector(map));
        }
        return map;
    }

    /**
     * Check in the specified entries.
     *
     * @param entrys the RepositoryEntries to check in.
     * @param label  the commit message.
     * @throws NdRepositoryException if error occurs.
     */
    public void checkIn(NdRepositoryEntry[] entrys, String label) throws NdRepositoryException {
        Client client = createClient();
        try {
            File[] files = toFiles(entrys, true);

            addMissingDirectories(client, files);

            File[] filesToCheckIn = collectFilesToCheckIn(client, files);

            // Conflicts are checked and unknown files are added before the commit, so a conflict
            // aborts the check-in before anything is committed.
            checkStatusAndAdd(client, filesToCheckIn);

            // Group the files by branch name, so that they can be unlocked per branch.
            NdHashMap map = groupFilesByRevision(client, filesToCheckIn);

            // Finally, we check in the files that are added to the client
            CommitCommand command = createCommitCommand(filesToCheckIn, label);
            command.setRecursive(false);
            // A forced commit creates a new revision even for files whose content is unchanged.
            command.setForceCommit(true);

            executeWithClient(client, command, false, null);

            Enumeration enumeration = map.keys();
            if (map.size() == 1) {
                Object key = enumeration.nextElement();
                if (key == "") key = null;
                // Unlocking after check-in does not delete the local files. The committed working
                // copies stay in place.
                unlockFiles(client, filesToCheckIn, (String) key, false);
            } else {
                while (enumeration.hasMoreElements()) {
                    Object revisionName = enumeration.nextElement();
                    Vector files1 = (Vector) map.get(revisionName);
                    if (revisionName == "") revisionName = null;
                    File[] unlockedFiles = new File[files1.size()];
                    files1.copyInto(unlockedFiles);
                    unlockFiles(client, unlockedFiles, (String) revisionName, false);
                }
            }
        } finally {
            releaseClient(client);
        }
    }

    /**
     * Check the status of files and add those that are unknown to the server.
     *
     * @param client the Client to be used to run the commands.
     * @param files  the files to add, if necessary.
     * @throws NdRepositoryVersionNameConflictException if conflict entries are found.
     */
    private void checkStatusAndAdd(Client client, File[] files) throws NdRepositoryException {
        StatusCommand command = new DefaultStatusCommand();
        command.setRecursive(false);
        command.setFiles(files);
        command.setIncludeTags(false);

        StatusCollector collector = new StatusCollector();
        executeWithClient(client, command, false, collector);
        File[] unknownFiles = collector.getUnknownFiles();
        File[] conflictFiles = collector.getConflictFiles();

        // If the entry to be checked in has some conflict with the version in the
        // server, we throw a name conflict exception containing the conflicting entries.
        if (conflictFiles.length != 0) {
            NdRepositoryEntry[] entrys = new NdRepositoryEntry[conflictFiles.length];
            for (int i = 0; i < conflictFiles.length; i++) {
                File file = conflictFiles[i];
                if (!file.getName().endsWith(".innovator_attbs"))
                    entrys[i] = lookupEntry(toLocation(file));
            }
            throw new NdRepositoryVersionNameConflictException(NdStrings.get("CheckinFailedDueToConflictingEntries"), entrys);
        }

        // If the entry is unknown by the server, we add it before committing the change.
        if (unknownFiles.length != 0) {
            AddCommand command1 = new AddCommand();
            command1.setFiles(unknownFiles);
            executeWithClient(client, command1, false, null);
        }
    }

    /**
     * Deletes the specified entries. Only plain files are removed.
     *
     * @param entrys the RepositoryEntries to be deleted (removed from the server).
     * @throws NdRepositoryException if error occurs.
     */
    public void delete(NdRepositoryEntry[] entrys) throws NdRepositoryException {
        RemoveCommand command = new RemoveCommand();
        command.setRecursive(false);
        // Local files are deleted before the remove is sent.
        command.setDeleteBeforeRemove(true);

        File[] files = toFiles(entrys, true);
        Vector files1 = new Vector(files.length);
        // Directories and paths that are not existing files are dropped. If none remain, the
        // server is not contacted.
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                files1.addElement(files[i]);
            }
        }
        int length = files1.size();
        if (length == 0) {
            return;
        }
        files = new File[length];
        files1.copyInto(files);
        command.setFiles(files);
        runCommand(command);
    }

    /**
     * Cancel the deletion specified entries.
     *
     * @param entrys RepositoryEntries to cancel deletion of.
     */
    public void cancelDelete(NdRepositoryEntry[] entrys) throws NdRepositoryException {
        File[] files = toFiles(entrys, true);
        Vector vector1 = new Vector(files.length);
        Vector vector2 = new Vector();
        try {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory())
                    continue;
                vector1.addElement(files[i]);
                // Each local copy is moved into a temporary folder in the same parent while the
                // add runs. The finally block moves it back.
                File file = new File(files[i].getParentFile(), TEMP_FOLDER_NAME);
                if (!file.exists()) {
                    file.mkdir();
                    vector2.addElement(file);
                }
                files[i].renameTo(new File(file, files[i].getName()));
            }
            AddCommand command = new AddCommand();
            File[] files1 = new File[vector1.size()];
            vector1.copyInto(files1);
            command.setFiles(files1);
            runCommand(command);
        } finally {
            // Only temporary folders created by this call are emptied and removed. A folder that
            // already existed is left as it is.
            for (Enumeration e = vector2.elements(); e.hasMoreElements();) {
                File file = (File) e.nextElement();
                File file1 = file.getParentFile();
                File[] existingFiles = file.listFiles();
                for (int j = 0; j < existingFiles.length; j++) {
                    File file2 = new File(file1, existingFiles[j].getName());
                    // Whatever the add left at the original path is deleted, so the moved-aside
                    // copy can take its place.
                    file2.delete();
                    existingFiles[j].renameTo(file2);
                }
                file.delete();
            }
        }
    }

    /**
     * Retrieve version labels associated with the specified repository entries.
     *
     * @param entrys RepositoryEntries to get labels of.
     * @return NdRepositoryVersionLabel[][] Labels matrix for the specified entries.
     * @throws NdRepositoryException if error occurs.
     */
    public NdRepositoryVersionLabel[][] getLabels(NdRepositoryEntry[] entrys) throws NdRepositoryException {
        return fetchLabels(toFiles(entrys, false));
    }

    /**
     * Get the lock information for the specified entries.
     *
     * @param entrys RepositoryEntries to retrieve lock information from.
     * @return NdRepositoryEntryLockInfo[] the lock information of the entries.
     */
    public NdRepositoryEntryLockInfo[] getEntryLockInfos(NdRepositoryEntry[] entrys) throws NdRepositoryException {
        return fetchEntryLockInfos(toFiles(entrys, false));
    }

    /**
     * Retrieves histories of the specified entries from the version server.
     *
     * @param entrys RepositoryEntries to get histories from.
     * @return NdRepositoryVersionHistory[][] Histories of the files.
     * @throws NdRepositoryException if error occurs.
     */
    public NdRepositoryVersionHistory[][] getHistories(NdRepositoryEntry[] entrys) throws NdRepositoryException {
        return fetchHistories(toFiles(entrys, false));
    }

    /**
     * Retrieves the differences of the specified item between the two specified versions.
     *
     * @param item     RepositoryEntries to get differences from.
     * @param version1 The first version to compare with.
     * @param version2 The second version to compare with.
     * @return String Difference between the two specified versions.
     * @throws NdRepositoryException if error occurs.
     */
    public String difference(NdRepositoryItem item, String version1, String version2) throws NdRepositoryException {
        DiffCommand command = new DiffCommand();
        command.setUnifiedDiff(true);
        command.setFiles(new File[] {toLocalFile(NdRepositorySupport.getLocation(item))});

        if (version2 == null) {
            // With both versions null, the working file is diffed against its repository revision.
            // With only version1 given, it is diffed against version1. With both given, the two
            // revisions are compared.
            if (version1 == null) {
                StatusCommand command1 = new DefaultStatusCommand();
                command1.setFiles(new File[] {toLocalFile(NdRepositorySupport.getLocation(item))});
                RepositoryRevisionReader reader = new RepositoryRevisionReader();
                executeCommand(command1, true, reader);
                version1 = reader.getRepositoryRevision();
            }
            command.setRevision1(version1);
        } else {
            // A second version requires a first.
            if (version1 == null)
                throw new NdRepositoryException(NdStrings.get("Version1IsNull"));

            command.setRevision1(version1);
            command.setRevision2(version2);
        }

        DiffOutputCollector collector = new DiffOutputCollector();
        // cvs diff exits with 1 when the versions differ, so only the server's error lines (an
        // unknown revision, say) fail it.
        executeCommand(command, false, collector);
        if (collector.errors.size() != 0)
            throw new NdFileCVSCommandException(command.getCVSCommand(), (String[]) collector.errors.toArray(new String[0]));
        return collector.getDiffOutput();
    }

    /**
     * Retrieves the specified version of the specified item from the version server.
     *
     * @param item    RepositoryEntries to get repository item from.
     * @param version The version to fetch.
     * @return NdRepositoryItem Item retrieved from the server.
     * @throws NdRepositoryException if error occurs.
     */
    public NdRepositoryItem getItemByVersion(NdRepositoryItem item, String version) throws NdRepositoryException {
        Client client = createClient();
        try {
            File file = toEntryFile(item, false);
            NdRepositoryVersionHistory log = fetchLogEntry(client, file, version);
            // A revision that records a deletion has no content, so the contents are read from the
            // revision before it.
            if (log.isDeleted()) {
                version = getPreviousRevision(version);
            }
            String content = fetchContentsAtRevision(client, file, version);
            File attributesFile = new File(file.getParentFile(), file.getName() + ".innovator_attbs");
            // The attributes file is read at the same revision string as the item.
            String xml = fetchContentsAtRevision(client, attributesFile, version);
            NdRepositoryEntryAttribute[] ndRepositoryEntryAttributes = NdRepositorySupport.parseEntryAttributesFromContents(xml);
            return entryFactory.newItem(NdRepositorySupport.getLocation(item), content, ndRepositoryEntryAttributes);
        } finally {
            releaseClient(client);
        }
    }

    /**
     * Retrieves the version history for the specified file at the specified version.
     *
     * @return The version history for the specified file at the specified version.
     * @throws NdRepositoryException if error occurs.
     */
    private NdRepositoryVersionHistory fetchLogEntry(Client client, File file, String version) throws NdRepositoryException {
        LogCommand command = new LogCommand();
        command.setNoTags(true);
        command.setRecursive(false);
        command.setFiles(new File[] {file});
        command.setRevisionFilter(version);
        NdHashMap map = new NdHashMap(1, (float) 1.0);
        executeWithClient(client, command, true, new LogHistoryCollector(map));
        // The requested revision must exist in the file's log, because only the first history
        // found for the file is returned.
        NdRepositoryVersionHistory[] logs = (NdRepositoryVersionHistory[]) map.get(file);
        return logs[0];
    }

    /**
     * Returns the status of the entries.
     *
     * @param entrys RepositoryEntries to check the status of.
     * @return NdRepositoryVersionResultSet[] Status of the specified entries.
     * @throws NdRepositoryException if error occurs.
     */
    public NdRepositoryVersionResultSet[] getStatusInfos(NdRepositoryEntry[] entrys) throws NdRepositoryException {
        Client client = createClient();
        try {
            return fetchStatusInfos(client, toFiles(entrys, false));
        } finally {
            releaseClient(client);
        }
    }

    /**
     * Returns whether the version manager supports the specified feature.
     *
     * @param feature the feature constant
     * @return true if this manager's underlying scm supports the feature and false
     *         otherwise
     */
    public boolean isFeatureSupported(int feature) {
        switch (feature) {
            case 1:
                return true;
            case 2:
                return true;

            default:
                return false;
        }
    }

    /**
     * Returns whether an entry at the specified location is a part of the baseline
     * managed (versioned) by this version manager.
     *
     * @param location      the location of the entry.
     * @param includeStatus if false, false is returned without querying the server,
     *                      otherwise its versioned status is checked.
     * @return true if the entry is part of the baseline and false otherwise.
     * @throws NdRepositoryException if an error occurs.
     */
    public boolean isVersioned(NdLocation location, boolean includeStatus) throws NdRepositoryException {
        // Without includeStatus, false is returned and the server is not queried.
        if (!includeStatus) return false;

        StatusCommand command = new DefaultStatusCommand();
        command.setRecursive(false);
        command.setIncludeTags(false);
        command.setFiles(new File[] {toLocalFile(location)});

        KnownStatusChecker checker = new KnownStatusChecker();
        executeCommand(command, false, checker);
        return checker.isKnown();
    }

    /**
     * Lock the specified files with the CVS 'admin -l' command and make the locked files writable.
     *
     * @param files files to lock
     */
    private void lockFiles(Client client, File[] files, String revisionName) throws NdRepositoryException {
        AdminCommand command = new AdminCommand();
        command.setFiles(files);
        command.setLock();
        command.setRecursive(false);
        // A null branch sends no branch option with the command.
        if (revisionName != null) command.setBranch(revisionName);

        LockResultCollector adapter = new LockResultCollector();
        executeWithClient(client, command, false, adapter);
        File[] lockedFiles = adapter.getLockedFiles();
        Vector locationsToThrow = new Vector(lockedFiles.length);
        for (int i = 0; i < lockedFiles.length; i++) {
            try {
                // Files are made writable before any error is raised, so files that were actually
                // locked can be edited even if the call then throws.
                CvsSupport.makeWritable(lockedFiles[i]);
            } catch (IOException ex) {
                locationsToThrow.addElement(lockedFiles[i]);
            }
        }

        // create this array first from the collection of files that could not be made writable
        File[] unwritableFiles = new File[locationsToThrow.size()];
        locationsToThrow.copyInto(unwritableFiles);

        // If no file was locked and CVS reported errors, we issue a single error
        // containing all CVS messages.
        if (adapter.hasErrors()) {
            throw new NdFileCVSCommandException(command.getCVSCommand(), adapter.getErrorMessages());
        }

        // Throw an exception indicating that other users have locks on the file.
        files = adapter.getFilesHeldByOthers();
        // Locks held by others take precedence. When some are found, files that could not be made
        // writable are not reported.
        if (files.length != 0) {
            NdLocation[] fileLocations = new NdLocation[files.length];
            NdRepositoryException[] exceptions = new NdRepositoryException[files.length];
            for (int i = 0; i < files.length; i++) {
                fileLocations[i] = toLocation(files[i]);
                exceptions[i] = new NdRepositoryException(NdStrings.formatOne("UnableToLockFile", fileLocations[i]));
            }
            throw new NdRepositoryVersionException(exceptions, fileLocations);
        } else if (unwritableFiles.length != 0) {
            // For all files that cannot be set writable throw an exception.
            NdLocation[] locations = new NdLocation[unwritableFiles.length];
            NdRepositoryException[] exceptions = new NdRepositoryException[unwritableFiles.length];
            for (int i = 0; i < unwritableFiles.length; i++) {
                locations[i] = toLocation(unwritableFiles[i]);
                exceptions[i] = new NdRepositoryException(NdStrings.formatOne("UnableToSetFileWritable", locations[i]));
            }
            throw new NdRepositoryVersionException(exceptions, locations);
        }
    }

    /**
     * Unlock the specified files with the CVS 'admin -u' command, optionally deleting
     * them locally first.
     *
     * @param client       the Client to be used to run the command.
     * @param files        the files to unlock
     * @param revisionName the branch name associated with the files, or null.
     * @param toDelete     whether the local files are deleted first; only deleted files are then unlocked
     * @return the unlocked files and the files that could not be deleted
     */
    private File[][] unlockFiles(Client client, File[] files, String revisionName,
                                 boolean toDelete) throws NdRepositoryException {
        Vector vector1 = new Vector(files.length);

        Vector vector2 = new Vector(files.length);
        // Files that cannot be deleted are returned separately.
        if (toDelete) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].delete())
                    vector2.addElement(files[i]);
                else
                    vector1.addElement(files[i]);
            }
            files = new File[vector2.size()];
            vector2.copyInto(files);
        }
        // Nothing is sent to the server when no file remains. With toDelete false, the first
        // returned array is the input itself and the second is empty.
        if (files.length != 0) {
            AdminCommand command = new AdminCommand();
            command.setFiles(files);
            command.setUnlock();
            command.setRecursive(false);
            if (revisionName != null) command.setBranch(revisionName);
            executeWithClient(client, command, true, null);
        }
        File[] filesToDelete = new File[vector1.size()];
        vector1.copyInto(filesToDelete);
        return new File[][] {files, filesToDelete};
    }

    /**
     * Add any missing folders to CVS.
     *
     * @param client the Client to be used for executing cvs commands on the local directories.
     * @param files  the files whose parent folders need to check in.
     * @throws NdRepositoryVersionException if error occurs.
     */
    private void addMissingDirectories(Client client, File[] files) throws NdRepositoryException {
        // Directories already known to be under CVS.
        NdHashMap map = new NdHashMap(files.length, (float) 1.0);

        File ndWorkspaceRoot = new File(getWorkspaceRoot());

        // Collect locations and exceptions of errors, if any
        Vector vector1 = new Vector();
        Vector vector2 = new Vector();
        for (int i = 0; i < files.length; i++) {
            File entryFile = files[i];
            Stack stack = new Stack();

            // Walk up to the workspace root, collecting directories not yet under CVS.
            while (!entryFile.equals(ndWorkspaceRoot)) {
                if (map.get(entryFile) != null) {
                    break;
                }
                if (entryFile.isDirectory()) {
                    // A directory with a CVS folder is recorded and ends the walk;
                    // others are pushed to be added.
                    if (!(new File(entryFile, "CVS")).exists()) {
                        stack.push(entryFile);
                    } else {
                        // Directories found to have a CVS folder are cached, so later files in the
                        // same tree stop their walk early.
                        map.put(entryFile, Boolean.TRUE);
                        break;
                    }
                }
                entryFile = entryFile.getParentFile();
            }

            // Add every collected folder to CVS, outermost first.
            while (!stack.empty()) {
                File file = (File) stack.pop();
                AddCommand command = new DirectoryAddCommand();
                command.setFiles(new File[] {file});

                try {
                    executeWithClient(client, command, true, null);

                    // We add and commit the .innovator_attbs file of the directory immediately.
                    File attrFile = new File(file.getParentFile(), file.getName() + ".innovator_attbs");
                    if (attrFile.exists()) {
                        File[] selectedFiles = new File[] {attrFile};
                        AddCommand command1 = new AddCommand();
                        command1.setFiles(selectedFiles);
                        executeWithClient(client, command1, true, null);
                        // The commit message is null here, so the attributes file of a new folder
                        // is committed without a message before the main commit.
                        CommitCommand command2 = createCommitCommand(selectedFiles, null);
                        executeWithClient(client, command2, true, null);
                    }
                } catch (NdRepositoryException ex) {
                    vector2.addElement(toLocation(file));
                    vector1.addElement(ex);
                    // After a failed add, the remaining deeper folders for this file are skipped,
                    // but the other files are still processed. All failures are thrown together at
                    // the end.
                    break;
                }
            }
        }
        if (vector1.size() != 0) {
            throwVersionException(vector1, vector2);
        }

    }

    /**
     * Convenience method to throw version exceptions
     */
    private void throwVersionException(Vector exceptions, Vector locations) throws NdRepositoryVersionException {
        Exception[] e = new Exception[exceptions.size()];
        exceptions.copyInto(e);
        NdLocation[] l = new NdLocation[locations.size()];
        locations.copyInto(l);
        throw new NdRepositoryVersionException(e, l);
    }

    /**
     * Collects the files to check in: .innovator_attbs files (adding their directories
     * to CVS if needed) and plain files; directories themselves are skipped.
     *
     * @param client the Client to be used to run the cvs command
     * @param files  the files that passed in by Innovator UI.
     * @return the files to check in.
     * @throws NdRepositoryException if error occurs.
     */
    private File[] collectFilesToCheckIn(Client client, File[] files) throws NdRepositoryException {
        Vector files1 = new Vector();
        for (int i = 0; i < files.length; i++) {
            String fileName = files[i].getName();
            if (fileName.endsWith(".innovator_attbs")) {
                File localDir = files[i].getParentFile();
                // The ".innovator_attbs" suffix is stripped to find the entry it describes. For
                // example, rules.innovator_attbs names rules, which is added to CVS first if it is
                // a directory.
                fileName = fileName.substring(0, fileName.length() - ".innovator_attbs".length());
                File file = new File(localDir, fileName);
                if (file.isDirectory()) addDirectory(client, file);
                files1.addElement(files[i]);
            } else if (!files[i].isDirectory()) {
                files1.addElement(files[i]);
            }
        }
        File[] files2 = new File[files1.size()];
        files1.copyInto(files2);
        return files2;
    }

    /**
     * Adds the directory to CVS if it has no CVS folder yet.
     */
    private void addDirectory(Client client, File directory) throws NdRepositoryException {
        if (!new File(directory, "CVS").exists()) {
            AddCommand command = new DirectoryAddCommand();
            command.setFiles(new File[] {directory});
            executeWithClient(client, command, true, null);
        }
    }

    private static class RevisionCollector extends CVSAdapter {
        private NdHashMap revisionMap;

        RevisionCollector(NdHashMap revisionMap) {
            this.revisionMap = revisionMap;
        }

        public void fileInfoGenerated(FileInfoEvent event) {
            StatusInformation info = (StatusInformation) event.getInfoContainer();
            File file = info.getFile();
            // Directories are skipped, so the map holds only file revisions, keyed by File.
            if (!file.isDirectory()) revisionMap.put(file, info.getWorkingRevision());
        }
    }

    private static class TreeUpdateAdapter extends CVSAdapter {
        private NdHashMap visitedLocations;
        private Vector changedFiles;

        private final NdFileCVSWorkspaceVersionManager outer;

        TreeUpdateAdapter(NdFileCVSWorkspaceVersionManager manager, NdLocation selectedLocation) throws NdRepositoryException {
            outer = manager;

            visitedLocations = new NdHashMap(11, (float) 1.0);

            changedFiles = new Vector();

            NdRepositoryEntry entry = NdRepositorySupport.lookupEntry(manager.getRepository(), selectedLocation);
            if (entry instanceof NdRepositoryDirectory) {
                collectDirectories((NdRepositoryDirectory) entry);
            }
        }

        public void fileInfoGenerated(FileInfoEvent event) {
            // Collect files reported with the conflict type "C", ignoring case.
            FileInfoContainer container = event.getInfoContainer();

            // do not collect .innovator_attbs file into the change list
            if (container.getFile().getName().endsWith(".innovator_attbs"))
                return;

            if (container instanceof DefaultFileInfoContainer) {
                String type = ((DefaultFileInfoContainer) container).getType();
                // Only files whose update type is "C", in either case, are collected as conflicts.
                if ("C".equalsIgnoreCase(type)) {
                    changedFiles.addElement(event.getInfoContainer().getFile());
                }
            }
        }

        public void messageSent(MessageEvent event) {
            if (event.getSource() instanceof ErrorMessageResponse) {
                String message = event.getMessage();
                // The "Updating" progress lines arrive as ErrorMessageResponse messages and name
                // directories with "/" separators. For example, "cvs update: Updating a/b" becomes
                // the location a/b.
                if (message.startsWith(UPDATING_MESSAGE_PREFIX)) {
                    String dirName = message.substring(UPDATING_MESSAGE_PREFIX.length());
                    // Skip the current directory, which must exist anyway.
                    if (!dirName.equals(CURRENT_DIR)) {
                        StringTokenizer st = new StringTokenizer(dirName, PATH_SEPARATOR);
                        Vector vector = new Vector();
                        while (st.hasMoreElements())
                            vector.addElement(st.nextToken());
                        String[] pathElements = new String[vector.size()];
                        vector.copyInto(pathElements);
                        NdLocation location = NdLocationFactory.createLocation(pathElements, true);
                        // Only directories missing from the repository tree collected at
                        // construction produce an event, so the event marks folders that the
                        // update brought in.
                        if (visitedLocations.get(location) == null) {
                            outer.fireVersionEvent(location, true, 2);
                        }
                    }
                }
            }
        }

        private void collectDirectories(NdRepositoryDirectory ndRepositoryDirectory) throws NdRepositoryException {
            // Every directory of the repository tree below the selected location is recorded.
            // Updates of these directories fire no event.
            visitedLocations.put(NdRepositorySupport.getLocation(ndRepositoryDirectory), Boolean.TRUE);
            NdRepositoryEntry[] entries = ndRepositoryDirectory.getRepositoryEntries();
            if (entries != null) {
                for (int i = 0; i < entries.length; i++) {
                    if (entries[i] instanceof NdRepositoryDirectory) {
                        collectDirectories(((NdRepositoryDirectory) entries[i]));
                    }
                }
            }
        }

        File[] getChangedFiles() {
            File[] files = new File[changedFiles.size()];
            changedFiles.copyInto(files);
            return files;
        }
    }

    private static class StatusCollector extends CVSAdapter {
        private Vector unknownFiles;
        private Vector conflictFiles;

        StatusCollector() {
            unknownFiles = new Vector();
            conflictFiles = new Vector();
        }

        public void fileInfoGenerated(FileInfoEvent event) {
            StatusInformation info = (StatusInformation) event.getInfoContainer();
            FileStatus status = info.getStatus();
            if (status == FileStatus.UNKNOWN) {
                unknownFiles.addElement(info.getFile());
            } else if (status == FileStatus.UNRESOLVED_CONFLICT) {
                // Conflicts on attributes files are not reported.
                if (!info.getFile().getName().endsWith(".innovator_attbs"))
                    conflictFiles.addElement(info.getFile());
            }
        }

        File[] getUnknownFiles() {
            File[] files = new File[unknownFiles.size()];
            unknownFiles.copyInto(files);
            return files;
        }

        File[] getConflictFiles() {
            File[] files = new File[conflictFiles.size()];
            conflictFiles.copyInto(files);
            return files;
        }
    }

    private static class KnownStatusChecker extends CVSAdapter {
        private boolean known;

        public void fileInfoGenerated(FileInfoEvent event) {
            StatusInformation info = (StatusInformation) event.getInfoContainer();
            FileStatus status = info.getStatus();
            // Only the last status event counts. With no event at all, the result stays false.
            known = status != FileStatus.UNKNOWN && status != FileStatus.INVALID;
        }

        boolean isKnown() {
            return known;
        }
    }

    private static class RepositoryRevisionReader extends CVSAdapter {
        private String repositoryRevision;

        public void fileInfoGenerated(FileInfoEvent event) {
            StatusInformation info = (StatusInformation) event.getInfoContainer();
            // Only the last status event counts. The value is null if no event arrives.
            repositoryRevision = info.getRepositoryRevision();
        }

        String getRepositoryRevision() {
            return repositoryRevision;
        }
    }

    private static class DiffOutputCollector extends CVSAdapter {
        private StringBuffer diffOutput = new StringBuffer();
        private Vector errors = new Vector();

        public void messageSent(MessageEvent event) {
            // The client builds nothing from a unified diff: its lines come as the server's messages.
            if (event.getSource() instanceof ErrorMessageResponse) errors.addElement(event.getMessage());
            else if (!event.isError() && !(event.getSource() instanceof Client)) diffOutput.append(event.getMessage()).append('\n');
        }

        String getDiffOutput() {
            return diffOutput.toString();
        }
    }

    private static class DirectoryAddCommand extends AddCommand {
        public void messageSent(MessageEvent event) {
            // The client makes a new folder's CVS files on "Directory <dir> added to the repository";
            // Debian's cvs says "put under version control" instead.
            String message = event.getMessage().replaceFirst(" put under version control$", " added to the repository");
            super.messageSent(new MessageEvent(event.getSource(), message, event.isError()));
        }
    }

    private static class LockResultCollector extends CVSAdapter {
        private Vector filesHeldByOthers;
        private Vector lockedFiles;
        private Vector errorMessages;

        LockResultCollector() {
            filesHeldByOthers = new Vector();
            lockedFiles = new Vector();
            errorMessages = new Vector();
        }

        File[] getLockedFiles() {
            File[] files = new File[lockedFiles.size()];
            lockedFiles.copyInto(files);
            return files;
        }

        /**
         * Errors count only when nothing was locked at all.
         */
        boolean hasErrors() {
            return (lockedFiles.size() == 0) && (errorMessages.size() != 0);
        }

        File[] getFilesHeldByOthers() {
            File[] files = new File[filesHeldByOthers.size()];
            filesHeldByOthers.copyInto(files);
            return files;
        }

        String[] getErrorMessages() {
            String[] messages = new String[errorMessages.size()];
            errorMessages.copyInto(messages);
            return messages;
        }

        public void fileInfoGenerated(FileInfoEvent event) {
            AdminInformation admin = (AdminInformation) event.getInfoContainer();
            if (admin.isLockHeldByDifferentUser()) {
                filesHeldByOthers.addElement(admin.getFile());
            } else {
                lockedFiles.addElement(admin.getFile());
            }
        }

        public void messageSent(MessageEvent event) {
            if (event.isError()) {
                errorMessages.addElement(event.getMessage());
            }
        }
    }

    private UpdateCommand createUpdateCommand(File[] files) {
        UpdateCommand command = new UpdateCommand();
        command.setFiles(files);
        return command;
    }

    private CommitCommand createCommitCommand(File[] files, String label) {
        CommitCommand command = new CommitCommand();
        command.setFiles(files);
        command.setMessage(label);
        return command;
    }

    private TagCommand createTagCommand(File[] files) {
        TagCommand command = new TagCommand();
        command.setFiles(files);
        return command;
    }

    private File[] toFiles(NdRepositoryEntry[] entrys, boolean isWriteAttributesRequired) throws NdRepositoryException {
        // Each item contributes two files: the item file and its attributes file beside it. For
        // example, rules/a.xml gives rules/a.xml and rules/a.xml.innovator_attbs. The capacity
        // allows for that doubling.
        Vector vector1 = (isWriteAttributesRequired) ? new Vector(entrys.length * 2) : new Vector(entrys.length);
        for (int i = 0; i < entrys.length; i++) {
            // toEntryFile is always called with true, so a non-item entry becomes its attributes
            // file even when attribute files are not requested. For example, folder rules/sub
            // becomes rules/sub.innovator_attbs.
            File file = toEntryFile(entrys[i], true);
            vector1.addElement(file);
            if (isWriteAttributesRequired && (entrys[i] instanceof NdRepositoryItem)) {
                vector1.addElement(new File(file.getParentFile(), file.getName() + ".innovator_attbs"));
            }
        }
        File[] files1 = new File[vector1.size()];
        vector1.copyInto(files1);
        return files1;
    }

    /**
     * Method to get the local file for an entry.
     *
     * @param entry              the NdRepositoryEntry object which the CVS command runs against.
     * @param isAttributesNeeded if a non-item entry is to be represented by its
     *                           .innovator_attbs file.
     * @return the local file of the entry.
     */
    private File toEntryFile(NdRepositoryEntry entry, boolean isAttributesNeeded) throws NdRepositoryException {
        File file = null;
        if (isAttributesNeeded && !(entry instanceof NdRepositoryItem)) {
            // A non-item entry is represented by its ".innovator_attbs" file in the parent folder.
            file = toLocalFile(NdRepositorySupport.getLocation(entry));
            // The file name comes from entry.getName(), not from the name of the local file.
            file = new File(file.getParentFile(), entry.getName() + ".innovator_attbs");
        } else
            file = toLocalFile(NdRepositorySupport.getLocation(entry));
        return file;
    }

    // Forward CVS file events to the listeners.
    public void fileUpdated(FileUpdatedEvent event) {
        notifyFileChanged(event.getFilePath(), false, 1);
    }

    public void fileAdded(FileAddedEvent event) {
        notifyFileChanged(event.getFilePath(), false, 2);
    }

    public void fileRemoved(FileRemovedEvent event) {
        notifyFileChanged(event.getFilePath(), false, 3);
    }

    public void messageSent(MessageEvent event) {
        if (event.isError() && (event.getSource() instanceof ErrorResponse)) {
            String message = event.getMessage();
            // Blank error messages are dropped, and only ErrorResponse sources are reported.
            if (message.trim().length() != 0) {
                reportErrorMessage(message);
            }
        }
    }

    private void notifyFileChanged(String path, boolean isFolder, int eventType) {
        File file = new File(path);
        File ndWorkspaceFile = new File(getWorkspaceRoot());
        // create a path element vector
        Vector pathElements = new Vector();
        // The path must lie under the workspace root, because the walk stops only when it reaches
        // the root. For example, root /ws and path /ws/a/b.txt give the location a/b.txt.
        while (!ndWorkspaceFile.equals(file)) {
            pathElements.insertElementAt(file.getName(), 0);
            file = file.getParentFile();
        }
        String[] pathArray = new String[pathElements.size()];
        pathElements.copyInto(pathArray);
        NdLocation location = NdLocationFactory.createLocation(pathArray, true);
        fireVersionEvent(location, isFolder, eventType);
    }

    // Fire events to the listeners.
    private void fireVersionEvent(NdLocation location, boolean isFolder, int eventType) {
        // The last argument marks events for attributes files, judged by the location's name.
        NdWorkspaceVersionManagerEvent event = new NdWorkspaceVersionManagerEvent(this, location, isFolder, eventType,
                location.toString().endsWith(".innovator_attbs"));
        // Listeners are copied first, so a listener can add or remove listeners while being
        // notified.
        NdWorkspaceVersionManagerListener[] workspaceListeners = new
                NdWorkspaceVersionManagerListener[listeners.size()];
        listeners.copyInto(workspaceListeners);

        for (int i = 0; i < workspaceListeners.length; i++) {
            workspaceListeners[i].onWorkspaceVersionManagerEvent(event);
        }
    }
}
