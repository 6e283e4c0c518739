/*
 * Event for a changed file-repository entry that keeps the backing File beside the entry handed to
 * the base event, reporting its path as the physical description or "" when null.
 */
package com.quarilix.repository.file;

import com.quarilix.repository.base.NdRepositoryEntryChangedEvent;

import java.io.File;

public class NdFileRepositoryEntryChangedEvent extends
		NdRepositoryEntryChangedEvent {

	private File physicalFile;

	public NdFileRepositoryEntryChangedEvent(NdFileRepository repository,
			NdFileRepositoryEntry entry, File file) {
		super(repository, entry);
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
