package com.quarilix.template.taglib;

import javax.servlet.jsp.tagext.TagSupport;

/**
 * An abstract class for tags that must be contained by a form element
 * tag (NdFormElementTag).
 */

public abstract class NdFormElementContentTag extends NdAddressableTag {

    /**
     * Loaded by name on first use and then reused. Concurrent first calls just store the same
     * Class object.
     */
    static Class formElementTagClass;

    protected NdFormElementContentTag() {
    }

    /**
     * Get the NdFormElementTag parent tag for this tag. A message concerning
     * the parent tag is logged if it cannot be found.
     *
     * @return the parent tag or null
     * @see NdFormElementTag
     */

    protected NdFormElementTag getFormElementTag() {
        NdFormElementTag parent = (NdFormElementTag)TagSupport.findAncestorWithClass(this,
            formElementTagClass != null ? formElementTagClass :
            (formElementTagClass = classForName(
                "com.quarilix.template.taglib.NdFormElementTag")));    // NOI18N
        // A missing parent is logged, not thrown, so callers must handle null.
        if (parent == null) {
            logMessage(NdStrings.getString("NoFormParent"));  // NOI18N
        }
        return parent;
    }

    /**
     * Returns the Class object associated with the class with the given string name.
     */

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // Turns the checked exception into an Error, so a missing class fails hard rather than
            // being ignored.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
