package com.quarilix.template.taglib;

/**
 * Tests at run time whether the parent container can accept
 * one additional element.
 */

public class NdIfCanAddElementTag extends NdIfListLengthTag {

    /**
     * Returns the skip result unless the list length is less than max.
     */

    protected boolean shouldSkip(int listLength, int minValue, int maxValue) {
        // Skips once the length reaches max. Example: with max 3, length 2 shows the body and
        // length 3 skips it.
        if (listLength < maxValue)
            return false;
        else
            return true;
    }
}
