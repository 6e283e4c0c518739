package com.quarilix.template.repository.objects.group;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.template.repository.objects.NdPromNamedContent;

/**
 * Editable content of a group. Its items are changed through insert and remove, and it can be
 * cloned.
 */
public interface NdPromGroupContent
        extends NdPromEntityContent, NdPromNamedContent, Cloneable {
    /**
     * Returns the group item contents in their current order.
     */
    public NdPromGroupItemContent[] getGroupItemContents();

    /**
     * This method adds a new child group item to this group.
     *
     * @param child the item to be added.
     * @param index the location in the set of group items to add this item.
     */
    public void insertGroupItemContentAt(NdPromGroupItemContent child, int index);

    /**
     * This method removes a child group item from this group.
     *
     * @param child the item to be removed.
     */
    public void removeGroupItemContent(NdPromGroupItemContent child);

    /**
     * Returns the content containers that make up this group.
     */
    public NdContentContainer[] getContentContainers();

    /**
     * Gets the item which contains this group
     *
     * @return The item which contains this group
     */
    public NdPromItem getContainingItem();

    /**
     * Returns a clone of this group content.
     *
     * @return a clone of this group content.
     */
    Object clone();
}
