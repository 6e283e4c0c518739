/*
 * Runs CVS commands against the working copy that is the file repository's folder, and turns the
 * server's answers into repository results. initRepository and setVersioningConnection must both
 * run before any command, because createClient opens clients at the workspace folder with the CVS
 * root they set. Every command goes through executeWithClient, which gathers error messages in a
 * field shared by the whole manager and attaches a per-command listener. The query methods use
 * that listener to collect status, log or piped output keyed by file. They then rebuild one result
 * per requested file, in request order, with a default or empty result for files the server said
 * nothing about.
 */
package com.quarilix.repository.file;

import com.quarilix.repository.base.NdDefaultRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdFileBasedRepository;
import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositoryVersionLabel;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdRepositoryVersionScmConnectionException;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.util.NdHashMap;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import org.netbeans.lib.cvsclient.CVSRoot;
import org.netbeans.lib.cvsclient.Client;
import org.netbeans.lib.cvsclient.command.Command;
import org.netbeans.lib.cvsclient.command.CommandException;
import org.netbeans.lib.cvsclient.command.GlobalOptions;
import org.netbeans.lib.cvsclient.command.log.LogCommand;
import org.netbeans.lib.cvsclient.command.log.LogInformation;
import org.netbeans.lib.cvsclient.command.status.StatusInformation;
import org.netbeans.lib.cvsclient.command.update.UpdateCommand;
import org.netbeans.lib.cvsclient.connection.AuthenticationException;
import org.netbeans.lib.cvsclient.event.CVSAdapter;
import org.netbeans.lib.cvsclient.event.CVSListener;
import org.netbeans.lib.cvsclient.event.FileInfoEvent;
import org.netbeans.lib.cvsclient.event.MessageEvent;
import org.netbeans.lib.cvsclient.file.FileStatus;

/**
 * Base of the CVS version managers of a file repository. The repository's folder is a working
 * copy of the CVS module that the CVS server connection names; commands run through the NetBeans
 * CVS client on clients opened at that folder, and the status, history, labels and locks of the
 * working files are read back from the server's answers. The manager listens to every client it
 * opens, so subclasses see the file events and error messages of each command.
 */
abstract class NdAbstractFileCVSManager extends CVSAdapter {

    /**
     * The repository given to initRepository, which may be a workspace; lookupEntry resolves
     * locations against it.
     */
    private NdRepository repository;

    /**
     * Canonical path of the storage folder. toLocalFile builds files from this string, and
     * toLocation stops at a File equal to it, so both sides depend on the same string.
     */
    private String workspaceRoot;

    private NdFileCVSServerConnection versioningConnection;

    private CVSRoot cvsRoot;

    /**
     * When set, createClient hands this client out for every command and releaseClient leaves it
     * open; otherwise each command opens and closes a client of its own.
     */
    private Client persistentClient;

    /**
     * The error messages reported while a command runs; null between commands.
     */
    private Vector errorMessages;

    /**
     * The workspace is the folder of the file repository behind the given repository or workspace.
     */
    void initRepository(NdRepository repository) throws IOException, NdRepositoryException {
        this.repository = repository;
        // A workspace is backed by its physical repository entry, whose root is the folder. Any
        // other repository must itself be file based, or the cast below fails.
        NdRepository storage = repository instanceof NdWorkspace
                ? (NdRepository) ((NdWorkspace) repository).getPhysicalRepositoryEntry() : repository;
        // The canonical path resolves links and relative parts, so every File built from it has
        // the same root prefix.
        workspaceRoot = ((NdFileBasedRepository) storage).getRepositoryRoot().getCanonicalPath();
    }

    void setVersioningConnection(NdFileCVSServerConnection connection) throws NdRepositoryException {
        versioningConnection = connection;
        // The CVS root is derived here, once, from the connection; createClient and every command
        // use it.
        cvsRoot = CvsSupport.createCvsRoot(connection);
    }

    NdRepository getRepository() {
        return repository;
    }

    String getWorkspaceRoot() {
        return workspaceRoot;
    }

    CVSRoot getCvsRoot() {
        return cvsRoot;
    }

    /**
     * The CVS module, which the connection keeps as its repository name.
     */
    String getModuleName() {
        return versioningConnection.getRepositoryName();
    }

    /**
     * Whether the server takes one command per connection, so clients must reconnect between
     * commands.
     */
    boolean getCvsEnvironment() {
        return versioningConnection.getDisableMultipleCommands();
    }

    // ----------------------------------------------------------------------
    // Clients and commands
    // ----------------------------------------------------------------------

    /**
     * The persistent client when there is one, else a new client opened at the workspace folder.
     */
    Client createClient() throws NdRepositoryException {
        // A persistent client is returned as it is, without adding this manager as a listener
        // again.
        if (persistentClient != null) {
            return persistentClient;
        }
        Client client = CvsSupport.openClient(cvsRoot, workspaceRoot);
        // Registering the manager lets subclasses hear every event of the commands run on this
        // client.
        client.getEventManager().addCVSListener(this);
        return client;
    }

    /**
     * Closes a client from createClient unless it is the persistent one.
     */
    void releaseClient(Client client) throws NdRepositoryException {
        // Compares by identity: only the persistent instance stays open, so every client from
        // createClient has to come back here, as the finally blocks below do.
        if (client != persistentClient) {
            CvsSupport.closeClient(client);
        }
    }

    Client getPersistentClient() {
        return persistentClient;
    }

    /**
     * A persistent client replaced by another one, or by null, is closed.
     */
    void setPersistentClient(Client client) throws NdRepositoryException {
        // Setting the same client again closes nothing.
        if (persistentClient != null && persistentClient != client) {
            Client old = persistentClient;
            // The field is cleared before closing, so that if closing throws, createClient no
            // longer hands out the closed client.
            persistentClient = null;
            CvsSupport.closeClient(old);
        }
        persistentClient = client;
    }

    /**
     * Runs the command on the client. When failOnError is set and the server reports the command
     * failed, the error messages reported during the run come back in an
     * NdFileCVSCommandException. The listener hears only this command.
     */
    void executeWithClient(Client client, Command command, boolean failOnError, CVSListener listener)
            throws NdRepositoryException {
        // A fresh list for each run. The field is shared by the whole manager, so a command
        // started from inside another command's listener would replace the outer command's
        // messages and, on return, clear them.
        errorMessages = new Vector();
        GlobalOptions options = new GlobalOptions();
        // Every run goes uncompressed and names the CVS root explicitly from the connection.
        options.setCompressionLevel(0);
        options.setUseGzip(false);
        options.setCVSRoot(cvsRoot.toString());
        // The per-command listener sits next to the manager's own and is removed in finally, so it
        // never hears a later command on a reused persistent client.
        if (listener != null) {
            client.getEventManager().addCVSListener(listener);
        }
        try {
            // executeCommand returns false when the server reports failure. With failOnError
            // unset, that failure is ignored and callers work with whatever events arrived.
            if (!client.executeCommand(command, options) && failOnError) {
                // The messages are copied out before finally clears the field.
                String[] errors = new String[errorMessages.size()];
                errorMessages.copyInto(errors);
                throw new NdFileCVSCommandException(command.getCVSCommand(), errors);
            }
        } catch (CommandException e) {
            throw new NdRepositoryException(e);
        } catch (AuthenticationException e) {
            // An authentication failure becomes a connection exception rather than a plain
            // repository exception.
            throw new NdRepositoryVersionScmConnectionException(e);
        } finally {
            errorMessages = null;
            if (listener != null) {
                client.getEventManager().removeCVSListener(listener);
            }
        }
    }

    /**
     * Runs the command on a client of its own.
     */
    void executeCommand(Command command, boolean failOnError, CVSListener listener) throws NdRepositoryException {
        Client client = createClient();
        try {
            executeWithClient(client, command, failOnError, listener);
        } finally {
            // Released even when the command throws: a per-command client is closed, a persistent
            // one stays open.
            releaseClient(client);
        }
    }

    /**
     * Runs the command on a client of its own; a failed command throws.
     */
    void runCommand(Command command) throws NdRepositoryException {
        executeCommand(command, true, null);
    }

    /**
     * Keeps the message for the exception of the command that is running.
     */
    void reportErrorMessage(String message) {
        // Outside a command the field is null, and the message is dropped.
        if (errorMessages != null) {
            errorMessages.addElement(message);
        }
    }

    // ----------------------------------------------------------------------
    // Locations and files
    // ----------------------------------------------------------------------

    File toLocalFile(NdLocation location) {
        // File(String) drops the trailing separator that the root location "/" would leave.
        return new File(new File(workspaceRoot, location.toString()).getPath());
    }

    /**
     * The location of a file below the workspace folder, one component per folder.
     */
    NdLocation toLocation(File file) {
        File root = new File(workspaceRoot);
        Vector components = new Vector();
        // Walks up the parents, putting each name in front, until it reaches the root. For
        // example, root /w and file /w/a/b.txt give the components a and b.txt. A file outside the
        // root is walked up to the file system root, so all of its path ends up in the location.
        while (file != null && !root.equals(file)) {
            components.insertElementAt(file.getName(), 0);
            file = file.getParentFile();
        }
        String[] path = new String[components.size()];
        components.copyInto(path);
        return NdLocationFactory.createLocation(path, true);
    }

    NdRepositoryEntry lookupEntry(NdLocation location) throws NdRepositoryException {
        return NdRepositorySupport.lookupEntry(repository, location);
    }

    /**
     * Folders are replaced by the files below them (their CVS folders left out); files stay.
     */
    File[] expandFiles(File[] files) {
        // Depth first, in the order File.listFiles returns, which the platform does not fix. The
        // result can be longer than the input, and an expanded folder is not itself included.
        Vector result = new Vector();
        for (int i = 0; i < files.length; i++) {
            addFiles(files[i], result);
        }
        File[] expanded = new File[result.size()];
        result.copyInto(expanded);
        return expanded;
    }

    private void addFiles(File file, Vector result) {
        if (!file.isDirectory()) {
            result.addElement(file);
            return;
        }
        // listFiles gives null for a folder it cannot read, which then adds nothing.
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            // Only folders named exactly CVS are skipped, at any depth; their contents are never
            // added.
            if (!children[i].getName().equals("CVS")) {
                addFiles(children[i], result);
            }
        }
    }

    /**
     * The revision before the given one: its last number less one, e.g. "1.3" gives "1.2".
     */
    String getPreviousRevision(String revision) throws NdRepositoryException {
        // With no dot, lastIndexOf gives -1 and the whole string is parsed, so "5" gives "4".
        // "1.10" gives "1.9", and a last part that is not a number becomes a repository exception.
        int dot = revision.lastIndexOf('.');
        try {
            int last = Integer.parseInt(revision.substring(dot + 1));
            return revision.substring(0, dot + 1) + (last - 1);
        } catch (NumberFormatException e) {
            throw new NdRepositoryException(e);
        }
    }

    // ----------------------------------------------------------------------
    // Queries
    // ----------------------------------------------------------------------

    /**
     * The contents of the file at the given revision, as the server sends them.
     */
    String fetchContentsAtRevision(Client client, File file, String revision) throws NdRepositoryException {
        UpdateCommand command = new UpdateCommand();
        // Piping sends the revision's text as output instead of changing the working file;
        // OutputCollector receives it.
        command.setPipeToOutput(true);
        command.setUpdateByRevision(revision);
        // Non-recursive, so a folder argument does not pull in the files below it.
        command.setRecursive(false);
        command.setFiles(new File[] { file });
        OutputCollector collector = new OutputCollector();
        // A failed update throws with the server's messages rather than returning partial text.
        executeWithClient(client, command, true, collector);
        String[] lines = collector.getOutputLines();
        StringBuffer contents = new StringBuffer();
        // The collected lines keep their line ends, so concatenating them restores the text.
        for (int i = 0; i < lines.length; i++) {
            contents.append(lines[i]);
        }
        return contents.toString();
    }

    /**
     * One result per file, in the order of the files. The version status follows the CVS status:
     * up-to-date 5, locally modified 3, added or unknown 1, needing an update or merge 7, in
     * conflict 8; a file CVS no longer knows on the server is globally deleted. A file without any
     * status is not local (6). Each result carries the file's lock.
     */
    VersionBranchResultSet[] fetchStatusInfos(Client client, File[] files) throws NdRepositoryException {
        // A status info is matched to a requested file only when the File it names equals that
        // requested File.
        final NdHashMap infos = new NdHashMap(files.length, 1.0f);
        if (files.length != 0) {
            DefaultStatusCommand command = new DefaultStatusCommand();
            command.setIncludeTags(false);
            command.setFiles(files);
            // failOnError is off, so a status run the server rejects still yields one result per
            // file; files without info fall back below.
            executeWithClient(client, command, false, new CVSAdapter() {
                public void fileInfoGenerated(FileInfoEvent event) {
                    StatusInformation info = (StatusInformation) event.getInfoContainer();
                    infos.put(info.getFile(), info);
                }
            });
        }
        // Locks are read on the same client after the status run, through one more log command.
        NdRepositoryEntryLockInfo[] locks = fetchEntryLockInfos(client, files);
        VersionBranchResultSet[] results = new VersionBranchResultSet[files.length];
        for (int i = 0; i < files.length; i++) {
            VersionBranchResultSet result = new VersionBranchResultSet();
            result.setLocation(toLocation(files[i]));
            result.setEntryType(files[i].isDirectory() ? NdRepositoryVersionResultSet.DIRECTORY : NdRepositoryVersionResultSet.FILE);
            result.setEntryLockInfo(locks[i]);
            StatusInformation info = (StatusInformation) infos.get(files[i]);
            if (info == null) {
                // With no status info, a file present on disk gets 1 and a missing one gets 6.
                result.setVersionStatus(files[i].exists() ? 1 : 6);
            } else {
                result.parseBranch(info);
                result.setWorkingVersionId(info.getWorkingRevision());
                result.setCurrentVersionId(info.getRepositoryRevision());
                FileStatus status = info.getStatus();
                if (status == FileStatus.UP_TO_DATE) {
                    result.setVersionStatus(5);
                } else if (status == FileStatus.MODIFIED) {
                    result.setVersionStatus(3);
                } else if (status == FileStatus.ADDED || status == FileStatus.UNKNOWN) {
                    result.setVersionStatus(1);
                } else if (status == FileStatus.NEEDS_CHECKOUT || status == FileStatus.NEEDS_PATCH
                        || status == FileStatus.NEEDS_MERGE) {
                    result.setVersionStatus(7);
                } else if (status == FileStatus.UNRESOLVED_CONFLICT || status == FileStatus.HAS_CONFLICTS) {
                    result.setVersionStatus(8);
                } else if (status == FileStatus.REMOVED) {
                    // A file marked for removal keeps 5 and is flagged locally deleted. A status
                    // not listed here leaves the version status unset.
                    result.setVersionStatus(5);
                    result.setLocallyDeleted(true);
                } else if (status == FileStatus.INVALID) {
                    result.setVersionStatus(7);
                    result.setGloballyDeleted(true);
                }
            }
            // Every result is marked successful, whatever status was found.
            result.setSuccessful(true);
            results[i] = result;
        }
        return results;
    }

    /**
     * One lock info per file, in the order of the files: not locked (1), locked by this user (2)
     * or by another user (4), as the RCS locks of the files' headers say.
     */
    NdRepositoryEntryLockInfo[] fetchEntryLockInfos(File[] files) throws NdRepositoryException {
        Client client = createClient();
        try {
            return fetchEntryLockInfos(client, files);
        } finally {
            releaseClient(client);
        }
    }

    private NdRepositoryEntryLockInfo[] fetchEntryLockInfos(Client client, File[] files) throws NdRepositoryException {
        final NdHashMap owners = new NdHashMap(files.length, 1.0f);
        if (files.length != 0) {
            LogCommand command = new LogCommand();
            command.setHeaderOnly(true);
            command.setRecursive(false);
            command.setFiles(files);
            // The header-only log lists each file's RCS locks after a "locks:" line, one
            // tab-indented "user: revision" line per lock. For example, "locks: strict" followed
            // by "\tuser1: 1.4" leaves the owner user1. The parser takes a file's messages to come
            // before that file's info event, which stores the owner and resets the state for the
            // next file.
            executeWithClient(client, command, false, new CVSAdapter() {
                private boolean inLocks;
                private String owner;

                public void messageSent(MessageEvent event) {
                    String line = event.getMessage();
                    if (line.startsWith("locks:")) {
                        inLocks = true;
                    } else if (inLocks && line.startsWith("\t") && line.indexOf(':') > 0) {
                        // With several locks, the last lock line read wins.
                        owner = line.substring(0, line.indexOf(':')).trim();
                    } else {
                        // Any other line ends the lock list.
                        inLocks = false;
                    }
                }

                public void fileInfoGenerated(FileInfoEvent event) {
                    if (owner != null) {
                        owners.put(event.getInfoContainer().getFile(), owner);
                    }
                    owner = null;
                    inLocks = false;
                }
            });
        }
        String user = versioningConnection.getUser();
        // Without a connection user, the local login name is compared against the owners instead;
        // the comparison is exact and case sensitive.
        if (user == null || user.length() == 0) {
            user = System.getProperty("user.name");
        }
        NdRepositoryEntryLockInfo[] locks = new NdRepositoryEntryLockInfo[files.length];
        for (int i = 0; i < files.length; i++) {
            String owner = (String) owners.get(files[i]);
            int status = owner == null ? NdRepositoryEntryLockInfo.NOT_LOCKED
                    : owner.equals(user) ? NdRepositoryEntryLockInfo.LOCKED_BY_THIS_USER
                    : NdRepositoryEntryLockInfo.LOCKED_BY_ANOTHER_USER;
            // A file without a lock still gets an info, with a null owner.
            locks[i] = new NdDefaultRepositoryEntryLockInfo(status, owner, toLocation(files[i]));
        }
        return locks;
    }

    /**
     * The revisions of each file, newest first, in the order of the files.
     */
    NdRepositoryVersionHistory[][] fetchHistories(File[] files) throws NdRepositoryException {
        NdHashMap map = new NdHashMap(files.length, 1.0f);
        if (files.length != 0) {
            LogCommand command = new LogCommand();
            command.setNoTags(true);
            command.setRecursive(false);
            command.setFiles(files);
            // LogHistoryCollector fills the map with one history array per file it sees; an error
            // makes the command throw with the server's messages.
            executeCommand(command, true, new LogHistoryCollector(map));
        }
        NdRepositoryVersionHistory[][] histories = new NdRepositoryVersionHistory[files.length][];
        for (int i = 0; i < files.length; i++) {
            NdRepositoryVersionHistory[] history = (NdRepositoryVersionHistory[]) map.get(files[i]);
            // A file the log did not report gets an empty history rather than null.
            histories[i] = history != null ? history : new NdRepositoryVersionHistory[0];
            NdLocation location = toLocation(files[i]);
            for (int j = 0; j < histories[i].length; j++) {
                // Each revision is stamped with the location of the requested file.
                histories[i][j].setLocation(location);
            }
        }
        return histories;
    }

    /**
     * The tags of each file with the revisions they name, in the order of the files.
     */
    NdRepositoryVersionLabel[][] fetchLabels(File[] files) throws NdRepositoryException {
        final NdHashMap map = new NdHashMap(files.length, 1.0f);
        if (files.length != 0) {
            LogCommand command = new LogCommand();
            command.setHeaderOnly(true);
            command.setRecursive(false);
            command.setFiles(files);
            executeCommand(command, true, new CVSAdapter() {
                public void fileInfoGenerated(FileInfoEvent event) {
                    LogInformation info = (LogInformation) event.getInfoContainer();
                    // Symbolic names keep the order the log lists them in; a file that is not
                    // reported gets an empty label array below.
                    map.put(info.getFile(), info.getAllSymbolicNames());
                }
            });
        }
        NdRepositoryVersionLabel[][] labels = new NdRepositoryVersionLabel[files.length][];
        for (int i = 0; i < files.length; i++) {
            List names = (List) map.get(files[i]);
            int count = names != null ? names.size() : 0;
            labels[i] = new NdRepositoryVersionLabel[count];
            for (int j = 0; j < count; j++) {
                LogInformation.SymName name = (LogInformation.SymName) names.get(j);
                labels[i][j] = new NdRepositoryVersionLabel(name.getName(), name.getRevision(), toLocation(files[i]));
            }
        }
        return labels;
    }
}
