/*
 * Reference-counts connections to one repository workspace. The first connect opens the workspace
 * and builds a connection context, later connects only raise the count, and a disconnect that
 * brings the count back to zero closes the context unless a workspace connection manager registry
 * is set. With a registry, the manager instead asks the registry to drop the shared manager, keyed
 * by the connection's name. Listeners added through addConnectionListener receive numbered
 * connection events on open, close and shutdown. shutdown picks its path from whether a registry
 * is set now, was set earlier and then cleared, or was never set.
 */
package com.quarilix.template.repository.impl;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.NdWorkspaceConnectionManagerRegistry;
import com.quarilix.template.repository.config.NdRomConfig;
import com.quarilix.template.repository.events.NdRomConnectionEvent;
import com.quarilix.template.repository.events.NdRomConnectionListener;

/**
 * <p>
 * Class implementing a default ROM connection manager.
 * </p>
 */
public class NdDefaultRomConnectionManager
    implements NdRomConnectionManager, NdRomSchemaConstants
    {
	private NdRomConfig 						config;
    private NdDefaultRomConnectionContext 		connectionContext;
	private final NdWorkspace 						workspace;
	private	java.util.Vector 					connectionListeners;
	/**
	 * Number of connect calls not yet matched by disconnect; only the step from zero opens the
	 * workspace, and only the step back to zero can close it.
	 */
	private	int 								connectionCount		= 0;
    private boolean 							needUpgrade;
    private NdWorkspaceConnectionManagerRegistry 					workspaceConnectionManagerRegistry;
    /**
     * Stays true once any non-null registry has been set, even if null is set later; shutdown uses
     * it to tell a cleared registry from one never assigned.
     */
    private boolean 							registryAssigned;


	public NdDefaultRomConnectionManager ( NdRomConfig config )
	    throws NdRomException
	    {
		this.config				= config;

		this.connectionListeners 	= new java.util.Vector ( );

		try	{
			// Factory failures are rethrown as NdRomException, so callers deal with one exception
			// type.
			workspace	= (NdWorkspace) NdRepositoryFactory.newRepository(this.config.getRepositoryConfig ( ));
			}
		catch ( NdRepositoryException e )
			{
			throw new NdRomException ( e );
			}

		// The entry filter is added whether the workspace is created here or passed in by the
		// other constructor.
		workspace.addEntryFilter(new ConfigFileEntryFilter());
		}

	public NdDefaultRomConnectionManager ( NdRomConfig config, NdWorkspace workspace )
		{
		this.config				= config;

		this.connectionListeners 	= new java.util.Vector ( );

		workspace.addEntryFilter(new ConfigFileEntryFilter());
		this.workspace	= workspace;

		// A supplied workspace that also implements the listener interface is registered, so it
		// hears its own connection events; the factory-built workspace in the other constructor is
		// not registered.
		if ( this.workspace instanceof NdRomConnectionListener )
			addConnectionListener ( (NdRomConnectionListener)this.workspace );
		}

	public 	NdWorkspace getWorkspace ( )
		{
		return ( workspace );
		}

	public void connect ( )
	    throws NdRomException
		{
		connect(1);
		}

	public void connect ( int openMode )
	    throws NdRomException
		{
		connect(openMode, true);
		}

	public void connect ( int openMode, boolean dbUpgrade )
		throws NdRomException
		{
		// Only the first caller opens the workspace, so openMode and dbUpgrade passed while the
		// count is above zero have no effect. If opening throws, the count is not incremented, so
		// a failed connect needs no matching disconnect.
		if ( connectionCount == 0 )
			{
			try	{
				workspace.openConnection ( openMode, dbUpgrade );
				}
			catch ( NdRepositoryException e )
				{
				throw new NdRomException ( e );
				}

			// A new context is built on every first connect, so a context fetched before a full
			// disconnect is not the one returned afterwards.
			connectionContext	= new com.quarilix.template.repository.impl.NdDefaultRomConnectionContext ( this, workspace, config, openMode );

			fireConnectionEvent ( 1 );
			}

		connectionCount++;
		}

	private void closeConnectionContext ( ) throws NdRomException
		{
		try
			{
			// With no context (never connected, or already closed), nothing is closed and no event
			// fires.
			if ( connectionContext != null )
				{
				NdRepository localWorkspace		= connectionContext.getWorkspace ( );

				if ( localWorkspace != null )
					localWorkspace.closeConnection ( );

				fireConnectionEvent ( 2 );
				}
			}
		catch ( com.quarilix.repository.base.NdRepositoryException e )
			{
			throw new com.quarilix.template.repository.NdRomException ( e );
			}
		finally
			{
			// Cleared in finally so that even a failed close leaves getConnectionContext returning
			// null.
			connectionContext				= null;
			}
		}

	private void releaseSharedConnectionManager () throws NdRomException
	    {
	    String	configName	= workspace.getRepositoryConnection ().getName ();

	    workspaceConnectionManagerRegistry.removeSharedConnectionManagerIfUnused ( configName );
	    }
	
	public void disconnect ( )
	    throws NdRomException
		{
		// Disconnects beyond the number of connects are ignored, so the count never goes negative.
		if ( connectionCount == 0 )
			return;

		connectionCount--;

		// With a registry set, reaching zero closes nothing here.
		if ( connectionCount == 0 )
			{
	    	if ( workspaceConnectionManagerRegistry == null )
	    		closeConnectionContext ( );
			}
		else if ( connectionCount == 1 && workspaceConnectionManagerRegistry != null )
		    releaseSharedConnectionManager ();
		}

	public void shutdown ( )
		throws NdRomException
		{
		// Three cases: if a registry is present, only ask it to release; if one was set and later
		// cleared, close the context and fire event 3; if none was ever set, refuse while
		// connections remain open.
		if ( workspaceConnectionManagerRegistry != null )
		    releaseSharedConnectionManager ();
		else if ( registryAssigned )
			{
			if ( workspaceConnectionManagerRegistry == null )
				{
				closeConnectionContext ( );

		    	fireConnectionEvent ( 3 );
				}
			}
		else
			{
	    	// The message is built from the OpenConnections string and the count, for example "2"
	    	// after two unmatched connects. This path does not close the context, so disconnect
	    	// must already have closed it.
	    	if ( connectionCount != 0 )
		    	throw new com.quarilix.template.repository.NdRomException (
		    		com.quarilix.template.repository.impl.NdStrings.formatString (
		    			"OpenConnections",
		    			String.valueOf ( connectionCount ) ) );

	    	fireConnectionEvent ( 3 );
			}
		}

	public NdRomConnectionContext getConnectionContext ( )
		{
		return ( connectionContext );
		}

	public void addConnectionListener ( NdRomConnectionListener listener )
		{
		connectionListeners.addElement ( listener );
		}

	public void removeConnectionListener ( NdRomConnectionListener listener )
		{
		connectionListeners.removeElement ( listener );
		}

	public void setCredentialsProvider ( com.quarilix.repository.base.NdCredentialsProvider credentialsProvider )
		{
		workspace.setCredentialsProvider ( credentialsProvider );
		}

	private void fireConnectionEvent ( int eventType )
		{
		// Each listener gets its own event object carrying the type and this manager.
		for ( int i = 0; i < connectionListeners.size ( ); i++ )
			{
			NdRomConnectionListener		listener	= (NdRomConnectionListener)connectionListeners.elementAt ( i );

			listener.onConnectionEvent ( new NdRomConnectionEvent ( eventType, this ) );
			}
		}

    public boolean needUpgrade ( )
    	{
		return ( needUpgrade );
    	}

    public void setNeedUpgrade ( boolean needUpgrade )
    	{
		this.needUpgrade	= needUpgrade;
    	}

    public NdWorkspaceConnectionManagerRegistry getWorkspaceConnectionManagerRegistry ()
    	{
		return ( workspaceConnectionManagerRegistry );
    	}

    public void setWorkspaceConnectionManagerRegistry ( NdWorkspaceConnectionManagerRegistry registry )
    	{
    	// Setting null clears the field but leaves registryAssigned as it was.
    	workspaceConnectionManagerRegistry = registry;

    	if ( workspaceConnectionManagerRegistry != null )
    		registryAssigned	= true;
    	}
    }
