/*
 * Keeps four separate listener lists (PROM object, batch, entry and management properties) and
 * hands typed events to them. Each fire or notify method takes a snapshot array of its list inside
 * a synchronized copy method, then calls the listeners outside that lock, on the caller's thread,
 * in the order they were added. One manager-wide flag, set through setEventBroadcastEnabled, gates
 * every single delivery, and events fired while it is false are dropped rather than held back. A
 * depth counter makes only the outermost startBatch/endBatch pair reach batch listeners. dispose
 * has to be the last call, because it leaves every list field null.
 */
package com.quarilix.template.repository.events;

import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.template.repository.objects.NdPromInstance;

import java.util.EventListener;
import java.util.EventObject;
import java.util.Vector;

public class NdPromEventManager
{
	/**
	 * The flag is read again before each listener call, not once per event, so a listener that
	 * changes it also affects the listeners after it in the same round.
	 */
	private boolean eventBroadcastEnabled;

	/**
	 * addElement never checks for an existing entry, so a listener added twice is called twice per
	 * event, and removeElement takes out only its first occurrence.
	 */
	private Vector promObjectListeners;
	private Vector batchListeners;

	private Vector entryListeners;
	private Vector managementPropertiesListeners;

	/**
	 * The number of startBatch calls not yet matched by endBatch; zero means no batch is open.
	 */
	private int batchDepth;


	public NdPromEventManager()
	{
		promObjectListeners = new Vector();
		batchListeners = new Vector();
		entryListeners = new Vector();
		managementPropertiesListeners = new Vector();

		eventBroadcastEnabled = true;
	}


	/**
	 * The listener argument is not consulted; the answer comes only from the manager-wide flag, so
	 * all four kinds of listener are switched on or off together.
	 */
	private boolean isEventBroadcastEnabled( EventListener listener )
	{
		return eventBroadcastEnabled;
	}


	/**
	 * The single point through which PROM object events reach a listener, so the broadcast flag is
	 * checked for each listener in turn.
	 */
	private void notifyPromObjectListener( NdPromObjectEventListener listener,
			NdPromObjectEvent event )
	{
		if( this.isEventBroadcastEnabled( listener ))
			listener.onPromObjectEvent( event );
	}


	/**
	 * Called only from startBatch, when the depth has just gone from 0 to 1.
	 */
	private void notifyBatchStarted()
	{
		NdPromObjectBatchEventListener[] listeners;

		listeners = copyBatchListeners();
		for( int i = 0; i < listeners.length; i++ )
		{
			if( this.isEventBroadcastEnabled( listeners[ i ]))
				listeners[ i ].onBatchStarted();
		}
	}


	/**
	 * Called only from endBatch, when the depth has just returned to 0.
	 */
	private void notifyBatchEnded()
	{
		NdPromObjectBatchEventListener[] listeners;

		listeners = copyBatchListeners();
		for( int i = 0; i < listeners.length; i++ )
		{
			if( this.isEventBroadcastEnabled( listeners[ i ]))
				listeners[ i ].onBatchEnded();
		}
	}


	/**
	 * Empties and then nulls all four lists, so any later add, remove or fire on this manager
	 * would dereference a null field; no call may follow dispose.
	 */
	public void dispose()
	{
		promObjectListeners.removeAllElements();
		promObjectListeners = null;

		batchListeners.removeAllElements();
		batchListeners = null;

		entryListeners.removeAllElements();
		entryListeners = null;

		managementPropertiesListeners.removeAllElements();
		managementPropertiesListeners = null;
	}


	/**
	 * Has no effect on registrations; it only decides whether deliveries happen, and listeners
	 * stay registered while it is off.
	 */
	public void setEventBroadcastEnabled( boolean isEnabled )
	{
		eventBroadcastEnabled = isEnabled;
	}


	// ### Event listeners for individual PROMs. ###


	public synchronized void addPromEventListener( NdPromObjectEventListener listener )
	{
		promObjectListeners.addElement( listener );
	}


	public synchronized void removePromEventListener( NdPromObjectEventListener listener )
	{
		promObjectListeners.removeElement( listener );
	}


	public synchronized void removeAllPromEventListeners()
	{
		promObjectListeners.removeAllElements();
	}


	/**
	 * Uses the same monitor as the add and remove methods, so the array is a consistent view of
	 * the list at one moment, and later changes to the Vector don't touch it.
	 */
	private synchronized NdPromObjectEventListener[] copyPromObjectListeners()
	{
		NdPromObjectEventListener[] listeners;

		listeners = new NdPromObjectEventListener[ promObjectListeners.size() ];
		promObjectListeners.copyInto( listeners );
		return listeners;
	}


	// This is the notification wich sends PROM events.
	public void firePromObjectEvent( NdPromObjectEvent event )
	{
		NdPromObjectEventListener[] listeners;

		// The lock is already released when listeners run, so a listener may add or remove
		// listeners on this manager, and that change applies from the next event on.
		listeners = copyPromObjectListeners();
		for( int i = 0; i < listeners.length; i++ )
			notifyPromObjectListener( listeners[ i ], event );
	}


	/**
	 * Each of these builders wraps its arguments in the matching event subclass and passes it to
	 * firePromObjectEvent, so every PROM object listener receives all kinds through
	 * onPromObjectEvent and tells them apart by getID.
	 */
	public void firePromObjectAdded( Object source,
			Object promObject, Object promObjectContainer, String field, int index )
	{
		this.firePromObjectEvent( new NdPromObjectAddedEvent(source,
			promObject, promObjectContainer, field, index ));
	}


	public void firePromObjectRemoved( Object source,
			Object promObject, Object promObjectContainer, String field, int oldIndex )
	{
		this.firePromObjectEvent( new NdPromObjectRemovedEvent(source,
			promObject, promObjectContainer, field, oldIndex ));
	}


	public void firePromObjectModified( Object source,
			Object promObject, Object promObjectContainer, String field,
				Object oldValue, Object newValue )
	{
		this.firePromObjectEvent( new NdPromObjectModifiedEvent( source,
			promObject, promObjectContainer, field, oldValue, newValue ));
	}


	/**
	 * oldPromObjectCollection is kept as the event's getOldPromObjectContainer, while
	 * newPromObjectCollection becomes the base event's getPromObjectContainer.
	 */
	public void firePromObjectMoved( Object source,
			Object promObject, Object oldPromObjectCollection, Object newPromObjectCollection,
			String field, int oldIndex, int newIndex )
	{
		this.firePromObjectEvent( new NdPromObjectMovedEvent( source, promObject,
			oldPromObjectCollection, newPromObjectCollection, field, oldIndex, newIndex ));
	}


	public void firePromResolvedContentModified( NdPromInstance source,
			NdPromEntityContent resolvedContent, NdPromItemContent eventTrigger )
	{
		this.firePromObjectEvent( new NdPromResolvedContentModifiedEvent(
			source, resolvedContent, eventTrigger ));
	}


	/**
	 * The source instance is also recorded as the event's PROM object, and origin is kept for
	 * listeners to read through getChangeEvent.
	 */
	public void firePromInstanceChanged( NdPromInstance source, EventObject origin )
	{
		this.firePromObjectEvent( new NdPromInstanceChangedEvent( source, origin ));
	}


	// ### Batch mode events. ###


	public synchronized void addBatchEventListener( NdPromObjectBatchEventListener listener )
	{
		batchListeners.addElement( listener );
	}


	public synchronized void removeBatchEventListener( NdPromObjectBatchEventListener listener )
	{
		batchListeners.removeElement( listener );
	}


	public synchronized void removeAllBatchEventListeners()
	{
		batchListeners.removeAllElements();
	}


	private synchronized NdPromObjectBatchEventListener[] copyBatchListeners()
	{
		NdPromObjectBatchEventListener[] listeners;

		listeners = new NdPromObjectBatchEventListener[ batchListeners.size() ];
		batchListeners.copyInto( listeners );
		return listeners;
	}


	/**
	 * Example: start, start, end, end moves the depth through 1, 2, 1 and 0, so onBatchStarted
	 * fires on the first call only and onBatchEnded on the last call only.
	 */
	public void startBatch()
	{
		// Do not nest batch mode. This will default into the outermost
		// callers batch session.

		batchDepth++;
		if( batchDepth == 1 )
		{
			notifyBatchStarted();
		}
	}


	/**
	 * Must pair with an earlier startBatch. An unmatched call takes the depth below zero, where
	 * neither notification fires, and the next startBatch then only brings it back to zero.
	 */
	public void endBatch()
	{
		batchDepth--;
		if( batchDepth == 0 )
			notifyBatchEnded();
	}


	public boolean isInBatch()
	{
		// True from the first startBatch until its matching endBatch, however deeply the calls are
		// nested.
		return( batchDepth > 0 );
	}


	// ### Event listeners for PROM contexts. ###


	public synchronized void addEntryListener( NdRomEntryListener listener )
	{
		entryListeners.addElement( listener );
	}


	public synchronized void removeEntryListener( NdRomEntryListener listener )
	{
		entryListeners.removeElement( listener );
	}


	public synchronized void removeAllEntryListeners()
	{
		entryListeners.removeAllElements();
	}


	private synchronized NdRomEntryListener[] copyEntryListeners()
	{
		NdRomEntryListener[] listeners;

		listeners = new NdRomEntryListener[ entryListeners.size() ];
		entryListeners.copyInto( listeners );
		return listeners;
	}


	/**
	 * The four entry fire methods share one snapshot method and differ only in which
	 * NdRomEntryListener callback they invoke.
	 */
	public void fireEntryAddedEvent( NdRomEntryAddedEvent event )
	{
		NdRomEntryListener listener;
		NdRomEntryListener[] listeners;

		// Entry listeners are read from a snapshot taken under the lock, so listeners added or
		// removed during dispatch do not change this round.
		listeners = copyEntryListeners();
		for( int i = 0; i < listeners.length; i++ )
		{
			listener = listeners[ i ];
			if( isEventBroadcastEnabled( listener ))
				listener.entryAdded( event );
		}
	}


	public void fireEntryRemovedEvent( NdRomEntryRemovedEvent event )
	{
		NdRomEntryListener listener;
		NdRomEntryListener[] listeners;

		listeners = copyEntryListeners();
		for( int i = 0; i < listeners.length; i++ )
		{
			listener = listeners[ i ];
			if( isEventBroadcastEnabled( listener ))
				listener.entryRemoved( event );
		}
	}


	public void fireDirectoryUpdatedEvent( NdRomDirectoryUpdatedEvent event )
	{
		NdRomEntryListener listener;
		NdRomEntryListener[] listeners;

		listeners = copyEntryListeners();
		for( int i = 0; i < listeners.length; i++ )
		{
			listener = listeners[ i ];
			if( isEventBroadcastEnabled( listener ))
				listener.directoryUpdated( event );
		}
	}


	public void fireItemUpdatedEvent( NdRomItemUpdatedEvent event )
	{
		NdRomEntryListener listener;
		NdRomEntryListener[] listeners;

		listeners = copyEntryListeners();
		for( int i = 0; i < listeners.length; i++ )
		{
			listener = listeners[ i ];
			if( isEventBroadcastEnabled( listener ))
				listener.itemUpdated( event );
		}
	}


	// ### Event listeners for management properties. ###


	public synchronized void addManagementPropertiesListener( NdPromManagementPropertiesListener listener )
	{
		// Duplicates are kept here too, as with the other lists, so a holder's change reaches a
		// listener once for each time it was added.
		managementPropertiesListeners.addElement( listener );
	}


	public synchronized void removeManagementPropertiesListener( NdPromManagementPropertiesListener listener )
	{
		managementPropertiesListeners.removeElement( listener );
	}


	public synchronized void removeAllManagementPropertiesListener()
	{
		managementPropertiesListeners.removeAllElements();
	}


	private synchronized NdPromManagementPropertiesListener[] copyManagementPropertiesListeners()
	{
		NdPromManagementPropertiesListener[] listeners;

		listeners = new NdPromManagementPropertiesListener[ managementPropertiesListeners.size() ];
		managementPropertiesListeners.copyInto( listeners );
		return listeners;
	}


	public void fireManagementPropertiesChangedEvent( NdPromManagementPropertiesChangedEvent event )
	{
		NdPromManagementPropertiesListener listener;
		NdPromManagementPropertiesListener[] listeners;

		// Same snapshot iteration as the entry events.
		listeners = copyManagementPropertiesListeners();
		for( int i = 0; i < listeners.length; i++ )
		{
			listener = listeners[ i ];
			if( isEventBroadcastEnabled( listener ))
				listener.managementPropertiesChanged( event );
		}
	}
}
