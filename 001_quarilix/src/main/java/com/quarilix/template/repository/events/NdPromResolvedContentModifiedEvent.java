/*
 * A RESOLVED_CONTENT_MODIFIED event in which the resolved content is the PROM object and the item
 * content that triggered it is carried along.
 */
package com.quarilix.template.repository.events;

import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.template.repository.objects.NdPromInstance;

public class NdPromResolvedContentModifiedEvent extends NdPromObjectEvent
{
	private NdPromItemContent eventTrigger;


	/**
	 * Package-private, so it is created only inside this package, for example by
	 * NdPromEventManager.firePromResolvedContentModified, with container and field always null.
	 */
	NdPromResolvedContentModifiedEvent( NdPromInstance source,
			NdPromEntityContent resolvedContent, NdPromItemContent eventTrigger )
	{
		super( source, RESOLVED_CONTENT_MODIFIED, resolvedContent, null, null );

		this.eventTrigger = eventTrigger;
	}


	public NdPromItemContent getEventTrigger()
	{
		return eventTrigger;
	}
}
