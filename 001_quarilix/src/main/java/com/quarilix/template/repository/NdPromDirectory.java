/*
 * A project directory entry that also has versioning-directory behaviour and lets items be added
 * or removed.
 */
package com.quarilix.template.repository;

public interface NdPromDirectory extends NdRomVersioningDirectory, NdPromEntry {
	
	public void addItem(NdPromItem item) throws NdRomException;
	public void removeItem(NdPromItem item) throws NdRomException;
		
}
