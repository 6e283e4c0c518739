package com.quarilix.template.engine;

/**
 * Base class implementing common methods for node types implementing
 * {@link NdContentElement}.
 */
public abstract class NdAbstractContentElement implements NdContentElement, Cloneable {
  /**
   * Contains a reference to this node's parent.
   */
  private NdContentElement parent;

  /**
   * Construct an instance of this class.
   */
  public NdAbstractContentElement () {
    this.parent = null;
  }

  /**
   * Set the parent of this node to the specified object.  This is used to
   * provide backwards navigation when traversing template trees.
   *
   * @param pParent   Instance of a class implementing {@link NdContentElement}.
   * @param pOverride If true, even if another parent has been assigned, assign
   *                  this node to pParent.
   *
   * @throws NdTemplateRuntimeException if this
   *                                    {@link NdAbstractContentElement} object already has a different parent.
   */
  void assignParent (NdContentElement pParent, boolean pOverride) {
    // The first assignment wins. Reassigning the same parent does nothing, but a different parent,
    // including null, throws unless pOverride is true. Detaching a node therefore needs pOverride.
    if ((parent == null) || pOverride) {
      parent = pParent;
    }
    else {
      if (parent != pParent) {
        throw new NdTemplateRuntimeException (
            NdStrings.getString ("ContentElementAlreadyHasParent"));
      } // if
    } // if
  }

  /**
   * Set the parent of this node to the specified object.  This is used to
   * provide backwards navigation when traversing template trees.  A different
   * existing parent is not overridden.
   *
   * @param pParent Instance of a class implementing {@link NdContentElement}.
   */
  void setParent (NdContentElement pParent) {
    // This cannot move a node to a new parent; assignParent with pOverride does that.
    assignParent (pParent, false);
  }

  /**
   * Returns the parent of this node.
   *
   * @return Instance of {@link NdContentElement}.
   */
  public NdContentElement getParent () {
    return parent;
  }

  /**
   * Return {@code true} if this element is a text element.
   */
  public boolean isText () {
    return false;
  }

  /**
   * Return {@code true} if this element is whitespace.
   */
  public boolean isWhitespace () {
    return false;
  }

  /**
   * Return {@code true} if this element is a note.
   */
  public boolean isNote () {
    return false;
  }

  /**
   * Return {@code true} if this element is named content.
   */
  public boolean isNamedContent () {
    return false;
  }

  /**
   * Return {@code true}
   * if this element's implementation is
   * {@link NdContentSection}.
   */
  public boolean isContentSection () {
    return false;
  }

  /**
   * Return {@code true}
   * if this element's implementation is capable of returning
   * dynamically-generated nodes.
   */
  public boolean isDynamic () {
    return false;
  }

  /**
   * Return {@code true}
   * if this node is a placeholder.
   */
  public boolean isPlaceholder () {
    return false;
  }

  /**
   * Return {@code true} if this node is a static placeholder.
   */
  public boolean isStaticPlaceholder () {
    return false;
  }

  /**
   * Return {@code true} if this element's implementation contains other
   * {@link NdContentElement} objects as children.
   */
  public boolean isContentContainer () {
    return false;
  }

  /**
   * Replaces the {@link NdContentElement} object {@code pOldChild}
   * in this object with {@code pNewChild}, if this object contains other
   * {@link NdContentElement} objects as children.
   *
   * @param pOldChild instance of {@link NdContentElement}.
   * @param pNewChild instance of {@link NdContentElement}.
   */
  public void replaceChild (NdContentElement pOldChild,
                            NdContentElement pNewChild) {
    // Leaf elements inherit this throwing version. Container subclasses must override
    // replaceChild, removeChild and removeAllChildren.
    throw new NdTemplateRuntimeException (
        NdStrings.getString ("MethodReplaceChildNotSupported"));
  }

  /**
   * If this object contains other {@link NdContentElement} objects as
   * children, removes {@code pChild} as a child of this
   * {@link NdAbstractContentElement}.
   *
   * @param pChild instance of {@link NdContentElement}.
   */
  void removeChild (NdContentElement pChild) {
    throw new NdTemplateRuntimeException (
        NdStrings.getString ("MethodRemoveChildNotSupported"));
  }

  /**
   * If this object contains other {@link NdContentElement} objects as
   * children, removes all children of this object.
   */
  void removeAllChildren () {
    throw new NdTemplateRuntimeException (
        NdStrings.getString ("MethodRemoveAllChildrenNotSupported"));
  }

  /**
   * Returns the text content of this node.  If this node does not store or
   * create any text of its own, it will return {@code null}.
   *
   * @return Instance of {@link String} containing text content.
   */
  public String getText () {
    return null;
  }

  /**
   * Returns the original element this node was created from; this base
   * implementation returns {@code this}.
   *
   * @return Instance of {@link NdContentElement}.
   */
  public NdContentElement getOriginalContentElement () {
    // The base element counts as its own original; subclasses may override this.
    return this;
  }

  /**
   * Returns an instance of {@link com.quarilix.template.engine.AnnotatedContentElement} that
   * replaces this node.  Not supported by this base implementation.
   *
   * @return instance of AnnotatedContentElement
   */
  public AnnotatedElement createAnnotatedCopy () {
    throw new NdTemplateRuntimeException (
        NdStrings.getString ("MethodNotSupported"));
  }

  /**
   * Returns whether or not this node is an annotated node.
   *
   * @return True if this node is an annotated node.
   */
  public boolean isAnnotatedNode () {
    return false;
  }

  /**
   * Returns whether a template can begin or end in the middle of this node. No content node
   * allows it.
   */
  boolean isSeparable() {
    return false;
  }

  /**
   * Returns whether or not this node is a dynamic annotated node.
   *
   * @return True if this node is a dynamic annotated node.
   */
  public boolean isAnnotatedDynamicNode () {
    return false;
  }

  /**
   * Returns first {@link NdContentElement} that starts at the specified line
   * number.
   *
   * @param pLine Line number.
   *
   * @return {@link NdContentElement} with specified line number, or null if line
   *         number doesn't match.
   */
  public NdContentElement locateFirstElementByStartingLine (int pLine,
                                                            PositionIndex pPositionIndex) {
    // Only annotated nodes are searched. Any other node returns null rather than throwing, and the
    // three locate methods below follow the same rule. A new ElementFinder is built for each call.
    if (isAnnotatedNode ()) {
      return new ElementFinder (pPositionIndex).findByLine (this, pLine);
    }
    else {
      return null;
    } // if
  }

  /**
   * Returns last {@link NdContentElement} that ends at the specified line number.
   *
   * @param pLine Line number.
   *
   * @return {@link NdContentElement} with specified line number, or null if line
   *         number doesn't match.
   */
  public NdContentElement locateLastElementByEndingLine (int pLine,
                                                         PositionIndex pPositionIndex) {
    if (isAnnotatedNode ()) {
      return new ElementFinder (pPositionIndex).findByLineLast (this, pLine);
    }
    else {
      return null;
    } // if
  }

  /**
   * Returns first {@link NdContentElement} that starts at the specified
   * position.
   *
   * @param pStart Zero-indexed start position.
   *
   * @return matching {@link NdContentElement}, or
   *         null if node doesn't match.
   */
  public NdContentElement locateFirstElementByStartingPosition (int pStart,
                                                                PositionIndex pPositionIndex) {
    if (isAnnotatedNode ()) {
      return new ElementFinder (pPositionIndex).findByText (this, pStart);
    }
    else {
      return null;
    } // if
  }

  /**
   * Returns last {@link NdContentElement} that ends at the specified
   * position.
   *
   * @param startPos Zero-indexed end position.
   *
   * @return matching {@link NdContentElement}, or
   *         null if node doesn't match.
   */
  public NdContentElement locateLastElementByEndingPosition (int startPos,
                                                             PositionIndex pPositionIndex) {
    if (isAnnotatedNode ()) {
      return new ElementFinder (pPositionIndex).findByTextLast (this, startPos);
    }
    else {
      return null;
    } // if
  }

  /**
   * If this element contains text, apply the specified text to this node.
   *
   * @param pText          new text content.
   * @param pPreserveSpace If true, preserve whitespace in the plain text container.
   */
  void applyText (String pText, boolean pPreserveSpace) throws NdTemplateRuntimeException {
    // Elements without text reject it. The message names the concrete class, so the failing node
    // type can be seen.
    throw new NdTemplateRuntimeException (
        NdStrings.format1 ("NodeDoesNotSupportText",
                            this.getClass ().getName ()));
  }

  /**
   * Return the {@link NdContentSection} object at the root of this node's
   * tree, or {@code null} if the root is not a content section.
   *
   * @return instance of {@link NdContentSection}.
   */
  NdContentSection findContentSection () {
    NdContentSection result;
    NdContentElement current;
    NdContentElement parent;

    result = null;
    // Starting from this keeps current non-null when the loop ends, so a node with no parent is
    // its own root. The parent chain must be free of cycles, or this loop never ends.
    parent = current = this;
    while (parent != null) {
      current = parent;
      parent = current.getParent ();
    } // while
    // Only the topmost ancestor is tested; a content section partway up the chain is never
    // returned.
    if (current.isContentSection ()) {
      result = (NdContentSection) current;
    } // if

    return result;
  }

  /**
   * Notifies the owning template, if any, that this element was modified.
   */
  void markTemplateModified () {
    NdContentSection contentSection;
    NdTemplate template;

    contentSection = findContentSection ();
    // Nothing is notified unless the root is a content section attached to a non-null template.
    // Edits to detached trees go unreported.
    if ((contentSection != null) && contentSection.isAttachedToTemplate ()) {
      template = contentSection.getTemplate ();
      if (template != null) {
        template.notifyTemplateModified (this);
      } // if
    } // if
  }

  /**
   * Returns a shallow copy of this element that has no parent.
   */
  public Object clone () {
    NdAbstractContentElement clonedNode;

    try {
      clonedNode = (NdAbstractContentElement) super.clone ();
      // The copy starts detached so setParent can attach it without the already-has-parent error.
      // All other fields are shared with the original, because super.clone copies only references.
      clonedNode.parent = null;
    } catch (CloneNotSupportedException e) {
      throw new NdTemplateRuntimeException (NdStrings.format1 ("CouldNotClone",
                                                    getClass ().getName ()));
    } // try

    return clonedNode;
  }
}
