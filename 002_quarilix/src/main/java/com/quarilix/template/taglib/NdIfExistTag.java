package com.quarilix.template.taglib;

import javax.servlet.jsp.JspException;

/**
 * Tests at run time whether the specified parameter value exists
 * in the data tree.
 */

public class NdIfExistTag extends NdContainerTag {

    /**
     * Description is a free-form text, used for documentation purposes only.
     *
     */

    private String description;

    /**
     * Set the description for this NdIfExistTag.
     */

    public void setDescription(String aDescription) {
        // The description has no effect on whether the body runs.
        description = aDescription;
    }

    /**
     * Get the description for this NdIfExistTag.
     */

    protected String getDescription() {
        return description;
    }

    /**
     * Looks up the full path from parent. If it is found, the body of the
     * If block is executed. Otherwise, it is skipped.
     */

    public int doStartTag() throws JspException {
        super.doStartTag();
        String fullPath = getFullPath();
        // Only existence is tested; the element's value is not examined. An existing element with
        // an empty value still runs the body.
        if (lookupElementFromRoot(fullPath) != null)
            return EVAL_BODY_TAG;
        else
            return SKIP_BODY;
    }

    /**
     * Nulls the description.
     */

    public void release() {
        description = null;
        super.release();
    }
}
