/*
 * Event for a file-repository entry removed from its parent directory, keeping the backing File so
 * getPhysicalDescription can return its path, or "" when null. The base event receives an empty
 * attribute array.
 */
package com.quarilix.repository.file;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryRemovedEvent;

import java.io.File;

public class NdFileRepositoryEntryRemovedEvent extends
		NdRepositoryEntryRemovedEvent {

	private File physicalFile;

	public NdFileRepositoryEntryRemovedEvent(NdFileRepository repository,
			NdFileRepositoryDirectory parent, NdFileRepositoryEntry entry,
			File file) {
		super(repository, parent, entry, new NdRepositoryEntryAttribute[0]);
		this.physicalFile = file;
	}

	/** the physical description is the file path */
	public Object getPhysicalDescription() {

		if (this.physicalFile != null) {
			return this.physicalFile.getPath();
		}
		return "";
	}

}
