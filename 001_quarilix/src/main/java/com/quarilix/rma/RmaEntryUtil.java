package com.quarilix.rma;

import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.internal.WorkspaceEntryHelper;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.engine.NdIInstantiationElement;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.introspector.NdAbstractInstanceNode;
import com.quarilix.template.introspector.NdAbstractInstanceNodeImpl;
import com.quarilix.template.introspector.NdInstanceElementNode;
import com.quarilix.template.introspector.NdSoleTableNodeImpl;
import com.quarilix.template.introspector.NdTableNode;
import com.quarilix.template.introspector.NdTableNodeImpl;
import com.quarilix.template.introspector.NdTableRowNode;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromInvalidProjectException;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomExplicitEntrySet;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.security.NdPromAuthorizationException;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.template.repository.util.RepositoryEntryUtil;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.util.xml.NdXMLDOMSerializer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Document;

/**
 * A helper class that contains static methods.
 */
public class RmaEntryUtil implements ProjectConstants {

    /**
     * Identifies if the passed entry is a template file of type 54 and
     * any subtype.
     */
    public static boolean isTemplateFileType54(NdRmaEntry entry) {
        // A null entry fails instanceof and yields false, as in the other type checks.
        if (!(entry instanceof NdRmaTemplateFile)) {
            return false;
        }

        final int type = entry.getType();
        return type == 54;
    }

    /**
     * Identifies if the passed entry is a template file of type 54,
     * subtype 0.
     */
    public static boolean isTemplateFileDefault(NdRmaEntry entry) {
        if (!isTemplateFileType54(entry)) {
            return false;
        }

        final int subtype = entry.getSubType();
        return subtype == 0;
    }

    /**
     * Identifies if the passed entry is a template file of type 54,
     * subtype 42.
     */
    public static boolean isTemplateFileSubType42(NdRmaEntry entry) {
        if (!isTemplateFileType54(entry)) {
            return false;
        }

        final int subtype = entry.getSubType();
        return subtype == 42;
    }

    /**
     * Identifies if the passed entry is a template file of type 54,
     * subtype 41.
     */
    public static boolean isTemplateFileSubType41(NdRmaEntry entry) {
        if (!isTemplateFileType54(entry)) {
            return false;
        }

        final int subtype = entry.getSubType();
        return subtype == 41;
    }

    /**
     * Identifies if the passed entry is a template file of type 56,
     * any subtype.
     */
    public static boolean isTemplateFileType56(NdRmaEntry entry) {
        if (!(entry instanceof NdRmaTemplateFile)) {
            return false;
        }

        final int type = entry.getType();
        return type == 56;
    }

    /**
     * Identifies if the passed entry is an instance file of type 54,
     * any subtype.
     */
    public static boolean isInstanceFileType54(NdRmaEntry entry) {
        if (!(entry instanceof NdRmaInstanceFile)) {
            return false;
        }

        final int type = entry.getType();
        return type == 54;
    }

    /**
     * Identifies if the passed entry is an instance file of type 54,
     * any subtype, whose query instance is transient.
     */
    public static boolean isTransientInstanceFile(NdRmaEntry entry) {
        if (!isInstanceFileType54(entry)) {
            return false;
        }

        // Assumes every type 54 instance file holds an NdRmaQueryInstance; any other instance type
        // fails with a ClassCastException.
        final NdRmaQueryInstance instance = (NdRmaQueryInstance) ((NdRmaInstanceFile) entry).getInstance();
        return instance.isTransient();
    }

    /**
     * Identifies if the passed entry is an instance file of type 54,
     * subtype 0.
     */
    public static boolean isInstanceFileDefault(NdRmaEntry entry) {
        if (!isInstanceFileType54(entry)) {
            return false;
        }

        final int subtype = entry.getSubType();
        return subtype == 0;
    }

    /**
     * Identifies if the passed entry is an instance file of type 54,
     * subtype 42.
     */
    public static boolean isInstanceFileSubType42(NdRmaEntry entry) {
        if (!isInstanceFileType54(entry)) {
            return false;
        }

        final int subtype = entry.getSubType();
        return subtype == 42;
    }

    /**
     * Identifies if the passed entry is an instance file of type 54,
     * subtype 41.
     */
    public static boolean isInstanceFileSubType41(NdRmaEntry entry) {
        if (!isInstanceFileType54(entry)) {
            return false;
        }

        final int subtype = entry.getSubType();
        return subtype == 41;
    }

    /**
     * Identifies if the passed entry is an instance file of subtype 11,
     * irrespective of its type.
     */
    public static boolean isInstanceFileSubType11(NdRmaEntry entry) {
        // Unlike the other subtype checks, this one requires no particular type.
        if (!(entry instanceof NdRmaInstanceFile)) {
            return false;
        }

        final int subtype = entry.getSubType();
        return subtype == 11;
    }

    /**
     * Identifies if the passed entry is an instance file of type 56,
     * any subtype.
     */
    public static boolean isInstanceFileType56(NdRmaEntry entry) {
        if (!(entry instanceof NdRmaInstanceFile)) {
            return false;
        }

        final int type = entry.getType();
        return type == 56;
    }

    /**
     * Identifies whether the passed entry is a file of type 305
     * irrespective of its subtype.
     */
    public static boolean isFileType305(NdRmaEntry entry) {
        if (!(entry instanceof NdRmaFile)) {
            return false;
        }

        final int type = entry.getType();
        return type == 305;
    }

    /**
     * Identifies whether the passed entry is a file of type 302
     * irrespective of its subtype.
     */
    public static boolean isFileType302(NdRmaEntry entry) {
        if (!(entry instanceof NdRmaFile)) {
            return false;
        }

        final int type = entry.getType();
        return type == 302;
    }

    /**
     * Identifies whether the passed entry is deleted, i.e. whether it is
     * a logically deleted file or whether its versioning status reports
     * it as locally deleted.
     */
    public static boolean isDeleted(NdRmaEntry entry) throws NdRMAException {
        boolean entryIsLogicallyDeleted = false;

        if (entry instanceof NdRmaFile) {
            NdRmaFile file = (NdRmaFile) entry;
            entryIsLogicallyDeleted =
                file.isLogicallyDeleted();
        }

        final NdRmaEntryVersioningInfo versioningInfo =
            entry.getVersioningInfo();

        // Without versioning info only the logical deletion flag counts.
        if (versioningInfo == null) {
            return entryIsLogicallyDeleted;
        }

        final NdRepositoryVersionResultSet status =
            versioningInfo.getVersioningStatusInfo();

        // A missing status counts as not locally deleted.
        final boolean entryIsLocallyDeleted = (status == null) ? false :
            status.isLocallyDeleted();

        return entryIsLogicallyDeleted || entryIsLocallyDeleted;
    }

    /**
     * A helper method to initialize the "nd.app_dir" property with the
     * passed base directory. The property is only set if it is present
     * but blank.
     */
    public static void initAppDir(String appDir) {
        String appDirProperty = NdSystemProperties.getSystemProperty("nd.app_dir");
        // An absent property (null) stays unset. Only a value that is present but empty or
        // whitespace-only is replaced.
        if (appDirProperty != null && appDirProperty.trim().length() == 0) {
            NdSystemProperties.setSystemProperty("nd.app_dir", appDir);
        }
    }

       /**
        * Reads all contents from the specified file path and returns back
        * an input stream used for reading these contents. If the file stream
        * could not be created then a null value is returned back.
        * @param filePath The file path.
        * @return An input stream to read the contents of the specified file.
        * Otherwise a null value is returned back.
        */
       public static InputStream readFileStream(String filePath) {
           InputStream inputStream = null;
           try {
               // The whole file is read into memory, so the returned stream no longer depends on
               // the file. Any IOException, including a missing file, gives null, so callers must
               // check for it.
               byte[] content =
                 NdIOUtil.readAllBytes(new File(filePath));
               inputStream = new ByteArrayInputStream(content);
           } catch (IOException error) {
               inputStream = null;
           }
           return inputStream;
       }

    /**
     * Identifies if the specified file path is absolute or not.
     * @param pathname The file path to be evaluated.
     * @return A boolean value indicating if the file path is an
     * absolute path or not.
     */
    public static boolean isAbsolutePath(final String pathname) {
        // Follows the running platform's path rules. "/data" is absolute on Unix but not on
        // Windows, where a drive or UNC prefix is needed.
        File file = new File(pathname);
        return file.isAbsolute();
    }

    /**
     * Resolves the passed linked path relative to the passed instance node.
     *
     * @param node An instance template node.
     * @param linkedPath The path that must be resolved
     * @return The resolved path.
     */
    public static String resolveLinkedPath(NdAbstractInstanceNode node, String linkedPath) throws NdRMAException {
        try {
            return ((NdAbstractInstanceNodeImpl) node).getLinkedPath(linkedPath);
        } catch (NdTemplateException error) {
            throw new NdRMAException(error);
        }
    }

    /**
     * Updates the workspace entries of the project at the passed location,
     * of its directories and, recursively, of its sub projects. Authorization
     * failures on sub projects are ignored.
     *
     * @param location The location of the project.
     * @param context The ROM connection context.
     * @param trees The sub project locations already visited during this
     * recursive tree traversal.
     */
    public static void lockProjectTree
        (final NdLocation location, NdRomConnectionContext context, Hashtable trees)
        throws NdRomException {

        // Without version control or private workspace support there is no workspace entry to
        // update, so the whole tree is skipped silently. A failure to query version control counts
        // as not version controlled.
        if (!isVersionControlled(context) ||
            !context.isPrivateWorkspaceSupported()) {
            return;
        }

        final NdRomDirectory rootDirectory = context.getRoot();

        final NdWorkspace workspaceEntry =
            (NdWorkspace) rootDirectory.getWorkspaceEntry();

        try {
            // The project location itself is recorded as not checked out. Only the directories
            // listed below are recorded as checked out.
            WorkspaceEntryHelper.updateEntry
                (workspaceEntry, location, false);
        } catch (NdRepositoryException error) {
            throw new NdRomException(error);
        }

        final NdRomProject romProject =
            (NdRomProject) rootDirectory.lookupEntry(location);

        // A location that does not resolve to a project ends the walk with no error, after its own
        // workspace entry has been updated.
        if (romProject == null) {
            return;
        }

        // promProject stays null until creation succeeds, so the finally block disposes only a
        // project that was actually created.
        NdPromProject promProject = null;
        try {
            try {
                promProject = context.getProjectFactory().createProject(romProject);
            } catch (NdPromInvalidProjectException error) {
                throw new NdRomException(error);
            }

            try {
                final NdLocation[] subDirs = promProject.getDirectoryLocations();
                for (int i = 0; i < subDirs.length; i++) {
                    final NdLocation currentProjectElement = subDirs[i];

                    WorkspaceEntryHelper.updateEntry(workspaceEntry, currentProjectElement, true);
                }

                final NdLocation[] subProjects = promProject.getSubProjectLocations();
                for (int i = 0; i < subProjects.length; i++) {
                    final NdLocation currentSubProjectLocation = subProjects[i];

                    // The table holds the sub project locations already visited and is shared by
                    // the whole recursion. Only sub project locations are added here, so the
                    // starting location counts as visited only if the caller put it in the table.
                    final Object existingEntry = trees.get(currentSubProjectLocation);

                    if (existingEntry == null) {
                        // Ensure that each sub project is processed only once.
                        trees.put(currentSubProjectLocation, currentSubProjectLocation);
                        try {
                            // The recursive call runs while this project's prom project is still
                            // open. It is disposed in the finally block only after every sub
                            // project has returned or an exception has left the loop.
                            lockProjectTree(currentSubProjectLocation, context, trees);
                        } catch (NdRomException ignored) {
                            // Authorization failures are tolerated.
                            if (!(ignored instanceof NdPromAuthorizationException)) {
                                throw ignored;
                            }
                        }
                    }
                }
            } catch (NdRepositoryException error) {
                throw new NdRomException(error);
            }
        } finally {
            // Runs on success and on every exception path, including rethrown sub project
            // failures.
            if (promProject != null) {
                promProject.dispose();
            }
        }
    }

    /**
     * Updates the workspace entry at the specified location.
     *
     * @param location The location of the entry.
     * @param context The ROM connection context.
     * @param checkedOut The status of the entry. Indicates whether the
     * entry is checked-out or not.
     * @exception NdRomException Thrown if updating the workspace entry
     * failed.
     */
    public static void lockLocation
        (final NdLocation location,
         NdRomConnectionContext context, final boolean checkedOut)
        throws NdRomException {

        // Same guard as lockProjectTree, but only this one location is updated, with the caller's
        // checked-out state.
        if (!isVersionControlled(context) ||
                !context.isPrivateWorkspaceSupported()) {
            return;
        }

        final NdRomDirectory rootDirectory = context.getRoot();
        final NdWorkspace workspaceEntry =
            (NdWorkspace) rootDirectory.getWorkspaceEntry();

        try {
            WorkspaceEntryHelper.updateEntry(workspaceEntry, location, checkedOut);
        } catch (NdRepositoryException error) {
            throw new NdRomException(error);
        }
    }

    /**
     * Any NdRomException while asking is treated as not version controlled, which makes
     * lockProjectTree and lockLocation do nothing.
     */
    public static boolean isVersionControlled(NdRomConnectionContext context) {
        try {
            return context.isVersionControlledRepository();
        } catch (NdRomException ignored) {
            return false;
        }
    }

    /**
     * Resolves the flag of the passed entry.
     *
     * @param entry The entry for which the flag should be determined.
     * @return A boolean value indicating if the content of the entry
     * is writable.
     *
     * @exception NdRMAException Thrown if retrieving the flag of the
     * passed entry failed.
     */
    public static boolean isEntryFlagged(NdRmaEntry entry) throws NdRMAException {
        // The entry must be an RmaEntryBase. The flag reported is its content-writable state.
        final RmaEntryBase base = (RmaEntryBase) entry;
        return base.isContentWritable();
    }

    /**
     * Splits a string at the occurrence of any of the specified
     * character tokens and afterwards trims the split components.
     *
     * @param value The Java string.
     * @param delimiters The delimiters.
     * @return A non-null array of the trimmed strings.
     */
    public static String[] splitTrimmed(String value, String delimiters) {
        // value must not be null. StringTokenizer drops empty tokens between adjacent delimiters
        // but keeps whitespace-only tokens, which trim to empty strings: " a ,b,, ,c" with ","
        // gives ["a", "b", "", "c"]. Empty or delimiter-only input gives an empty array.
        final StringTokenizer tokenizer =
            new StringTokenizer(value.trim(), delimiters);
        int i = 0;
        // Sized from countTokens before iterating. This matches the number of nextToken calls
        // because the delimiters never change.
        final String[] result = new String[tokenizer.countTokens()];
        while (tokenizer.hasMoreTokens()) {
            result[i++] = tokenizer.nextToken().trim();
        }
        return result;
    }

    /**
     * Returns the XML Java string representing the passed XML document.
     *
     * @param document An XML document.
     * @return The XML Java string.
     */
    public static String toXmlString(Document document) {
        // Uses no explicit encoding, keeps the XML declaration, emits no begin-of-line marks and
        // indents the output.
        return serializeDocument(document, null, false, false, true);
    }

    /**
     * Returns the UTF-8 encoded XML Java string representing the passed
     * XML document.
     *
     * @param document An XML document.
     * @return The UTF-8 encoded XML Java string.
     */
    public static String toXmlStringUtf8(Document document) {
        // Unlike toXmlString, this omits the XML declaration and emits begin-of-line marks.
        return serializeDocument(document, "UTF-8", true, true, true);
    }

    /**
     * Helper serializer.
     */
    private static String serializeDocument(final Document document,
        final String encoding, final boolean emitBeginOfLineMarks,
        final boolean omitXmlDeclaration, final boolean indent) {

        final StringWriter writer = new StringWriter();
        final NdXMLDOMSerializer serializer =
            new NdXMLDOMSerializer(writer, encoding,
                emitBeginOfLineMarks, omitXmlDeclaration, indent);
        try {
            serializer.writeDocumentNode(document);
            // Flushing before the writer is read makes sure buffered output has reached the
            // StringWriter.
            serializer.flush();
        } catch (IOException notExpected) {
            // Writing to a StringWriter is not expected to raise IOException, so it is rethrown
            // unchecked instead of being declared.
            throw new NdWrappedRuntimeException(notExpected);
        }
        return writer.toString();
    }

    /**
     * A convenient method to determine if the passed Java string is a
     * non-blank Java string.
     *
     * @param value A Java string.
     * @return A boolean value indicating if the passed string is a
     * non-blank Java string.
     */
    public static boolean isNonBlank(final String value) {
        return value != null && value.trim().length() > 0;
    }

    /**
     * Returns whether the passed array is non-null and non-empty.
     */
    public static boolean isNotEmptyArray(Object[] array) {
        return array != null && array.length > 0;
    }

    /**
     * Returns whether the passed vector is non-null and non-empty.
     */
    public static boolean isNotEmptyVector(Vector vector) {
        return vector != null && vector.size() > 0;
    }

    /**
     * Evaluates the passed instance element node by means of its instance: whether a display
     * section with an if applies to it.
     */
    public static boolean evaluateNode(NdInstanceElementNode node) throws NdRMAException {
        final RmaInstanceImpl instance = (RmaInstanceImpl) node.getInstance();
        return instance.hasDisplaySectionForNode(node);
    }

    /**
     * Returns the label of the passed entry, composed of "@", the display
     * name and, for version controlled repositories, "V=" followed by the
     * version id if present.
     *
     * @return The label of the entry, or null if the entry is null or
     * the label could not be determined.
     */
    public static String buildEntryLabel(NdRmaEntry entry) {
        // A null entry, or any NdRMAException while reading the project, version or display name,
        // yields null instead of an exception.
        if (entry != null) {
            try {
                if (!entry.getProject().getRepository().isVersionControlled()) {
                    // Without version control the label is just "@" and the display name, e.g.
                    // "@Rules".
                    return (new StringBuffer()).append("@").append(entry.getDisplayName()).toString();
                }

                String version = NdRmaSessionSupport.getVersionId(entry);

                StringBuffer buffer = new StringBuffer();
                buffer.append("@").append(entry.getDisplayName());
                // No separator goes between the name and "V=". Display name "Rules" with version
                // "3" gives "@RulesV=3"; a null or blank version leaves "@Rules".
                if (isNonBlank(version)) {
                    buffer.append("V=");
                    buffer.append(version.toString());
                }

                return buffer.toString();
            } catch (NdRMAException ignored) {
            }
        }
        return null;
    }

    /**
     * Convenience method to identify if the passed table node is a sole
     * table node.
     * @param node The table node to be checked.
     * @return Returns true if the table node is a sole table node
     * otherwise false.
     */
    public static boolean isSoleTableNode(NdTableNode node) {
        return node instanceof NdSoleTableNodeImpl;
    }

    /**
     * Returns the key of the passed element, composed of the entry label
     * and the UID path of the element.
     *
     * @param element An RMA instantiation element handle.
     * @return The key representation of the instantiation element.
     */
    public static String buildElementKey(NdRmaEntry entry, NdInstantiationElement element) {
        // StringBuffer appends a null label as the text "null", so the key then starts with "null"
        // followed by the UID path.
        return (new StringBuffer())
            .append(buildEntryLabel(entry))
            .append(element.getUidPath()).toString();
    }

    /**
     * Returns the key of the passed table node, composed of the entry label
     * and the UID path of the node.
     *
     * @param node An RMA node.
     * @return The key representation of the table node.
     */
    public static String buildNodeKey(NdRmaEntry entry, NdTableNode node) {
        // Built the same way as element keys. The label includes the version id, so a different
        // version of the entry maps to a different key.
        return (new StringBuffer())
            .append(buildEntryLabel(entry))
            .append(node.getUidPath()).toString();
    }

    /**
     * Stores an object under the passed key in the project of the entry.
     *
     * @param key The access key to the object.
     * @param object The object to store.
     */
    public static void putEntryProperty(NdRmaEntry entry, String key, Object object) {
        // The value is stored in the entry's project, not in the entry, so every entry of that
        // project using the same key sees the same object. The project must be an EmbeddedRmaProjectImpl.
        final EmbeddedRmaProjectImpl romProject =
            (EmbeddedRmaProjectImpl) entry.getProject();

        romProject.putAttachment(key, object);
    }

    /**
     * Returns the object stored under the passed key in the project of
     * the entry.
     *
     * @param key The access key to the object.
     * @return The object stored under the access key.
     */
    public static Object getEntryProperty(NdRmaEntry entry, String key) {
        final EmbeddedRmaProjectImpl romProject =
            (EmbeddedRmaProjectImpl) entry.getProject();

        return romProject.getAttachment(key);
    }

    /**
     * Returns the table cache stored for the passed table node, creating
     * and storing a new one if none is present yet.
     *
     * @param node A table node used to key the cache.
     * @return The table cache.
     */
    public static RmaEntryTable getNodeCache(
        NdRmaEntry entry, NdTableNode node) {

        // The cache lives as a project attachment keyed by buildNodeKey, so every caller asking
        // with the same entry label and UID path shares one table.
        RmaEntryTable table = (RmaEntryTable)
            RmaEntryUtil.getEntryProperty(entry, RmaEntryUtil.buildNodeKey(entry, node));

        if (table == null) {
            // Created on first access and stored at once, so later calls return this same
            // instance.
            table = new RmaEntryTable();
            RmaEntryUtil.putNodeCache(entry, node, table);
        }

        return table;
    }

    /**
     * Stores the table cache for the passed table node.
     * @param node A table node.
     * @param cache The table cache to store.
     */
    public static void putNodeCache(NdRmaEntry entry, NdTableNode node, RmaEntryTable cache) {
        RmaEntryUtil.putEntryProperty(entry, RmaEntryUtil.buildNodeKey(entry, node), cache);
    }

    /**
     * Returns the state information that has been stored for the passed
     * entry under the passed key.
     *
     * @param entry The entry for which we query the state attribute.
     * @param state The state key under which the state information
     * has been captured.
     * @return The state information.
     */
    public static RmaEntryRecord getEntryState(NdRmaEntry entry, String state) {
        final EmbeddedRmaProjectImpl romProject =
            (EmbeddedRmaProjectImpl) entry.getProject();

        return romProject.getEntryAttachmentValue(entry, state);
    }

    /**
     * Removes the state information that has been previously stored
     * for the passed entry under the passed key.
     *
     * @param entry The entry for which the state attribute will be removed.
     * @param state The state key under which the state information
     * has been cached.
     */
    public static void clearEntryState(NdRmaEntry entry, String state) {
        final EmbeddedRmaProjectImpl romProject =
            (EmbeddedRmaProjectImpl) entry.getProject();

        romProject.releaseEntryAttachmentValue(entry, state);
    }

    /**
     * Creates a new table row node for the passed table node and caches it.
     *
     * @param newPromRowDelegate The row node the new row node is based on.
     */
    public static NdTableRowNode createCachedRowNode(NdTableNode node, final NdTableRowNode newPromRowDelegate) {
        return ((NdTableNodeImpl) node).createNewTableRowNodeAndCacheIt(newPromRowDelegate);
    }

    /**
     * Clears any attachments the project holds for the entry. A null project makes this a no-op.
     */
    public static void registerEntry(final NdRmaProject project, NdRmaEntry entry) {
        if (project != null) {
            EmbeddedRmaProjectImpl romProject = (EmbeddedRmaProjectImpl) project;
            romProject.clearAttachments(entry);
        }
    }

    /**
     * A null project is a no-op and dispose failures are swallowed, so this can be used in cleanup
     * paths that must not throw.
     */
    public static void disposeQuietly(final NdRmaProject project) {
        if (project != null) {
            try {
                project.dispose();
            } catch (NdRMAException ignored) {
            }
        }
    }

    public static NdRepositoryEntryLockInfo[] getLockInfos(NdRepositoryVersionResultSet[] resultSets, NdRomExplicitEntrySet entrySet)
            throws NdRMAException {
        try {
            NdRepositoryEntryLockInfo[] lockInfos = RepositoryEntryUtil.extractLockInfos(resultSets);
            // The fallback runs only on null. An empty array from the result sets is returned
            // unchanged.
            if (lockInfos == null) {
                lockInfos = RepositoryEntryUtil.getLockInfos(entrySet);
            }
            return lockInfos;
        } catch (NdRomException error) {
            throw new NdRMAException(error);
        }
    }

    public static NdRepositoryEntryLockInfo getEntryLockInfo(NdRepositoryVersionResultSet resultSet, NdRomEntry romEntry)
            throws NdRMAException {
        try {
            // resultSet must not be null. The lock info is read from the entry only when the
            // result set carries none.
            NdRepositoryEntryLockInfo entryLockInfo = resultSet.getEntryLockInfo();
            if (entryLockInfo == null) {
                entryLockInfo = RepositoryEntryUtil.getLockInfo(romEntry);
            }
            return entryLockInfo;
        } catch (NdRomException error) {
            throw new NdRMAException(error);
        }
    }

    /**
     * Builds a tree of the project's non-system directories that hold items of content type 2,
     * under a node marked as root. Only an exclusion filter of type NdRmaEntryExcludedPathsFilter
     * is applied; any other kind of exclusion filter is ignored here.
     */
    public static NdRmaTreeStructureInfo buildTreeStructure(NdRmaProject project) throws NdRMAException {

        final NdRmaTreeStructureInfo root = new NdRmaTreeStructureInfo();
        root.setRootDirFlag(true);

        final NdPromProject promProject = ((EmbeddedRmaProjectImpl) project).getPromProject();
        NdRomConnectionContext context = promProject.getRomConnectionContext();
        NdRomSchemaManager schemaManager = context.getSchemaManager();
        NdRomSchemaSupport schemaSupport = new NdRomSchemaSupport(schemaManager);

        final EntryFilterManager customProjectManager =
            (EntryFilterManager) project.getEntryFilterManager();

        final NdRmaEntryExclusionFilter entryFilter =
            customProjectManager.getExclusionManager().getExclusionFilter();

        NdRmaEntryExcludedPathsFilter excludeByPathFilter = null;
        if (entryFilter instanceof NdRmaEntryExcludedPathsFilter) {
            excludeByPathFilter = (NdRmaEntryExcludedPathsFilter) entryFilter;
        }
        try {
            final NdPromDirectory[] subDirs = promProject.getAllNonSystemDirectories();
            for (int i = 0; i < subDirs.length; i++) {
                final NdPromDirectory subDir = subDirs[i];
                if (excludeByPathFilter != null && excludeByPathFilter.isLocationToBeExcluded(subDir.getLocation())) {
                    continue;
                }
                NdRmaTreeStructureInfo subDirInfo = new NdRmaTreeStructureInfo();
                // Location, name and flags of a top level directory are set only once its subtree
                // is known to contain a template; otherwise the node is discarded.
                boolean templatesFound = addEntriesToTree(subDir, schemaSupport, subDirInfo, excludeByPathFilter);
                if (templatesFound) {
                    subDirInfo.setLocation(subDir.getLocation());
                    subDirInfo.setDisplayName(subDir.getDisplayName());
                    subDirInfo.setDirectoryFlag(true);
                    subDirInfo.setTemplateFileFlag(false);
                    root.addOneChild(subDirInfo);
                }
            }
        } catch (NdRomException error) {
            throw new NdRMAException(error);
        }
        return root;
    }

    /**
     * Adds the template items under folder to parent, recursively, and returns whether at least
     * one template was found anywhere below. Directories whose subtree holds no template are never
     * attached, so empty branches are pruned.
     */
    private static boolean addEntriesToTree(NdPromDirectory folder, NdRomSchemaSupport schemaSupport,
                                            NdRmaTreeStructureInfo parent, NdRmaEntryExcludedPathsFilter excludeByPathFilter)
            throws NdRMAException {
        boolean foundTemplate = false;
        try {
            NdRomEntry[] romEntries = folder.getEntries();
            for (int i = 0; i < romEntries.length; i++) {
                NdRomEntry romEntry = romEntries[i];
                if (romEntry instanceof NdPromDirectory) {
                    // An excluded directory is skipped together with its whole subtree.
                    if (excludeByPathFilter != null && excludeByPathFilter.isLocationToBeExcluded(romEntry.getLocation())) {
                        continue;
                    }
                    NdRmaTreeStructureInfo nodeInfo = new NdRmaTreeStructureInfo();
                    nodeInfo.setLocation(romEntry.getLocation());
                    nodeInfo.setDisplayName(romEntry.getDisplayName());
                    nodeInfo.setDirectoryFlag(true);
                    nodeInfo.setTemplateFileFlag(false);
                    boolean templateFound = false;
                    templateFound = addEntriesToTree((NdPromDirectory) romEntry, schemaSupport, nodeInfo, excludeByPathFilter);
                    // nodeInfo is fully built before the recursion but attached only when its
                    // subtree contributed something.
                    if (templateFound) {
                        parent.addOneChild(nodeInfo);
                        foundTemplate = templateFound;
                    }

                } else if (romEntry instanceof NdPromItem) {
                    NdPromItem item = (NdPromItem) romEntry;
                    int type = schemaSupport.getContentType(item);
                    // Only items of content type 2 are added to the tree.
                    if (type == 2) {
                        NdRmaTreeStructureInfo nodeInfo = new NdRmaTreeStructureInfo();
                        nodeInfo.setLocation(item.getLocation());
                        nodeInfo.setDisplayName(item.getDisplayName());
                        nodeInfo.setDirectoryFlag(false);
                        nodeInfo.setTemplateFileFlag(true);
                        nodeInfo.setType(schemaSupport.getType(item));
                        nodeInfo.setSubType(schemaSupport.getSubType(item));
                        nodeInfo.setContentType(type);
                        parent.addOneChild(nodeInfo);
                        foundTemplate = true;
                    }
                }
            }
        } catch (NdRomException error) {
            throw new NdRMAException(error);
        }
        return foundTemplate;
    }

    /**
     * Counts the element itself and all its descendants whose UID path equals uidPath, depth
     * first. Each element's UID path must be non-null for the equals call.
     */
    private static int countUidOccurrences(final NdInstantiationElement element,
                                           final String uidPath) {
        int result = 0;
        if (element.getUidPath().equals(uidPath)) {
            result++;
        }
        final NdInstantiationElement prom = element;
        if (prom.getElementCount() > 0) {
            final NdInstantiationElement[] promChildren =
                prom.getElements();
            for (int i = 0; i < promChildren.length; i++) {
                result += countUidOccurrences(promChildren[i], uidPath);
            }
        }
        return result;
    }

    /**
     * Determines how often the UID path of the specified instance node is
     * matching with one of the UID paths of the elements belonging to the
     * specified instance.
     * @param instance The instance that will be examined.
     * @param node An instance node for which the UID path is used to compare
     * the elements of the instance to be examined.
     * @return The number of matches of the specified instance node with
     * an instance element belonging to the given instance.
     * @throws NdRMAException If the element structure of the instance
     * cannot be retrieved.
     */
    public static int countNodeOccurrences(final NdRmaInstance instance,
                                           final NdAbstractInstanceNode node) throws NdRMAException {

        int result = 0;

        final String uidPath = node.getUidPath();

        final NdInstantiationElement promRoot = ((RmaInstanceImpl) instance).getPromInstance();
        // The root element itself is never compared; only its children and their descendants are
        // counted.
        final NdInstantiationElement[] promElements = promRoot.getElements();
        for (int i = 0; i < promElements.length; i++) {
            result += countUidOccurrences(promElements[i], uidPath);
        }
        return result;
    }

    /**
     * Identifies whether the provided instantiation element is a
     * structured instance.
     * @param element The instantiation element to be checked.
     * @return True if the element is a structured instance, otherwise false.
     */
    public static boolean isStructuredInstance
            (final NdIInstantiationElement element) {
        return element instanceof NdStructuredInstance;
    }

}
