/*
 * Declares how version info, label info and repository version metadata are written to and read
 * back from repository storage. The suffix constants are name endings for those records, with
 * separate endings for directory version and label info. Each serialize method has a matching
 * deserialize method, and getContainerDirectory maps an entry to a directory.
 */
package com.quarilix.repository.generic.version;

import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;

public interface NdRepositoryVersionInfoStateSerializer {
	public static final String VERSION_INFO_FILE_NAME_SUFFIX = "_version_info.xml";
	public static final String VERSION_INFO_DIR_NAME_SUFFIX = "_dir_version_info.xml";
	public static final String LABEL_INFO_FILE_NAME_SUFFIX = "_label_info.xml";
	public static final String LABEL_INFO_DIR_NAME_SUFFIX = "_dir_label_info.xml";
	public static final String REPOSITORY_VERSION_METADATA_NAME_SUFFIX = "_repository_version_metadata_info.xml";
	
	/**
	 * Version and label state are written with a directory and read back by directory plus name.
	 */
	public void serializeVersionInfoState(NdRepositoryDirectory dir, NdNativeRepositoryVersionInfo versionInfo) throws NdRepositoryException;
	public NdNativeRepositoryVersionInfo deserializeVersionInfoState(NdRepositoryDirectory dir, String name, boolean dirVersion) throws NdRepositoryException;
	
	public void serializeLabelInfoState(NdRepositoryDirectory dir, NdNativeRepositoryLabelInfo labelInfo) throws NdRepositoryException;
	public NdNativeRepositoryLabelInfo deserializeLabelInfoState(NdRepositoryDirectory dir, String name) throws NdRepositoryException;
	
	public NdRepositoryDirectory getContainerDirectory(NdRepositoryEntry entry) throws NdRepositoryException;
	
	/**
	 * Unlike version and label state, repository metadata is written to and read from a single
	 * item rather than a directory.
	 */
	public void serializeRepositoryVersionMetadata(NdRepositoryVersionMetadata metadata, NdRepositoryItem entry) throws NdRepositoryException;
	public NdRepositoryVersionMetadata deserializeRepositoryVersionMetadata(NdRepositoryItem file) throws NdRepositoryException;
}
