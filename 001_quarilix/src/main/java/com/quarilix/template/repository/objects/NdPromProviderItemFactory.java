/*
 * Builds provider repository items in three ways: from a new provider content, from supplied
 * content, or by wrapping an existing stored item inside a directory. The type and level values
 * come from fields inherited from the base factory.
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

/**
 * Item factory for provider items.
 */
public class NdPromProviderItemFactory extends AbstractPromItemFactory {

    /**
     * Creates a new provider content of the factory's type and sends it through the content
     * overload, so default entry management properties are attached the same way.
     */
    @Override public NdPromItem newItem(NdPromProject aProject) throws NdRomException {
        return newItem(new NdPromProvider(type, aProject), aProject);
    }

    @Override public NdPromItem newItem(NdPromItemContent aContent, NdPromProject aProject) throws NdRomException {
        ProviderStorageItem lProviderStorageItem = new ProviderStorageItem(type, lastLevel, aProject);

        // The cast means the content passed in must also be storage content; anything else throws
        // ClassCastException here.
        lProviderStorageItem.setItemStorageContent(
                (NdPromItemStorageContent) aContent);
        // Defaults are created only when the item has no management properties, so existing ones
        // are never replaced.
        if (lProviderStorageItem.getEntryManagementProperties() == null) {
            lProviderStorageItem.setEntryManagementProperties(aProject.getManagementPropertiesManager().createEntryManagementProperties(aProject));
        }
        return lProviderStorageItem;
    }

     @Override public NdPromItem newItem(NdRomItem aRomItem, NdPromDirectory aDir, NdPromProject aProject) throws NdRomException {
        // Rebuilds from an already stored item; unlike the other two overloads, no default
        // management properties are added.
        ProviderStorageItem l = new ProviderStorageItem(aRomItem, aDir, aProject);
        return l;
    }
}
