/*
 * Checks that the event manager delivers an entry-added event to every registered listener, even
 * when one listener removes itself during dispatch. Listener counts its entryAdded calls and, when
 * told to, unregisters itself from the shared manager inside the callback. The test registers a
 * self-removing listener ahead of a plain one and fires a single event.
 */
package com.quarilix.template.repository.events;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Dispatch of entry events to the listeners registered on the event manager.
 */
public class NdPromEventManagerTest
{
    /** Counts the entries added; the first one removes itself when it is called. */
    private static class Listener implements NdRomEntryListener
    {
        private final NdPromEventManager manager;
        private final boolean removeSelf;
        /**
         * Package-visible so the test can read it after firing; the other callbacks do nothing.
         */
        int added;

        Listener(NdPromEventManager manager, boolean removeSelf)
        {
            this.manager = manager;
            this.removeSelf = removeSelf;
        }

        public void entryAdded(NdRomEntryAddedEvent event)
        {
            added++;
            // The removal happens while the manager is still dispatching this event, which is the
            // case under test.
            if (removeSelf)
                manager.removeEntryListener(this);
        }

        public void entryRemoved(NdRomEntryRemovedEvent event)
        {
        }

        public void directoryUpdated(NdRomDirectoryUpdatedEvent event)
        {
        }

        public void itemUpdated(NdRomItemUpdatedEvent event)
        {
        }
    }

    @Test
    public void listenerAfterOneThatRemovesItselfGetsTheEvent()
    {
        NdPromEventManager manager = new NdPromEventManager();
        Listener first = new Listener(manager, true);
        Listener second = new Listener(manager, false);
        manager.addEntryListener(first);
        manager.addEntryListener(second);

        // The listeners ignore the event's contents, so the null second argument does not matter
        // here.
        manager.fireEntryAddedEvent(new NdRomEntryAddedEvent(this, null, true));

        assertEquals(1, first.added);
        // A count of 0 here would mean that removing first cut the dispatch short before second.
        assertEquals(1, second.added);
    }
}
