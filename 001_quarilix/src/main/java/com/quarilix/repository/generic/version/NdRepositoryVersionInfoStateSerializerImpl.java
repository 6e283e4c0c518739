/*
 * Stores the XML produced by the base serializer as repository items named after the versioned
 * item plus a fixed suffix, and loads it back. Writes look up an existing item and overwrite its
 * content, or create it when absent. The version-info methods are synchronized on the instance,
 * and the label methods are not. Reading directory version info also moves an entry stored under
 * the plain suffix to the directory suffix when its content says it belongs to a directory.
 */
package com.quarilix.repository.generic.version;

import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositorySupport;

class NdRepositoryVersionInfoStateSerializerImpl extends NdRepositoryVersionInfoStateSerializerBase {
    /**
     * A directory and a file with the same name get separate info items, because directories use
     * the _dir_ suffix. For example, item "docs" maps to "docs_version_info.xml" as a file and to
     * "docs_dir_version_info.xml" as a directory.
     */
    public synchronized void serializeVersionInfoState(NdRepositoryDirectory parentDir, NdNativeRepositoryVersionInfo info) throws NdRepositoryException {
        String infoFileSuffix = "_version_info.xml";
        if (info.isDirectoryEntry())
            infoFileSuffix = "_dir_version_info.xml";
        String versionableItemFileName = info.getItemName();
        String versionableInfoFileName = versionableItemFileName + infoFileSuffix;
        String dataStr = getVersionInfoData(info);

        NdRepositoryItem infoItem = (NdRepositoryItem) parentDir.lookupRepositoryEntry(versionableInfoFileName);
        if (infoItem != null) {
            infoItem.setContent(new NdRepositoryItemContent(dataStr));
        } else {
            // A new item is first added with empty content and no attributes, then tagged with its
            // single type attribute, and only then given the real XML content.
            infoItem = parentDir.createRepositoryItem(versionableInfoFileName);

            NdRepositoryEntryAttribute[] attributes = new NdRepositoryEntryAttribute[1];
            attributes[0] = new NdRepositoryEntryAttribute("innovatorItemType", "BVS Version Info");

            NdRepositoryEntryAttribute[] emptyArray = {};
            parentDir.addRepositoryItem(infoItem, new NdRepositoryItemContent(""), emptyArray);

            parentDir.setRepositoryEntryAttributes(infoItem, attributes);

            infoItem.setContent(new NdRepositoryItemContent(dataStr));
        }
    }

    public synchronized NdNativeRepositoryVersionInfo deserializeVersionInfoState(NdRepositoryDirectory parentDir,
                                                                                  String itemName,
                                                                                  boolean isDirectory) throws NdRepositoryException {
        NdNativeRepositoryVersionInfo result = null;

        String versionInfoItemName;
        if (isDirectory)
            versionInfoItemName = itemName + "_dir_version_info.xml";
        else
            versionInfoItemName = itemName + "_version_info.xml";

        // Lookups go through the storage entry returned for parentDir, while
        // serializeVersionInfoState writes directly into parentDir.
        NdRepositoryDirectory storageDirectory = (NdRepositoryDirectory) NdRepositorySupport.getStorageEntry(parentDir);
        NdRepositoryItem versionInfoItem = (NdRepositoryItem) storageDirectory.lookupRepositoryEntry(versionInfoItemName);

        // If a directory has no _dir_ item, the plain-suffix item is checked. When its XML marks a
        // directory, it is recreated under the _dir_ name with the same content and attributes,
        // and the old item is removed first. When it marks a plain item, it belongs to a file of
        // the same name and is treated as not found.
        if (versionInfoItem == null && isDirectory) {
            versionInfoItem = (NdRepositoryItem) storageDirectory.lookupRepositoryEntry(itemName + "_version_info.xml");
            if (versionInfoItem != null) {
                NdRepositoryItemContent content = versionInfoItem.getContent();
                result = getVersionInfoObject(content.getData());

                if (result.isDirectoryEntry()) {
                    NdRepositoryEntryAttribute[] attributes = storageDirectory.getRepositoryEntryAttributes(versionInfoItem);
                    storageDirectory.removeRepositoryItem(versionInfoItem);
                    versionInfoItem = storageDirectory.createRepositoryItem(itemName + "_dir_version_info.xml");
                    storageDirectory.addRepositoryItem(versionInfoItem, content, attributes);
                } else {
                    versionInfoItem = null;
                    result = null;
                }
            }
        }

        if (versionInfoItem != null) {
            // Parses only when the migration branch has not already produced the result, so the
            // content is never parsed twice.
            if (result == null) {
                NdRepositoryItemContent content = versionInfoItem.getContent();
                result = getVersionInfoObject(content.getData());
            }
        }

        return result;
    }

    /**
     * Unlike version info, a new label item is created with its content directly and no
     * attributes, and the method is not synchronized.
     */
    public void serializeLabelInfoState(NdRepositoryDirectory parentDir, NdNativeRepositoryLabelInfo info) throws NdRepositoryException {
        String infoFileSuffix = "_label_info.xml";
        String versionableItemFileName = info.getItemName();
        String labelInfoFileName = versionableItemFileName + infoFileSuffix;
        String dataStr = getLabelInfoData(info);

        NdRepositoryItem infoItem = (NdRepositoryItem) parentDir.lookupRepositoryEntry(labelInfoFileName);
        if (infoItem != null) {
            infoItem.setContent(new NdRepositoryItemContent(dataStr));
        } else {
            infoItem = parentDir.createRepositoryItem(labelInfoFileName);
            NdRepositoryEntryAttribute[] attributes = {};
            parentDir.addRepositoryItem(infoItem, new NdRepositoryItemContent(dataStr), attributes);
        }
    }

    /**
     * Returns null when no "<itemName>_label_info.xml" item exists in parentDir itself; the
     * storage entry is not consulted here.
     */
    public NdNativeRepositoryLabelInfo deserializeLabelInfoState(NdRepositoryDirectory parentDir, String itemName) throws NdRepositoryException {
        NdNativeRepositoryLabelInfo result = null;

        String labelInfoItemName = itemName + "_label_info.xml";
        NdRepositoryItem labelInfoItem = (NdRepositoryItem) parentDir.lookupRepositoryEntry(labelInfoItemName);

        if (labelInfoItem != null) {
            NdRepositoryItemContent content = labelInfoItem.getContent();
            result = getLabelInfoObject(content.getData());
        }

        return result;
    }

    public NdRepositoryDirectory getContainerDirectory(NdRepositoryEntry entry) throws NdRepositoryException {
        return entry.getContainerDirectory();
    }

    /**
     * When the metadata has no deleted entries, getVersionMetadata returns null and the item's
     * existing content is left unchanged.
     */
    public void serializeRepositoryVersionMetadata(NdRepositoryVersionMetadata info, NdRepositoryItem metadataItem) throws NdRepositoryException {
        String dataStr = getVersionMetadata(info);
        if (dataStr != null)
            metadataItem.setContent(new NdRepositoryItemContent(dataStr));
    }

    /**
     * Null or empty item content gives a new empty metadata object instead of a parse error.
     */
    public NdRepositoryVersionMetadata deserializeRepositoryVersionMetadata(NdRepositoryItem item) throws NdRepositoryException {
        NdRepositoryVersionMetadata result = null;

        NdRepositoryItemContent content = item.getContent();
        if (content.getData() != null && content.getData().length() != 0)
            result = getVersionMetadataObject(content.getData());
        else
            result = new NdRepositoryVersionMetadata();

        return result;
    }

}
