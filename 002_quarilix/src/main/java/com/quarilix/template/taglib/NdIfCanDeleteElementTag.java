package com.quarilix.template.taglib;

/**
 * Tests at run time whether the parent container can delete
 * one element.
 */

public class NdIfCanDeleteElementTag extends NdIfListLengthTag {

    /**
     * Returns the skip result unless the list length is greater than min.
     */

    protected boolean shouldSkip(int listLength, int minValue, int maxValue) {
       // Skips once the length is down to min. Example: with min 1, length 1 skips the body and
       // length 2 shows it.
       if (listLength > minValue)
            return false;
       else
            return true;
    }


}
