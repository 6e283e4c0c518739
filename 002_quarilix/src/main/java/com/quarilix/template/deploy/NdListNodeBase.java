package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;

/**
 * Provides an base for object-based implementations of NdListNodes.
 * This class allows a user to provide an NdListView to a template.
 */
public abstract class NdListNodeBase
    extends NdListNode
{
    //==============================================================
    // Protected members.
    //==============================================================

    /**
     * Returns the underlying instantiation list.
     */
    protected NdInstantiationList getInstantiationList()
    {
        return instantiationList;
    }

    //==============================================================
    // Private members.
    //==============================================================

    /**
     * Initializes the underlying fields.
     */
    private void initView(NdInstantiationList listInstance)
    {
        // Every instance gets a default view, even while no list is attached yet.
        instantiationList = listInstance;
        view = new NdDefaultListNodeView(this);
    }


    //==============================================================
    // Constructors.
    //==============================================================

    protected NdListNodeBase(NdInstantiationList listInstance)
    {
        initView(listInstance);
    }

    protected NdListNodeBase(NdInstanceNode delegateNode)
    {
        // The view is set up before the delegate is applied, which may replace it. Because
        // setBLAZE_DelegateNode is overridable, a subclass override, including its type check,
        // runs here before the subclass constructor body.
        initView(null);
        setBLAZE_DelegateNode(delegateNode);
    }

    /**
     * Constructs a default NdListNodeBase.
     * This constructor can be called only from the subclass.
     */
    protected NdListNodeBase()
    {
        initView(null);
    }

    //==============================================================
    // NdObject.
    //==============================================================

    /**
     * Sets the underlying object implementing this bean based on the instance
     * node.
     */
    public void setBLAZE_DelegateNode(NdInstanceNode delegateNode)
    {
        // The delegate's element must be an NdInstantiationList, or the cast throws
        // ClassCastException.
        this.instantiationList =
            (NdInstantiationList)delegateNode.toInstantiationElement();

        // A list delegate's view object is shared, not copied. For any other delegate the current
        // view is kept.
        if (delegateNode instanceof NdListNode)
        {
            NdListNode inode = (NdListNode)delegateNode;

            this.setView(inode.getView());
        }
    }

    /**
     * Converts this NODE to an NdInstantiationElement.
     */
    protected NdInstantiationElement toInstantiationElement()
    {
        return instantiationList;
    }

    //==============================================================
    // NdListNode.
    //==============================================================

    /**
     * Returns the NdListView used for this list.
     */
    public NdListView getView()
    {
        return this.view;
    }

    /**
     * Sets the NdListView that maps the particular view of this
     * list onto the underlying first list.
     *
     * @param listView The new view of this list. Must not be null.
     */
    public void setView(NdListView listView)
    {
        // Null is rejected, which together with initView ensures that getView never returns null.
        if (listView == null)
            throw new IllegalArgumentException(NdStrings.getString("ListViewIsNull"));

        this.view = listView;
    }

    //==============================================================
    // Fields.
    //==============================================================

    //
    // The list this NODE wraps.
    //
    private NdInstantiationList     instantiationList;
    private NdListView              view;
}
