/*
 * Walks a project's tree. The project visit calls accept(this) on each non-system directory, and
 * the directory visit does the same for each entry, so each node picks the visit overload that
 * runs.
 */
package com.quarilix.template.repository;

public abstract class NdPromAbstractVisitor implements NdPromProjectVisitor {

    public void visit(NdPromProject project) throws NdRomException {
        NdPromDirectory[] directories = project.getAllNonSystemDirectories();

        for (int i = 0; i < directories.length; i++) {
            NdPromDirectory directory = directories[i];
            directory.accept(this);
        }
    }

    public void visit(NdPromDirectory directory) throws NdRomException {
        NdRomEntry[] entries = directory.getEntries();

        for (int i = 0; i < entries.length; i++) {
            NdRomEntry entry = entries[i];
            ((NdPromEntry)entry).accept(this);
        }
    }

    /**
     * Empty by default, so a subclass overrides only the node kinds it cares about.
     */
    public void visit(NdPromItem item) throws NdRomException {
    }
}
