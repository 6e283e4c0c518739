/*
 * Answers questions about what the CVS server holds for the workspace's locations, including files
 * the working copy no longer has. setRepository sets up the workspace folder and the CVS root, and
 * must run before any query. Locations are mapped to files under the workspace folder and passed
 * to the shared status, lock, history and label queries. Folder listings come from an rlog of the
 * module, and contents from the newest revision that is not a deletion, piped from the server.
 */
package com.quarilix.repository.file;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositoryVersionLabel;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdVersioningRepositoryConnection;
import com.quarilix.repository.base.NdVersioningSystemEntry;
import com.quarilix.repository.base.NdVersioningSystemVersionManager;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.util.NdHashMap;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.netbeans.lib.cvsclient.Client;
import org.netbeans.lib.cvsclient.command.log.LogInformation;
import org.netbeans.lib.cvsclient.command.log.RlogCommand;
import org.netbeans.lib.cvsclient.event.CVSAdapter;
import org.netbeans.lib.cvsclient.event.FileInfoEvent;

/**
 * The CVS server seen from a file repository: what the server holds for the locations of the
 * workspace, including files removed there, whatever the working copy holds.
 */
public class NdFileCVSVersioningSystemVersionManager extends NdAbstractFileCVSManager
        implements NdVersioningSystemVersionManager {

    private static final String ATTRIBUTES_SUFFIX = ".innovator_attbs";

    private NdFileCVSServerConnection connection;

    public NdFileCVSVersioningSystemVersionManager(NdVersioningRepositoryConnection connection) {
        // Only a CVS server connection is accepted; any other connection type fails this cast.
        this.connection = (NdFileCVSServerConnection) connection;
    }

    public void setRepository(NdRepository repository) throws NdRepositoryException {
        try {
            initRepository(repository);
        } catch (IOException e) {
            throw new NdRepositoryException(e);
        }
        // The CVS root is built here, so no client can be opened before setRepository has run.
        setVersioningConnection(connection);
    }

    public void enablePersistentConnection(boolean enable) throws NdRepositoryException {
        // Enabling twice keeps the first client, because createClient returns the persistent one;
        // disabling closes it.
        setPersistentClient(enable ? createClient() : null);
    }

    /**
     * The files and folders the server holds directly in the folder at the location: a file kept
     * in the folder's Attic is deleted, a folder is known by the files below it. Attribute files
     * are not entries.
     */
    public NdVersioningSystemEntry[] getServerEntries(NdLocation location) throws NdRepositoryException {
        String path = location.toString();
        // Leading slashes are stripped, so the root location maps to the module itself.
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        String module = path.length() == 0 ? getModuleName() : getModuleName() + "/" + path;
        // Server RCS paths begin with the repository path, then the module, then the folder. For
        // example, with repository /cvs, module m and location /sub, the prefix is /cvs/m/sub/.
        final String prefix = getCvsRoot().getRepository() + "/" + module + "/";
        final Vector names = new Vector();
        final NdHashMap entries = new NdHashMap();
        RlogCommand command = new RlogCommand();
        command.setModule(module);
        command.setHeaderOnly(true);
        command.setNoTags(true);
        executeCommand(command, true, new CVSAdapter() {
            public void fileInfoGenerated(FileInfoEvent event) {
                String rcsFile = ((LogInformation) event.getInfoContainer()).getRepositoryFilename();
                // Paths outside the folder are ignored.
                if (rcsFile == null || !rcsFile.startsWith(prefix)) {
                    return;
                }
                String rest = rcsFile.substring(prefix.length());
                if (rest.endsWith(",v")) {
                    rest = rest.substring(0, rest.length() - 2);
                }
                // Continuing the example, /cvs/m/sub/Attic/a.txt,v gives the deleted file a.txt,
                // while /cvs/m/sub/d/Attic/x,v gives the folder d, which is never marked deleted.
                boolean deleted = rest.startsWith("Attic/");
                if (deleted) {
                    rest = rest.substring("Attic/".length());
                }
                int slash = rest.indexOf('/');
                boolean directory = slash >= 0;
                String name = directory ? rest.substring(0, slash) : rest;
                // The first path that names an entry decides it, and later paths with the same
                // name, such as more files below a folder, are skipped. names keeps the order in
                // which entries were first seen.
                if (name.endsWith(ATTRIBUTES_SUFFIX) || entries.containsKey(name)) {
                    return;
                }
                names.addElement(name);
                entries.put(name, new NdVersioningSystemEntry(name, directory, deleted && !directory));
            }
        });
        NdVersioningSystemEntry[] result = new NdVersioningSystemEntry[names.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (NdVersioningSystemEntry) entries.get(names.elementAt(i));
        }
        return result;
    }

    /**
     * The contents of the newest revision that is not a deletion.
     */
    public String getContent(NdLocation location) throws NdRepositoryException {
        return fetchLatestContents(toLocalFile(location));
    }

    /**
     * The attributes kept in the entry's attribute file, at its newest revision that is not a
     * deletion.
     */
    public NdRepositoryEntryAttribute[] getAttributes(NdLocation location) throws NdRepositoryException {
        File file = toLocalFile(location);
        // The attribute file sits beside the entry, named after it with the suffix; for example,
        // a.txt gives a.txt.innovator_attbs.
        File attributesFile = new File(file.getParentFile(), file.getName() + ATTRIBUTES_SUFFIX);
        return NdRepositorySupport.parseEntryAttributesFromContents(fetchLatestContents(attributesFile));
    }

    private String fetchLatestContents(File file) throws NdRepositoryException {
        // The history comes newest first, so the loop stops at the newest revision that is not a
        // deletion.
        NdRepositoryVersionHistory[] history = fetchHistories(new File[] { file })[0];
        String revision = null;
        for (int i = 0; i < history.length && revision == null; i++) {
            if (!history[i].isDeleted()) {
                revision = history[i].getVersionId();
            }
        }
        // History and contents use separate clients unless a persistent client is enabled.
        Client client = createClient();
        try {
            return fetchContentsAtRevision(client, file, revision);
        } finally {
            releaseClient(client);
        }
    }

    public NdRepositoryEntryLockInfo[] getEntryLockInfos(NdLocation[] locations) throws NdRepositoryException {
        return fetchEntryLockInfos(toLocalFiles(locations));
    }

    public NdRepositoryVersionHistory[][] getHistories(NdLocation[] locations) throws NdRepositoryException {
        return fetchHistories(toLocalFiles(locations));
    }

    public NdRepositoryVersionLabel[][] getLabels(NdLocation[] locations) throws NdRepositoryException {
        return fetchLabels(toLocalFiles(locations));
    }

    public NdRepositoryVersionResultSet[] getStatusInfos(NdLocation[] locations) throws NdRepositoryException {
        Client client = createClient();
        try {
            // Status and locks share this one client.
            return fetchStatusInfos(client, toLocalFiles(locations));
        } finally {
            releaseClient(client);
        }
    }

    private File[] toLocalFiles(NdLocation[] locations) {
        File[] files = new File[locations.length];
        for (int i = 0; i < locations.length; i++) {
            files[i] = toLocalFile(locations[i]);
        }
        return files;
    }
}
