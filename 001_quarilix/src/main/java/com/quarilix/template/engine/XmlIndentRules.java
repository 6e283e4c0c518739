/*
 * Static helper with a single test: it scans an element's direct children and reports whether any
 * of them is text, which decides whether its children are indented.
 */
package com.quarilix.template.engine;

/**
 * Tells how the children of an XML element from a foreign namespace are laid
 * out when a template is written.
 */
class XmlIndentRules {

    /**
     * Private constructor: the class is only a holder for its static method.
     */
    private XmlIndentRules() {
    }

    /**
     * Children go on their own indented lines only when the element holds no
     * text, so that text content is written back exactly as it was read.
     */
    static boolean indentsChildren(NdNamedContent element) {
        NdContentElement[] elements = element.getElements();
        for (int i = 0; i < elements.length; ++i) {
            // The first text child ends the scan; an element with no children at all counts as
            // indenting.
            if (elements[i] instanceof NdText)
                return false;
        }
        return true;
    }
}
