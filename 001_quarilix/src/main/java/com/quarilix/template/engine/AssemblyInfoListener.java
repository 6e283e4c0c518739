package com.quarilix.template.engine;

/**
 * AssemblyInfoListener is notified when the assembly info of a
 * template is modified.
 */
public interface AssemblyInfoListener {
    /**
     * Called when the assembly info of the given template has been modified.
     */
    void assemblyInfoModified(NdTemplate template);
}
