/*
 * Batch listeners get onBatchStarted and onBatchEnded once each, for the outermost batch only.
 */
package com.quarilix.template.repository.events;

import java.util.EventListener;

public interface NdPromObjectBatchEventListener
	extends EventListener
{
	public void onBatchStarted();
	public void onBatchEnded();
}
