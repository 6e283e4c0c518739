/*
 * Resolves a directory's named child to its file-repository entry, failing with
 * NdRepositoryException.
 */
package com.quarilix.repository.file;

import com.quarilix.repository.base.NdRepositoryException;

public interface NdFileRepositoryEntryFactory {

	public NdFileRepositoryEntry getFileRepositoryEntry(NdFileRepositoryDirectory parent, String childName) throws NdRepositoryException;
	
}
