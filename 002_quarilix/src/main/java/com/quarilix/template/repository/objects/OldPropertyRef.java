/*
 * Represents a reference to the old value of a property, identified only by the text of its
 * "prop-name" child. toString prints it in parentheses, and equals compares the property names.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

/**
 * Implementation of the {@link NdTemplateRepositorySrlOld} interface.
 * 
 */
class OldPropertyRef extends SrlObjectBase
                     implements NdTemplateRepositorySrlOld {

  //----------------------------------------------------------
  OldPropertyRef (NdNamedContent _content) {
    super (_content);
  } // OldPropertyRef#OldPropertyRef(NdNamedContent)


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlOld#getPropName()
   */
  public String getPropName () {
    // The name is found by child name and reread on every call.
    return getTextContent (getContent().getChildByName ("prop-name"));
  } // OldPropertyRef#getPropName()


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlOld#setPropName(String)
   */
  public void setPropName (String _propName) {}



  //==========================================================
  // Methods overridden from java.lang.Object.
  //==========================================================

  //----------------------------------------------------------
  public String toString () {
    // For example, a property named "status" prints as "(old status)".
    StringBuffer sb = new StringBuffer ("(old ");
    sb.append (getPropName());
    sb.append (")");
    return sb.toString();
  } // OldPropertyRef#toString()


  //----------------------------------------------------------
  public boolean equals (Object _that) {
    if (_that == null) return false;
    if (!(_that instanceof OldPropertyRef)) return false;

    OldPropertyRef that = (OldPropertyRef) _that;

    // The property name is the only part compared, so any two references to the same name are
    // equal.
    return getPropName().equals (that.getPropName());
  } // OldPropertyRef#equals(Object)


} // class OldPropertyRef
