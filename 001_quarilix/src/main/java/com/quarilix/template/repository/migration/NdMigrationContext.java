/*
 * Carries the state a migration step needs and passes it on without changing it: each with method
 * copies every field and replaces only the ones it is given. The public constructor leaves both
 * mapping tables null. Until withDirectoryTables or withManagerTables supplies them, getDefinition
 * answers null and resolveDirectory answers the context's directory. The tables are handed on by
 * reference, so all contexts derived from one share the same Hashtable objects.
 */
package com.quarilix.template.repository.migration;

import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.util.DeterminatorKey;

import java.util.Hashtable;

/**
 * What a migration step works with: the target project, the project directory where migrated
 * items are saved, the template managers of the source and the target, and the tables collected
 * from the source repository (source directory paths to target directories, lower-cased source
 * item paths to the keys of the migrated items). A context is never changed; the with methods
 * derive a new one.
 */
public class NdMigrationContext
{
    private final NdPromRulesProject project;
    private final NdPromDirectory directory;
    private final NdTemplateManager sourceManager;
    private final NdTemplateManager targetManager;
    /**
     * Maps source directory paths to target NdPromDirectory values. Keys are matched exactly as
     * given, unlike itemMapping; the table may be null.
     */
    private final Hashtable directoryMapping;
    /**
     * Maps lower-cased source item paths to DeterminatorKey values; may be null.
     */
    private final Hashtable itemMapping;

    public NdMigrationContext(NdPromRulesProject project, NdPromDirectory directory,
            NdTemplateManager sourceManager, NdTemplateManager targetManager)
    {
        this(project, directory, sourceManager, targetManager, null, null);
    }

    private NdMigrationContext(NdPromRulesProject project, NdPromDirectory directory,
            NdTemplateManager sourceManager, NdTemplateManager targetManager,
            Hashtable directoryMapping, Hashtable itemMapping)
    {
        this.project = project;
        this.directory = directory;
        this.sourceManager = sourceManager;
        this.targetManager = targetManager;
        this.directoryMapping = directoryMapping;
        this.itemMapping = itemMapping;
    }

    /**
     * Keeps both tables and both managers and swaps only the directory.
     */
    public static NdMigrationContext withDirectory(NdMigrationContext context, NdPromDirectory directory)
    {
        return new NdMigrationContext(context.project, directory, context.sourceManager,
                context.targetManager, context.directoryMapping, context.itemMapping);
    }

    public static NdMigrationContext withSourceManager(NdMigrationContext context, NdTemplateManager sourceManager)
    {
        return new NdMigrationContext(context.project, context.directory, sourceManager,
                context.targetManager, context.directoryMapping, context.itemMapping);
    }

    /**
     * Replaces the directory and both tables at once; passing null tables makes the lookups fall
     * back to their defaults.
     */
    public static NdMigrationContext withDirectoryTables(NdMigrationContext context, NdPromDirectory directory,
            Hashtable directoryMapping, Hashtable itemMapping)
    {
        return new NdMigrationContext(context.project, directory, context.sourceManager,
                context.targetManager, directoryMapping, itemMapping);
    }

    public static NdMigrationContext withManagerTables(NdMigrationContext context, NdTemplateManager sourceManager,
            Hashtable directoryMapping, Hashtable itemMapping)
    {
        return new NdMigrationContext(context.project, context.directory, sourceManager,
                context.targetManager, directoryMapping, itemMapping);
    }

    public NdPromRulesProject getProject()
    {
        return project;
    }

    public NdPromDirectory getDirectory()
    {
        return directory;
    }

    public NdTemplateManager getSourceManager()
    {
        return sourceManager;
    }

    public NdTemplateManager getTargetManager()
    {
        return targetManager;
    }

    /**
     * Returns the key given to the migrated item of the source item at the given path, or null
     * when the path names no collected item.
     */
    public DeterminatorKey getDefinition(String itemPath)
    {
        if (itemMapping == null || itemPath == null)
            return null;
        // The path is lower-cased before the lookup, so "Rules/A" and "rules/a" find the same key,
        // provided the table was filled with lower-cased paths.
        return (DeterminatorKey)itemMapping.get(itemPath.toLowerCase());
    }

    /**
     * Returns the target directory of the source directory at the given path, or this context's
     * directory when the path was not collected.
     */
    public NdPromDirectory resolveDirectory(String directoryPath)
    {
        NdPromDirectory resolved = null;
        if (directoryMapping != null)
            resolved = (NdPromDirectory)directoryMapping.get(directoryPath);
        // For example, with directory D and a table holding "x/y" to E, "x/y" resolves to E and
        // "x/z" falls back to D.
        return resolved != null ? resolved : directory;
    }
}
