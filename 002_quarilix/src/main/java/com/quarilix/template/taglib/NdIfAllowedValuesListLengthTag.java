package com.quarilix.template.taglib;

import javax.servlet.jsp.JspException;

/**
 * Tests at run time whether the length of the value's allowed display
 * values list is within a given range (inclusive) of min and max.
 */

public class NdIfAllowedValuesListLengthTag extends NdAddressableTag {

    /**
     * The extreme defaults leave an unset bound open. With neither set, the body always runs.
     */
    private int min = Integer.MIN_VALUE;
    private int max = Integer.MAX_VALUE;

    /**
     * Sets the minimum value to test.
     */

    public void setMin(int newMin) {
        min = newMin;
    }

    /**
     * Sets the maximum value to test.
     */

    public void setMax(int newMax) {
        max = newMax;
    }

    /**
     * Tests the length of the value's allowed display values list against
     * the parameters min and max.
     */

    public int doStartTag() throws JspException {
        super.doStartTag();
        String path = getFullPath();
        Object[] list = getRootElement().getAllowedDisplayValues(path);
        int length = 0;
        // A missing list counts as length zero.
        if (list != null)
            length = list.length;
        // min greater than max is only logged. No length can then satisfy both bounds, so the body
        // is skipped.
        if (min > max)
            logMessage(NdStrings.getString("MinGreaterThanMax"));
        if (length >= min && length <= max)
            return EVAL_BODY_TAG;
        else
            return SKIP_BODY;
    }

    public int doEndTag() throws JspException {
        // Bounds are reset at the end so a reused tag instance does not keep the previous use's
        // limits.
        min = Integer.MIN_VALUE;
        max = Integer.MAX_VALUE;
        return super.doEndTag();
    }
}
