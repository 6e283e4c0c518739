package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationException;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdInstantiationRuntimeException;

/**
 * Provides methods to manipulate a list of NdInstanceNodes.
 *
 * @see NdListView
 */
public abstract class NdListNode
    extends NdInstanceNode
{
    /**
     * Creates a default backing instantiation element for a list.
     */
    static NdInstantiationElement createListElement(NdInstantiationList list)
    {
        // This only creates the element. Callers still add it to the list or insert it themselves.
        return list.createItemOrSelectionForList();
    }

    //==============================================================
    // Protected members.
    //==============================================================

    /**
     * Returns the underlying instantiation list.
     */
    protected abstract NdInstantiationList getInstantiationList();

    /**
     * Gets an NdInstanceNode for an element.
     */
    protected NdInstanceNode createInstanceNode(NdInstantiationElement element)
    {
        try
        {
            // Nodes are created by the shared registry instance. A failure is reported against
            // this list's element, not the item's.
            return TemplateBeanRegistry.getInstance().createInstanceNode(element);
        }
        catch (NdInstantiationException ex)
        {
            throw new NdInstantiationRuntimeException
                (ex,
                 this.toInstantiationElement());
        }
    }

    /**
     * Creates a new item for the list and returns the instantiation element.
     */
    protected NdInstantiationElement createNewItem()
    {
        // The new element is not added to the list here.
        return NdListNode.createListElement(getInstantiationList());
    }

    /**
     * Parameter name for remove all.
     */
    public String getPARAM_RemoveAll()
    {
        // These are fixed request parameter names, and templates and request handling must use the
        // same strings.
        return "blaze_op_removeAll";
    }

    /**
     * Parameter name for remove at.
     */
    public String getPARAM_RemoveAt()
    {
        return "blaze_op_removeAt";
    }

    /**
     * Parameter name for no action.
     */
    public String getPARAM_NoAction()
    {
        return super.getPARAM_NoAction();
    }

    //==============================================================
    // Public methods.
    //==============================================================

    /**
     * Returns the NdListView used for this list.
     */
    public abstract NdListView getView();

    /**
     * Sets the NdListView that maps the particular view of this
     * list onto the underlying first list.
     *
     * @param listView The new view of this list. Must not be null.
     */
    public abstract void setView(NdListView listView);

    /**
     * Returns the number of items in the current view of this list.
     */
    public int getCount()
    {
        // This counts the items in the view, which can be fewer than the items in the backing
        // list.
        return this.getView().getCount();
    }

    /**
     * Gets the minimum count based on the backing instantiation.
     *
     * @see com.quarilix.template.engine.NdInstantiationList#getMinimum()
     */
    public int getMinimumCount()
    {
        NdInstantiationList list = this.getInstantiationList();
        return list.getMinimum();
    }

    /**
     * Gets the maximum count based on the backing instantiation.
     * Returns Integer.MAX_VALUE if the maximum is unlimited.
     *
     * @see com.quarilix.template.engine.NdInstantiationList#getMaximum()
     */
    public int getMaximumCount()
    {
        NdInstantiationList list = this.getInstantiationList();

        // An unlimited maximum is reported as Integer.MAX_VALUE so callers can compare counts
        // without a special case.
        if (list.hasUnlimitedMaximum())
        return Integer.MAX_VALUE;
    else
        return list.getMaximum();
    }

    //==============================================================
    // Tags.
    //==============================================================

    /**
     * Generates a tag for handling this event.
     */
    public String getTAG_RemoveAll()
    {
        StringBuffer tb = new StringBuffer();

        // For a node named "items", this produces <INPUT name="blaze_op_removeAll" type="hidden"
        // value="items">.
        tb.append("<INPUT name=\"").
            append(getPARAM_RemoveAll()).
            append("\" type=\"hidden\" value=\"").
            append(getBLAZE_NodeName()).
            append("\">");

        return tb.toString();
    }
}
