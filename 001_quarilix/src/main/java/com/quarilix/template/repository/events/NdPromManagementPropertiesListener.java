/*
 * Callback for changes to management properties, which the event manager calls through
 * fireManagementPropertiesChangedEvent.
 */
package com.quarilix.template.repository.events;

import java.util.EventListener;

public interface NdPromManagementPropertiesListener
	extends EventListener
{
	public void managementPropertiesChanged(
		NdPromManagementPropertiesChangedEvent event );
}
