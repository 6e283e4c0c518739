package com.quarilix.template.deploy;

import com.quarilix.patterns.NdMatcher;

import java.util.Vector;

/**
 * Provides an NdListView that is a subset of an input list node.
 * The resulting view will include all those items for which
 * matcher.matches(getValueForMatch(item)) returns true.
 */
public abstract class NdListMatcherViewBase
    implements NdListView
{
    //==============================================================
    // NdListView
    //==============================================================
    /**
     * Translates an index in the filtered list to an index in backing node.
     */
    public int getListIndex(int index)
    {
        // Entries are input-list positions in ascending order. If only items 1 and 4 match,
        // matchIndices is {1, 4}, and getListIndex(1) returns 4.
        return matchIndices[index];
    }

    public int getCount()
    {
        return matchCount;
    }

    //==============================================================
    // Properties.
    //==============================================================

    /**
     * Sets the input list and rebuilds the view.
     */
    protected void setInputListNode(NdListNode inputListNode)
    {
        // The input is wrapped in an NdObjectListNode, and the view is rebuilt immediately.
        this.inputListNode = new NdObjectListNode(inputListNode);
        this.update();
    }

    /**
     * Return the list which is (or was) used as the input list.
     */
    protected NdObjectListNode getInputObjectListNode()
    {
        return inputListNode;
    }

    /**
     * Sets the matcher. Rebuilds the view.
     */
    protected void setMatcher(NdMatcher matcher)
    {
        this.matcher = matcher;
        this.update();
    }

    protected NdMatcher getMatcher()
    {
        return this.matcher;
    }

    /**
     * Returns the value of an input item that the matcher is applied to.
     * @see #setInputListNode(NdListNode)
     */
    protected abstract Object getValueForMatch(NdInstanceNode item);

    /**
     * Rebuilds the view to include all items in the original list for which
     * the objects match the matcher.
     */
    public void update()
    {
        // Matches are rebuilt only once both the matcher and the input are set, so the two setters
        // can be called in either order. Until then the previous contents stay, which at first is
        // a count of 0.
        if ((this.matcher != null) && (this.inputListNode != null))
        {
            this.rebuildMatches();
        }
    }

    //==============================================================
    // Private members.
    //==============================================================

    private NdObjectListNode inputListNode;           // The input list

    private NdMatcher matcher;                        // The matcher used...
    private int    matchCount;
    private int[]   matchIndices;

    private void rebuildMatches()
    {
        // The size is read once. Later changes to the input list are not seen until update runs
        // again.
        final int size = this.inputListNode.getCount();

        // Matches are collected in a Vector because their number is unknown, then copied into an
        // array of exact size.
        Vector matches = new Vector();
        matchCount = 0;

        for (int i = 0; i < size; i++)
        {
            Object value = this.getValueForMatch(inputListNode.getItem(i));

            if (matcher.matches(value))
            {
                matches.addElement(new Integer(i));
                matchCount++;
            }
        }

        matchIndices = new int[matchCount];
        for (int i = 0; i < matchCount; i++)
        {
            matchIndices[i] = ((Integer)matches.elementAt(i)).intValue();
        }
    }
}
