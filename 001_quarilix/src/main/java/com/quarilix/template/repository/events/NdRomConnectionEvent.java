/*
 * Connection state event whose type is one of three constants and whose source is the connection
 * manager.
 */
package com.quarilix.template.repository.events;

import com.quarilix.template.repository.NdRomConnectionManager;

import java.util.EventObject;

public class NdRomConnectionEvent extends EventObject
{
	public final static int TYPE_CONNECTED = 1;
	public final static int TYPE_DISCONNECTED = 2;
	public final static int TYPE_SHUTDOWN = 3;

	/**
	 * Stored unchecked, so a value other than 1, 2 or 3 passes through unchanged.
	 */
	private int type;


	public NdRomConnectionEvent( int type, Object source )
	{
		super( source );

		this.type = type;
	}


	public int getType()
	{
		return type;
	}


	public NdRomConnectionManager getConnectionManager()
	{
		return (NdRomConnectionManager)getSource();
	}
}
