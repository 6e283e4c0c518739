package com.quarilix.template.engine;

/**
 * The data content of a template consists of a set of elements which are
 * either text, a place holder, or named content. Each of these content
 * elements can be further refined.
 */
public interface NdContentElement extends Cloneable {

	/**
	 * Returns the parent for this element. Container elements can hold children
	 * and child elements can have a parent.
	 * 
	 * @return the parent for this model element
	 */
	public NdContentElement getParent();

	/**
	 * Returns true if the element is a series of text characters and false
	 * otherwise.
	 * 
	 * @return true if the element is a series of text characters and false
	 *         otherwise
	 */
	public boolean isText();

	/**
	 * Returns true if the element is a series of white space characters and
	 * false otherwise.
	 * 
	 * @return true if the element is a series of white space characters and
	 *         false otherwise
	 */
	public boolean isWhitespace();

	/**
	 * Returns true if the element is a note and false otherwise.
	 * 
	 * @return true if the element is a note and false otherwise
	 */
	public boolean isNote();

	/**
	 * Returns true if the element is a marked named node and false otherwise.
	 * 
	 * @return true if the element is a marked named node and false otherwise
	 */
	public boolean isNamedContent();

	/**
	 * Returns true if the element is a marked named node and is dynamic and
	 * false otherwise.
	 * 
	 * @return true if the element is a marked named node and is dynamic and
	 *         false otherwise
	 */
	public boolean isDynamic();

	/**
	 * Returns true if the element is a marked placeholder node and false
	 * otherwise.
	 * 
	 * @return true if the element is a marked placeholder node and false
	 *         otherwise
	 */
	public boolean isPlaceholder();

	/**
	 * Returns true if the element is a static placeholder node and false
	 * otherwise.
	 * 
	 * @return true if the element is a static placeholder node and false
	 *         otherwise
	 */
	public boolean isStaticPlaceholder();

	/**
	 * Returns true if the element is a container node and false otherwise.
	 * 
	 * @return true if the element is a container node and false otherwise
	 */
	public boolean isContentContainer();

	/**
	 * Returns true if the element is a marked content section elemenent and
	 * false otherwise.
	 * 
	 * @return true if the element is a marked content section elemenent and
	 *         false otherwise
	 */
	public boolean isContentSection();

	/**
	 * Replaces one child of the model element with another child of the model
	 * element. This is different from removing and adding because the order of
	 * the children is preserved.
	 * 
	 * @param child
	 *        the child to remove
	 * @param newChild
	 *        the child to add to replace the remove child
	 * @exception NdTemplateRuntimeException
	 *            Unable to replace requested node
	 */
	public void replaceChild(NdContentElement child,
			NdContentElement newChild);

	/**
	 * Returns the underlying text for a model element. If the model elemement
	 * is not text then <code>null</code> is returned.
	 * 
	 * @return the underlying text for a model element if the model elemement is
	 *         text otherwise <code>null</code> is returned
	 */
	public String getText();

	/**
	 * Returns the original element represented by an annotated version of the
	 * content element or <code>null</code> if the object is not an annotated
	 * content element.
	 * 
	 * @return the original element represented by an annotated version of the
	 *         content element or <code>null</code> if the object is not an
	 *         annotated content element
	 */
	public NdContentElement getOriginalContentElement();

	/**
	 * Creates an annotated copy of the model element. An annotated element
	 * allows the model element to be distinguished from other elements that are
	 * copied or similar to the model element.
	 * 
	 * @return an annotated copy of the model element
	 */
	public AnnotatedElement createAnnotatedCopy();

	/**
	 * Creates a non-annotated copy of the model element. a non-annotated
	 * element is where the identity of the model element is not used to
	 * distinguish the element from other elements copied from the same model
	 * element.
	 * 
	 * @return an non-annotated copy of the model element
	 */
	public NdContentElement createNonAnnotatedCopy();

	/**
	 * If an annotated control tag then returns the name of the internal tag
	 * otherwise returns <code>null</code>. For instance,
	 * <code>&lt;foreach&gt;</code> tags will return the <code>String</code>
	 * "foreach". All <code>NdContentElement</code> instances return a valid
	 * tag name so clients can simply get the tag name to determine if a
	 * <code>NdContentElement</code> is a particular type of control tag. This
	 * is useful for instances where tag specifics are not required but merely
	 * which tag it is.
	 * 
	 * @return the name of the control tag if key tag otherwise
	 *         <code>null</code>
	 */
	public String getTagName();

	/**
	 * Returns true if the model element is an annotated content element and
	 * false otherwise.
	 * 
	 * @return true if the model element is an annotated content element and
	 *         false otherwise
	 * @see #createAnnotatedCopy
	 */
	public boolean isAnnotatedNode();

	/**
	 * Returns true if the model element is an annotated content element and is
	 * dynamic and false otherwise.
	 * 
	 * @return true if the model element is an annotated content element and is
	 *         dynamic and false otherwise
	 * @see #createAnnotatedCopy
	 */
	public boolean isAnnotatedDynamicNode();

	/**
	 * Clones the model element.
	 * 
	 * @return the new <code>Object</code> instance
	 */
	public Object clone();

	/**
	 * The element calls the visit overload that matches its own type. The container version visits
	 * only itself, so each visitor decides whether to descend.
	 */
	public void accept(NdContentVisitor visitor) throws NdTemplateException;
}
