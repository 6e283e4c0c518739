/*
 * Broadcasts migration progress and problems to registered listeners and remembers whether any
 * error was reported. Each fire or report method builds one event with this notifier as its
 * source. It then delivers the event to a snapshot of the listener list, so listeners may be added
 * or removed while an event is being dispatched. An optional progress service is held for callers;
 * the no-argument constructor leaves it null.
 */
package com.quarilix.template.repository.migration;

import com.quarilix.util.progress.NdProgressService;

import java.util.Vector;

public class MigrationNotifier
{
    private final Vector listeners = new Vector();
    /**
     * Set by reportFailure, which both reportError overloads call, and never cleared, so hasFailed
     * stays true for the rest of this notifier's life.
     */
    private boolean failed = false;

    /**
     * Null when the no-argument constructor is used.
     */
    private final NdProgressService progressService;

    public MigrationNotifier(NdProgressService progressService)
    {
        this.progressService = progressService;
    }

    public MigrationNotifier()
    {
        this(null);
    }

    public NdProgressService getProgressService()
    {
        return progressService;
    }

    public boolean hasFailed()
    {
        return failed;
    }

    public synchronized void addListener(MigrationListener listener)
    {
        listeners.addElement(listener);
    }

    public synchronized void removeListener(MigrationListener listener)
    {
        listeners.removeElement(listener);
    }

    /**
     * The copy is made under the lock, and the listeners are then called without holding it. A
     * listener that removes itself during a callback therefore does not disturb the loop already
     * running.
     */
    private synchronized MigrationListener[] snapshotListeners()
    {
        MigrationListener[] snapshot = new MigrationListener[listeners.size()];
        listeners.copyInto(snapshot);
        return snapshot;
    }

    public void fireItemStarted(String message)
    {
        MigrationEvent event = new MigrationEvent(this, message);

        MigrationListener[] snapshot = snapshotListeners();
        for (int i = 0; i < snapshot.length; ++i)
        {
            snapshot[i].onItemStarted(event);
        }
    }

    public void fireItemFinished(String message)
    {
        MigrationEvent event = new MigrationEvent(this, message);

        MigrationListener[] snapshot = snapshotListeners();
        for (int i = 0; i < snapshot.length; ++i)
        {
            snapshot[i].onItemFinished(event);
        }
    }

    public void reportInfo(String message)
    {
        // Info and warning events put the message in the text field and leave both the event
        // message and the detail null.
        MigrationErrorEvent event = new MigrationErrorEvent(this, null, message, null);

        MigrationListener[] snapshot = snapshotListeners();
        for (int i = 0; i < snapshot.length; ++i)
        {
            snapshot[i].onInfo(event);
        }
    }

    public void reportWarning(String message)
    {
        MigrationErrorEvent event = new MigrationErrorEvent(this, null, message, null);

        MigrationListener[] snapshot = snapshotListeners();
        for (int i = 0; i < snapshot.length; ++i)
        {
            snapshot[i].onWarning(event);
        }
    }

    private void reportFailure(String message, String cause)
    {
        MigrationErrorEvent event = new MigrationErrorEvent(this, null, message, cause);

        MigrationListener[] snapshot = snapshotListeners();
        for (int i = 0; i < snapshot.length; ++i)
        {
            snapshot[i].onError(event);
        }

        // The flag is set only after every listener has returned from onError.
        failed = true;
    }

    public void reportError(String message)
    {
        reportFailure(message, null);
    }

    public void reportError(String message, String path)
    {
        // The second argument becomes the event's detail field.
        reportFailure(message, path);
    }
}
