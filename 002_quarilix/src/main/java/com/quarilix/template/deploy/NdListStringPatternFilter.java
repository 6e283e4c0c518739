package com.quarilix.template.deploy;

import com.quarilix.patterns.NdMatcher;
import com.quarilix.patterns.NdStringPatternMatcher;
import com.quarilix.util.NdBaseObject;

/**
 * Provides a filtered view of a list node without duplicating the
 * underlying items. The output list shows those items of the input
 * list whose value (or display value) matches the string pattern.
 */
public class NdListStringPatternFilter
{
    public NdListStringPatternFilter()
    {
    }

    //==============================================================
    // Properties.
    //==============================================================

    /**
     * Sets the input list. Also sets the output list to this
     * input list.
     */
    public void setInputList(NdListNode inputListNode)
    {
        // Two separate wrappers are made over the same input. Filtering replaces only the output's
        // view, so the input wrapper keeps reading the unfiltered items.
        this.inputList = new NdObjectValueListNode(inputListNode);
        this.outputList = new NdObjectValueListNode(inputListNode);
        this.update();
    }

    /**
     * Returns the updated output list.
     */
    public NdObjectValueListNode getOutputList()
    {
        return this.outputList;
    }

    /**
     * Sets the string pattern.
     */
    public void setPatternString(String pattern)
    {
        // The matcher is rebuilt, and the view refiltered, only when the pattern actually changes.
        if (!NdBaseObject.areEqual(this.patternString, pattern))
        {
            this.patternString = pattern;
            this.matcher = NdStringPatternMatcher.getMatcherInstance(this.patternString);
            this.update();
        }
    }

    public String getPatternString()
    {
        return this.patternString;
    }

    /**
     * Sets whether the pattern should be applied to the value (as opposed to
     * the display value.
     */
    public void setApplyPatternToValue(boolean applyToValue)
    {
        // The view is refiltered only when the setting changes.
        if (this.applyToValue != applyToValue)
        {
            this.applyToValue = applyToValue;
            this.update();
        }
    }

    /**
     * Gets whether the pattern should be applied to the value.
     */
    public boolean getApplyPatternToValue()
    {
        return this.applyToValue;
    }

    //==============================================================
    // Public methods.
    //==============================================================

    /**
     * The output list is rebuilt based on applying the pattern
     * to each object in the input list.
     */
    public void update()
    {
        // Without a pattern or an input, the output keeps its previous view, so setInputList alone
        // leaves the whole input visible.
        if ((patternString != null) && (inputList != null))
        {
            // A new view is built each time. It is a snapshot computed in its constructor.
            outputList.setView(new FilteredListView());
        }
    }

    //==============================================================
    // Private members.
    //==============================================================

    private NdObjectValueListNode inputList;
    private NdObjectValueListNode outputList;

    private String              patternString;
    private NdMatcher            matcher;
    private boolean             applyToValue;

    private class FilteredListView
        implements NdListView
    {
        private int matchCount;

        // Maps the indices in the view to the indices in the input list.
        // Only the first matchCount entries are used.
        private int[] matchIndices;

        public int getListIndex(int index)
        {
            // An explicit bound is needed because matchIndices is sized to the whole input. Slots
            // past matchCount hold unused zeros.
            if (index >= matchCount)
                throw new ArrayIndexOutOfBoundsException(index);
            else
                return matchIndices[index];
        }

        public int getCount()
        {
            return matchCount;
        }

        public FilteredListView()
        {
            int count = inputList.getCount();
            // The array is sized for the case where every item matches. With 5 items matching at 1
            // and 3, it holds {1, 3, 0, 0, 0} and matchCount is 2.
            this.matchIndices = new int[count];

            matchCount = 0;
            for (int i = 0; i < count; i++)
            {
                // Here i is a position in the input list's view, and the output view returns it as
                // a list index.
                NdObjectValueNode value = inputList.getItem(i);

                String strValue;
                // Either the value or the display value is converted to a string before matching.
                if (applyToValue)
                    strValue = value.convertValueToString(value.getValue());
                else
                    strValue =
                        value.convertDisplayValueToString(value.getDisplayValue());

                if (matcher.matches(strValue))
                {
                    matchIndices[matchCount] = i;
                    matchCount++;
                }
            }
        }
    }
}
