package com.quarilix.template.taglib;

import com.quarilix.template.engine.NdInstantiationElement;

import javax.servlet.jsp.JspException;

/**
 * Iterates over a set of selected multiple-occurrence values in a template.
 * An optional id parameter is defined to hold the path (full name) of the
 * current element. An index variable is defined to hold the current
 * (zero-based) repetition number.
 */

public class NdForeachSelectionTag extends NdIndexedContainerTag {

    private String option;

    public void setOption(String newOption) {
        option = newOption;
    }

    /**
     * Compose the path in the form "[option[n]]" where n is the current
     * index and option is the selection list name.
     */

    protected String composePath() throws JspException {
        // Example: option "selected" and index 2 give "[selected[2]]".
        StringBuffer buffer = new StringBuffer("[");
        buffer.append(option);
        buffer.append("[");
        buffer.append(index);
        buffer.append("]]");
        return buffer.toString();
    }

    public void release() {
        option = null;
        super.release();
    }

    /**
     * Starts the tag iteration over a list of selected options.
     * Peeks at first child element to see if there is a selection
     * because it is possible that the element exists but no selection.
     * The body is skipped if the parent element could not be found.
     */

    public int doStartTag() throws JspException {
        super.doStartTag();
        String fullPath = getFullPath();
        NdInstantiationElement element =
            lookupElementFromRoot(fullPath);
        if (element == null) {
            return SKIP_BODY;
        }
        count = element.getElementCount();
        // No child elements at all.
        if (count == 0) { // Is count greater than 0?
            return SKIP_BODY;
        }
        // Retrieve the first instance path and check to see if it
        // is selected.
        String suffix = "[" + option + "[" + 0 + "]]";
        if (lookupElementFromRoot(fullPath + suffix) == null) {
            // No instance or first instance not selected.
            return SKIP_BODY;
        }
        return EVAL_BODY_TAG;
    }

    public void doInitBody() throws JspException {
        super.doInitBody();
        String id = getId();
        if (id != null) {
            // The id attribute holds the full path of the current element. It is refreshed on
            // every pass in doAfterBody.
            pageContext.setAttribute(id, getFullPath());
        }
    }

    public int doAfterBody() throws JspException {
        if (super.doAfterBody() == EVAL_BODY_TAG) {
            String path = getFullPath();
            // Iteration stops at the first index whose selection cannot be found, so fewer than
            // count passes may run.
            if (lookupElementFromRoot(path) == null) {
                popPath();
                return SKIP_BODY;
            }
            String id = getId();
            if (id != null) {
                pageContext.setAttribute(id, path);
            }
            return EVAL_BODY_TAG;
        }
        return SKIP_BODY;
    }

    public int doEndTag() throws JspException {
        super.doEndTag();
        // Removed at the end so the id attribute does not stay set after the tag.
        if (getId() != null) {
            pageContext.removeAttribute(getId());
        }
        return EVAL_PAGE;
    }
}
