/*
 * Callbacks invoked by MigrationNotifier: item start and finish with plain events, and info,
 * warning and error with error events.
 */
package com.quarilix.template.repository.migration;

public interface MigrationListener
{
    public void onItemStarted(MigrationEvent event);

    public void onItemFinished(MigrationEvent event);

    public void onInfo(MigrationErrorEvent event);

    public void onWarning(MigrationErrorEvent event);

    public void onError(MigrationErrorEvent event);
}
