package com.quarilix.template.repository;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdWrappedRuntimeException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds in-memory changes to workspace connections on top of those NdRomFactory stores. Added and
 * removed connections reach storage only through saveChanges, and transient ones never do.
 */
public class NdDefaultWorkspaceConnectionRegistry implements NdWorkspaceConnectionRegistry {
	
	/**
	 * Being a Vector, add and remove are synchronized; events are sent to a copy made by
	 * copyListeners.
	 */
	private final Vector connectionListeners;
	private final NdClassLoadingContext classLoadingContext;
	
	// connections to be added or modified
	private final Hashtable connectionsToSave;		
	
	// transient connections registered in this registry only
	private final Hashtable activeConnections;		
	
	// removed connections, keyed by name, to be deleted on save
	private final Hashtable connectionsToRemove;	

	public NdDefaultWorkspaceConnectionRegistry(NdClassLoadingContext classLoadingContext) {
		this.classLoadingContext = classLoadingContext;
		connectionListeners = new Vector();
		connectionsToSave = new Hashtable();
		activeConnections = new Hashtable();
		connectionsToRemove = new Hashtable();
	}
	
	/**
	 * Merges stored connections with this registry's transient and pending ones when any exist. A
	 * transient or pending entry hides a stored one of the same name, stored ones pending removal are dropped, and the
	 * result follows Hashtable order rather than storage order.
	 */
	public NdWorkspaceConnection [] getConnections() throws NdRomException {
		NdWorkspaceConnection [] connections = NdRomFactory.getWorkspaceConnections(classLoadingContext);

		synchronized (activeConnections) {
			if (activeConnections.size() > 0 || connectionsToSave.size() > 0) { 
				// The merge runs on a clone so activeConnections itself is never altered here.
				Hashtable connectionMap = (Hashtable) activeConnections.clone();
				connectionMap.putAll(connectionsToSave);
							
				for (int i = 0; i < connections.length; ++i) {
					if (!connectionMap.containsKey(connections[i].getName()) && !connectionsToRemove.containsKey(connections[i].getName())) {
						connectionMap.put(connections[i].getName(), connections[i]);
					}
				}
				
				connections = new NdWorkspaceConnection[connectionMap.size()];
				
				int index = 0;
				Enumeration connectionIter = connectionMap.elements();
				while (connectionIter.hasMoreElements()) {
					connections[index] = (NdWorkspaceConnection) connectionIter.nextElement();
					++index;
				}
			}
		}
		
		return connections; 
	}

	/**
	 * Looks in the transient table first, then in the pending-save table, then in storage unless
	 * the name is pending removal.
	 * Returns null when neither holds it.
	 */
	public NdWorkspaceConnection getConnectionByName(String connectionName) throws NdRomException {
		NdWorkspaceConnection connection = (NdWorkspaceConnection) activeConnections.get(connectionName);

		if (connection == null) {
			connection = (NdWorkspaceConnection) connectionsToSave.get(connectionName);
		}

		if (connection == null && !connectionsToRemove.containsKey(connectionName)) {
			connection = NdRomFactory.getWorkspaceConnectionByName(connectionName, classLoadingContext);
		}
		
		return connection;
	}

	public void addWorkspaceConnectionListener(NdWorkspaceConnectionListener listener) {
		connectionListeners.addElement(listener);
	}

	public void removeWorkspaceConnectionListener(NdWorkspaceConnectionListener listener) {
		connectionListeners.removeElement(listener);
	}
	
	/**
	 * The snapshot is taken under the Vector's lock so a listener may add or remove listeners
	 * while an event is being sent.
	 */
	private NdWorkspaceConnectionListener [] copyListeners() {
		NdWorkspaceConnectionListener [] listeners;
		
		synchronized(connectionListeners) {
			listeners = new NdWorkspaceConnectionListener [connectionListeners.size()];
			connectionListeners.copyInto(listeners);
		}
		
		return listeners;
	}

	/**
	 * A listener vetoes by throwing, and later listeners are then not called. Callers fire this
	 * before touching any table, so a veto leaves the registry unchanged.
	 */
	protected void firePrepareToRemoveConnection(NdWorkspaceConnectionEvent event) throws NdWorkspaceConnectionChangeVetoException {
		if (connectionListeners.size() > 0) {
			NdWorkspaceConnectionListener [] listeners = copyListeners();
			
			for (int i = 0; i < listeners.length; ++i) {
				listeners[i].prepareToRemoveConnection(event);
			}
		}
	}
	
	protected void firePrepareToModifyConnection(NdWorkspaceConnectionEvent event) throws NdWorkspaceConnectionChangeVetoException {
		if (connectionListeners.size() > 0) {
			NdWorkspaceConnectionListener [] listeners = copyListeners();
			
			for (int i = 0; i < listeners.length; ++i) {
				listeners[i].prepareToModifyConnection(event);
			}
		}
	}
	
	protected void fireConnectionAdded(NdWorkspaceConnectionEvent event) {
		if (connectionListeners.size() > 0) {
			NdWorkspaceConnectionListener [] listeners = copyListeners();
			
			for (int i = 0; i < listeners.length; ++i) {
				listeners[i].connectionAdded(event);
			}
		}
	}
	
	protected void fireConnectionRemoved(NdWorkspaceConnectionEvent event) {
		if (connectionListeners.size() > 0) {
			NdWorkspaceConnectionListener [] listeners = copyListeners();
			
			for (int i = 0; i < listeners.length; ++i) {
				listeners[i].connectionRemoved(event);
			}
		}
	}
	
	protected void fireConnectionModified(NdWorkspaceConnectionEvent event) {
		if (connectionListeners.size() > 0) {
			NdWorkspaceConnectionListener [] listeners = copyListeners();
			
			for (int i = 0; i < listeners.length; ++i) {
				listeners[i].connectionModified(event);
			}
		}
	}
	
	
	/**
	 * A duplicate name gives IllegalArgumentException. A repository failure during the lookup
	 * surfaces as NdWrappedRuntimeException.
	 */
	private void registerConnection(NdWorkspaceConnection connection, boolean transientConnection) {
		NdWorkspaceConnection registeredConnection;
		
		try {
			registeredConnection = getConnectionByName(connection.getName());
		} catch (NdRomException e) {
			throw new NdWrappedRuntimeException(e);
		}
		
		if (registeredConnection != null) {
			throw new IllegalArgumentException(
				NdStrings.formatOne("ConnectionAlreadyRegistered", connection.getName()));
		}
		
		if (transientConnection) {
			// only kept in this registry, never saved
			activeConnections.put(connection.getName(), connection);
		} else {
			// kept in the set of connections to save
			connectionsToSave.put(connection.getName(), connection);
			connectionsToRemove.remove(connection.getName());
		}
		
		fireConnectionAdded(new NdWorkspaceConnectionEvent(this, connection.getName()));
	}

	public void addConnection(NdWorkspaceConnection connection) {
		registerConnection(connection, false);
	}

	public void addTransientConnection(NdWorkspaceConnection connection) {
		registerConnection(connection, true);
	}

	/**
	 * Throws IllegalArgumentException for an unknown name. A transient connection is updated in
	 * place; any other is kept in the set of connections to save.
	 */
	public void modifyConnection(NdWorkspaceConnection connection) throws NdWorkspaceConnectionChangeVetoException {
		NdWorkspaceConnection registeredConnection = null;
		
		try {
			registeredConnection = getConnectionByName(connection.getName());
		} catch (NdRomException e) {
			throw new NdWrappedRuntimeException(e);
		}

		if (registeredConnection == null) {
			throw new IllegalArgumentException(
				NdStrings.formatOne("NoConnectionRegistered", connection.getName()));
		}
		
		NdWorkspaceConnectionEvent event = new NdWorkspaceConnectionEvent(this, connection.getName());
		
		// The veto check comes before any table update, so a veto changes nothing.
		firePrepareToModifyConnection(event);

		String connectionName = connection.getName();
		
		if (!activeConnections.containsKey(connectionName)) {
			connectionsToSave.put(connection.getName(), connection);
		}
		
		if (activeConnections.containsKey(connectionName)) {
			activeConnections.put(connection.getName(), connection);
		}
		
		fireConnectionModified(event);
	}

	/**
	 * Throws IllegalArgumentException when the name is neither pending save nor found. Preparation
	 * runs first in both branches, so a veto leaves all tables as they were.
	 */
	public void removeConnection(String connectionName) throws NdWorkspaceConnectionChangeVetoException {
		NdWorkspaceConnection registeredConnection = null;
		
		try {
			registeredConnection = getConnectionByName(connectionName);
		} catch (NdRomException e) {
			throw new NdWrappedRuntimeException(e);
		}

		if (connectionsToSave.containsKey(connectionName)) {
			// the connection was added by this registry, so we can remove it immediately
			NdWorkspaceConnectionEvent event = new NdWorkspaceConnectionEvent(this, connectionName);
			NdWorkspaceConnection storedConnection;
			try {
				storedConnection = NdRomFactory.getWorkspaceConnectionByName(connectionName, classLoadingContext);
			} catch (NdRomException e) {
				throw new NdWrappedRuntimeException(e);
			}
			
			firePrepareToRemoveConnection(event);		
			connectionsToSave.remove(connectionName);
			activeConnections.remove(connectionName);
			
			// This can only be alive if it was added to the db and we're undoing
			// the add.  So we have to remove it from the db.
			if (storedConnection != null) {
				connectionsToRemove.put(connectionName, storedConnection);
			}

			fireConnectionRemoved(event);
		} else {
			if (registeredConnection == null) {
				// this connection is either not in the activeConnections table
				// or it is there but already scheduled for removal.
				throw new IllegalArgumentException(
					NdStrings.formatOne("NoConnectionRegistered", connectionName));
			}
			
			// this connection was added outside the context of this registry,
			// so we do not have the right to remove it until later
			NdWorkspaceConnectionEvent event = new NdWorkspaceConnectionEvent(this, connectionName);
			
			firePrepareToRemoveConnection(event);
			activeConnections.remove(connectionName);
			connectionsToRemove.put(connectionName, registeredConnection);
			fireConnectionRemoved(event);
		}
	}

	/**
	 * Pending additions are written first, then pending removals are deleted. If one call fails
	 * the loop stops and that table is not cleared, so the next saveChanges retries every entry in
	 * it, including those already written.
	 */
	public void saveChanges() throws NdRomException {
		synchronized (connectionsToSave) {
			if (connectionsToSave.size() > 0) {
				Enumeration connIter = connectionsToSave.elements();
				
				while (connIter.hasMoreElements()) {
					NdWorkspaceConnection connection = (NdWorkspaceConnection) connIter.nextElement();
					
					try {
						NdRomFactory.saveConnection(connection, classLoadingContext);
					} catch (NdRepositoryException e) {
						throw new NdRomException(e);
					}
				}
				
				// Cleared only after every entry has been written.
				connectionsToSave.clear();
			}
		}
		
		synchronized (connectionsToRemove) {
			if (connectionsToRemove.size() > 0) {
				Enumeration connIter = connectionsToRemove.elements();
				
				while (connIter.hasMoreElements()) {
					NdWorkspaceConnection connection = (NdWorkspaceConnection) connIter.nextElement();
					
					try {
						NdRomFactory.removeConnection(connection, classLoadingContext);
					} catch (NdRepositoryException e) {
						throw new NdRomException(e);
					}
				}
				
				connectionsToRemove.clear();
			}
		}
	}

}
