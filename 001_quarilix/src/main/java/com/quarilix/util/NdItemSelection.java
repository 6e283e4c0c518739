/*
 * Wraps one item for the clipboard or for drag and drop and offers it in two flavors: the item
 * object and its display name as a string.
 */
package com.quarilix.util;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * The clipboard content for an {@link NdItem}: the item itself, or its name as text.
 */
public class NdItemSelection implements Transferable
{
    /** The flavor of the item itself, within this program. */
    public static final DataFlavor ITEM_FLAVOR = new DataFlavor(NdItem.class, "item");

    private final NdItem item;

    public NdItemSelection(NdItem item)
    {
        this.item = item;
    }

    public NdItem getItem()
    {
        return item;
    }

    public DataFlavor[] getTransferDataFlavors()
    {
        // The item flavor is listed first, as the richer and preferred form.
        return new DataFlavor[] { ITEM_FLAVOR, DataFlavor.stringFlavor };
    }

    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
        return ITEM_FLAVOR.equals(flavor) || DataFlavor.stringFlavor.equals(flavor);
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
    {
        if (ITEM_FLAVOR.equals(flavor))
        {
            // The stored item itself is returned, not a clone, so a caller that needs a separate
            // copy calls clone on it.
            return item;
        }
        if (DataFlavor.stringFlavor.equals(flavor))
        {
            return item.getItemName();
        }
        // Any other flavor is refused with the exception that Transferable requires.
        throw new UnsupportedFlavorException(flavor);
    }
}
