package com.quarilix.rma;

import java.util.Vector;

/**
 * Represents properties that are to be specifically set for a RMA session, such as boolean preferences and excluded paths.
 */
public interface NdRMAContentPreferences {

	/*
	 * Control or retrieve boolean properties for this session
	 */
	public boolean getBooleanPreference(String name);

	public void setBooleanPreference(String booleanPropertyNameControlsViewEffects, boolean flag);

	public void removeAllExcludedPaths();

	public void removeExcludedPath(String path);

	public void addExcludedPath(String path);

	/**
	 * Raw Vector with no declared element type. Callers must cast each entry they read.
	 */
	public Vector getExcludedPaths();

}
