/*
 * Scans every item of a ROM workspace outside the /system subtree whose contentType attribute is
 * Instance or whose type attribute is Project. It parses the item's content as an instantiation
 * and, when any list in it has an element without an id, writes the instantiation back through the
 * template manager's writer. applyListIdFix opens the workspace connection, processWorkspace
 * attaches a fresh template manager and starts the recursive fixDirectory walk, and the inner
 * NullIdDetector visitor decides which items are rewritten. The walk shares state through fields:
 * locations collects rewritten items, updated says whether any changed, and versioned makes each
 * item be checked out before its write and the workspace checked in once afterwards. Each
 * rewritten location is reported to the admin context only after the connection has closed.
 */
package com.quarilix.template.repository.admin.extensions;

import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.tools.NdEntryUpdateInfo;
import com.quarilix.template.engine.Nd6xReferenceFactory;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationException;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdInstantiationVisitor;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.engine.InstantiationParser;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.util.NdLocalizedConstants;

import java.util.Vector;

/**
 *  Instances of this class detect and repair missing list ids.
 */
public class NdListIdFixer implements NdRomAdminAutoFixer {
    /**
     * Locations of rewritten items, in visit order; non-null only during applyListIdFix, and
     * turned into update infos after the workspace closes.
     */
    private Vector locations;
    /**
     * Set only while processWorkspace runs; fixDirectory reads it to get the instantiation reader
     * and writer, so the walk must not run outside that window.
     */
    private NdTemplateManager templateManager;
    /**
     * True once any item was rewritten; reset per workspace and used to skip the final check-in
     * when nothing changed.
     */
    private boolean updated;
    /**
     * Reused for every item; hasNullId resets its flag, so one instance serves the whole walk.
     */
    private NullIdDetector detector;
    /**
     * True when the workspace has a version manager; it makes fixDirectory check out each item
     * before writing and processWorkspace check in at the end.
     */
    private boolean versioned;

    /*
     * Fixes the list ids in an rom
     * 
     */
    private boolean applyListIdFix(NdRomAdminExtensionContext adminContext)
            throws NdRomException {
        // Fresh collectors for each run; the finally below drops them again, so a failed run
        // leaves nothing behind for the next execute.
        locations = new Vector();
        detector = new NullIdDetector();
        try {
            try {
                NdWorkspace workspace = NdRepositoryFactory
                        .newWorkspace(adminContext.getWorkspaceConnection());
                workspace.openConnection(1);
                try {
                    versioned = workspace.getWorkspaceVersionManager() != null;
                    processWorkspace(workspace);
                } finally {
                    // Closes the connection even when the walk throws, and does so before any
                    // update info is added.
                    workspace.closeConnection();
                }
            } catch (NdRepositoryException e) {
                // Only repository failures from opening or closing are wrapped here; an
                // NdRomException from the walk passes straight through this catch.
                throw new NdRomException(e);
            }
            // Reached only when the whole walk succeeded, so a failure part way reports none of
            // the items already rewritten.
            for (int i = 0; i < locations.size(); i++) {
                NdLocation location = (NdLocation) locations.elementAt(i);
                NdEntryUpdateInfo info = new NdEntryUpdateInfo(location,
                        NdStrings.formatOne("AddedListId", String
                                .valueOf(location)));
                adminContext.addUpdateInfo(info);
            }
        } finally {
            locations = null;
            detector = null;
        }
        // Always true; failures arrive as NdRomException instead of a false result.
        return true;
    }

    private void processWorkspace(NdWorkspace workspace)
            throws NdRomException {
        boolean connected = false;
        updated = false;
        // A new manager per workspace; the reference factory is installed before
        // connectToWorkspace binds it to the workspace.
        templateManager = new NdTemplateManager();
        try {
            templateManager.setReferenceFactory(new Nd6xReferenceFactory(
                    templateManager));
            templateManager.connectToWorkspace(workspace);
            // Recorded so the finally block disconnects only a manager that actually connected.
            connected = true;
            fixDirectory(workspace);
            // One check-in covers every item checked out during the walk, and it is skipped when
            // the workspace is unversioned or nothing was rewritten.
            if (versioned && updated) {
                workspace.checkIn(NdStrings.lookup("UpdatedListIds"), true);
            }
        } catch (NdRepositoryException e) {
            throw new NdRomException(e);
        } catch (NdTemplateException e) {
            throw new NdRomException(e);
        } finally {
            if (connected) {
                templateManager.disconnectFromWorkspace();
            }
            templateManager = null;
        }
    }

    /**
     * Walks one directory depth first, rewriting qualifying items in place. It recurses into every
     * subdirectory except one whose location prints exactly as /system, which skips that whole
     * subtree.
     */
    private void fixDirectory(NdWorkspaceDirectory directory)
            throws NdRomException {
        try {
            NdRepositoryEntry[] entries = directory.getRepositoryEntries();
            for (int i = 0; i < entries.length; i++) {
                if (entries[i] instanceof NdWorkspaceDirectory) {
                    NdWorkspaceDirectory subDirectory = (NdWorkspaceDirectory) entries[i];
                    if (!subDirectory.getLocation().toString().equals(
                            "/system")) {
                        fixDirectory(subDirectory);
                    }
                } else {
                    boolean validEntry = false;
                    NdWorkspaceItem item = (NdWorkspaceItem) entries[i];
                    // Either attribute test can qualify an item, contentType Instance or type
                    // Project; a missing attribute yields null and just fails its own test.
                    String contentType = NdRepositorySupport
                            .getRepositoryEntryAttributeValue(item,
                                    "contentType");
                    if (contentType != null
                            && contentType
                                    .equals("Instance")) {
                        validEntry = true;
                    }
                    String entryType = NdRepositorySupport
                            .getRepositoryEntryAttributeValue(item,
                                    "type");
                    if (entryType != null
                            && entryType
                                    .equals("Project")) {
                        validEntry = true;
                    }
                    if (validEntry) {
                        // Every qualifying item is parsed, so content that does not parse aborts
                        // the whole walk through the generic catch below.
                        String content = item.getContent().getData();
                        InstantiationParser reader = (InstantiationParser) templateManager
                                .getInstantiationReader();
                        NdInstantiation contentInstance = reader
                                .parse(content);
                        // Only items containing a list element with a null id are touched; the
                        // rest are left unchanged and unreported.
                        if (detector.hasNullId(contentInstance)) {
                            locations.addElement(item.getLocation());
                            updated = true;
                            if (versioned) {
                                // In a versioned workspace the item is checked out before its
                                // content changes; the single check-in happens later in
                                // processWorkspace.
                                directory
                                        .checkOut(
                                                new NdWorkspaceEntry[] { item },
                                                false, false);
                            }
                            // The new text comes from the same parsed instance through the
                            // manager's instantiation writer, and it replaces the item's whole
                            // content.
                            String newContent = templateManager
                                    .getInstantiationWriter().getText(contentInstance,
                                    true);
                            item.setContent(new NdRepositoryItemContent(
                                    newContent));
                        }
                    }
                }
            }
        } catch (NdRomException e) {
            // Rethrown unchanged so that errors already wrapped are not wrapped a second time by
            // the catch below.
            throw e;
        } catch (Exception e) {
            throw new NdRomException(e);
        }
    }

    /**
     * Visitor that walks an instantiation tree and stops at the first list holding an element
     * whose id is null.
     */
    private final class NullIdDetector implements NdInstantiationVisitor {
        private boolean nullIdFound;

        /**
         * Resets the flag before each walk, so the result reflects only this instance. An
         * NdInstantiationException from the root is swallowed, and whatever was found up to then
         * is returned.
         */
        boolean hasNullId(NdInstantiation instance) {
            nullIdFound = false;
            try {
                instance.accept(this);
            } catch (NdInstantiationException e) {
                // ignored
            }
            return nullIdFound;
        }

        public void visit(NdInstantiation instance) {
            visitChildren(instance);
        }

        public void visit(NdInstantiationList list) {
            // Ids of this list's own elements are checked before descending. For example, in a
            // list of three whose second id is null, the flag is set and the method returns
            // without visiting any children.
            int count = list.getElementCount();
            for (int i = 0; i < count; i++) {
                if (list.getId(i) == null) {
                    nullIdFound = true;
                    return;
                }
            }
            visitChildren(list);
        }

        public void visit(NdStructuredInstance instance) {
            visitChildren(instance);
        }

        public void visit(NdValuedInstance instance) {
            // no child elements
        }

        /**
         * The loop condition stops visiting siblings once a null id is found; an exception from
         * one child skips only that child, and the walk continues with the next.
         */
        private void visitChildren(NdInstantiationElement instance) {
            int count = instance.getElementCount();
            for (int i = 0; !nullIdFound && i < count; i++) {
                try {
                    instance.getElement(i).accept(this);
                } catch (NdInstantiationException e) {
                    // ignored
                }
            }
        }
    }

    // Methods from NdRomAdminExtension

    public String getCommandName() {
        // Name by which the admin application invokes this fixer.
        return "fixListIds";
    }

    public String getCommandDescription() {
        return NdStrings.lookup("FixListIds");
    }

    public String getHelpText() {
        // Description, a blank line, then the localized required-arguments label and colon
        // followed by the -workspaceConnection option.
        return NdStrings.lookup("FixListIds") + "\n\n"
                + NdStrings.lookup("RequiredArguments")
                + NdLocalizedConstants.getColon() + "-workspaceConnection";
    }

    public boolean execute(NdRomAdminExtensionContext adminContext,
            String[] args) throws NdRomException {
        // The arguments are not read; the workspace comes only from the context's connection.
        boolean successful = applyListIdFix(adminContext);
        return successful;
    }
}
