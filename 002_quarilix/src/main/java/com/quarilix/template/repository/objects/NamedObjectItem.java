/*
 * Presents a named object as a ruleset item. The container reference is handed to
 * AbstractRulesetItem, and a NamedObject is built from the content. Every getter, toString and
 * equals forwards to that NamedObject, so the object's data is always read through it and never
 * from the content here. The container takes no part in printing or equality.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

/**
 * Implementation class for the {@link NdTemplateRepositorySrlNamedObjectRulesetItem} interface.
 * 
 */
class NamedObjectItem extends AbstractRulesetItem
                      implements NdTemplateRepositorySrlNamedObjectRulesetItem {

  /**
   * The field is assigned only in the constructor and handles all content-based reading for this
   * item.
   */
  private NamedObject delegate;

  //----------------------------------------------------------
  NamedObjectItem (NdNamedContent _content,
                   NdTemplateRepositorySrlRulesetEntity _container) {
    // The container goes to the superclass, and the content goes only to the delegate; this class
    // keeps no direct reference to the content.
    super (_container);
    delegate = new NamedObject (_content);
  } // NamedObjectItem#NamedObjectItem(NdNamedContent, NdTemplateRepositorySrlRulesetEntity)


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlNamedObjectRulesetItem#getComment()
   */
  public String getComment () {
    // Like the other getters below, this returns whatever the delegate reads, with no conversion
    // added here.
    return delegate.getComment();
  } // NamedObjectItem.getComment()


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlNamedObjectRulesetItem#getName()
   */
  public String getName () {
    return delegate.getName();
  } // NamedObjectItem.getName()


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlNamedObjectRulesetItem#getSrlGenericType()
   */
  public NdTemplateRepositorySrlGenericType getSrlGenericType () {
    // Returns the delegate's generic type unchanged.
    return delegate.getSrlGenericType();
  }


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlNamedObjectRulesetItem#getSrlProperties()
   */
  public NdTemplateRepositorySrlProperty[] getSrlProperties () {
    // Returns the delegate's property array as it comes from the delegate.
    return delegate.getSrlProperties();
  } // NamedObjectItem.getSrlProperties()


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlNamedObjectRulesetItem#getInitializerSrlStmts()
   */
  public NdTemplateRepositorySrlStmt[] getInitializerSrlStmts () {
    // Returns the delegate's initializer statements as they come from the delegate.
    return delegate.getInitializerSrlStmts();
  } // NamedObjectItem.getInitializerSrlStmts()


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlNamedObjectRulesetItem#setComment(String)
   */
  public void setComment (String _comment) {}


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlNamedObjectRulesetItem#setName(String)
   */
  public void setName (String _name) {}


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlNamedObjectRulesetItem#setSrlGenericType(NdTemplateRepositorySrlGenericType)
   */
  public void setSrlGenericType (NdTemplateRepositorySrlGenericType _genericType) {}


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlNamedObjectRulesetItem#setSrlProperties(NdTemplateRepositorySrlProperty[])
   */
  public void setSrlProperties (NdTemplateRepositorySrlProperty[] _properties) {}


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlNamedObjectRulesetItem#setInitializerSrlStmts(NdTemplateRepositorySrlStmt[])
   */
  public void setInitializerSrlStmts (NdTemplateRepositorySrlStmt[] _initializerStmts) {}



  //==========================================================
  // Methods overridden from java.lang.Object.
  //==========================================================

  //----------------------------------------------------------
  public String toString () {
    // The item prints exactly like its NamedObject and shows nothing of its container.
    return delegate.toString();
  } // NamedObjectItem#toString()


  //----------------------------------------------------------
  public boolean equals (Object _that) {
    if (_that == null) return false;
    // Only another NamedObjectItem can match, so a bare NamedObject never equals an item, even one
    // built from the same content.
    if (!(_that instanceof NamedObjectItem)) return false;

    NamedObjectItem that = (NamedObjectItem) _that;

    // Equality ignores the container: two items in different containers are equal when their
    // delegates are equal.
    return delegate.equals (that.delegate);
  } // NamedObjectItem#equals(Object)


} // class NamedObjectItem
