package com.quarilix.template.engine;

/**
 * AnnotatedIf - substitute for if elements in
 * the underlying content structure.
 */
public class AnnotatedIf extends NdIf implements AnnotatedElement {


    /**
     * the annotated element
     */
    private NdContentElement originalElement;


    /**
     * Create an annotated <tt>NdIf</tt> corresponding to the
     * given original (non-annotated) if.
     */
    AnnotatedIf(NdIf original) {
        super(original, true);
        // The element is read through the original's accessor, so wrapping an already annotated if
        // still points at its underlying element.
        this.originalElement = original.getOriginalContentElement();
    }


    /**
     * Get the actual content element that was annotated with this mutant.
     */
    public NdContentElement getOriginalContentElement() {
        return originalElement;
    }

    /**
     * Indicate whether this content element was resulted from an annotated
     * node?
     *
     * @return this method always returns <tt>true</tt>
     */
    public boolean isAnnotatedNode() {
        return true;
    }
}
