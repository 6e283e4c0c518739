package com.quarilix.template.engine;

/** 
 * Element representing a content section placeholder
 */
public class NdPlaceholder extends NdAbstractContentElement implements DynamicContent, NdPathElementReferenceElement {
    private String reference;
    private boolean relative;

    /** 
     * Element representing a content section placeholder
     *
     * @param reference 
     * @param relative 
     */
    public NdPlaceholder(String reference, boolean relative) {
        // The reference is kept as given; it is resolved only when getReferenceComponentNames
        // runs.
        this.reference = reference;
        this.relative = relative;
    }

    /** 
     * Element representing a content section placeholder, with a
     * relative reference
     *
     * @param reference 
     */
    public NdPlaceholder(String reference) {
        // References default to relative.
        this(reference, true);
    }

    /** 
     * Placeholder copy constructor, for creating the non-annotated version of a
     * placeholder
     */
    NdPlaceholder(NdPlaceholder that) {
        // Copies only the reference and relative flag declared in this class.
        this.reference = that.reference;
        this.relative = that.relative;
    }

    /** 
     * Placeholders are always dynamic
     * 
     * @return boolean
     */
    public boolean isDynamic() {
        return true;
    }

    /** 
     * This element type tests true for #isPlaceholder()
     * 
     * @return boolean
     */
    public boolean isPlaceholder() {
        return true;
    }

    /** 
     * Get the (maybe) relative reference that this placeholder makes to a
     * parameter.  See #getReferenceComponentNames() for resolving this
     * reference to the component names of a parameter.
     * 
     * @return String
     */
    public String getReference() {
        return reference;
    }

    /** 
     * Set the reference of this placeholder.
     */
    public void setReference(String reference) {
        // Later resolution uses the new reference; nothing resolved is cached here.
        this.reference = reference;
    }

    /** 
     * Get the full name reference components of the parameter that this
     * placeholder refers to, resolved by the template that owns the
     * enclosing content section.
     *
     * @return String[]
     * @exception NdTemplateException
     */
    public String[] getReferenceComponentNames() throws NdTemplateException {
        // walk up to the root content element, which must be a content section
        NdContentElement element = this;
        NdContentElement parent;
        while ((parent = element.getParent()) != null)
            element = parent;
        // A root that is not a content section fails here, naming the reference.
        if (!(element.isContentSection()))
            throw new NdTemplateException(NdStrings.format1("PlaceholderNotInContentSection", reference));
        NdContentSection contentSection = (NdContentSection)element;

        NdStructuredTemplate owningTemplate = contentSection.getTemplate();
        // A section with no owning template cannot resolve names, so it gets its own exception
        // carrying both the section and this placeholder.
        if (owningTemplate == null)
            throw new NdContentSectionDetachedFromTemplateException(contentSection, this);
        // The owning template resolves the reference, honouring the relative flag.
        return owningTemplate.getParameterReferenceComponentNames(reference, relative);
    }

    /** 
     * Get a representation of the placeholder reference suitable for use
     * in a display of content, primarily for use in error messages.  The
     * placeholder name will be the full "dotted" name of the parameter to
     * which the placeholder refers.  If there is an error in attempting to
     * find that parameter, that error will be reported by surrounding angle
     * brackets.
     * 
     * @return String
     */
    public String getDisplayReference() {
        // For components {"order", "line", "qty"} the result is "order.line.qty"; a resolution
        // error yields "<message>" instead, so this method never throws NdTemplateException.
        StringBuffer buf = new StringBuffer();
        try {
            String[] componentNames = getReferenceComponentNames();
            for (int i = 0; i < componentNames.length; ++i) {
                if (i > 0)
                    buf.append('.');
                buf.append(componentNames[i]);
            }
        } catch (NdTemplateException e) {
            // The buffer is still empty here, because the exception is thrown before the loop
            // starts.
            buf.append("<" + e.getMessage() + ">");
        }
        return buf.toString();
    }

    /** 
     * Does this placeholder reference a parameter relative to its enclosing 
     * content section.
     *
     * @return boolean
     */
    public boolean isRelative() {
        return relative;
    }

    /** 
     * Get the tag name for this placeholder,
     * <CODE>placeholder</CODE>
     * 
     * @return String
     */
    public String getTagName() {
        return "placeholder";
    }

    /** 
     * Create an annotated copy of this placeholder
     * 
     * @return AnnotatedContentElement
     */
    public AnnotatedElement createAnnotatedCopy() {
        return new AnnotatedPlaceholder(this);
    }

    /** 
     * Create a non-annotated copy of this placeholder
     * 
     * @return NdContentElement
     */
    public NdContentElement createNonAnnotatedCopy() {
        return new NdPlaceholder(this);
    }

    /** 
     * Pass this placeholder to the given visitor.
     *
     * @param visitor 
     * @exception NdTemplateException
     */
    public void accept(NdContentVisitor visitor) throws NdTemplateException {
        visitor.visit(this);
    }

}
