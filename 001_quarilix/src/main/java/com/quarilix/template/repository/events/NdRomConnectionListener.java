/*
 * Callback that receives connected, disconnected and shutdown events.
 */
package com.quarilix.template.repository.events;

import java.util.EventListener;

public interface NdRomConnectionListener
	extends EventListener
{
	public void onConnectionEvent( NdRomConnectionEvent event );
}
