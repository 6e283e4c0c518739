package com.quarilix.template.engine;

import java.util.Vector;

/**
 * Keeps an ordered list of child elements and sets itself as each child's parent. Most changes
 * replace the children array with a new one. replaceChild and setElementAt write into the existing
 * array, and getElements hands out copies.
 */
public class NdContentContainer extends NdAbstractContentElement
implements TextAppender, NamedContentSink {

  /**
   * Null until the first child is added and again after removeAllChildren; the methods treat null
   * like an empty array. insertSpace can leave null slots that setElementAt later fills.
   */
  private NdContentElement[] children;
	
  public NdContentContainer() {
  }
	
  //copy constructor used when creating annotated or non-annotated copies
  NdContentContainer(NdContentContainer copyOf, boolean annotateSource) {
		
    //copy the children nodes
    int childCount = copyOf.children != null ? copyOf.children.length : 0;
    // Note children are dropped only when making an annotated copy, so the copy can have fewer
    // children than the source.
    Vector copies = new Vector(childCount);
    for (int i = 0; i < childCount; i++) {
      NdContentElement origChild = copyOf.getElementAt(i);
			
      //if we're annotating the copy, ignore note elements
      if (!origChild.isNote() || !annotateSource) {
        //if we're annotating then create an annotated copy
        NdAbstractContentElement copy = (NdAbstractContentElement) (annotateSource ?
          origChild.createAnnotatedCopy() : origChild.createNonAnnotatedCopy());

        //the parent of the child copy is this container
        copy.setParent(this);

        copies.addElement(copy);
      }
    }
		
    //add children as array
    children = new NdAbstractContentElement[copies.size()];
    copies.copyInto(children);

    //we're modified
    markTemplateModified();
  }
	
  public boolean isContentContainer() {
    return true;
  }

  public void addElement(NdContentElement element) {
		
    // Always marks the template modified, because it passes setParentNow as false.
    addElement(element, false);
  }

  /**
   * When setParentNow is true the template is not marked modified; the parent is set either way.
   */
  void addElement(NdContentElement element, boolean setParentNow) {
		
    appendElement(element);
		
    ((NdAbstractContentElement)element).setParent(this);
		
    //we're modified
    if (!setParentNow)
      markTemplateModified();
  }
	
  /**
   * Grows the array by exactly one slot on each call, so n appends copy about n*n/2 references in
   * total.
   */
  private void appendElement(NdContentElement element) {
		
    if (children == null)
      children = new NdAbstractContentElement[] { (NdAbstractContentElement)element };
    else {
      NdAbstractContentElement []newNodes = new NdAbstractContentElement[children.length + 1];
      System.arraycopy(children, 0, newNodes, 0, children.length);
      newNodes[children.length] = (NdAbstractContentElement)element;
      children = newNodes;
    }
  }

  /**
   * A null array is ignored. An empty array still marks the template modified. The caller's array
   * is copied, not kept, and an element that is not an NdAbstractContentElement makes
   * System.arraycopy throw ArrayStoreException.
   */
  public void addElements(NdContentElement []elements) {
		
    if (elements != null) {
      if (children == null) {
        children = new NdAbstractContentElement[elements.length];
        System.arraycopy(elements, 0, children, 0, elements.length);
      } else {
        NdAbstractContentElement []newNodes = new NdAbstractContentElement[children.length + elements.length];
        System.arraycopy(children, 0, newNodes, 0, children.length);
        System.arraycopy(elements, 0, newNodes, children.length, elements.length);
        children = newNodes;
      }
      setChildrensParent(elements);

      //we're modified
      markTemplateModified();
    }
  }
	
  /**
   * Uses assignParent(this, true), where addElement uses setParent.
   */
  protected void setChildrensParent(NdContentElement []newNodes) {
		
    for (int i = 0; i < newNodes.length; i++)
      ((NdAbstractContentElement)newNodes[i]).assignParent(this, true);
  }
	
  public void addNamedContent(NdNamedContent namedContent) {
		
    addElement(namedContent);
  }
	
  /**
   * Tells the holder to return the index of the child with the specified name.
   *
   * @param	name	the name of the child to return
   * @param	offset	starting index for searching within the list
   * @return	index into the list of children for the child if it exists,
   *			-1 for not found.
   */
  public int locateChild(String name, int offset) {
		
    // Searches a copy of the children and returns the first match at or after offset. An offset
    // past the end returns -1, and a negative offset throws ArrayIndexOutOfBoundsException. A
    // named child whose getName returns null throws NullPointerException.
    NdContentElement []children = getElements();
    for (int i = offset; i < children.length; i++) {
      if (children[i] instanceof NdNamedContent)
        if (((NdNamedContent)children[i]).getName().equals(name)) {
          return i;
        }
    }
		
    //none found
    return -1;

  }
	
  /**
   * Tells the holder to return the index of the child with the specified name.
   *
   * @param	name	the name of the child to return
   * @return	index into the list of children for the child if it exists,
   *			-1 for not found.
   */
  public int locateChild(String name) {
		
    return locateChild(name, 0);
  }
	
  /**
   * Returns the child with the specified name, or null if not found.
   *
   * @param	name	the name of the child to return
   * @param	offset	starting index for searching within the list
   * @return	the child if it exists, otherwise null
   */
  public NdNamedContent getChildByName(String name, int offset) {
		
    int index = locateChild(name, offset);
    // The cast holds because locateChild only returns indexes of NdNamedContent children.
    return index == -1 ? null : (NdNamedContent)getElementAt(index);
  }
	
  /**
   * Returns the child with the specified name, or null if not found.
   *
   * @param	name	the name of the child to return
   * @return	the child if it exists, otherwise null
   */
  public NdNamedContent getChildByName(String name) {
		
    return getChildByName(name, 0);
  }
	
  /**
   * Always returns a new array, empty when there are no children, so changing it does not change
   * this container. The elements themselves are shared.
   */
  public NdContentElement []getElements() {
		
    NdContentElement []copy = null;
    if (children == null)
      copy = new NdContentElement[0];
    else {
      copy = new NdContentElement[children.length];
      System.arraycopy(children, 0, copy, 0, copy.length);
    }
    return copy;
  }
	
  public int getElementCount() {
		
    return children != null ? children.length : 0;
  }
	
  /**
   * Throws NullPointerException while there are no children, and ArrayIndexOutOfBoundsException
   * for an out-of-range index.
   */
  public NdContentElement getElementAt(int index) {
		
    return children[index];
  }
	
  /**
   * The element is read before the array shrinks. The null check covers slots left empty by
   * insertSpace.
   */
  public void removeElementAt(int index) {
		
    //get element which is going away
    NdAbstractContentElement doomed = (NdAbstractContentElement)children[index];
		
    //drop the element
    dropElementAt(index);
		
    //and finally, nullify the doomed nodes parent and cleanup
    if (doomed != null)
      doomed.assignParent(null, true);

    //we're modified
    markTemplateModified();
  }
	
  /**
   * Example: length 4 and index 1 give a new length of 3, with old slot 0 kept and old slots 2 and
   * 3 moved to 1 and 2.
   */
  private void dropElementAt(int index) {
		
    NdAbstractContentElement[] children = new NdAbstractContentElement[this.children.length - 1];
    System.arraycopy(this.children, 0, children, 0, index);
    System.arraycopy(this.children, index+1, children, index, children.length - index);
    this.children = children;
  }
	
  public void insertElementAt(NdContentElement element, int index) {
		
    // The index may equal the current count, which appends. With no children it must be 0.
    spliceElement(element, index);
    ((NdAbstractContentElement)element).assignParent(this, true);

    //we're modified
    markTemplateModified();
  }
	
  /**
   * Example: length 3 and index 1 give length 4, with the new element at 1 and old slots 1 and 2
   * moved to 2 and 3.
   */
  private void spliceElement(NdContentElement element, int index) {
		
    NdAbstractContentElement[] children = this.children != null
					? new NdAbstractContentElement[this.children.length + 1]
					: new NdAbstractContentElement[1];
    if (this.children != null) {
      System.arraycopy(this.children, 0, children, 0, index);
    }
    children[index] = (NdAbstractContentElement)element;
    if (this.children != null)
      System.arraycopy(this.children, index, children, index + 1, this.children.length - index);
    this.children = children;
  }

  //replaces the children of the container with the given array
  void replaceElements(NdContentElement []nodes) {
		
    // Keeps the given array itself, not a copy. It sets no parents and does not mark the template
    // modified.
    children = nodes;
  }
	
  //recursively collects all non-container children as well as any content containers
  //that also happen to be named content
  public NdContentElement []getContainedElements() {
		
    // Example: [text, unnamed container [a, named [b]]] yields [text, a, named], because the named
    // container is kept whole and b is not collected.
    NdContentElement []elements = getElements();
    
    Vector collector = new Vector();
    collectLeafElements(elements, collector);
    
    NdContentElement []leaves = new NdContentElement[collector.size()];
    collector.copyInto(leaves);

    return leaves;
  }
	
  private void collectLeafElements(NdContentElement []elements, Vector collector) {
			
    for (int i = 0; i < elements.length; i++) {
      //if the element is a container but not named, collect the children of
      //the container. otherwise collect the element itself
      NdContentElement element = elements[i];
      // The cast relies on every element that reports isContentContainer being an
      // NdContentContainer.
      if (element.isContentContainer() && !element.isNamedContent())
        collectLeafElements(((NdContentContainer)element).getElements(), collector);
      else
        collector.addElement(element);
    }
  }

  public void addText(String text) {

    applyText(text, false);
  }
	
  /**
   * Text that follows an NdText is merged into it. When a new NdText has to be created, addElement
   * marks the template modified even if setParentNow is true.
   */
  void applyText(String text, boolean setParentNow) {
		
    //if the last element of the template is text then we
    //simply append the text to that element. otherwise we create
    //a new text element within this template.
    if (children == null || children.length <= 0 ||
      !(children[children.length - 1] instanceof NdText))
      addNewText(text);
    else {
      //append text to last element
      ((NdText)children[children.length - 1]).appendText(text);
    }
		
    //we're modified
    if (!setParentNow)
      markTemplateModified();
  }

  private void addNewText(String text) {
		
    //figure out whether text should be preserved based on the template we are in
    NdContentElement cur = this;
    // Walks up to the root. Whitespace preservation is taken from the root only when the root is
    // an NdContentSection.
    NdContentElement parent = cur.getParent();
    while (parent != null) {
      cur = parent;
      parent = cur.getParent();
    }
		
    NdText desc = null;
    if (cur instanceof NdContentSection) {
      boolean preserve = ((NdContentSection)cur).isWhitespacePreserved();
      desc = new NdText(text, preserve);
    } else
      desc = new NdText(text);
		
    addElement(desc);
  }

  /**
   * Calling getTagName on a NdContentContainer is not allowed
   */
  public String getTagName() {
    
    // Always throws, because a plain container has no tag name.
    throw new NdTemplateRuntimeException(NdStrings.getString(
      "ContentContainerHasNoTagName"));
  }
  
  /**
   * Matches by identity (==) and replaces only the first match, in place. Throws if the child is
   * absent or there are no children.
   */
  public void replaceChild(NdContentElement reportedChild, NdContentElement replacement) {
    
    //first find the child to replace
    if (children != null) {
      for (int i = 0; i < children.length; i++) {
        if (reportedChild == children[i]) {
          
          //and then replace it
          children[i] = replacement;
          
          //and finally, fixup the parent node
          ((NdAbstractContentElement)replacement).setParent(this);
          ((NdAbstractContentElement)reportedChild).assignParent(null, true);
          
          //we're modified
          markTemplateModified();
          
          //and we're done
          return;
        }
      }
    }
    
    //didn't find child to replace
    throw new NdTemplateRuntimeException(NdStrings.getString(
      "UnableToReplaceNode"));
  }
  
  /**
   * Matches by identity and removes only the first match. Throws when nothing matches.
   */
  public void removeChild(NdContentElement reportedChild) {
    
    //first find the child to remove
    if (children != null) {
      for (int i = 0; i < children.length; i++) {
        if (reportedChild == children[i]) {
          
          //and then remove it
          dropElementAt(i);
          
          //and finally, fixup the parent node
          ((NdAbstractContentElement)reportedChild).assignParent(null, true);
          
          //we're modified
          markTemplateModified();
          
          //and we're done
          return;
        }
      }
    }
    
    throw new NdTemplateRuntimeException(NdStrings.getString(
      "UnableToRemoveNode"));
  }
  
  //bumps up elements in this container by specified amount starting at specified index
  void insertSpace(int amount, int startAt) {
    
    // The new slots are null until setElementAt fills them. startAt must lie between 0 and the
    // current count. Example: amount 2 and startAt 1 on length 3 give length 5, with slots 1 and 2
    // empty and old slots 1 and 2 moved to 3 and 4.
    if (children == null)
      children = new NdContentElement[0];
    
    //replace the childs with a bigger array of elements to allow for insertions
    NdContentElement []children = new NdContentElement[this.children.length + amount];
    System.arraycopy(this.children, 0, children, 0, startAt);
    System.arraycopy(this.children, startAt, children, startAt + amount, this.children.length - startAt);
    this.children = children;
  }
  
  void setElementAt(NdContentElement element, int index) {
    
    // doomed is null for a slot opened by insertSpace.
    NdAbstractContentElement doomed = (NdAbstractContentElement)children[index];
    
    //detach the replaced element
    if (doomed != null)
      doomed.assignParent(null, true);
    
		//swap the element in
    children[index] = element;
    
		//assign the new element a parent
    ((NdAbstractContentElement)element).assignParent(this, true);
    
    //we're modified
    markTemplateModified();
  }
  
  /**
   * Detaches every child, then leaves children null rather than empty.
   */
  public void removeAllChildren() {
    
    //mark each child as parentless
    if (children != null) {
      for (int i = 0; i < children.length; i++)
        ((NdAbstractContentElement)children[i]).assignParent(null, true);
    }
    
    children = null;
    
    //we're modified
    markTemplateModified();
  }
  
  public AnnotatedElement createAnnotatedCopy() {
    
    return new AnnotatedContentContainer(this);
  }
  
  public NdContentElement createNonAnnotatedCopy() {
		
    return new NdContentContainer(this, false);
  }
  
  boolean canHoldText() {
    return false;
  }

  /**
   * Creates a copy of the container holding clones of its children.
   */
  public Object clone() {
		
    // Each child is cloned and given the clone as its parent. Unlike the copy constructor, note
    // elements are kept.
    NdContentContainer copy = (NdContentContainer)super.clone();
    if (children != null) {
      copy.children = new NdAbstractContentElement[children.length];
      for (int i = 0; i < children.length; i++) {
        copy.children[i] = (NdAbstractContentElement)children[i].clone();
        ((NdAbstractContentElement)copy.children[i]).setParent(copy);
      }
    }
    return copy;
  }
  
  public void accept(NdContentVisitor visitor) throws NdTemplateException {
    
    // Visits only this container; any walk into the children is left to the visitor.
    visitor.visit(this);
  }
}
