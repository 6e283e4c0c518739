/*
 * Turns a location string into a repository item. The directory's repository translates the
 * physical location into an NdLocation, and the item is created under that directory.
 */
package com.quarilix.repository.url;

import com.quarilix.repository.base.NdRepositoryEntryLocationManager;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.naming.NdLocation;

/**
 * Default repository entry factory; creates an item for every location.
 */
public class NdUrlRepositoryDefEntryFactory implements NdUrlRepositoryEntryFactory
{
	public NdUrlRepositoryEntry getUrlRepositoryEntry(NdUrlRepositoryDirectory dir, String loc)
		throws NdRepositoryException
	{
		NdUrlRepository rep = dir.getRepository();
	
		// Created on first use and then reused, so entries translate names with the same manager.
		NdRepositoryEntryLocationManager man = rep.getRepositoryEntryLocationManager();
	
		NdLocation l = man.translatePhysicalLocation(loc);
		
		return new NdUrlRepositoryItem(dir, l);
	}
}
