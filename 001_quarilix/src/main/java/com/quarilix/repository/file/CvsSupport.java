package com.quarilix.repository.file;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionScmConnectionException;
import com.quarilix.security.NdAccessController;
import com.quarilix.security.NdPrivilegedExceptionAction;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

import org.netbeans.lib.cvsclient.CVSRoot;
import org.netbeans.lib.cvsclient.Client;
import org.netbeans.lib.cvsclient.admin.AdminHandler;
import org.netbeans.lib.cvsclient.admin.StandardAdminHandler;
import org.netbeans.lib.cvsclient.admin.WindowsAdminHandler;
import org.netbeans.lib.cvsclient.command.CommandAbortedException;
import org.netbeans.lib.cvsclient.connection.AuthenticationException;
import org.netbeans.lib.cvsclient.connection.Connection;
import org.netbeans.lib.cvsclient.connection.ConnectionFactory;
import org.netbeans.lib.cvsclient.connection.PServerConnection;
import org.netbeans.lib.cvsclient.file.DefaultFileHandler;
import org.netbeans.lib.cvsclient.file.GzippedFileHandler;
import org.netbeans.lib.cvsclient.util.LoggedDataInputStream;

/**
 * CvsSupport is a class of static methods for creating and
 * handling CVS connections and clients.
 *
 */

class CvsSupport {

    private static final String LOCAL_CONNECTION_TYPE = "local";
    private static final String FORK_CONNECTION_TYPE = "fork";

    /**
     * Create a CVSRoot from an NdFileCVSServerConnection object.
     */
    static CVSRoot createCvsRoot(final NdFileCVSServerConnection config) throws NdRepositoryException {

        // The parts go to CVSRoot as they are, so a password may hold ':' or '@'. A root with a
        // host needs a port: the pserver default, unless the connection gives one.
        Properties parts = new Properties();
        parts.setProperty("hostname", "");
        parts.setProperty("port", String.valueOf(PServerConnection.DEFAULT_PORT));
        String type = config.getType();
        String str = type;
        if (str == null || str.length() == 0) {
            throw new NdRepositoryException(NdStrings.get("NoConnectionType"));
        }

        // Local and fork connections run cvs on this machine, so user name and password are
        // skipped.
        if (str.equals(LOCAL_CONNECTION_TYPE) || str.equals(FORK_CONNECTION_TYPE)) {
            // Skip setting the username and password for local connections
        } else {
            str = config.getUser();
            if (str != null && str.length() != 0) {
                parts.setProperty("username", str);
            }

            str = config.getPassword();
            if (str != null && str.length() != 0) {
                final String encstr = str;

                try {
                    // Decryption runs as a privileged action. Any failure is wrapped in an
                    // NdRepositoryException.
                    str = (String) NdAccessController.doPrivileged(new NdPrivilegedExceptionAction() {

                        public Object run() throws Exception {
                            return NdRepositorySupport.decryptPassword(config, encstr);
                        }
                    });
                } catch (Exception ex) {
                    throw new NdRepositoryException(ex);
                }
                parts.setProperty("password", str);
            }
        }

        str = config.getHost();
        if (str != null && str.length() != 0) {
            parts.setProperty("hostname", str);
        }

        str = config.getPort();
        if (str != null && str.length() != 0) {
            // A non-numeric port throws IllegalArgumentException, which is not converted to a
            // repository exception.
            parts.setProperty("port", str);
        }

        str = config.getPath();
        // A missing path is refused by CVSRoot.parse with an IllegalArgumentException.
        if (str != null) {
            parts.setProperty("repository", str);
        }

        // The configured type string becomes the CVS access method, e.g. "local" or "pserver".
        parts.setProperty("method", type);

        return CVSRoot.parse(parts);
    }

    /**
     * Create a CVS Client, based on the passed in Connection
     * and AdminHandler.
     */
    static Client createClient(Connection connection, AdminHandler adminHandler) {
        return new PathAwareCvsClient(connection, adminHandler);
    }

    /**
     * Create a CVS Client based on the passed in CVSRoot
     * object and open the connection.
     */
    static Client openClient(CVSRoot cvsRoot, String localPath) throws NdRepositoryException {
        Client client = null;
        Connection conn = createConnection(cvsRoot);
        try {
            conn.open();
        } catch (CommandAbortedException ce) {
            throw new NdRepositoryException(ce);
        } catch (AuthenticationException au) {
            // Authentication failures get their own exception type so callers can tell them apart
            // from other open failures.
            throw new NdRepositoryVersionScmConnectionException(au);
        }
        AdminHandler adm = new StandardAdminHandler();
        if (NdDotNETLib.isDotNETSupportEnabled()) {
            // With .NET support enabled, the Windows admin handler replaces the standard one.
            adm = new WindowsAdminHandler();
        }
        client = createClient(conn, adm);
        client.setLocalPath(localPath);
        return client;
    }

    /**
     * Create a Connection based on the passed in CVSRoot
     * object
     */
    static Connection createConnection(CVSRoot cvsRoot) {
        // A local connection runs "<cvs> server". The served LocalConnection has no setter for <cvs>:
        // it reads the Java system property Env-CVS_EXE (-DEnv-CVS_EXE=/usr/bin/cvs) once, when the
        // class loads, else takes "cvs" from the PATH. The environment variable CVS_EXE is not read.
        return ConnectionFactory.getConnection(cvsRoot);
    }

    /**
     * Close the connection to the CVS server and clean up.
     */
    static void closeClient(Client client) throws NdRepositoryException {
        try {
            // Closing an already closed client does nothing.
            if (client.getConnection().isOpen()) {
                client.getConnection().close();
            }
        } catch (IOException e) {
            throw new NdRepositoryException(e);
        }
    }

    /**
     * CVS Client that installs file handlers which make read-only
     * files writable, and converts path separators when .NET support
     * is enabled.
     */
    private static class PathAwareCvsClient extends Client {

        PathAwareCvsClient(Connection connection, AdminHandler adminHandler) {
            super(connection, adminHandler);

            // Both handlers are replaced so that every checkout write first makes an existing
            // read-only target writable.
            setGzipFileHandler(new DirectoryCreatingGzipFileHandler());
            setUncompressedFileHandler(new DirectoryCreatingFileHandler());
        }

        public void dontUseGzipFileHandler() {
            super.dontUseGzipFileHandler();

            // When gzip is turned off, the gzip slot gets the uncompressed handler, keeping the
            // make-writable behaviour.
            setGzipFileHandler(new DirectoryCreatingFileHandler());
        }

        /**
         * Under .NET, inputs are normalized to forward slashes before the superclass sees them,
         * and the result is turned back to backslashes. For example, "a\b" is handled as "a/b" and
         * returned as "a\b".
         */
        public String convertPathname(String s, String fileName) {
            if (NdDotNETLib.isDotNETSupportEnabled()) {
                // CVS client happens to use forward-slash pathnames. On Windows, we need
                // back-slash pathnames.
                String t = super.convertPathname(s.replace('\\', '/'), fileName.replace('\\', '/'));
                return t.replace('/', '\\');
            } else {
                return super.convertPathname(s, fileName);
            }
        }
    }

    private static class DirectoryCreatingGzipFileHandler extends GzippedFileHandler {

        public void writeBinaryFile(String s, String s1, LoggedDataInputStream loggeddatainputstream, int i) throws IOException {
            File file = new File(s);
            makeWritable(file);
            super.writeBinaryFile(s, s1, loggeddatainputstream, i);
        }

        public void writeRcsDiffFile(String s, String s1, LoggedDataInputStream loggeddatainputstream, int i) throws IOException {
            File file = new File(s);
            makeWritable(file);
            super.writeRcsDiffFile(s, s1, loggeddatainputstream, i);
        }

        public void writeTextFile(String s, String s1, LoggedDataInputStream loggeddatainputstream, int i) throws IOException {
            File file = new File(s);
            makeWritable(file);
            super.writeTextFile(s, s1, loggeddatainputstream, i);
        }
    }

    private static class DirectoryCreatingFileHandler extends DefaultFileHandler {

        public void writeTextFile(String s, String s1, LoggedDataInputStream loggeddatainputstream, int i) throws IOException {
            File file = new File(s);
            makeWritable(file);
            super.writeTextFile(s, s1, loggeddatainputstream, i);
        }

        public void writeRcsDiffFile(String s, String s1, LoggedDataInputStream loggeddatainputstream, int i) throws IOException {
            File file = new File(s);
            makeWritable(file);
            super.writeRcsDiffFile(s, s1, loggeddatainputstream, i);
        }

        public void writeBinaryFile(String s, String s1, LoggedDataInputStream loggeddatainputstream, int i) throws IOException {
            File file = new File(s);
            makeWritable(file);
            super.writeBinaryFile(s, s1, loggeddatainputstream, i);
        }

        /**
         * With .NET support enabled, creates the parent directories
         * and then the file itself.
         */

        protected boolean createNewFile(File file) throws IOException {
            // Returns true only if the file was created here. A file that already exists gives
            // false.
            if (NdDotNETLib.isDotNETSupportEnabled()) {
                final File parentDir = file.getCanonicalFile().getParentFile();
                parentDir.mkdirs();
                if (!file.exists()) {
                    FileOutputStream out = new FileOutputStream(file);
                    out.close();
                    return file.exists();
                } else {
                    return false;
                }
            } else {
                return super.createNewFile(file);
            }
        }
    }

    /**
     * Replace an existing read-only file with a writable copy of itself.
     *
     * @param target The file to make writable.
     */
    static void makeWritable(File target) throws IOException {
        // Only existing read-only files are touched. The copy goes into the same directory so the
        // rename stays on one file system, and the new file gets default write permission.
        if (target.exists() && !target.canWrite()) {
            File tempTarget = File.createTempFile("blazeCVS", null, target.getParentFile());

            BufferedInputStream in = new BufferedInputStream(new FileInputStream(target));
            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(tempTarget));

            byte[] b = new byte[16384];
            int read;
            while ((read = in.read(b)) != -1) {
                out.write(b, 0, read);
            }
            in.close();
            out.close();

            // Deletion goes through NdDotNETLib. If it fails, an IOException is thrown and the
            // temporary copy is left behind.
            if (!NdDotNETLib.getFileSupport().getFile(target.getAbsolutePath()).delete()) {
                throw new IOException(NdStrings.formatOne("UnableToDeleteFile", target.getCanonicalPath()));
            }
            if (!tempTarget.renameTo(target)) {
                throw new IOException("Unable to rename " + tempTarget.getCanonicalPath() + " to " + target.getCanonicalPath());
            }
        }
    }

    /**
     * Write the given tag to the CVS/Tag file of the work folder.
     */
    static void writeCvsTag(File workFolder, String version) throws IOException {
        File tagFile = new File(workFolder, "CVS/Tag");
        FileWriter out = new FileWriter(tagFile);
        // The tag is prefixed with "T". For example, version "REL_1" writes the line "TREL_1".
        out.write("T" + version + "\n");
        out.close();
    }
}
