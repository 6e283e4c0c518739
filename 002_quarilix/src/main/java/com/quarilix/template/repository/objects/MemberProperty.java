/*
 * Represents access to a named property of an object expression. The object is parsed from the
 * content's first element, and the name is read as text from the "prop-name" child. toString
 * prints "object.property", and equals requires both the name and the object to match.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

/**
 * Implementation of the {@link NdTemplateRepositorySrlMemberProperty} interface.
 * 
 */
class MemberProperty extends SrlObjectBase
                     implements NdTemplateRepositorySrlMemberProperty {

  //----------------------------------------------------------
  MemberProperty (NdNamedContent _content) {
    super (_content);
  } // MemberProperty#MemberProperty(NdNamedContent)


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlMemberProperty#getPropName()
   */
  public String getPropName () {
    // The name is found by child name and reread on every call.
    return getTextContent (getContent().getChildByName ("prop-name"));
  } // MemberProperty#getPropName()


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlMemberProperty#getSrlExpr()
   */
  public NdTemplateRepositorySrlExpr getSrlExpr () {
    NdTemplateRepositorySrlExpr result = null;
    // The object expression is found by position and must be named content at element 0, or the
    // cast throws ClassCastException.
    NdNamedContent structuredExpr = (NdNamedContent) getContent().getElementAt (0);

    result = parseExpr (structuredExpr);

    return result;
  } // MemberProperty#getSrlExpr()


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlMemberProperty#setPropName(String)
   */
  public void setPropName (String _propName) {}


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlMemberProperty#setSrlExpr(NdTemplateRepositorySrlExpr)
   */
  public void setSrlExpr (NdTemplateRepositorySrlExpr _srlExpr) {}



  //==========================================================
  // Methods overridden from java.lang.Object.
  //==========================================================

  //----------------------------------------------------------
  public String toString () {
    // For example, an object that prints as "order" with the property "total" gives "order.total".
    return new StringBuffer (getSrlExpr().toString())
               .append (".").append (getPropName()).toString();
  } // MemberProperty#toString()


  //----------------------------------------------------------
  public boolean equals (Object _that) {
    if (_that == null) return false;
    if (!(_that instanceof MemberProperty)) return false;

    MemberProperty that = (MemberProperty) _that;

    // The name is compared first, so when the names differ, neither object expression is parsed.
    if (!getPropName().equals (that.getPropName())) return false;
    if (!getSrlExpr().equals (that.getSrlExpr())) return false;

    return true;
  } // MemberProperty#equals(Object)


} // class MemberProperty
