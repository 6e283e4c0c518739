package com.quarilix.template.deploy;

/**
 * Represents a mapping of a list view to an underlying list.
 * This provides a filtered view that restricts access to a list of items.
 */
public interface NdListView
{
    /**
     * Converts the specified 0-based index in the view to a 0-based
     * index in the underlying list.
     *
     * @param index The 0-based view index.
     * @return The 0-based index in the underlying list.
     */
    int getListIndex(int index);

    /**
     * Gets the number of items in the view.
     */
    int getCount();
}
