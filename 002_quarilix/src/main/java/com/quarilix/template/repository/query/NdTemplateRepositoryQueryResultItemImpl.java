/*
 * Holds one query result as a tree node: a result object, a details string and an array of child
 * items. Constructors without a details argument use an empty string, and those without a children
 * argument start with an empty array, so getChildren returns null only when null was passed in.
 * Children can be read one at a time through getChild or grown one at a time through addChild.
 */
package com.quarilix.template.repository.query;

/**
 * Implementation of NdTemplateRepositoryQueryResultItem.
 */
public class NdTemplateRepositoryQueryResultItemImpl
             implements NdTemplateRepositoryQueryResultItem {

  private NdTemplateRepositoryQueryResultItem[] children;
  private Object resultObject;
  private String details ;

  public NdTemplateRepositoryQueryResultItemImpl(Object resultObject,
                                         String details,
                                         NdTemplateRepositoryQueryResultItem[] children) {
    this.resultObject = resultObject;
    this.details = details;
    this.children = children;
  }

  public NdTemplateRepositoryQueryResultItemImpl(Object resultObject,
				 NdTemplateRepositoryQueryResultItem[] children) {
    this(resultObject, "", children);
  }

  public NdTemplateRepositoryQueryResultItemImpl(Object resultObject,
                                         String details)  {
    this(resultObject, details, new NdTemplateRepositoryQueryResultItemImpl[0]);
  }
  
  public NdTemplateRepositoryQueryResultItemImpl(Object resultObject) {
    this(resultObject,"",  new NdTemplateRepositoryQueryResultItemImpl[0]);
  }

  /**
   * Returns i-th child.
   */
  public NdTemplateRepositoryQueryResultItem getChild(int i)
    throws NdTemplateRepositoryQueryException {
    if (children != null) {
      // An index at or past the length, such as i = 3 with 3 children, is wrapped in a query
      // exception; a null array gets its own message instead.
      if (i < children.length) {
        return children[i];
      } else {
        throw new NdTemplateRepositoryQueryException(
          new ArrayIndexOutOfBoundsException(i));
      }
    } else {
      throw new NdTemplateRepositoryQueryException(
		NdStrings.get("NullChildrenArray"));
    }
  }

  /**
   * Method to return details information about the result
   * 
   */
  public String getDetails() {
    return details;
  }
  
  
  /**
   * Returns all children.
   */
  public NdTemplateRepositoryQueryResultItem[] getChildren() {
    return children;
  }

  /**
   * Adds a child.
   */
  public void addChild(NdTemplateRepositoryQueryResultItem child) {
    NdTemplateRepositoryQueryResultItem[] children = this.children;
    // A null array is treated as empty, so the first added child gives a one-element array.
    if (children == null) {
      children = new NdTemplateRepositoryQueryResultItem[0];
    }
    int len = children.length;
    // Builds a new array one longer and copies the old items in, so adding to 2 children gives
    // length 3 with the new child at index 2; an array returned earlier by getChildren keeps its
    // old contents.
    this.children = new NdTemplateRepositoryQueryResultItem[len + 1];
    System.arraycopy(children, 0, this.children, 0, len);
    this.children[len] = child;
  }


  /**
   * Return the object of the result item.
   *
   */
  public Object getResultObject() {
    return resultObject;
  }
}
