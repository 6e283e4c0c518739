package com.quarilix.template.repository.objects.group;

import com.quarilix.template.repository.objects.NdPromEntity;

/**
 * This interface represents a item containing references to other
 * entities in a project.
 *
 * @see NdPromGroupItem
 */
public interface NdPromGroup extends NdPromEntity {

    /**
     * This method returns the child group items.
     *
     * @return the group items inside this group.
     */
    public NdPromGroupItem[] getGroupItems();
}
