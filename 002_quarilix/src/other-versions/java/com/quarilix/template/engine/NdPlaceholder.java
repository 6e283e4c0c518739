package com.quarilix.template.engine;

/**
 * A content element representing a placeholder. A placeholder within a
 * template gives a place where a generic instance of another template can be placed.
 * <p>
 * By default, the reference to the placeholder is relative to the enclosing template
 * instance. Giving the optional relative flag with a false value makes the reference
 * relative to the template of the instantiated element.
 */
public class NdPlaceholder extends NdContentElement implements TemplatePathMarker {

	/**
	 * Path to the placeholder; read against the enclosing template instance or the instantiated
	 * element's template, depending on relative.
	 */
	private String	reference;
	private boolean	relative;

	/**
	 * Creates a new placeholder description.
	 *
	 * @param reference
	 *			A template path to the placeholder relevant to the context
	 * @param relative
	 *			Whether the reference is relative to the enclosing template instance
	 */
	public NdPlaceholder(String reference, boolean relative) {
		this.reference = reference;
		this.relative = relative;
	}
	/**
	 * Creates a relative new placeholder description.
	 *
	 * @param reference
	 *			A template path to the placeholder relevant to the context
	 */
	public NdPlaceholder(String reference) {
		// A placeholder built from a reference alone is relative to the enclosing template
		// instance.
		this(reference, true);
	}
	/**
	 * Determines whether this content element is a placeholder.
	 */
	public boolean isPlaceholder() {
		// Always true for this class, so callers can tell placeholders apart without a type check.
		return true;
	}
	/**
	 * Returns the reference to the placeholder.
	 *
	 * @return The reference to the placeholder.
	 */
	public String getReference() {
		return this.reference;
	}
	/**
	 * Determines whether this placeholder is relative.
	 *
	 * @return true placeholder is relative
	 */
	public boolean isRelative() {
		return relative;
	}
	/**
	 * Returns the element's name for tags.
	 *
	 * @return The name used on tags for the element.
	 */
	protected String getTagName() {
		// Name used for this element's tags; keep it in step with whatever reads or writes the
		// tag.
		return "placeholder";
	}
	/**
	 * Accepts a content visitor to visit this element.
	 *
	 * @param visitor
	 *			The content visitor.
	 */
	public void accept(NdContentVisitor visitor) throws NdTemplateException {
		// Double dispatch: the visitor's overload for NdPlaceholder is chosen at compile time
		// here.
		visitor.visit(this);
	}

}
