/*
 * Called with a project error event that carries its type code and its cause.
 */
package com.quarilix.template.repository;

import java.util.EventListener;

public interface NdPromProjectErrorListener extends EventListener {

	public void projectErrorOcurred(NdPromProjectErrorEvent event);
	
}
