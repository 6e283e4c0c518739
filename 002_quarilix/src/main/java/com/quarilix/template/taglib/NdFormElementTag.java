package com.quarilix.template.taglib;

import javax.servlet.jsp.JspException;

/**
 * A container tag for form elements. Contained form elements are allowed to
 * fetch the parent initial full path from this tag.
 */

public class NdFormElementTag extends NdContainerTag {

    private String initialFullPath;

    public String getInitialFullPath() {
        return initialFullPath;
    }

    /**
     * Records the full path at the start of the tag and evaluates the body.
     */

    public int doStartTag() throws JspException {
        super.doStartTag();
        // Captured after super.doStartTag has run. Nested form elements read it through
        // getInitialFullPath.
        initialFullPath = getFullPath();
        return EVAL_BODY_TAG;
    }

    public void release() {
        initialFullPath = null;
        super.release();
    }
}
