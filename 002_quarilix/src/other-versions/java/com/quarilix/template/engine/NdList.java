/*
 * Loop element with the tag name list that keeps an ordered Vector of content containers. It hands
 * them out as an array copy and deep-copies them when cloned. Visitors receive it through their
 * own visit overload.
 */
package com.quarilix.template.engine;

import java.util.Vector;

/**
 * List element holding the content containers of a loop so that the results
 * can be separated by other content.
 */
public class NdList extends NdLoopElement {

    private Vector items = new Vector();

    /**
     * Items added here get this list as their parent, which neither setItems overload does.
     */
    public void addItem(NdContentContainer item) {
        items.addElement(item);
        item.setParent(this);
    }

    /**
     * Replaces the current items, while the Vector overload appends to them instead.
     */
    public void setItems(NdContentContainer[] items) {
        this.items = new Vector(items.length);
        for (int i = 0; i < items.length; i++) {
            this.items.addElement(items[i]);
        }
    }

    public void setItems(Vector items) {
        // Each element is cast, so an entry that is not a container throws ClassCastException
        // after the earlier ones were already added.
        for (int i = 0, n = items.size(); i < n; i++) {
            this.items.addElement((NdContentContainer)items.elementAt(i));
        }
    }

    public NdContentContainer[] getItems() {
        NdContentContainer[] result = new NdContentContainer[items.size()];
        items.copyInto(result);
        return result;
    }

    protected String getTagName() {
        return "list";
    }

    public Object clone() {
        NdList clone = (NdList)super.clone();
        int size = items.size();
        // A fresh Vector keeps the clone from sharing items with the original; each item is cloned
        // and re-parented to the clone by addItem.
        clone.items = new Vector(size);
        for (int i = 0; i < size; ++i) {
            clone.addItem((NdContentContainer)((NdContentContainer)items.elementAt(i)).clone());
        }
        return clone;
    }

    public void accept(NdContentVisitor visitor)
    throws NdTemplateException
    {
        visitor.visit(this);
    }
}
