/*
 * Callback interface through which a query session delivers its events.
 */
package com.quarilix.template.repository.query;

public interface NdTemplateRepositoryQuerySessionListener {
	public abstract void onQuerySessionEvent(NdTemplateRepositoryQuerySessionEvent e);
}//NdTemplateRepositoryQuerySessionListener
