/*
 * Builds instance storage items for a project. A call with only a project always throws, since an
 * instance needs a template. From item content, it wraps the content in a new item carrying this
 * factory's type, subtype and lastLevel. From a repository item, it wraps that stored item under
 * the given parent directory.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromItemStorageContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomItem;
import com.quarilix.template.repository.impl.AbstractPromItemFactory;

public class NdPromInstanceItemFactory extends AbstractPromItemFactory {

    public NdPromItem newItem(NdPromProject project) throws NdRomException {
        throw new NdRomException(NdStrings.get("CreatingInstanceNeedsTemplate"));
    }

    public NdPromItem newItem(NdPromItemContent itemContent, NdPromProject project) throws NdRomException {
        InstanceStorageItem instanceItem = new InstanceStorageItem(type, subType, lastLevel, project);

        // The content must be an NdPromItemStorageContent, or the cast throws a
        // ClassCastException.
        instanceItem.setItemStorageContent((NdPromItemStorageContent) itemContent);

        //create entry management properties
        if (instanceItem.getEntryManagementProperties() == null) {
            instanceItem.setEntryManagementProperties(project.getManagementPropertiesManager().createEntryManagementProperties(project));
        }

        return instanceItem;
    }

    public NdPromItem newItem(NdRomItem romItem, NdPromDirectory parentDirectory, NdPromProject project) throws NdRomException {
        return new InstanceStorageItem(romItem, parentDirectory, project);
    }
}
