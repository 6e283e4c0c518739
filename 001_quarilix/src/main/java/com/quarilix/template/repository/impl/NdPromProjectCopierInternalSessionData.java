package com.quarilix.template.repository.impl;

import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromProjectCopierSessionData;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomItem;

import java.util.Enumeration;

/**
 * Session store shared by nested copiers; it holds the visited set and the errors of a single copy
 * run.
 */
public interface NdPromProjectCopierInternalSessionData extends NdPromProjectCopierSessionData
{
	/**
	 * Records the given {@link NdRomEntry} with the provided {@link NdEntryDataStore}
	 * 
	 * @param dataStore the {@link NdEntryDataStore} with which to record the entry
	 * @param entry the {@link NdRomEntry} to record
	 * 
	 * @throws NdRomException In case of error
	 */
	public void recordEntry(NdEntryDataStore dataStore, NdRomEntry entry) throws NdRomException;
	
	/**
	 * Records the given {@link NdRomItem}
	 *  
	 * @param item the {@link NdRomItem} to add
	 */
	public void addItem(NdRomItem item);
	
	/**
	 * Returns the recorded attribute names.
	 * 
	 * @return enumeration of attribute names
	 */
	public Enumeration getAttributeNames();
	
	/**
	 * Returns the error count
	 * @return the error count associated with this session
	 */
	public int getErrorCount();
	
	/**
	 * The copiers key attributes by location or project string and treat a null lookup as "not
	 * copied yet", so the attributes serve as the visited set.
	 */
	void setAttribute(String name, Object value);
	
	Object getAttribute(String name);
	
	/**
	 * Receives errors from the target project's error listener and from failed lookups, and these
	 * are later reported together.
	 */
	void addException(NdRomException error);
	
	NdPromProject getTargetProject();
}
