package com.quarilix.template.engine;

/**
 * AnnotatedStaticPlaceholder - substitute for static placeholders in
 * the underlying content structure.
 */
public class AnnotatedStaticPlaceholder extends NdStaticPlaceholder implements AnnotatedElement {


    /**
     * the annotated element
     */
    private NdContentElement originalElement;


    /**
     * Create an annotated <tt>NdStaticPlaceholder</tt> corresponding to the
     * given original (non-annotated) static placeholder.
     */
    AnnotatedStaticPlaceholder(NdStaticPlaceholder original) {
        super(original);
        // The element is read through the original's accessor, so wrapping an already annotated
        // placeholder still points at its underlying element.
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
