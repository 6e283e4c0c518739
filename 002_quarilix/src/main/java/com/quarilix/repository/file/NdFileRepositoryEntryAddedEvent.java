/*
 * Carries the backing File of a newly added file-repository entry, so getPhysicalDescription can
 * return that file's path, or an empty string when no file was given.
 */
package com.quarilix.repository.file;

import com.quarilix.repository.base.NdRepositoryEntryAddedEvent;

import java.io.File;

public class NdFileRepositoryEntryAddedEvent extends
		NdRepositoryEntryAddedEvent {

	private File physicalFile;

	public NdFileRepositoryEntryAddedEvent(NdFileRepository repository,
			NdFileRepositoryDirectory parent, NdFileRepositoryEntry entry,
			File file) {
		super(repository, parent, entry);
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
