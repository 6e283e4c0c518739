/*
 * Single callback for every PROM object event kind; implementations branch on getID.
 */
package com.quarilix.template.repository.events;

import java.util.EventListener;

public interface NdPromObjectEventListener
	extends EventListener
{
	public void onPromObjectEvent( NdPromObjectEvent event );
}
