package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationException;
import com.quarilix.template.engine.NdInstantiationRuntimeException;
import com.quarilix.template.engine.NdInvalidInstantiationException;

/**
 * A read-only collection of NdInvalidInstanceNodeInfo.
 */
public class NdInvalidInstanceNodeInfoList {
    public int getCount()
    {
        return getView().getCount();
    }

    public NdInvalidInstanceNodeInfo getItem(int index)
    {
        // The index goes through the view before indexing the array. With the default identity
        // view, index i reads infos[i].
        int planIdx = getView().getListIndex(index);
        return infos[planIdx];
    }

    /**
     * Gets the ListView that maps an index in the list to an index
     * in the underlying array.
     */
    public NdListView getView()   { return this.view; }

    /**
     * Sets the ListView used to map an index to an index in the backing
     * array.
     */
    public void   setView(NdListView view)
    {
        // Null is rejected so that getCount and getItem always have a view to use.
        if (view == null)
            throw new IllegalArgumentException(NdStrings.getString("ListViewIsNull"));
        this.view = view;
    }

    //==============================================================
    // Constructors.
    //==============================================================

    NdInvalidInstanceNodeInfoList(NdInvalidInstantiationException exception,
                                  TemplateBeanRegistry registry)
    {
        this.invalidException = exception;
        this.nodeFactory = registry;
        // All nodes are built eagerly, so a factory failure aborts construction with a runtime
        // exception.
        buildInfos();
    }


    //==============================================================
    // Fields.
    //==============================================================

    //
    // The mapping between user indices and array indices.
    //
    private NdListView view;

    //
    // Used to build node info's.
    //
    private NdInvalidInstantiationException invalidException;

    //
    // Node factory.
    //
    private TemplateBeanRegistry nodeFactory;

    //
    // The list of infos.
    //
    private NdInvalidInstanceNodeInfo[] infos;


    /**
     * The default view maps each index to itself and reads its count from infos at call time.
     */
    private class IdentityListView
        implements NdListView
    {
        public int getListIndex(int index) { return index; }
        public int getCount()              { return infos.length; }
    }

    //
    // Builds the infos.
    //
    private void buildInfos()
    {
        NdInstantiationElement[] problemElements =
            invalidException.getProblemNodes();
        Exception[] exceptions = invalidException.getExceptions();

        // The exceptions array is indexed in step with problemElements: the i-th exception belongs
        // to the i-th element.
        int count = problemElements.length;
        infos = new NdInvalidInstanceNodeInfo[ count ];

        for (int i = 0; i < count; i++)
        {
            NdInstanceNode node;
            try
            {
                node = nodeFactory.createInstanceNode(problemElements[i]);
            }
            catch (NdInstantiationException ex)
            {
                // The checked exception is rethrown unchecked and names the element that could not
                // be turned into a node.
                throw new NdInstantiationRuntimeException
                    (ex, problemElements[i]);
            }
            infos[i] = new NdInvalidInstanceNodeInfo(node, exceptions[i]);
        }

        // The view is installed last, after infos has been filled.
        this.view = new IdentityListView();
    }
}
