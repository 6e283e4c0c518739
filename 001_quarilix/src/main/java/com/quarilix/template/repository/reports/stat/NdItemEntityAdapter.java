/*
 * Base adapter for inventory items. Names come from the item, and display names fall back to the
 * storage name when the repository fails. Subclasses decide through isDisplayingLinks whether a
 * requested link is actually added.
 */
package com.quarilix.template.repository.reports.stat;

import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdRomException;

/**
 * <code>NdEntityAdapter</code> for inventory item entities.  See
 * <code>NdEntityAdapter</code>.
 */
public abstract class NdItemEntityAdapter extends NdEntityAdapter {
    public NdItemEntityAdapter(Object entity, NdStaticReportDetails reportDetails) {
        super(entity, reportDetails);
    }

    protected NdPromItem getItem() {
        return (NdPromItem) getEntity();
    }

    protected Object convertEntity(Object genericEntity) {
        return genericEntity;
    }

    protected String getItemDisplayName() {
        String name = null;

        try {
            name = getItem().getDisplayName();
        } catch (NdRomException e) {
            name = getItem().getStorageName();
        }

        return name;
    }

    protected abstract boolean isDisplayingLinks();

    /**
     * Both the caller's request and the subclass switch must hold before the name is wrapped.
     */
    public String getDisplayName(boolean linkAdapter) {
        String name = getItemDisplayName();

        if (linkAdapter && isDisplayingLinks()) {
            name = wrapItemWithLink(name, getEntity());
        }

        return name;
    }

    /**
     * The full display name is the same text as the display name, with no parent prefix.
     */
    public String getFullDisplayName(boolean linkAdapter) {
        return getDisplayName(linkAdapter && isDisplayingLinks());
    }

    public String getName() {
        return getItem().getStorageName();
    }
}
