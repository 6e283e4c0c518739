package com.quarilix.util;

/**
 * Something the user can copy and paste as a whole, such as a tree node or a range of cells.
 */
public interface NdItem extends Cloneable
{
    /**
     * Returns the name shown for the item.
     */
    String getItemName();

    /**
     * Returns a copy of the item that can be pasted elsewhere.
     */
    Object clone();
}
