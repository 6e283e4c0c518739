/*
 * Represents a literal whose value is the text of its own content node rather than of a child.
 * toString shows the value in single quotes, and equals compares the text.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

/**
 * Implementation of the {@link NdTemplateRepositorySrlConstTimeStamp} interface.
 * 
 */
class StringLiteral extends SrlObjectBase
                    implements NdTemplateRepositorySrlConstTimeStamp {

  //----------------------------------------------------------
  StringLiteral (NdNamedContent _content) {
    super (_content);
  } // StringLiteral#StringLiteral(NdNamedContent)


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlConstTimeStamp#getValue()
   */
  public String getValue () { return getTextContent (getContent()); }


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlConstTimeStamp#setValue(String)
   */
  public void setValue (String _value) {}



  //==========================================================
  // Methods overridden from java.lang.Object.
  //==========================================================

  //----------------------------------------------------------
  public String toString () {
    // The value is placed between single quotes exactly as read; for example, "abc" prints as
    // 'abc'.
    StringBuffer sb = new StringBuffer ("'");
    sb.append (getValue());
    sb.append ('\'');
    return sb.toString();
  } // StringLiteral#toString()


  //----------------------------------------------------------
  public boolean equals (Object _that) {
    if (_that == null) return false;
    if (!(_that instanceof StringLiteral)) return false;

    StringLiteral that = (StringLiteral) _that;

    // Equality depends only on the literal's text.
    return getValue().equals (that.getValue());
  } // StringLiteral#equals(Object)


} // class StringLiteral
