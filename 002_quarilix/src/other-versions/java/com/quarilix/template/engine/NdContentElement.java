package com.quarilix.template.engine;

/**
 * Root class in all content classes. Represents the abstract base class for all
 * elements in template's content section
 */
public abstract class NdContentElement implements Cloneable {
    /**
     * Null means the element is not attached; setParentChecked lets an attached element take a
     * different parent only on an explicit replace.
     */
    private NdContentElement parent = null;
    /**
     * -1 in either text position means it has not been set.
     */
    private int textStart = -1;
    private int textEnd = -1;

    /**
     * Sets the parent if there is none yet or fReplace is true. Setting the same parent again does
     * nothing. A different parent without fReplace throws.
     */
    void setParentChecked(NdContentElement parent, boolean fReplace) {
        if (this.parent == null || fReplace)
            this.parent = parent;
        else if (this.parent != parent)
            throw new NdTemplateRuntimeException(
                    NdStrings.getString("ContentElementAlreadyHasParent"));
    }

    /**
     * Never replaces an existing different parent.
     */
    void setParent(NdContentElement parent) {
        setParentChecked(parent, false);
    }

    /**
     * Gets parent node for this node.
     */
    public NdContentElement getParent() {
        return parent;
    }

    public boolean isText() {
        return false;
    }

    public boolean isNamedContent() {
        return false;
    }

    public boolean isPlaceholder() {
        return false;
    }

    public boolean isContentContainer() {
        return false;
    }

    /**
     * Replaces a child with a new node. Not supported by this base class.
     */
    public void replaceChild(NdContentElement child, NdContentElement newChild) {
        // Base elements hold no children, so the child operations below always throw unless
        // overridden.
        throw new NdTemplateRuntimeException(
                NdStrings.getString("MethodReplaceChildNotSupported"));
    }

    /**
     * Replace a child with a range of new nodes.
     */
    void replaceChildren(NdContentElement oldChild,
            NdContentElement[] newChildren) {
        throw new NdTemplateRuntimeException(
                NdStrings.getString("MethodReplaceChildNotSupported"));
    }

    /**
     * Removes a child from the container.
     */
    void removeChild(NdContentElement child) {
        throw new NdTemplateRuntimeException(
                NdStrings.getString("MethodRemoveChildNotSupported"));
    }

    /**
     * Returns the name of the tag which would start this node. Not necessarily
     * the exact name, but enough such that the node is identifiable in a
     * crowd.
     */
    protected abstract String getTagName();

    /**
     * Returns whether the template can begin or end in the middle of this node.
     */
    boolean isSeparable() {
        return false;
    }

    /**
     * Sets the starting point of the node in the source.
     */
    public void setTextStart(int start) {
        textStart = start;
    }

    /**
     * Returns the starting point of the textual content.
     */
    public int getTextStart() {
        return textStart;
    }

    /**
     * Sets the ending point of the node in the source.
     */
    public void setTextEnd(int end) {
        textEnd = end;
    }

    /**
     * Returns the ending point of the textual content.
     */
    public int getTextEnd() {
        return textEnd;
    }

    /**
     * Returns the text which the node represents. If the node is not a
     * text-type node, then an exception is thrown.
     */
    public String getText() throws NdTemplateException {
        // Only text-type subclasses override this; all other elements throw a checked exception.
        throw new NdTemplateException(NdStrings.formatOne(
                "NodeIsNotTextBased", getClass().toString()));
    }

    public Object clone() {
        try {
            // Object.clone copies fields, so child and position fields are shared, not
            // deep-copied.
            NdContentElement el = (NdContentElement) super.clone();
            // Cleared so the copy can be given a new parent without the already-has-parent error.
            el.parent = null;
            return el;
        } catch (CloneNotSupportedException e) {
            // Not expected, since this class implements Cloneable. It is wrapped unchecked so
            // clone() needs no throws clause.
            throw new NdTemplateRuntimeException(NdStrings.formatOne(
                    "CouldNotClone", getClass().getName()));
        }
    }

    public abstract void accept(NdContentVisitor visitor)
            throws NdTemplateException;
}
