/*
 * Receives project lifecycle events and may fail with an NdRomException.
 */
package com.quarilix.template.repository;

import java.util.EventListener;

public interface NdPromProjectLifecycleListener extends EventListener {

	public void onProjectLifecycleEvent(NdPromProjectLifecycleEvent event) throws NdRomException;

}
