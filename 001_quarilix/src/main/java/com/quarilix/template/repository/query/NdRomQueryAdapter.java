/*
 * Implements NdRomQuery with no behaviour: every getter returns null, isApplicable returns false
 * and execute returns null without running anything, so subclasses can override only the methods
 * they need.
 */
package com.quarilix.template.repository.query;

public class NdRomQueryAdapter implements NdRomQuery {

	public NdRomQueryManager getQueryManager() {
		return null;
	}

	public String getName() {
		return null;
	}

	public String getShortDescription() {
		return null;
	}

	public String getDescription() {
		return null;
	}

	public String getCategory() {
		return null;
	}

	public NdRomQuerySession getQuerySession(NdRomQueryContext context)
			throws NdRomQueryException {
		return null;
	}
	
	public boolean isApplicable(NdRomQueryContext context)
			throws NdRomQueryException {
		return false;
	}

	public NdRomQuerySession execute(NdRomQueryContext context)
			throws NdRomQueryException {
		return null;
	}

}
