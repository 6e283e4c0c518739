package com.quarilix.template.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Tests at run-time whether the allowable value at the current index in
 * a multiple-occurrence value is equal to a specified parameter value.
 * The parameter value is an explicit scalar value that is
 * compared against the allowable value list entry. Tests at run time
 * whether the allowable value corresponding to the current value
 * of the iteration is equal to the value parameter.
 */

public class NdIfAllowableValueEqualTag extends NdAddressableTag {

    private String value;

    /**
     * Loaded by name on first use and then reused. Concurrent first calls just store the same
     * Class object.
     */
    static Class foreachAllowableValueTagClass;

    /**
     * Sets the value to test against the matching allowable value.
     */

    public void setValue(String aValue) {
        value = aValue;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns EVAL_BODY_TAG if the allowable value and value match,
     * SKIP_BODY otherwise.
     */

    public int doStartTag() throws JspException {
        super.doStartTag();
        NdForeachAllowableValueTag parent = (NdForeachAllowableValueTag)TagSupport.findAncestorWithClass(this,
            foreachAllowableValueTagClass != null ? foreachAllowableValueTagClass :
            (foreachAllowableValueTagClass = classForName("com.quarilix.template.taglib.NdForeachAllowableValueTag")));   // NOI18N
        // Outside an NdForeachAllowableValueTag the body is always skipped.
        if (parent != null) {
            // Compares the display value at the parent's current index. The display value must be
            // non-null. A null value attribute never matches.
            String allowableValue = parent.allowedDisplayValueAt(parent.getIndex());
            if (allowableValue.equals(value)) {
                return EVAL_BODY_TAG;
            }
            // No match.
        }
        return SKIP_BODY;
    }

    /**
     * Outputs cached content on the tag entry stack.
     */

    public int doEndTag() throws JspException {
        // Cached body content is written before super.doEndTag runs.
        outputContent();
        super.doEndTag();
        return EVAL_PAGE;
    }

    /**
     * Clears all state variables.
     */

    public void release() {
        super.release();
    }

    /**
     * Returns the class with the given string name.
     *
     * @param className the class name
     * @return the class with the given name
     * @throws NoClassDefFoundError if a class with the name cannot be found
     */

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
