/*
 * Walks a source repository and builds two lookup tables for migration: source directory paths to
 * target directories, and lower-cased source item paths to keys built from each item. The walk
 * comes from RepositoryWalker, which calls visitDirectory and visitItem for each kept entry. When
 * target creation is on, visitDirectory creates the matching target directory under the context's
 * current directory and records it. It then recurses with a context that carries the new directory
 * and both tables. collectMappings drives one walk and then maps the root path to the context's
 * own directory.
 */
package com.quarilix.template.repository.migration;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.util.DeterminatorKey;

import java.util.Hashtable;

public class MappingCollector extends RepositoryWalker
{

    private boolean createTargets;
    private Hashtable directoryMapping;
    private Hashtable itemMapping;
    private final String migratedSystemName;

    /**
     * A source directory named exactly "system" takes the localized migrated-system name in the
     * target; any other name is kept, so a source "System" stays unchanged.
     */
    private String getDirectoryName(NdRepositoryDirectory ndrepositorydirectory)
    throws NdRepositoryException
    {
        String s = ndrepositorydirectory.getName();
        if(s.equals("system"))
        {
            return migratedSystemName;
        } else
        {
            return s;
        }
    }

    protected void visitDirectory(NdRepositoryDirectory ndrepositorydirectory, NdMigrationContext ndmigrationcontext)
    throws Exception
    {
        // Stays null when targets are not created, so the child context then carries no target
        // directory.
        NdPromDirectory ndpromdirectory = null;
        if(createTargets)
        {
            NdPromDirectory ndpromdirectory1 = ndmigrationcontext.getDirectory();
            String s = null;
            s = getDirectoryName(ndrepositorydirectory);
            ndpromdirectory = (NdPromDirectory)ndpromdirectory1.createDirectory(s, true);
            ndpromdirectory.setDisplayName(s);
            String s1 = MigrationHelper.getDirectoryPath(ndmigrationcontext.getSourceManager(), ndrepositorydirectory);
            // Hashtable rejects null keys and values, so a null path or directory throws here. The
            // enclosing walk reports it and skips that directory's remaining entries.
            directoryMapping.put(s1, ndpromdirectory);
        }
        NdMigrationContext ndmigrationcontext1 = NdMigrationContext.withDirectoryTables(ndmigrationcontext, ndpromdirectory, directoryMapping, itemMapping);
        // Recursing here, and not in walk itself, is what makes the traversal depth-first.
        walk(ndrepositorydirectory, ndmigrationcontext1);
    }

    protected void visitItem(NdRepositoryItem ndrepositoryitem, NdRepositoryDirectory ndrepositorydirectory, NdMigrationContext ndmigrationcontext)
    throws Exception
    {
        DeterminatorKey ndentrykey = new DeterminatorKey(ndrepositoryitem);
        String s = MigrationHelper.getItemPath(ndmigrationcontext.getSourceManager(), ndrepositorydirectory, ndrepositoryitem);
        // Item paths are keyed in lower case
        itemMapping.put(s.toLowerCase(), ndentrykey);
    }

    public Hashtable getDirectoryMapping()
    {
        return directoryMapping;
    }

    public Hashtable getItemMapping()
    {
        return itemMapping;
    }

    MappingCollector(boolean flag, MigrationNotifier migrationnotifier)
    {
        super(migrationnotifier);
        migratedSystemName = NdStrings.get("MigratedSystem");
        directoryMapping = new Hashtable();
        itemMapping = new Hashtable();
        createTargets = flag;
    }

    public static class Mappings
    {

        public Hashtable directoryMapping;
        public Hashtable itemMapping;

    }

    public static Mappings collectMappings(NdRepository ndrepository, boolean flag, NdMigrationContext ndmigrationcontext, MigrationNotifier migrationnotifier)
    {
        MappingCollector mappingcollector = new MappingCollector(flag, migrationnotifier);
        // Errors inside the walk are reported through the notifier and not thrown, so the returned
        // tables may be partial.
        mappingcollector.walk(ndrepository, ndmigrationcontext);
        Hashtable hashtable = mappingcollector.getDirectoryMapping();
        NdPromDirectory ndpromdirectory = ndmigrationcontext.getDirectory();
        // Added after the walk, so the root path always maps to the starting directory even if the
        // walk stored a "/" key; Hashtable also needs that directory to be non-null.
        hashtable.put("/", ndpromdirectory);
        Mappings mappings = new Mappings();
        mappings.itemMapping = mappingcollector.getItemMapping();
        mappings.directoryMapping = hashtable;
        return mappings;
    }
}
