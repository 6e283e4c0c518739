package com.quarilix.template.engine;

/**
 * <code>NdText</code> objects contain the textual content of a
 * content element.
 */
public class NdText extends NdAbstractContentElement {
    /**
     * A null value stands for empty text, and getText turns it into "".
     */
    private String text;
    private boolean whitespacePreserved;


    /**
     * Package-private constructor that sets whitespace handling explicitly. The public constructor
     * with text defaults to preserved, and the no-argument constructor defaults to not preserved.
     */
    NdText(String text, boolean whitespacePreserved) {
        this.text = text;
        this.whitespacePreserved = whitespacePreserved;
    }


    /**
     * Constructs an <code>NdText</code> node with "empty" text.
     */
    public NdText() {
        text = null;
        whitespacePreserved = false;
    }


    /**
     * Constructs an <code>NdText</code> node with the supplied text.
     *
     * @param text represents the character data to be contained in this
     *      node.
     */
    public NdText(String text) {
        this(text, true);
    }


    /**
     * Copies both fields, so the copy keeps the original's text and whitespace flag.
     */
    NdText(NdText original) {
        this.text = original.text;
        this.whitespacePreserved = original.whitespacePreserved;
    }


    /**
     * Returns <code>true</code> to indicate that this is an
     * <code>NdText</code> object.
     *
     * @return <code>true</code>
     */
    public boolean isText() {
        return true;
    }


    /**
     * Provides access to the character data of this node.
     *
     * @return a String containing the character data associated to this
     *      node.&#160; If there is no such data (e.g. an "empty" node),
     *      the empty string is returned.&#160; An <code>NdText</code>
     *      object does not return <code>null</code> from this method.
     */
    public String getText() {
        // Never returns null. A node with null text yields "".
        return (text != null) ? text : "";
    }


    /**
     * Gets the character data of this node.
     *
     * @return the character data of this node.
     * @see #getText()
     */
    public String toString() {
        return getText();
    }


    void appendText(String text) {
        this.text = getText() + text;
    }


    boolean isWhitespacePreserved() {
        return whitespacePreserved;
    }


    void setWhitespacePreserved(boolean whitespacePreserved) {
        this.whitespacePreserved = whitespacePreserved;
    }


    boolean hasChildContent() {
        return false;
    }


    /**
     * Calling this method on an <code>NdText</code> causes
     * an <i>NdTemplateRuntimeException</i> to be thrown, because
     * an <code>NdText</code> node does not have a tag name.
     *
     * @throws NdTemplateRuntimeException always.
     * @return nothing.&#160; A tag name cannot be obtained.
     */
    public String getTagName() {
        // Always throws, because a text node has no tag.
        throw new NdTemplateRuntimeException(
                NdStrings.getString("TextNodeHasNoTagName"));
    }


    public AnnotatedElement createAnnotatedCopy() {
        return new AnnotatedText(this);
    }


    public NdContentElement createNonAnnotatedCopy() {
        return new NdText(this);
    }


    /**
     * Calls <code>visitor.visit(this)</code>.
     *
     * @param visitor the <code>NdContentVisitor</code> to invoke.
     * @throws NdTemplateException if the visitor indicates a problem.
     */
    public void accept(NdContentVisitor visitor) throws NdTemplateException {
        visitor.visit(this);
    }
}
