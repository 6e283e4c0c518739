/*
 * Tree node for query results that keeps its children in a private array. Arrays are copied on the
 * way in and on the way out, so callers cannot change the stored one directly. Child access and
 * growth are synchronized on the item, and the string form is built once and then reused.
 */
package com.quarilix.template.repository.query;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.util.NdLocalizedConstants;

public class NdRomQueryResultItemImpl implements NdRomQueryResultItem {
    private NdLocation location;
    private NdRomQueryResultItem[] children;
    private Object resultObject;
    private String details;
    private String cachedString;

    public NdRomQueryResultItemImpl(Object resultObject, String details, NdRomQueryResultItem[] children, NdLocation location) {
        this.resultObject = resultObject;
        this.details = details;
        // Copies the given array. A null array leaves children null, which makes getChildren
        // return null and getChild throw.
        this.setChildren(children);
        this.location = location;
    }

    private synchronized void setChildren(NdRomQueryResultItem[] items) {
        if (items != null) {
            this.children = new NdRomQueryResultItem[items.length];
            System.arraycopy(items, 0, this.children, 0, items.length);
        } else {
            this.children = null;
        }

    }

    public NdRomQueryResultItemImpl(Object resultObject, String details) {
        // Starts with an empty, non-null children array, so getChild reports an out-of-range index
        // instead of a missing array.
        this(resultObject, details, new NdRomQueryResultItemImpl[0], (NdLocation) null);
    }

    public NdRomQueryResultItemImpl(Object resultObject) {
        // Same as the two-argument form, with empty details.
        this(resultObject, "", new NdRomQueryResultItemImpl[0], (NdLocation) null);
    }

    public Object getResultObject() {
        return this.resultObject;
    }

    public String getDetails() {
        return this.details;
    }

    public synchronized NdRomQueryResultItem[] getChildren() {
        if (this.children != null) {
            NdRomQueryResultItem[] items = new NdRomQueryResultItem[this.children.length];
            System.arraycopy(this.children, 0, items, 0, this.children.length);
            return items;
        } else {
            return null;
        }
    }

    /**
     * With 3 children, indexes 0 to 2 return a child, while index 3 throws NdRomQueryException
     * wrapping an ArrayIndexOutOfBoundsException.
     */
    public synchronized NdRomQueryResultItem getChild(int index) throws NdRomQueryException {
        if (this.children != null) {
            if (index < this.children.length) {
                return this.children[index];
            } else {
                throw new NdRomQueryException(new ArrayIndexOutOfBoundsException(index));
            }
        } else {
            throw new NdRomQueryException(NdStrings.get("NullChildrenArray"));
        }
    }

    /**
     * Grows by exactly one. With 2 children it allocates 3 slots, copies the 2 and puts the item
     * at index 2. A null children array is treated as empty, and null items are accepted.
     */
    public synchronized void addChild(NdRomQueryResultItem item) {
        NdRomQueryResultItem[] items = this.children;
        if (items == null) {
            items = new NdRomQueryResultItem[0];
        }

        int length = items.length;
        this.children = new NdRomQueryResultItem[length + 1];
        System.arraycopy(items, 0, this.children, 0, length);
        this.children[length] = item;
    }

    public NdLocation getLocation() {
        return this.location;
    }

    public String toString() {
        // Built on the first call and then reused, so a later change to the result object's text
        // does not show; children never appear in it.
        if (this.cachedString == null) {
            // Format is the result object's text, then the localized colon and the location if one
            // is set, then the details in quotes if they are non-empty, for example item, colon,
            // location, then : "details".
            StringBuffer buffer = new StringBuffer(this.resultObject.toString());
            if (this.location != null) {
                buffer.append(NdLocalizedConstants.getColon() + this.location.toString());
            }

            if (this.details != null && this.details.length() > 0) {
                buffer.append(": \"" + this.details + "\"");
            }

            this.cachedString = buffer.toString();
        }

        return this.cachedString;
    }
}
