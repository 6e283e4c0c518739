/*
 * Base class for migrators. It holds the MigrationNotifier passed at construction, and subclasses
 * use it to report progress and problems.
 */
package com.quarilix.template.repository.migration;

/**
 * Common superclass for all migrators.
 */
public abstract class AbstractMigrator
{
    private MigrationNotifier migrationContext;

    protected AbstractMigrator(MigrationNotifier context)
    {
        this.migrationContext = context;
    }

    public final MigrationNotifier getMigrationContext()
    {
        return migrationContext;
    }
}
