/*
 * Copies the library content of the repository's system folder from a source workspace into a
 * target workspace, either for the whole folder or for chosen entries. The public methods open
 * repository connections and choose a policy: update writes source content over the target, while
 * merge mostly adds what the target lacks. They then walk the library projects, their directories
 * and their items in step. Every touched entry adds one NdEntryUpdateInfo to a Vector owned by the
 * top-level call, and that Vector becomes the returned array. After the walk the code may check in
 * the target system folder and remove obsolete items and folders, then disconnects; no static
 * field is written.
 */
package com.quarilix.template.repository.admin;

import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryFilter;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.base.NdWorkspaceModifyOperation;
import com.quarilix.repository.base.NdWorkspaceVersionManager;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.repository.naming.NdParameterReference;
import com.quarilix.repository.naming.NdReferenceFactory;
import com.quarilix.repository.naming.NdReferenceResolver;
import com.quarilix.repository.tools.NdEntryUpdateInfo;
import com.quarilix.template.engine.NdAbstractParameter;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromWorkspaceModifyOperation;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomConstants;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomExplicitEntrySet;
import com.quarilix.template.repository.NdRomFactory;
import com.quarilix.template.repository.NdRomMutableDirectory;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.util.NdBaseObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

/**
 * Static-only helper. Implementing NdRomConstants lets the code use SYSTEM_FOLDER_LOCATION,
 * MP_TEMPLATES_FOLDER_LOCATION and the other location constants without qualification.
 */
public class NdSystemRepositoryAdmin implements NdRomConstants {
    // Synchronization policies.
    public static final int SYNC_POLICY_UPDATE = 1;
    /**
     * Selected when the source library version is not greater than the target's. Under this policy
     * project content is not copied over the target.
     */
    public static final int SYNC_POLICY_MERGE = 2;
    /**
     * Passed by publishSystemTemplates so that synchronizeSystemFolder works out the policy itself
     * by comparing the two workspaces' system library versions.
     */
    public static final int SYNC_POLICY_UNKNOWN = -1;

    /**
     * The order of these names fixes the slot order of the arrays returned by getSystemProjects.
     * Source and target project arrays are paired by index throughout, so reordering this list
     * changes which projects are synchronized against each other.
     */
    private static String[] LIBRARY_PROJECT_NAMES = new String[]{
            "System Library",
            "Query Object Model Library"
    };
    /**
     * Subfolders of "Management Properties Library Folder" that a full update synchronizes first.
     * They are treated as category-template folders, so templates in them only gain parameters and
     * display properties instead of being overwritten.
     */
    private static String[] MANAGEMENT_PROPERTY_FOLDER_NAMES = new String[]{
            "Management Property Types",
            "Management Property Templates",
            "Management Property Category Templates"
    };
    /**
     * Check-in comment used by checkInSystemFolder for every check-in of the target system folder.
     */
    private static final String SYSTEM_FOLDER_CHECKIN_COMMENT = "Update system folder";

    /**
     * Attribute ids compared by syncDirectoryAttributes. That method indexes the two returned
     * attribute arrays by position in this array, so the order here must match what
     * getEntryAttributes returns.
     */
    private static String[] DIRECTORY_COMPARE_ATTRIBUTES = new String[]{
            "isNameLocalized",
            "resourceBundle",
            "innovatorDisplayName",
            "isSystemDirectory"
    };

    public static final String SYSTEM_REPOSITORY_ADMINISTRATOR = "system_repository_administrator";

    /**
     * Items at exactly these locations are removed from target directories by synchronizeDirectory
     * before the source entries are copied in, so they never survive a library update.
     */
    private static final NdLocation[] EXCLUDED_LOCATIONS =
            new NdLocation[]{
                    NdRomConstants.DIFF_QUERY_BOM_LOCATION,
                    NdRomConstants.PROJECT_TEMPLATE_LOCATION
            };

    // Repository item ids of obsolete system items.
    static final String[] OBSOLETE_ITEM_IDS = {
            "79qGakhu9cgozQRNeyjmDMr6ECG",
            "TgfdS9nB6fFv5QsNjlHo8nQypNK",
            "MRpZVmT3W3QODdvyJTWjxvEWKem",
            "NcCCyLQJ5OkEFbRhcfIDtOzf3ed",
            "35PcpILd7scwQCfKJ08yl6m4eqU",
            "PPmE85X3HFMGhgNYAWCyA0LqnER",
            "6ipCNdRtKGWCI8x9KJ8fizjbEtB",
            "O9kYheerj63PhM8zTD8MopsFHXg",
            "Edoe7KCGY1D1GmUj9KmdsgzLNsw",
            "4DG5FQcYQIKmh1EoUpLbkwiDo7E",
            "7j4el2nYyuIAZ0C5xWPS1bI7TZQ",
            "NT0AU807JdnigtIuWY17VpDCs1M",
            "QlTY2x4iCDUarj9feejSjRzmiuZ",
            "Sz0qExe8y4SySwwSyZ0j67cBHjo",
            "S5nchEdHErN2DPSLJujbFojjd8J",
            "9TXSc3tGEwD2KpwAIOXvnoWhE71",
            "62Emhq9QuwgzTXwSesheHLy1CrF",
            "LnrVuYykQ3TLDUCXA7UjqkYrZss",
            "GMiwMqpg5ZAk6IcWU4wORNmN5ei",
            "Oavkc8K5AtJCrsd3izTjEZGSrOG",
            "AhtnsGP2dO2L3E1FEMKOsXyI7ot",
            "MbSoscAKI6GOKPYQm8VQ03y38vY",
            "Cw73ecGu0AGSrPaO2jK1N2xqFsq",
            "9kURa594t8VJyIiiXH7F7VXyLmW",
            "JCIg7y8HPHv6ykkIYbf6cr35gHH",
            "QeECCiMUyKLctfYMXa40wjtBUoc",
            "8bTBa9KtxytpRfwievfee8QQjg3",
            "QA2sUZ7Mrrh1HUGENn9f7zVOEqU",
            "BbmyNzGOTIXc5br2KtxjHOrBWqS",
            "GcOeyWZpKc3jJG21yxatukmfXbK",
            "INz4SaIUoozjsf5zxJUOiQVAs8I",
            "VHsWMJNVl9kRYbeB0WFVoE8JnUp",
            "SlrZG2ONnAYfTu2ryZglJPgBSCu",
            "JUn873RYu48L91H5aPZKywyJ6bz",
            "HH6mZR1wb8M8EMMa9cTvt1ZurXY",
            "DXTWP2NFTUwYorOqHa9wX7HwYfu",
            "YBbZRMz8PSOUDEToQAwX6pIIhpD",
            "BB5ZVID4jCbns6nzwKVzOz0AIOP",
            "R4Vba3e1Fua6IfKo456SUg1uDAQ",
            "4M1pB9xVKZ2IhWZPumL478tpApe",
            "66BajkBkxFOPGJo0F0XbebzqXas",
            "QkRVWmXLPVrLbm5jfjgBhuHGYYS",
            "92V9zjH0I95iz18iOOxPlxPXL8I",
            "3Iu4YvXt6njkmlm2V22LnlWfoL1",
            "QmFEzgm9CExY2ed4SFngAdmfty9",
            "DaXXKDDVRbVXB2PzHtbbFZauf4S",
            "JdBX6lpKEDVI50t1DPejdj81NYb",
            "WBowpAD0WKxUDonjWkjkBTxSKGf",
            "DQSwOS31xBL0ejq7d4va0xMWoHE",
            "Z0B4MHMY7SuUMWbhPJC6alPVv1X",
            "TdzkUTFmIiq43H6llYRwHFcgAUS",
            "BwSKBA1Rg9FqnpLj74uLwjZTQZE",
            "D5kQ2SpYolode5x8pMqkd00pgvS",
            "FiEdRbHdEgQpJnblaxjHwfdhuwV",
            "Sx4VB7GiSELqSRwosGmPnrJGqxW",
            "6MM8NPxjOwTPIsiErGPUcScb5o3",
            "VDTnjHK1XWGUDy2LOqEkIWxyiZ8",
            "OVtBbtYCgHvo0s0AB6XXVdmAyDb",
            "PK0Ryp9NXi3jmPsuWjy9bsbXNGq",
            "95qSUbxHStbwgM9Mg0eUP56FQU8",
            "A9ldeO5Mwp9lVK1oe2K03PFlzk2",
            "OWrKHj35HfgFqH1PHs5738SLJ95",
            "H85lxkS0323IPIS5DygymoSLaQq",
            "PJyHnDXJO0vefmn3IxG312f3aAp",
            "YjL5ToRVA7dLnSr2kSPjNSQS0to",
            "6wUSnqVlOSA3489uRpixAYg8QX9",
            "DD9z1vqLifWIcndHtTOuDrAeHU4",
            "LMohfEyxdl2PKJXHwQIimgMNmw1",
            "RzN8HI5ifVDkagJ9wjeFDFpnvjj",
            "KBKV8LoQN1subqxR6B1QDw5IkPC",
            "L8BTxk9K4A3zF58qOxLBaldbnZ1",
            "AjsrzipytLYqh212zUC4qBUQfOb",
            "NnoA5YGF59qjgyOj3jWpuv4XKLN",
            "U9hXbwROLTPLg3rCvjUgqpypwx4",
            "TdOjmEtxBJ6upcWXt0oRAXGMTzh",
            "Vxp6EuXhkQ5nuydtl7pkIaQnhPa",
            "RgBDB57FqB9UDVyfnuzDlyaoHiL",
            "XDXrZnhpR3T9sKbR070WDObhRPK",
            "Urj1DVfFmyle1dNEGvcKMahbxbY",
            "7naLHdm5ANTSRTa0BEbWTWHBqh5",
            "MpVcct2JSIgqnKM8YWE8Mhw0p5X",
            "HGAiqVuIFalIa1zEvHhHJMHu8hX",
            "WiryFOacJZvJY1d4VlHzCBEPKDf",
            "4P1TF7FIp9C9MWr9bsEaqugUmSU",
            "P6BzGVGjcRIztUW0JEc96onmgLN",
            "TANfFYLPm6vMqry683fHcmnJGUi",
            "VN00xiS31NTjlvXFukBO3GHM7LP",
            "CP6SiOJbi1A5io8sctrL4K92saF"
    };

    /**
     * Folders removed from the target after a full update. Each is removed only if its whole
     * subtree holds no items, only when the source library version is at least 7.1.3, and only
     * when the workspace version manager allows it.
     */
    static NdLocation[] OBSOLETE_FOLDER_LOCATIONS = {
            NdLocationFactory.createLocation("/system/Management Properties Library Folder/Management Property Category Templates/SmartForms Entities"),
            NdLocationFactory.createLocation("/system/Queries Library Folder/SmartForms Queries"),
            NdLocationFactory.createLocation("/system/SmartForms Support Library Folder")
    };

    /**
     * Returns the library projects of the system folder, creating missing ones if requested.
     */
    private static NdPromProject[] getSystemProjects(NdRomConnectionContext context, boolean createProjects) throws NdRomException {
        // The system folder must exist in the context root. If lookupEntry returns null, the
        // getEntries call fails with a NullPointerException.
        NdRomEntry[] romEntries = ((NdRomDirectory) context.getRoot().lookupEntry(SYSTEM_FOLDER_LOCATION)).getEntries();
        // Parallel to LIBRARY_PROJECT_NAMES. A slot stays null when no project entry of that
        // storage name exists and createProjects is false.
        NdPromProject[] projects = new NdPromProject[LIBRARY_PROJECT_NAMES.length];
        for (int i = 0; i < LIBRARY_PROJECT_NAMES.length; i++) {
            // The inner loop has no break, so if two project entries share a storage name, the
            // later one in getEntries order fills the slot.
            for (int j = 0; j < romEntries.length; j++) {
                NdRomEntry entry = romEntries[j];
                if (entry instanceof NdRomProject &&
                        entry.getStorageName().equals(LIBRARY_PROJECT_NAMES[i])) {

                    projects[i] = context.getProjectFactory().createProject((NdRomProject) entry);
                }
            }
        }
        // In the code shown, only target-side calls pass true. The target array therefore never
        // has null slots, while source slots may be null and callers test them.
        if (createProjects) {
            for (int i = 0; i < projects.length; i++) {
                if (projects[i] == null) {
                    // The missing project is created under the system folder, named through its
                    // display name and saved at once, so later synchronization writes into an
                    // existing project.
                    projects[i] = context.getProjectFactory().createProject(SYSTEM_FOLDER_LOCATION);
                    projects[i].setDisplayName(LIBRARY_PROJECT_NAMES[i]);
                    projects[i].save();
                }
            }
        }
        return projects;
    }

    /**
     * Opens a connection to the repository.
     */
    private static NdRomConnectionContext connectToRepository(NdWorkspaceConnection con, int connType) throws NdRomException {
        // The connection type is only passed through. The callers shown use 0 for the source
        // workspace and 1 for the target.
        NdRomConnectionManager cm = NdRomFactory.newRepositoryConnectionManager(con);
        cm.connect(connType);
        return cm.getConnectionContext();
    }

    /**
     * Disconnects from the opened repository.
     */
    private static void disconnectFromRepository(NdRomConnectionContext context) throws NdRomException {
        // Disconnects through the manager held by the context, which is the one that
        // connectToRepository opened.
        context.getConnectionManager().disconnect();
    }

    /**
     * Synchronizes two projects.
     */
    private static void synchronizeProject(final NdPromProject srcProject, final NdPromProject dstProject, final int policy, final boolean recursive,
                                           final boolean hasVersionControl, final Vector updateInfo) throws NdRomException {
        // Runs the project synchronization inside a modify operation on the target project.
        // Recursive calls for subprojects nest one operation per subproject.
        new NdPromWorkspaceModifyOperation(dstProject) {
            protected void execute() throws NdRomException {
                synchronizeProjectContents(srcProject, dstProject, policy, recursive, hasVersionControl, updateInfo);
            }
        }.run();
    }

    private static void synchronizeProjectContents(NdPromProject srcProject, NdPromProject dstProject, int policy, boolean recursive, boolean versionedWS, Vector updateInfo) throws NdRomException {
        // Starts as state -1 for the target project. It is replaced by state 0 or 1 when content
        // is written, or by state 4 on a repository or IO exception, and it is appended exactly
        // once at the end. The only exception is the early return after a failed check-out, which
        // appends a state 3 record instead.
        NdEntryUpdateInfo info = new NdEntryUpdateInfo(dstProject.getLocation(), -1);
        try {
            boolean hasModifications = false;
            Vector unmatchedProjects = new Vector();    // source subprojects with no counterpart in the target project.
            // contentEquals ignores surrounding whitespace and line-ending style, so those
            // differences alone never count as a modification.
            if (!contentEquals(srcProject.getContent(), dstProject.getContent())) {
                hasModifications = true;
            }
            // Now copy subprojects and directories.
            NdRomConnectionContext dstRomContext = dstProject.getRomConnectionContext();
            // Subprojects are paired by storage name. Each source subproject goes either to
            // recursive synchronization or to the unmatched list handled further down.
            NdPromProject[] srcSubprojects = srcProject.getSubProjects();
            NdPromProject[] dstSubprojects = dstProject.getSubProjects();
            Vector newSubprojects = new Vector();    // projects that are missing in the target project.
            NdPromProject srcSubproject, dstSubproject;
            for (int i = 0; i < srcSubprojects.length; i++) {
                boolean srcSubProjectApplied = false;
                srcSubproject = srcSubprojects[i];
                for (int j = 0; j < dstSubprojects.length; j++) {
                    dstSubproject = dstSubprojects[j];
                    // The first target subproject with the same storage name is taken, and the
                    // break below stops the search there.
                    if (!srcSubproject.getStorageName().equals(dstSubproject.getStorageName())) {
                        continue;
                    }
                    srcSubProjectApplied = true;
                    // With recursive false, a matched subproject is left untouched and adds no
                    // record of its own.
                    if (recursive) {
                        synchronizeProject(srcSubproject, dstSubproject, policy, recursive, versionedWS, updateInfo);
                    }
                    break;
                }
                // When no subproject of the target project matches, the location is looked up in
                // the target database root. If it is found there it is only linked; otherwise it
                // is queued for copying. In both cases the source subproject goes to
                // unmatchedProjects so its directories are copied later.
                if (!srcSubProjectApplied) {
                    NdLocation srcSubProjectLocation = srcSubproject.getLocation();
                    // Check the projects in the database not in Promise!
                    NdRomEntry castRomEntry =
                            dstProject.getRomConnectionContext().getRoot().lookupEntry(srcSubProjectLocation);
                    if (castRomEntry == null) {   // does not exist in the database
                        newSubprojects.addElement(srcSubproject);
                    }
                    else {  // exists in the database
                        dstProject.addSubProject(castRomEntry.getLocation());
                    }
                    unmatchedProjects.addElement(srcSubproject);
                }
            }
            // Create the missing subprojects and link them to the target project.
            NdPromProject[] projectsToCreate1 = new NdPromProject[newSubprojects.size()];
            NdPromProject[] projectsToCreate2 = new NdPromProject[newSubprojects.size()];
            newSubprojects.copyInto(projectsToCreate1);
            for (int i = 0; i < projectsToCreate1.length; i++) {
                // Creating any subproject counts as a modification, so the merge policy still
                // saves the target project and reports state 1.
                hasModifications = true;
                projectsToCreate2[i] = createProjectCopy(projectsToCreate1[i], dstRomContext);
                dstProject.addSubProject(projectsToCreate2[i].getLocation());
            }
            // The update policy always enters here, even without differences, so the library
            // version attribute can be refreshed. The merge policy enters only when something
            // changed.
            if (policy == SYNC_POLICY_UPDATE || hasModifications) {
                if (versionedWS) {
                    // A project created locally by this user needs no check-out. Otherwise it is
                    // refreshed first when private workspaces are supported, then checked out. A
                    // failure records state 3 and returns, which skips both the final record and
                    // the copying of unmatched directories.
                    if (!NdRepositorySupport.isLocallyCreatedByThisUser(dstProject.getWorkspaceEntry().getStatusInfo())) {
                        try {
                            if (dstProject.getRomConnectionContext().isPrivateWorkspaceSupported()) {
                                dstProject.getWorkspaceEntry().update();
                            }
                            dstProject.getWorkspaceEntry().checkOut();
                        }
                        catch (NdRepositoryException e) {
                            updateInfo.addElement(new NdEntryUpdateInfo(dstProject.getLocation(), 3, e));
                            return;
                        }
                    }
                }
                if (hasModifications) {
                    switch (policy) {
                        case SYNC_POLICY_UPDATE:
                            // Under update, the source content replaces the target's. The target
                            // then receives the source attributes, with internal ones removed and
                            // the creation id set to the target connection's user, and the project
                            // is reverted. The record becomes state 0.
                            dstProject.setContent(srcProject.getContent());    // now copy content.
                            NdRepositoryEntryAttribute[] attrs = withCreationIdAttribute(srcProject.getWorkspaceEntry(),
                                    dstProject.getRomConnectionContext().getRepositoryConnection().getUser());
                            dstProject.getWorkspaceEntry().getContainerDirectory().setRepositoryEntryAttributes(dstProject.getWorkspaceEntry(),
                                    attrs);
                            dstProject.revert();
                            info = new NdEntryUpdateInfo(dstProject.getLocation(), 0);
                            break;
                        case SYNC_POLICY_MERGE:
                        default:
                            // Under merge, only the project itself is saved and source content is
                            // not copied. The record becomes state 1 only when subprojects were
                            // created; a content difference alone leaves it at -1.
                            dstProject.save();
                            if (projectsToCreate1.length > 0) {
                                info = new NdEntryUpdateInfo(dstProject.getLocation(), 1);
                            }
                            break;
                    }
                }
                else {
                    // Update policy with no modifications: only the library project version
                    // attribute is copied, and only when the source project has one.
                    if (hasLibraryProjectVersion(srcProject)) {
                        setLibraryProjectVersion(dstProject, NdRomAdminSupport.getLibraryProjectVersion(srcProject.getWorkspaceEntry()));
                    }
                }
            }
            // Copy the directories of the subprojects that had no counterpart.
            if (unmatchedProjects.size() > 0) {
                NdPromProject[] unmatchedProjectMatrix = new NdPromProject[unmatchedProjects.size()];
                unmatchedProjects.copyInto(unmatchedProjectMatrix);
                for (int i = 0; i < unmatchedProjectMatrix.length; i++) {
                    srcSubproject = unmatchedProjectMatrix[i];
                    dstSubproject = null;
                    // The target subprojects are read again because subprojects were linked or
                    // created above. Matching now uses full location equality instead of storage
                    // name.
                    NdPromProject[] _dstSubprojects = dstProject.getSubProjects();
                    for (int j = 0; j < _dstSubprojects.length; j++) {
                        if (_dstSubprojects[j].getLocation().equals(srcSubproject.getLocation())) {
                            dstSubproject = _dstSubprojects[j];
                            break;
                        }
                    }
                    // An unmatched source subproject that did not end up under this location in
                    // the target is skipped without a record.
                    if (dstSubproject == null) {
                        continue;
                    }
                    // Matching project found. Add directories.
                    NdPromDirectory[] directories = srcSubproject.getDirectories();
                    for (int j = 0; j < directories.length; j++) {
                        NdPromDirectory directory = directories[j];
                        // A missing directory is created in the target database under its parent
                        // location. For example, for /system/A/B the code looks up /system/A and
                        // creates "B" there. Its content is then synchronized with subfolders
                        // copied and category-template handling off.
                        NdRomDirectory systemFolder = dstSubproject.getRomConnectionContext().getRoot();
                        NdRomDirectory existingFolder = (NdRomDirectory) systemFolder.lookupEntry(directory.getLocation());
                        if (existingFolder == null) {
                            ((NdRomMutableDirectory) systemFolder.lookupEntry(directory.getLocation().removeLastExternalComponent())).
                                    createDirectory(directory.getStorageName(), true);
                        }
                        // Add content.
                        synchronizeDirectory(directory,
                                (NdPromDirectory) dstSubproject.lookupEntryByAbsoluteLocation(directory.getLocation()),
                                dstRomContext.getRepositoryConnection().getUser(),
                                policy, true, versionedWS, false, updateInfo);
                    }
                }
            }
        }
        catch (NdRepositoryException e) {
            // Repository and IO failures turn the project's record into state 4. The record is
            // still appended below, and the exception does not propagate.
            info = new NdEntryUpdateInfo(dstProject.getLocation(), 4, e);
        }
        catch (IOException e) {
            info = new NdEntryUpdateInfo(dstProject.getLocation(), 4, e);
        }
        updateInfo.addElement(info);
    }

    /**
     * Creates a project with most content of the source project.
     */
    private static NdPromProject createProjectCopy(NdPromProject srcProject, NdRomConnectionContext context) throws NdRomException {
        try {
            // The copy is created under the system folder with the source's storage name as its
            // display name, and it is saved before content and attributes are applied.
            NdPromProject dstProject = context.getProjectFactory().createProject(NdRomConstants.SYSTEM_FOLDER_LOCATION);
            dstProject.setDisplayName(srcProject.getStorageName());
            dstProject.save();
            dstProject.setContent(srcProject.getContent());    // now copy content.
            // Attributes come from the source project, with internal attributes removed and
            // innovatorItemCreationId set to the target connection's user.
            NdRepositoryEntryAttribute[] attrs = withCreationIdAttribute(srcProject.getWorkspaceEntry(),
                    context.getRepositoryConnection().getUser());
            dstProject.getWorkspaceEntry().getContainerDirectory().setRepositoryEntryAttributes(dstProject.getWorkspaceEntry(),
                    attrs);
            return dstProject;
        }
        catch (NdRepositoryException e) {
            // Converts the repository exception into the NdRomException that callers of the ROM
            // layer handle.
            throw new NdRomException(e);
        }
    }

    /**
     * Returns source attributes without internal attributes but with innovatorItemCreationId attribute.
     */
    private static NdRepositoryEntryAttribute[] withCreationIdAttribute(NdWorkspaceEntry srcEntry, String creationId) throws NdRepositoryException {
        // Internal attributes are filtered out by NdRomAdminSupport.withoutInternalAttributes
        // before the creation id is applied.
        NdRepositoryEntryAttribute[] attrs = NdRomAdminSupport.withoutInternalAttributes(
                srcEntry.getContainerDirectory().getRepositoryEntryAttributes(srcEntry)
        );
        // A null or empty creation id returns the filtered attributes unchanged, so no creation id
        // attribute is added.
        if (creationId == null || creationId.length() <= 0) {
            return attrs;
        }
        boolean found = false;
        // Replaces the first innovatorItemCreationId in place. If there is none, a copy one slot
        // longer is built with the id last; for example, three attributes without it become four.
        for (int k = 0; k < attrs.length; k++) {
            String attbId = attrs[k].getAttbId();
            if (attrs[k].getAttbId().equals("innovatorItemCreationId")) {
                attrs[k] = new NdRepositoryEntryAttribute(attbId, creationId);
                found = true;
                break;
            }
        }
        if (!found) {
            NdRepositoryEntryAttribute[] newAttrs = new NdRepositoryEntryAttribute[attrs.length + 1];
            System.arraycopy(attrs, 0, newAttrs, 0, attrs.length);
            newAttrs[attrs.length] = new NdRepositoryEntryAttribute(
                    "innovatorItemCreationId", creationId);
            attrs = newAttrs;
        }
        return attrs;
    }

    /**
     * Walks from the directory up through its parents to the root. It returns true if the
     * directory itself or any ancestor is named "Management Property Category Templates" or
     * "Queries Library Folder". For /system/Queries Library Folder/X the walk stops at the second
     * step with true; for a directory with neither name in its chain it ends on a null parent with
     * false.
     */
    private static boolean isMpCategoryTemplateDirectory(NdRomDirectory dir) throws NdRomException {
        String dirName;
        boolean isCategoryTemplate = false;
        NdRomDirectory currDirectory = dir;
        while (currDirectory != null) {
            dirName = currDirectory.getStorageName();
            if (dirName.equals("Management Property Category Templates") ||
                    dirName.equals("Queries Library Folder")) {
                isCategoryTemplate = true;
                break;
            }
            else {
                currDirectory = currDirectory.getParentDirectory();
            }
        }
        return isCategoryTemplate;
    }

    /**
     * Replaces the project's entry attributes with a single "system.library.project.version"
     * attribute holding the given value.
     */
    private static void setLibraryProjectVersion(NdPromEntry project, String systemVersion) throws NdRomException {
        NdRepositoryEntryAttribute attr =
                new NdRepositoryEntryAttribute(
                        "system.library.project.version", systemVersion);
        project.setEntryAttributes(
                new NdRepositoryEntryAttribute[]{attr});
    }

    /**
     * True when NdRomAdminSupport finds a library project version on the project's workspace
     * entry.
     */
    private static boolean hasLibraryProjectVersion(NdPromProject project) throws NdRomException {
        return NdRomAdminSupport.getLibraryProjectVersion(project.getWorkspaceEntry()) != null;
    }

    /**
     * Runs Library Update operation from the source workspace to the target workspace.
     */
    public static NdEntryUpdateInfo[] publishSystemFolder(
            NdWorkspaceConnection sourceWorkspaceConnection,
            NdWorkspaceConnection targetWorkspaceConnection,
            NdLocation sourceLocation,
            boolean copySharedFolders,
            boolean checkInOnCopy,
            int sourcePolicyCode) throws NdRomException {
        NdEntryUpdateInfo[] result;
        // The source is connected before the target, and both are disconnected after the
        // synchronization returns.
        NdRomConnectionContext sourceContext = connectToRepository(sourceWorkspaceConnection, 0);
        NdRomConnectionContext targetContext = connectToRepository(targetWorkspaceConnection, 1);
        // A policy of SYNC_POLICY_UNKNOWN makes the callee derive the policy from the two library
        // versions.
        result = synchronizeSystemFolder(sourceContext, targetContext, sourceLocation, copySharedFolders, checkInOnCopy, sourcePolicyCode);
        disconnectFromRepository(sourceContext);
        disconnectFromRepository(targetContext);
        return result;
    }

    /**
     * Runs Library Update operation on the whole system folder.
     */
    public static NdEntryUpdateInfo[] synchronizeSystemFolder(
            NdRomConnectionContext sourceContext,
            NdRomConnectionContext targetContext) throws NdRomException {
        NdEntryUpdateInfo[] result;
        // Reads the system library versions of both workspaces to pick the policy. For example, if
        // compareVersions reports the source as the greater version, the policy is update; equal
        // versions give merge.
        String sourceVersion = NdRomAdminSupport.getSystemLibraryVersion(sourceContext.getWorkspace());
        String destVersion = NdRomAdminSupport.getSystemLibraryVersion(targetContext.getWorkspace());

        // If the source version is higher than the dest version, we use 'update' (copy source to dest)
        // Otherwise, we use 'merge' (add any new info from the source into the target).
        int policy = NdRomAdminSupport.compareVersions(sourceVersion, destVersion) > 0 ?
                SYNC_POLICY_UPDATE : SYNC_POLICY_MERGE;

        // Always covers the whole system folder, with subfolder copying and check-in turned on.
        result = synchronizeSystemFolder(
                sourceContext, targetContext,
                NdRomConstants.SYSTEM_FOLDER_LOCATION, true,
                true, policy);
        return result;
    }

    /**
     * True only when some record has state 0, 1, 2 or 5 and no record has state 3 or 4. For
     * example, states [-1, 0, 3] give false because the 3 ends the scan, [-1, -1] give false, and
     * [2, -1] give true.
     */
    private static boolean needsCheckIn(NdEntryUpdateInfo[] updateInfos) {
        boolean hasWork = false;
        boolean foundError = false;
        for (int i = 0; i < updateInfos.length; i++) {
            NdEntryUpdateInfo updateInfo = updateInfos[i];
            int updateState = updateInfo.getUpdateState();
            if (!hasWork &&
                    (updateState == 0 ||
                            updateState == 1 ||
                            updateState == 2 ||
                            updateState == 5)) {
                hasWork = true;
            }

            if (!foundError &&
                    (updateState == 3 || updateState == 4)) {
                foundError = true;
                break;
            }
        }
        return hasWork && !foundError;
    }

    private static void checkInSystemFolder(NdEntryUpdateInfo[] updateInfos,
                                            NdRomConnectionContext context) throws NdRomException {
        // Does nothing when needsCheckIn finds no qualifying work or finds a blocking state.
        // Otherwise the workspace's "system" entry is checked in with the fixed comment.
        if (NdSystemRepositoryAdmin.needsCheckIn(updateInfos)) {
            try {
                NdWorkspaceDirectory systemFolder =
                        (NdWorkspaceDirectory) context.getWorkspace().lookupRepositoryEntry(
                                "system");
                systemFolder.checkIn(SYSTEM_FOLDER_CHECKIN_COMMENT, true);
            }
            catch (NdRepositoryException e) {
                // A failed check-in is rethrown with a localized message, so the caller gets an
                // exception instead of the records.
                throw new NdRomException(NdStrings.getString("ErrorCheckingInTargetSystemFolder"), e);
            }
        }
    }

    /**
     * Runs Library Update operation on a particular location within the system folder.
     */
    public static NdEntryUpdateInfo[] synchronizeSystemFolder(
            NdRomConnectionContext sourceContext,
            NdRomConnectionContext targetContext,
            NdLocation sourceLocation,
            boolean copySharedFolders,
            boolean checkInOnCopy,
            int sourcePolicyCode) throws NdRomException {
        // Source libraries at version 7.1.3 or later enable removal of obsolete items before the
        // walk and of obsolete folders after it.
        boolean sourceVersionIs713OrMore =
                NdRomAdminSupport.compareVersions(NdRomAdminSupport.getSystemLibraryVersion(sourceContext.getWorkspace()),
                        "7.1.3") >= 0;
        NdWorkspaceEntry directory;
        try {
            // A target without a "system" entry receives a full copy of the source system folder.
            // The call returns a single state 2 record for the system folder and skips policy
            // choice, check-in and obsolete cleanup.
            directory = (NdWorkspaceEntry) targetContext.getWorkspace().lookupRepositoryEntry("system");
            if (directory == null) { // the target has no system folder yet, so copy it whole.
                NdRomAdminSupport.copyDirectoryInto(
                        (NdWorkspaceDirectory) sourceContext.getWorkspace().lookupRepositoryEntry("system"),
                        targetContext.getWorkspace(),
                        new NdRepositoryEntryFilter[0], targetContext.getRepositoryConnection().getUser());
                return new NdEntryUpdateInfo[]{
                        new NdEntryUpdateInfo(NdRomConstants.SYSTEM_FOLDER_LOCATION, 2)
                };
            }
        }
        catch (NdRepositoryException e) {
            throw new NdRomException(e);
        }
        // An explicit policy is used as given. SYNC_POLICY_UNKNOWN is replaced by update when
        // compareVersions ranks the source library above the target's, and by merge otherwise.
        int policyCode = sourcePolicyCode != SYNC_POLICY_UNKNOWN ?
                sourcePolicyCode :
                (NdRomAdminSupport.compareVersions(NdRomAdminSupport.getSystemLibraryVersion(sourceContext.getWorkspace()),
                        NdRomAdminSupport.getSystemLibraryVersion(targetContext.getWorkspace())) > 0 ?
                        SYNC_POLICY_UPDATE :
                        SYNC_POLICY_MERGE);
        NdWorkspaceConnection targetConnection = (NdWorkspaceConnection) targetContext.getRepositoryConnection();
        // Source projects are only looked up, so their slots may be null, while missing target
        // projects are created. Both arrays share the index order of LIBRARY_PROJECT_NAMES.
        NdPromProject[] sourceSystemSubprojects = getSystemProjects(sourceContext, false);
        NdPromProject[] destSystemSubprojects = getSystemProjects(targetContext, true);
        Vector updateInfoVector = new Vector();
        NdEntryUpdateInfo[] finalUpdateInfo;
        boolean hasVersionControl = targetContext.isVersionControlledRepository();
        // If a particular library node is being updated, process only that node.
        if (sourceLocation.getComponentLength() != 1 || !sourceLocation.getComponents()[0].equals("system")) {
            int subProjectForDirectory = 0;
            NdPromEntry sourceEntry = null;
            // The first source project holding the location decides the index, and the same index
            // picks the target project.
            for (int i = 0; i < sourceSystemSubprojects.length; i++) {
                sourceEntry = sourceSystemSubprojects[i].lookupEntryByAbsoluteLocation(sourceLocation);
                if (sourceEntry != null) {
                    subProjectForDirectory = i;
                    break;
                }
            }
            // A location that is found in no project, or that names an item, is rejected with an
            // exception.
            if (!(sourceEntry instanceof NdPromDirectory)) {
                throw new NdRomException(NdStrings.formatString("IsNotAValidDirectoryLocation",
                        sourceLocation.toString()));
            }
            NdPromDirectory sourceDirectory = (NdPromDirectory) sourceEntry;
            NdPromDirectory destDirectory =
                    (NdPromDirectory) destSystemSubprojects[subProjectForDirectory].lookupEntryByAbsoluteLocation(sourceLocation);
            boolean isMpCategoryTemplate = isMpCategoryTemplateDirectory(sourceDirectory);
            // The partial path always uses the update policy, whatever policyCode was derived.
            // Category-template handling depends on the directory's ancestor names.
            synchronizeDirectory(sourceDirectory, destDirectory, targetConnection.getUser(),
                    SYNC_POLICY_UPDATE,
                    copySharedFolders, hasVersionControl, isMpCategoryTemplate, updateInfoVector);
        }
        else { // full system folder update.
            // Obsolete items are deleted before any copying, and their state 5 or error records
            // come first in the result.
            if (sourceVersionIs713OrMore) {
                deleteObsoleteItems(targetContext, updateInfoVector);
            }
            for (int projId = 0; projId < sourceSystemSubprojects.length; projId++) {
                NdPromProject sourceSubproject = sourceSystemSubprojects[projId];
                NdPromProject destSubproject = destSystemSubprojects[projId];
                // A source library project missing from the source workspace is skipped; its
                // target counterpart still exists because it was created above.
                if (sourceSubproject != null) {
                    // Synchronize the Management Property folders first.
                    NdPromDirectory[] systemDirectories = sourceSubproject.getAllNonSystemDirectories();
                    // Only the "System Library" project holds the management property folders.
                    // They are synchronized before the other directories, with category-template
                    // handling on.
                    if (sourceSubproject.getStorageName().equals("System Library")) {
                        for (int dirId = 0; dirId < systemDirectories.length; dirId++) {
                            NdPromDirectory sourceDir = systemDirectories[dirId];
                            if (sourceDir.getStorageName().equals("Management Properties Library Folder")) {
                                for (int psId = 0; psId < MANAGEMENT_PROPERTY_FOLDER_NAMES.length; psId++) {
                                    // For each of the three folder names, the target subfolder is
                                    // created when missing, then synchronized with the derived
                                    // policy. The break after the loop stops the search once the
                                    // first folder with the expected name is done.
                                    NdPromDirectory destDir = (NdPromDirectory) destSubproject.lookupEntryByAbsoluteLocation(sourceDir.getLocation());
                                    NdLocation propTypesLocation = NdLocationFactory.createLocation(MANAGEMENT_PROPERTY_FOLDER_NAMES[psId]);
                                    NdPromDirectory propTypesSourceDir = (NdPromDirectory) sourceDir.lookupEntry(propTypesLocation);
                                    NdPromDirectory propTypesTargetDir = (NdPromDirectory) destDir.lookupEntry(propTypesLocation);
                                    if (propTypesTargetDir == null) {
                                        propTypesTargetDir =
                                                (NdPromDirectory) destDir.createDirectory(propTypesSourceDir.getStorageName(), false);
                                    }
                                    synchronizeDirectory(propTypesSourceDir, propTypesTargetDir, targetConnection.getUser(), policyCode,
                                            copySharedFolders, hasVersionControl, true, updateInfoVector);
                                }
                                break;
                            }
                        }
                    }
                    // Now continue the usual update process.
                    for (int dirId = 0; dirId < systemDirectories.length; dirId++) {
                        NdPromDirectory sourceDir = systemDirectories[dirId];
                        NdLocation sourceAbsoluteDirLoc = sourceDir.getLocation();
                        NdPromDirectory destDir = (NdPromDirectory) destSubproject.lookupEntryByAbsoluteLocation(sourceAbsoluteDirLoc);
                        // Check the folders in the database not in Promise!
                        NdRomEntry castRomEntry =
                                destSubproject.getRomConnectionContext().getRoot().lookupEntry(sourceAbsoluteDirLoc);
                        // A directory missing both from the target project and from the target
                        // database is copied whole into the target system folder and reported with
                        // state 2.
                        if (destDir == null && castRomEntry == null) { // a new directory is being created
                            // Copy the new directory as is.
                            NdRomAdminSupport.copyDirectoryInto(
                                    (NdWorkspaceDirectory) sourceDir.getWorkspaceEntry(),
                                    (NdWorkspaceDirectory) destSubproject.getRomRoot().lookupEntry(
                                            NdRomConstants.SYSTEM_FOLDER_LOCATION).getWorkspaceEntry(),
                                    new NdRepositoryEntryFilter[0], targetConnection.getUser());
                            updateInfoVector.addElement(new NdEntryUpdateInfo(sourceAbsoluteDirLoc, 2));
                        }
                        else if ((destDir == null && castRomEntry != null) ||
                                sourceDir.getStorageName().equals("Management Properties Library Folder")) {
                            // Skip folders known only to the database and the Management Properties folder handled above.
                            continue;
                        }
                        else { // an existing folder is being merged
                            // An existing directory is merged with the derived policy and without
                            // category-template handling at its top level.
                            synchronizeDirectory(sourceDir, destDir, targetConnection.getUser(), policyCode,
                                    copySharedFolders, hasVersionControl, false, updateInfoVector);
                        }
                    }
                    // Now synchronize the project itself.
                    synchronizeProject(sourceSubproject, destSubproject, policyCode, copySharedFolders, hasVersionControl, updateInfoVector);
                }
            }
        }
        finalUpdateInfo = new NdEntryUpdateInfo[updateInfoVector.size()];
        updateInfoVector.copyInto(finalUpdateInfo);

        // Check-in runs only on version-controlled targets and only when requested. needsCheckIn
        // may still skip it based on the records.
        if (hasVersionControl && checkInOnCopy) {
            checkInSystemFolder(finalUpdateInfo, targetContext);
        }
        NdWorkspaceVersionManager workspaceVersionManager = targetContext.getWorkspace().getWorkspaceVersionManager();
        // Obsolete folders are removed in a second phase with a separate check-in, only when the
        // source is at least 7.1.3 and the target either has no version manager or reports feature
        // 3 as supported.
        if (sourceVersionIs713OrMore &&
                (workspaceVersionManager == null ||
                        workspaceVersionManager.isFeatureSupported(3))) {
            updateInfoVector = new Vector();
            deleteObsoleteFolders(targetContext, updateInfoVector);
            NdEntryUpdateInfo[] updateInfoForEmptyFolders = new NdEntryUpdateInfo[updateInfoVector.size()];
            updateInfoVector.copyInto(updateInfoForEmptyFolders);
            if (hasVersionControl && checkInOnCopy) {
                checkInSystemFolder(updateInfoForEmptyFolders, targetContext);
            }
            // The folder-removal records are appended after the main records. For example, 5 main
            // records and 2 removals give an array of 7.
            NdEntryUpdateInfo[] tmpUpdateInfo = new NdEntryUpdateInfo[finalUpdateInfo.length + updateInfoForEmptyFolders.length];
            System.arraycopy(finalUpdateInfo, 0, tmpUpdateInfo, 0, finalUpdateInfo.length);
            System.arraycopy(updateInfoForEmptyFolders, 0, tmpUpdateInfo, finalUpdateInfo.length, updateInfoForEmptyFolders.length);
            finalUpdateInfo = tmpUpdateInfo;
        }
        return finalUpdateInfo;
    }

    private static void deleteObsoleteItems(final NdRomConnectionContext context, final Vector updateInfoVector)
            throws NdRomException {
        // A template manager is connected to the target workspace only to resolve the item ids
        // into locations, and it is disconnected in the finally block even on failure.
        final NdTemplateManager manager = new NdTemplateManager();
        try {
            final NdWorkspace workspace = context.getWorkspace();
            manager.connectToWorkspace(workspace);

            final boolean hasVersionControl = context.isVersionControlledRepository();
            // All deletions run inside one modify operation on the workspace.
            new NdWorkspaceModifyOperation(workspace) {
                protected void execute() throws NdRepositoryException {
                    NdReferenceFactory refFactory = manager.getReferenceFactory();
                    NdReferenceResolver resolver = manager.getReferenceResolver();
                    for (int i = 0; i < OBSOLETE_ITEM_IDS.length; i++) {
                        NdLocation location = resolver.resolveReference(refFactory.createRepositoryItemReference(OBSOLETE_ITEM_IDS[i]));
                        // Ids that do not resolve, or that resolve to a location with no workspace
                        // entry, are skipped without a record.
                        if (location != null) {
                            NdWorkspaceEntry entry = NdRepositorySupport.lookupWorkspaceEntry(workspace, location);
                            if (entry != null) {
                                try {
                                    // On a version-controlled workspace, each item is checked out
                                    // before it is deleted. A successful deletion records state 5.
                                    if (hasVersionControl) {
                                        entry.checkOut();
                                    }
                                    entry.delete();
                                    updateInfoVector.addElement(new NdEntryUpdateInfo(location, 5));
                                }
                                catch (NdRepositoryException e) {
                                    // A failed deletion records state 3 under version control and
                                    // state 4 otherwise, and the loop goes on to the next id.
                                    if (hasVersionControl) {
                                        updateInfoVector.addElement(new NdEntryUpdateInfo(location, 3, e));
                                    }
                                    else {
                                        updateInfoVector.addElement(new NdEntryUpdateInfo(location, 4, e));
                                    }
                                }
                            }
                        }
                    }
                }
            }.run();
        }
        catch (NdRepositoryException e) {
            throw new NdRomException(e);
        }
        finally {
            manager.disconnectFromWorkspace();
        }
    }

    private static void deleteObsoleteFolders(final NdRomConnectionContext context, final Vector updateInfoVector)
            throws NdRomException {
        try {
            final NdWorkspace workspace = context.getWorkspace();
            final boolean hasVersionControl = context.isVersionControlledRepository();
            new NdWorkspaceModifyOperation(workspace) {
                protected void execute() throws NdRepositoryException {
                    for (int i = 0; i < OBSOLETE_FOLDER_LOCATIONS.length; i++) {
                        NdWorkspaceDirectory nextDir =
                                (NdWorkspaceDirectory) NdRepositorySupport.lookupEntry(
                                        workspace,
                                        OBSOLETE_FOLDER_LOCATIONS[i]);
                        // Only folders whose whole subtree holds no items are removed. Folders
                        // missing from the workspace are skipped.
                        if (nextDir != null && NdSystemRepositoryAdmin.isEmptyTree(nextDir)) {
                            if (hasVersionControl) {
                                // Under version control, the folder is checked out (with the true
                                // flag) before it is deleted. No per-folder catch exists, so a
                                // repository exception ends the loop and is rethrown as
                                // NdRomException.
                                nextDir.checkOut(true);
                            }
                            nextDir.delete();
                            updateInfoVector.addElement(new NdEntryUpdateInfo(
                                    OBSOLETE_FOLDER_LOCATIONS[i],
                                    5));
                        }
                    }
                }
            }.run();
        }
        catch (NdRepositoryException e) {
            throw new NdRomException(e);
        }
    }

    /**
     * Recursive check that stops at the first non-directory entry found anywhere below. For
     * example, A containing B containing an item gives false; A containing only an empty B gives
     * true; an empty directory gives true.
     */
    static boolean isEmptyTree(NdWorkspaceDirectory dir) throws NdRepositoryException {
        // Recursively analyze all subfolders and check if they contain items.
        NdRepositoryEntry[] childEntries = dir.getRepositoryEntries();
        boolean hasItems = false;
        for (int i = 0; i < childEntries.length; i++) {
            if (!(childEntries[i] instanceof NdWorkspaceDirectory)) {
                hasItems = true;
                break;
            }
            else if (!isEmptyTree((NdWorkspaceDirectory) childEntries[i])) {
                hasItems = true;
                break;
            }
        }
        return !hasItems;
    }

    private static boolean isTemplateItem(NdPromItem item) {
        // A null item is never a template, which covers a null target entry passed from
        // synchronizeItem.
        if (item == null) {
            return false;
        }
        NdRomConnectionContext context = item.getProject().getRomConnectionContext();
        NdRomSchemaSupport schemaSupport = new NdRomSchemaSupport(context.getSchemaManager());
        // Asks the schema support, built from the item's project connection, for the item's
        // content type and compares it with 2.
        return schemaSupport.getContentType(item) == 2;
    }

    /**
     * Exact location equality against each entry of EXCLUDED_LOCATIONS; locations below an
     * excluded location do not match.
     */
    private static boolean isExcludedLocation(NdRomEntry entry) {
        for (int i = 0; i < EXCLUDED_LOCATIONS.length; i++) {
            if (entry.getLocation().equals(EXCLUDED_LOCATIONS[i])) {
                return true;
            }
        }
        return false;
    }

    private static void synchronizeDirectory(final NdPromDirectory sourceDirectory,
                                             final NdPromDirectory destDirectory,
                                             final String workspaceUser,
                                             final int policyCode,
                                             final boolean copySubfolders,
                                             final boolean hasVersionControl,
                                             final boolean isMpCategoryTemplate,
                                             final Vector updateInfoVector) throws NdRomException {
        // Directory attributes are compared only when both directories exist. An attribute change
        // records state 0 for the target directory.
        if (sourceDirectory != null && destDirectory != null) {
            if (syncDirectoryAttributes(sourceDirectory, destDirectory, hasVersionControl)) {
                updateInfoVector.addElement(new NdEntryUpdateInfo(destDirectory.getLocation(), 0));
            }
        }
        // A null source directory gives no entries, so only the removal pass below runs.
        final NdRomEntry[] sourceEntries = sourceDirectory != null ? sourceDirectory.getEntries() : new NdRomEntry[0];

        // Delete the items at the excluded locations from the target directory.
        new NdPromWorkspaceModifyOperation(destDirectory) {
            protected void execute() throws NdRomException {
                NdRomEntry[] romEntries = destDirectory.getEntries();
                for (int i = 0; i < romEntries.length; i++) {
                    if (romEntries[i] instanceof NdPromItem &&
                            isExcludedLocation(romEntries[i])) {
                        if (hasVersionControl) {
                            // An item that is already logically deleted is skipped without a
                            // record.
                            if (((NdPromItem) romEntries[i]).isLogicallyDeleted()) {
                                continue;   // already logically deleted
                            }
                            NdRomExplicitEntrySet singleEntrySet = new NdRomExplicitEntrySet(
                                    destDirectory, false, new NdRomEntry[]{
                                    romEntries[i]
                            });
                            // An item whose lock info does not show it as not checked out is left
                            // in place and recorded with state 3.
                            if (!NdRepositorySupport.isNotCheckedOut(destDirectory.getLockInfos(singleEntrySet)[0])) {
                                updateInfoVector.addElement(new NdEntryUpdateInfo(
                                        romEntries[i].getLocation(),
                                        3));
                                continue;
                            }
                            // Removal under version control: the item is refreshed when private
                            // workspaces are supported, then checked out and deleted through a
                            // one-entry set.
                            if (destDirectory.getProject().getRomConnectionContext().isPrivateWorkspaceSupported()) {
                                destDirectory.update(singleEntrySet);
                            }
                            destDirectory.checkOut(singleEntrySet);
                            destDirectory.delete(singleEntrySet);
                        }
                        else {
                            // Without version control, the item is removed from the directory and
                            // then saved.
                            destDirectory.removeItem((NdPromItem) romEntries[i]);
                            ((NdPromItem) romEntries[i]).save();
                        }
                        // Every item removed by either route records state 5.
                        updateInfoVector.addElement(new NdEntryUpdateInfo(
                                romEntries[i].getLocation(),
                                5));
                    }
                }
            }
        }.run();
        // Synchronize the source entries.
        new NdPromWorkspaceModifyOperation(destDirectory) {
            protected void execute() throws NdRomException {
                for (int i = 0; i < sourceEntries.length; i++) {
                    synchronizeEntry((NdPromEntry) sourceEntries[i], destDirectory,
                            workspaceUser, policyCode, copySubfolders,
                            hasVersionControl, isMpCategoryTemplate, updateInfoVector);
                }
            }
        }.run();
    }

    private static void synchronizeEntry(NdPromEntry sourceEntry, NdPromDirectory destDirectory,
                                         String workspaceUser, int policyCode, boolean copySubfolders,
                                         boolean hasVersionControl, boolean isMpCategoryTemplate,
                                         Vector updateInfoVector) throws NdRomException {
        // The target entry is looked up at the same absolute location in the target directory's
        // project.
        NdPromEntry destEntry = destDirectory.getProject().lookupEntryByAbsoluteLocation(sourceEntry.getLocation());
        // Check entries in the database
        if (destEntry == null &&
                hasVersionControl &&
                destDirectory.getProject().getRomConnectionContext().isPrivateWorkspaceSupported() &&
                destDirectory.getProject().getRomConnectionContext().isVersionControlled(sourceEntry.getLocation())) {
            destDirectory.update(sourceEntry.getLocation(), false);
            destEntry = destDirectory.getProject().lookupEntryByAbsoluteLocation(sourceEntry.getLocation());
        }
        // In the management property templates folder, an existing target entry must have the same
        // guid as the source. A mismatch throws MPNameConflict and ends the whole synchronization.
        if (destEntry != null && MP_TEMPLATES_FOLDER_LOCATION.equals(destDirectory.getLocation())) {
            if (!NdBaseObject.areEqual(getGuid(sourceEntry), getGuid(destEntry))) {
                throw new NdRomException(NdStrings.formatString("MPNameConflict", destEntry.getStorageName()));
            }
        }
        // Items are handled by synchronizeItem, which always returns a record that is appended
        // here.
        if (sourceEntry instanceof NdPromItem) {
            updateInfoVector.addElement(
                    synchronizeItem((NdPromItem) sourceEntry, destDirectory, (NdPromItem) destEntry,
                            workspaceUser, hasVersionControl, isMpCategoryTemplate));
        }
        else if (copySubfolders) {
            // A missing target subdirectory is copied whole, with the target user as creator, and
            // recorded with state 2.
            if (destEntry == null) {
                NdRomAdminSupport.copyDirectoryInto(
                        (NdWorkspaceDirectory) sourceEntry.getWorkspaceEntry(),
                        (NdWorkspaceDirectory) destDirectory.getWorkspaceEntry(),
                        new NdRepositoryEntryFilter[0], workspaceUser);
                updateInfoVector.addElement(new NdEntryUpdateInfo(sourceEntry.getLocation(),
                        2));
            }
            else {
                // Entering a folder named "Management Property Category Templates" turns
                // category-template handling on for that folder and its whole subtree.
                if (!isMpCategoryTemplate && sourceEntry.getStorageName().equals("Management Property Category Templates")) {
                    isMpCategoryTemplate = true;
                }
                synchronizeDirectory((NdPromDirectory) sourceEntry, (NdPromDirectory) destEntry,
                        workspaceUser, policyCode, copySubfolders, hasVersionControl, isMpCategoryTemplate,
                        updateInfoVector);
            }
        }
    }

    private static String getGuid(NdPromEntry entry) throws NdRomException {
        // Returns the value of the first "guid" attribute, or null when there is none.
        NdRepositoryEntryAttribute[] guidAttrs = entry.getEntryAttributes(new String[]{"guid"});
        String result = null;
        if (guidAttrs != null && guidAttrs.length > 0) {
            result = guidAttrs[0].getAttbValue();
        }
        return result;
    }

    private static NdEntryUpdateInfo synchronizeItem(NdPromItem sourceEntry, NdPromDirectory destDirectory,
                                                     NdPromItem destEntry, String workspaceUser,
                                                     boolean hasVersionControl,
                                                     boolean isMpCategoryTemplate) throws NdRomException {
        NdEntryUpdateInfo updateInfo = null;
        // Set only on the creation path, so the cleanup in the catch block can find the partly
        // created item.
        NdWorkspaceDirectory destFolder = null;
        if (destEntry != null) {
            try {
                // Equal content and equal type attributes leave the item untouched and not checked
                // out, with state -1.
                if (contentEquals(sourceEntry.getContent(), destEntry.getContent()) && !hasTypeDifference(sourceEntry, destEntry)) {
                    updateInfo = new NdEntryUpdateInfo(destEntry.getLocation(), -1);
                }
                else {
                    // One-entry set used for refresh, check-out and cancel on the target item.
                    NdRomExplicitEntrySet enties = new NdRomExplicitEntrySet(
                            destDirectory,
                            false, new NdPromEntry[]{destEntry});
                    // A failed refresh or check-out returns state 3 at once, and the entry reset
                    // at the end is skipped.
                    if (hasVersionControl) {
                        try {
                            if (destDirectory.getProject().getRomConnectionContext().isPrivateWorkspaceSupported()) {
                                destDirectory.update(enties);
                            }
                            destDirectory.checkOut(enties);
                        }
                        catch (NdRomException e) {
                            return new NdEntryUpdateInfo(sourceEntry.getLocation(), 3, e);
                        }
                    }
                    // For templates under category-template folders with differing content, only
                    // the display properties are copied. Any change gives state 0.
                    if (isMpCategoryTemplate && isTemplateItem(sourceEntry) && !contentEquals(sourceEntry.getContent(), destEntry.getContent())) {
                        // Copy the template's display properties.
                        if (copyTemplateProperties(
                                (NdPromTemplate) sourceEntry.getItemContent(),
                                (NdPromTemplate) destEntry.getItemContent())) {
                            updateInfo = new NdEntryUpdateInfo(destEntry.getLocation(), 0);
                        }
                    }
                    // Such templates never get the source content. Only parameters whose
                    // references are missing in the target are added, which gives state 1;
                    // otherwise the state stays 0 or becomes -1.
                    if (isMpCategoryTemplate && isTemplateItem(sourceEntry)) {
                        // Add only the source parameters not referenced by the target.
                        boolean needsCheckIn = false;
                        if (!contentEquals(sourceEntry.getContent(), destEntry.getContent())) {
                            needsCheckIn =
                                    copyMissingParameters((NdPromTemplate) destEntry.getItemContent(),
                                            (NdPromTemplate) sourceEntry.getItemContent());
                        }
                        if (needsCheckIn) {
                            updateInfo = new NdEntryUpdateInfo(destEntry.getLocation(), 1);
                        }
                        else if (updateInfo == null) {
                            updateInfo = new NdEntryUpdateInfo(destEntry.getLocation(), -1);
                        }
                    }
                    else {
                        // Copy content and type attributes of the source item.
                        if (!contentEquals(sourceEntry.getContent(), destEntry.getContent())) {
                            destEntry.setContent(sourceEntry.getContent());
                        }
                        if (hasTypeDifference(sourceEntry, destEntry)) {
                            copyTypeAttributes(sourceEntry, destEntry);
                        }
                        updateInfo = new NdEntryUpdateInfo(destEntry.getLocation(), 0);
                    }
                    // When nothing changed on a version-controlled target, the check-out is
                    // cancelled instead of saving. A failed cancel gives state -1 carrying the
                    // exception. In every other case the item is saved.
                    if (updateInfo.getUpdateState() == -1 && hasVersionControl) {
                        try {
                            destDirectory.cancelCheckOut(enties);
                        }
                        catch (NdRomException ex) {
                            updateInfo = new NdEntryUpdateInfo(sourceEntry.getLocation(), -1, ex);
                        }
                    }
                    else {
                        destEntry.save();
                    }
                }
            }
            catch (IOException e) {
                // IOException can only come from contentEquals reading the strings, and it is
                // rethrown as NdRomException.
                throw new NdRomException(e);
            }
        }
        else {
            // The item is missing in the target, so create it.
            try {
                // A missing item is created under the source storage name, with the source content
                // and source attributes. The creation id is set to the workspace user.
                destFolder = (NdWorkspaceDirectory) destDirectory.getWorkspaceEntry();
                destFolder.addRepositoryItem(
                        (NdWorkspaceItem) destFolder.createRepositoryItem(sourceEntry.getStorageName()),
                        new NdRepositoryItemContent("", sourceEntry.getContent()),
                        withCreationIdAttribute(sourceEntry.getWorkspaceEntry(),
                                workspaceUser));
                updateInfo = new NdEntryUpdateInfo(sourceEntry.getLocation(), 2);
            }
            catch (NdRepositoryException e) {
                // When creation fails, any item already created under that name is deleted before
                // the failure is recorded as state 4. A failure of that cleanup is thrown instead.
                try {
                    NdWorkspaceItem tmpItem = (NdWorkspaceItem) destFolder.lookupRepositoryEntry(sourceEntry.getStorageName());
                    if (tmpItem != null) {
                        destFolder.delete(new NdWorkspaceEntry[]{tmpItem});
                    }
                }
                catch (NdRepositoryException e2) {
                    throw new NdRomException(e2);
                }
                updateInfo = new NdEntryUpdateInfo(sourceEntry.getLocation(), 4, e);
            }
        }
        // States 2, 1 and 0 changed the directory, so its entries are reset. This way later
        // lookups see the new or updated item.
        if (updateInfo.getUpdateState() == 2 ||
                updateInfo.getUpdateState() == 1 ||
                updateInfo.getUpdateState() == 0) {
            destDirectory.resetEntries();
        }
        return updateInfo;
    }

    /**
     * type and subType are handled separately, and each is written only when both items have it
     * and the values differ. For example, with equal types and subTypes "a" and "b", only subType
     * is set.
     */
    private static void copyTypeAttributes(NdPromItem sourceEntry, NdPromItem destEntry) throws NdRomException {
        NdRepositoryEntryAttribute[] sourceAttrs, destAttrs;
        sourceAttrs = sourceEntry.getEntryAttributes(new String[]{"type"});
        destAttrs = destEntry.getEntryAttributes(new String[]{"type"});
        if (destAttrs.length > 0 &&
                sourceAttrs.length > 0 &&
                !destAttrs[0].getAttbValue().equals(sourceAttrs[0].getAttbValue())) {
            destEntry.setEntryAttributes(sourceAttrs);
        }
        sourceAttrs = sourceEntry.getEntryAttributes(new String[]{"subType"});
        destAttrs = destEntry.getEntryAttributes(new String[]{"subType"});
        if (destAttrs.length > 0 &&
                sourceAttrs.length > 0 &&
                !destAttrs[0].getAttbValue().equals(sourceAttrs[0].getAttbValue())) {
            destEntry.setEntryAttributes(sourceAttrs);
        }
    }

    /**
     * A difference exists when the values differ or when only one item has the attribute. For
     * example, a source with a type and a target without one gives true. subType is compared only
     * when type showed no difference.
     */
    private static boolean hasTypeDifference(NdPromItem sourceEntry, NdPromItem destEntry) throws NdRomException {
        boolean hasDiff = false;
        NdRepositoryEntryAttribute[] sourceAttrs = sourceEntry.getEntryAttributes(new String[]{"type"});
        NdRepositoryEntryAttribute[] destAttrs = destEntry.getEntryAttributes(new String[]{"type"});
        if (sourceAttrs.length > 0 && destAttrs.length > 0) {
            hasDiff = !sourceAttrs[0].getAttbValue().equals(destAttrs[0].getAttbValue());
        }
        else if (sourceAttrs.length != 0 || destAttrs.length != 0) {
            hasDiff = true;
        }
        if (!hasDiff) {
            sourceAttrs = sourceEntry.getEntryAttributes(new String[]{"subType"});
            destAttrs = destEntry.getEntryAttributes(new String[]{"subType"});
            if (sourceAttrs.length > 0 && destAttrs.length > 0) {
                hasDiff = !sourceAttrs[0].getAttbValue().equals(destAttrs[0].getAttbValue());
            }
            else if (sourceAttrs.length != 0 || destAttrs.length != 0) {
                hasDiff = true;
            }
        }
        return hasDiff;
    }

    /**
     * Copies differing directory attributes from the source to the destination directory.
     */
    private static boolean syncDirectoryAttributes(NdPromDirectory sourceDirectory, NdPromDirectory destDirectory, boolean hasVersionControl) throws NdRomException {
        boolean changed = false;
        // Each returned array is indexed by position in DIRECTORY_COMPARE_ATTRIBUTES. A missing
        // attribute counts as an empty value.
        NdRepositoryEntryAttribute[] sourceAttrs = sourceDirectory.getEntryAttributes(DIRECTORY_COMPARE_ATTRIBUTES);
        NdRepositoryEntryAttribute[] destAttrs = destDirectory.getEntryAttributes(DIRECTORY_COMPARE_ATTRIBUTES);
        String sourceValue, destValue;
        Vector changedAttrs = new Vector();

        for (int i = 0; i < DIRECTORY_COMPARE_ATTRIBUTES.length; i++) {
            sourceValue = sourceAttrs[i] != null ? sourceAttrs[i].getAttbValue() : "";
            destValue = destAttrs[i] != null ? destAttrs[i].getAttbValue() : "";
            // Only differing source attributes are written; a source attribute whose value is null
            // is never copied. For example, a source isSystemDirectory "true" against a missing
            // target attribute counts as changed.
            if (sourceValue != null && !sourceValue.equals(destValue)) {
                changedAttrs.addElement(sourceAttrs[i]);
            }
        }
        if (changedAttrs.size() > 0) {
            NdRepositoryEntryAttribute[] applicableAttrs = new NdRepositoryEntryAttribute[changedAttrs.size()];
            changedAttrs.copyInto(applicableAttrs);
            // Under version control, the directory itself is checked out through an explicit set
            // with no entries before its attributes are written.
            if (hasVersionControl) {
                destDirectory.checkOut(new NdRomExplicitEntrySet(destDirectory, true, new NdRomEntry[0]));
            }
            destDirectory.setEntryAttributes(applicableAttrs);
            changed = true;
        }
        return changed;
    }

    /**
     * Compares contents. Returns true if both strings are similar, false otherwise.
     */
    private static boolean contentEquals(String contentStr1, String contentStr2) throws IOException {
        // Both strings must be non-null. Equal after trimming means equal. Otherwise the contents
        // are compared line by line, so only surrounding whitespace and line-terminator style are
        // ignored. For example, "a\r\nb" and "a\nb" are equal, while "a \nb" and "a\nb" are not.
        boolean isEqual = true;
        if (!contentStr1.trim().equals(contentStr2.trim())) {
            String[] lines1 = splitLines(contentStr1);
            String[] lines2 = splitLines(contentStr2);
            if (lines1.length == lines2.length) {
                for (int i = 0; i < lines2.length; i++) {
                    if (!lines1[i].equals(lines2[i])) {
                        isEqual = false;
                        break;
                    }
                }
            }
            else {
                isEqual = false;
            }
        }
        return isEqual;
    }

    private static String[] splitLines(String content) throws IOException {
        // BufferedReader.readLine splits on \n, \r or \r\n and drops the terminators. A final
        // terminator adds no empty line, so "a\r\nb\n" gives ["a", "b"] and "" gives no lines.
        StringReader sin = new StringReader(content);
        BufferedReader in = new BufferedReader(sin);
        String line = in.readLine();
        Vector lineVector = new Vector();
        while (line != null) {
            lineVector.addElement(line);
            line = in.readLine();
        }
        in.close();
        String[] lines = new String[lineVector.size()];
        lineVector.copyInto(lines);
        return lines;
    }

    private static boolean copyTemplateProperties(NdPromTemplate sourceTemplate, NdPromTemplate destTemplate) {
        boolean isModified = false;

        // Display name, resource bundle name and comment are copied only when the source value is
        // non-null and differs. A null source value never clears the target.
        String sourceDisplayName = sourceTemplate.getDisplayName();
        String destDisplayName = destTemplate.getDisplayName();
        if (sourceDisplayName != null && !sourceDisplayName.equals(destDisplayName)) {
            destTemplate.setDisplayName(sourceTemplate.getDisplayName());
            isModified = true;
        }
        String sourceBundleName = sourceTemplate.getResourceBundleName();
        String destBundleName = destTemplate.getResourceBundleName();
        if (sourceBundleName != null && !sourceBundleName.equals(destBundleName)) {
            destTemplate.setResourceBundleName(sourceTemplate.getResourceBundleName());
            isModified = true;
        }

        String sourceComment = sourceTemplate.getComment();
        String destComment = destTemplate.getComment();
        if (sourceComment != null && !sourceComment.equals(destComment)) {
            destTemplate.setComment(sourceTemplate.getComment());
            isModified = true;
        }

        // The two localization flags are copied whenever they differ. The method returns true if
        // any of the five properties changed.
        boolean flag = sourceTemplate.isNameLocalized();
        boolean desFlag = destTemplate.isNameLocalized();
        if (flag != desFlag) {
            destTemplate.setNameLocalized(flag);
            isModified = true;
        }

        flag = sourceTemplate.isCommentLocalized();
        desFlag = destTemplate.isCommentLocalized();
        if (flag != desFlag) {
            destTemplate.setCommentLocalized(flag);
            isModified = true;
        }
        return isModified;
    }

    /**
     * Adds the parameters of the source template that are missing in the target.
     */
    private static boolean copyMissingParameters(NdPromTemplate destTemplate, NdPromTemplate sourceTemplate) {
        // The argument order is target first, then source. The target's parameters are read once,
        // so matching is always against the parameters it had on entry.
        NdAbstractParameter[] destParameters = destTemplate.getParameters();
        NdAbstractParameter[] sourceParameters = sourceTemplate.getParameters();
        NdAbstractParameter nextSourceParameter;
        NdParameterReference ref;
        boolean refFound;
        boolean isModified = false;
        // A null or empty source parameter list changes nothing and returns false.
        if (sourceParameters != null && sourceParameters.length > 0) {
            for (int i = 0; i < sourceParameters.length; i++) {
                refFound = false;
                nextSourceParameter = sourceParameters[i];
                ref = nextSourceParameter.getReference();
                for (int j = 0; j < destParameters.length; j++) {
                    // Parameters match by reference equality only. For example, source references
                    // {a, b, c} against target {a} add deep clones of b and c.
                    if (ref.equals(destParameters[j].getReference())) {
                        refFound = true;
                        break;
                    }
                }
                if (!refFound) {
                    isModified = true;
                    destTemplate.addParameter((NdAbstractParameter) nextSourceParameter.clone(true));
                    // The display section is rebuilt after each added parameter, so the final
                    // rebuild lists every parameter.
                    rebuildDisplaySection(destTemplate);
                }
            }
        }

        return isModified;
    }

    private static void rebuildDisplaySection(NdPromTemplate template) {
        NdAbstractParameter[] parameters = template.getParameters();
        // Expects the template to have a "display" section. Its existing children are all
        // replaced.
        NdContentSection section = template.lookupContentSection("display");
        section.removeAllChildren();
        section.addElement(new NdText("<table>"));
        NdAbstractParameter parameter;
        // Builds a table with one row per parameter, each holding a placeholder with the
        // parameter's reference and relative="true". For example, two parameters give eight
        // elements: the opening tag, three per row, and the closing tag.
        for (int i = 0; i < parameters.length; i++) {
            parameter = parameters[i];
            section.addElement(new NdText("<tr>"));
            NdNamedContent namedContent = new NdNamedContent("placeholder");
            namedContent.addAttribute("ref", parameter.getReference().toString());
            namedContent.addAttribute("relative", "true");
            section.addElement(namedContent);
            section.addElement(new NdText("</tr>"));
        }
        section.addElement(new NdText("</table>"));
    }

    /**
     * Publishes the system folder entry at the given location to several workspaces.
     * After the copy, can check in the shared folders if repository is version controlled.
     */
    public static NdEntryUpdateInfo[][] publishSystemTemplates(NdWorkspaceConnection sourceConnection, NdWorkspaceConnection[] targetConnections,
                                                               NdLocation entryLocation, boolean copySharedFolders, boolean checkInOnCopy) throws NdRomException {
        // All three arguments must be non-null. Each target is handled by a separate connect,
        // synchronize and disconnect cycle, with the policy derived per target.
        NdBaseObject.advAssertNonNull(sourceConnection);
        NdBaseObject.advAssertNonNull(targetConnections);
        NdBaseObject.advAssertNonNull(entryLocation);
        NdEntryUpdateInfo[][] result = new NdEntryUpdateInfo[targetConnections.length][];
        if (targetConnections.length > 0) {
            for (int i = 0; i < targetConnections.length; i++) {
                result[i] = publishSystemFolder(sourceConnection, targetConnections[i],
                        entryLocation, copySharedFolders, checkInOnCopy, SYNC_POLICY_UNKNOWN);
            }
        }
        return result;
    }

    /**
     * Publishes system entries to several workspaces using the update policy.
     * After the copy, can check in the shared folders if repository is version controlled.
     *
     * @param entryLocations an array of locations to update.
     */
    public static NdEntryUpdateInfo[][] publishSystemTemplates(NdWorkspaceConnection sourceConnection,
                                                               NdWorkspaceConnection[] targetConnections,
                                                               NdLocation[] entryLocations,
                                                               boolean checkInOnCopy) throws NdRomException {
        // Synchronizes the listed entries into every target with the update policy, without
        // descending into subfolders or subprojects.
        return synchronizeTemplates(sourceConnection, targetConnections, entryLocations,
                SYNC_POLICY_UPDATE, false, checkInOnCopy);
    }

    /**
     * Synchronizes a system entry from the source Workspace with a counterpart entry from the target Workspace following the specified policy.
     * After the copy, can check in the shared folders if repository is version controlled.
     */
    public static NdEntryUpdateInfo[] synchronizeSystemEntry(NdWorkspaceConnection sourceConnection,
                                                             NdWorkspaceConnection targetConnection,
                                                             NdLocation entryLocation, int policy,
                                                             boolean recursive,
                                                             boolean checkInOnCopy) throws NdRomException {
        // Single-target form that returns the records of its only target.
        return synchronizeTemplates(sourceConnection, new NdWorkspaceConnection[]{targetConnection},
                new NdLocation[]{entryLocation},
                policy, recursive, checkInOnCopy)[0];
    }

    /**
     * Synchronizes the given system entries with each target workspace.
     *
     * @param entryLocations an array of locations to update.
     */
    private static NdEntryUpdateInfo[][] synchronizeTemplates(NdWorkspaceConnection sourceConnection,
                                                              NdWorkspaceConnection[] targetConnections,
                                                              NdLocation[] entryLocations,
                                                              int policy, boolean recursive,
                                                              boolean checkInOnCopy) throws NdRomException {
        NdBaseObject.advAssertNonNull(sourceConnection);
        NdBaseObject.advAssertNonNull(targetConnections);
        NdBaseObject.advAssertNonNull(entryLocations);
        NdEntryUpdateInfo[][] result = new NdEntryUpdateInfo[targetConnections.length][];
        // The source is connected once for all targets. Each target is connected in turn, checked
        // in and disconnected before the next one.
        NdRomConnectionContext sourceContext = connectToRepository(sourceConnection, 0);
        NdRomConnectionContext targetContext;
        NdLocation entryLocation;
        for (int i = 0; i < targetConnections.length; i++) {
            targetContext = connectToRepository(targetConnections[i], 1);
            boolean hasVersionControl = targetContext.isVersionControlledRepository();

            final Vector entryUpdateInfos = new Vector();
            NdRomEntry sourceEntry, destEntry;
            NdEntryUpdateInfo[] infos;
            for (int k = 0; k < entryLocations.length; k++) {
                entryLocation = entryLocations[k];
                sourceEntry = sourceContext.getRoot().lookupEntry(entryLocation);
                destEntry = targetContext.getRoot().lookupEntry(entryLocation);
                // Project entries go through project synchronization. A target project that is
                // missing is created under the same parent location, with the source display name,
                // and the update policy is then used.
                if (sourceEntry instanceof NdRomProject) {
                    NdPromProject sourceProject = sourceContext.getProjectFactory().createProject((NdRomProject) sourceEntry);
                    NdPromProject destProject2 = null;
                    if (destEntry != null && destEntry instanceof NdRomProject) {
                        destProject2 = targetContext.getProjectFactory().createProject((NdRomProject) destEntry);
                    }
                    if (destProject2 == null) {    // the project is missing in the target, so create it.
                        NdLocation parentLocation = sourceEntry.getParentDirectory().getLocation();
                        destProject2 = targetContext.getProjectFactory().createProject(parentLocation);
                        destProject2.setDisplayName(sourceProject.getDisplayName());
                        destProject2.save();
                        policy = SYNC_POLICY_UPDATE;
                    }
                    synchronizeProject(sourceProject, destProject2, policy, recursive,
                            hasVersionControl,
                            entryUpdateInfos);
                }
                else {
                    // Any non-project entry is treated as a directory or an item, depending on
                    // whether the source ROM entry is a directory.
                    boolean directoryModified = sourceEntry instanceof NdRomDirectory;
                    NdPromProject[] sourceSystemProjects = getSystemProjects(sourceContext, false);
                    NdPromProject[] destSystemProjects = getSystemProjects(targetContext, true);
                    // Category-template handling depends on the names of the entry's parent and
                    // that parent's ancestors.
                    boolean mpCategoryTemplate = isMpCategoryTemplateDirectory(sourceEntry.getParentDirectory());
                    String workspaceUser = targetConnections[i].getUser();
                    NdPromEntry sourceEntry2 = null;
                    NdPromProject destProject3 = null;
                    // The first source library project holding the location decides which target
                    // project is used, by the same index.
                    for (int j = 0; j < sourceSystemProjects.length; j++) {
                        sourceEntry2 = sourceSystemProjects[j].lookupEntryByAbsoluteLocation(entryLocation);
                        if (sourceEntry2 != null) {
                            destProject3 = destSystemProjects[j];
                            break;
                        }
                    }
                    if (sourceEntry2 == null) {
                        throw new NdRomException(NdStrings.formatString("IsNotAValidSystemEntryLocation", entryLocation));
                    }
                    NdLocation entryParentLocation = sourceEntry.getParentDirectory().getLocation();
                    // The target parent comes from the existing target entry, or failing that from
                    // the source entry's parent location.
                    NdPromEntry destEntry3 = destProject3.lookupEntryByAbsoluteLocation(entryLocation);
                    NdPromDirectory destParentDirectory = null;
                    if (destEntry3 != null) {
                        destParentDirectory = (NdPromDirectory) destEntry3.getParentDirectory();
                    }
                    if (destParentDirectory == null) {
                        destParentDirectory = (NdPromDirectory) destProject3.lookupEntryByAbsoluteLocation(entryParentLocation);
                    }
                    if (directoryModified) {
                        boolean created = false;
                        if (destEntry3 == null) {
                            // A directory directly under the project has no parent directory
                            // within the project. It is created in the target database if absent,
                            // for example "Foo" under /system for /system/Foo, and then added to
                            // the project.
                            if (sourceEntry2.getParentDirectory() == null) {
                                // A top-level project directory: create it in the database if needed and add it to the project.
                                if (destEntry == null) {
                                    NdRomDirectory destParentFolder = (NdRomDirectory) targetContext.getRoot()
                                            .lookupEntry(entryParentLocation);
                                    NdLocation folderLocation = NdLocationFactory.createLocation(
                                            new String[]{entryLocation.getComponent(entryLocation.getComponentLength() - 1)},
                                            false);
                                    ((NdRomMutableDirectory) destParentFolder).createDirectory(folderLocation, true);
                                }
                                destEntry3 = destProject3.addDirectory(entryLocation);
                                created = true;
                            }
                            else {
                                // A deeper missing directory needs its target parent. Without one
                                // the call fails and asks for a full system folder update.
                                if (destParentDirectory == null) {
                                    throw new NdRomException(NdStrings.formatString("CouldNotFindParentDirectoryOfPleaseUpdateTheEntireSystemFolder", entryLocation));
                                }
                                destEntry3 = (NdPromDirectory) destParentDirectory.createDirectory(entryLocation, true);
                            }
                        }
                        try {
                            // The recursive flag decides whether subdirectories are copied.
                            synchronizeDirectory((NdPromDirectory) sourceEntry2, (NdPromDirectory) destEntry3,
                                    workspaceUser, policy,
                                    recursive, hasVersionControl,
                                    mpCategoryTemplate,
                                    entryUpdateInfos);
                        }
                        finally {
                            // A directory added to the project only for this synchronization is
                            // removed from the project again, even when synchronization fails.
                            if (created) {
                                destProject3.removeDirectory(entryLocation);
                            }
                        }
                    }
                    else {
                        // Items also need an existing target parent. The target item itself may be
                        // missing, in which case synchronizeItem creates it.
                        if (destParentDirectory == null) {
                            throw new NdRomException(NdStrings.formatString("CouldNotFindParentDirectoryOfPleaseUpdateTheEntireSystemFolder", entryLocation));
                        }
                        final NdPromEntry finalDestEntry = destEntry3;
                        final NdPromEntry finalSourceEntry = sourceEntry2;
                        final NdPromDirectory finalSubDirectory = destParentDirectory;
                        final String finalWorkspaceUser = workspaceUser;
                        final boolean finalHasVersionControl = hasVersionControl;
                        final boolean finalMpCategoryTemplate = mpCategoryTemplate;
                        // The final copies let the anonymous modify operation use these values.
                        new NdPromWorkspaceModifyOperation(finalDestEntry) {
                            protected void execute() throws NdRomException {
                                entryUpdateInfos.addElement(
                                        synchronizeItem((NdPromItem) finalSourceEntry, finalSubDirectory, (NdPromItem) finalDestEntry,
                                                finalWorkspaceUser, finalHasVersionControl,
                                                finalMpCategoryTemplate));
                            }
                        }.run();
                    }
                }
            }

            // Each target gets its own row of records. The check-in decision uses only that
            // target's records.
            infos = new NdEntryUpdateInfo[entryUpdateInfos.size()];
            entryUpdateInfos.copyInto(infos);
            result[i] = infos;
            if (hasVersionControl && checkInOnCopy) {
                checkInSystemFolder(infos, targetContext);
            }
            disconnectFromRepository(targetContext);
        }
        // The source connection is closed only after every target has been processed.
        disconnectFromRepository(sourceContext);
        return result;
    }

}
