/*
 * Holds the checks that the storage kind tests run against any NdWorkspaceConnection. Each check
 * opens a workspace from NdRepositoryFactory and builds a directory holding an item through the
 * workspace and directory calls. It then asserts on what it reads and closes the connection before
 * returning. causes and value are helpers that turn an exception chain into text and pick an
 * attribute out of an array.
 */
package com.quarilix.repository;

import static org.junit.Assert.assertEquals;

import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceConnection;

/**
 * The store-and-read-back round of the storage kind tests: a workspace on the connection gets a
 * directory "pricing" holding an item with an attribute, stored as "draft" and renamed to "discount"
 * (found under its new name in the same workspace), a second workspace on the same connection reads
 * item, content and attribute back.
 */
public final class KindCheck {

    private KindCheck() {
    }

    public static void storeAndReadBack(NdWorkspaceConnection connection, String content) throws Exception {
        NdWorkspace workspace = NdRepositoryFactory.newWorkspace(connection);
        // The writing workspace opens with 1, and the reading one later opens with 0; the reading
        // side only looks entries up.
        workspace.openConnection(1);
        NdRepositoryDirectory dir = workspace.createRepositoryDirectory("pricing");
        workspace.addRepositoryDirectory(dir, new NdRepositoryEntryAttribute[0]);
        // The directory is looked up again after adding, and the item is added through that
        // looked-up instance, not the one createRepositoryDirectory returned.
        dir = (NdRepositoryDirectory) workspace.lookupRepositoryEntry("pricing");
        dir.addRepositoryItem(dir.createRepositoryItem("draft"), new NdRepositoryItemContent(content),
            new NdRepositoryEntryAttribute[] { new NdRepositoryEntryAttribute("owner", "ann") });
        dir.rename(dir.lookupRepositoryEntry("draft"), "discount", new NdRepositoryEntryAttribute[0]);
        // Reading under the new name in the same workspace checks the rename before the connection
        // closes.
        assertEquals(content, ((NdRepositoryItem) dir.lookupRepositoryEntry("discount")).getContent().getData());
        workspace.closeConnection();

        // A fresh workspace on the same connection reads the entries back, so the check covers
        // what the first workspace stored, not objects it still holds.
        workspace = NdRepositoryFactory.newWorkspace(connection);
        workspace.openConnection(0);
        NdRepositoryDirectory back = (NdRepositoryDirectory) workspace.lookupRepositoryEntry("pricing");
        NdRepositoryItem item = (NdRepositoryItem) back.lookupRepositoryEntry("discount");
        assertEquals(content, item.getContent().getData());
        // The attribute is read through the directory that holds the item.
        assertEquals("ann", value(back.getRepositoryEntryAttributes(item), "owner"));
        workspace.closeConnection();
    }

    /**
     * A workspace on the connection gets a directory "rates" holding an item with an attribute; the
     * directory is renamed to "tariffs", and the item is found under it with its content and attribute.
     */
    public static void renameDirectoryKeepsItsItems(NdWorkspaceConnection connection) throws Exception {
        NdWorkspace workspace = NdRepositoryFactory.newWorkspace(connection);
        workspace.openConnection(1);
        NdRepositoryDirectory dir = workspace.createRepositoryDirectory("rates");
        workspace.addRepositoryDirectory(dir, new NdRepositoryEntryAttribute[0]);
        dir = (NdRepositoryDirectory) workspace.lookupRepositoryEntry("rates");
        dir.addRepositoryItem(dir.createRepositoryItem("base"), new NdRepositoryItemContent("5 percent"),
            new NdRepositoryEntryAttribute[] { new NdRepositoryEntryAttribute("owner", "ann") });
        // The directory is renamed through the workspace that holds it, and the lookup under the
        // new name must still reach the item inside.
        workspace.rename(dir, "tariffs", new NdRepositoryEntryAttribute[0]);
        NdRepositoryDirectory renamed = (NdRepositoryDirectory) workspace.lookupRepositoryEntry("tariffs");
        NdRepositoryItem item = (NdRepositoryItem) renamed.lookupRepositoryEntry("base");
        assertEquals("5 percent", item.getContent().getData());
        assertEquals("ann", value(renamed.getRepositoryEntryAttributes(item), "owner"));
        workspace.closeConnection();
    }

    /** The messages of the exception and its causes, one a line. */
    public static String causes(Throwable exception) {
        StringBuilder text = new StringBuilder();
        // The walk stops at a null cause or at a throwable that names itself as its own cause.
        // Each line is the throwable's toString, so it shows the class name with the message.
        for (Throwable t = exception; t != null; t = t.getCause() == t ? null : t.getCause()) {
            text.append(t).append('\n');
        }
        return text.toString();
    }

    /**
     * Returns the value of the first attribute with the given id, or null if none has it. The id
     * must not be null.
     */
    private static String value(NdRepositoryEntryAttribute[] attributes, String id) {
        for (NdRepositoryEntryAttribute attribute : attributes) {
            if (id.equals(attribute.getAttbId())) {
                return attribute.getAttbValue();
            }
        }
        return null;
    }
}
