/*
 * Represents a type test that checks whether an expression is, or with the "negated" attribute is
 * not, of a given generic type. The expression is parsed from the content's first element, and the
 * type from the whole node. toString prints the test in parentheses, and equals compares the flag,
 * the expression and the type.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

/**
 * Implementation of the {@link NdTemplateRepositorySrlClassTest} interface.
 * 
 */
class TypeTest extends SrlObjectBase
               implements NdTemplateRepositorySrlClassTest {

  //----------------------------------------------------------
  TypeTest (NdNamedContent _content) {
    super (_content);
  } // TypeTest#TypeTest(NdNamedContent)


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlClassTest#getNegated()
   */
  public boolean getNegated () {
    // When the attribute is absent, the flag defaults to false, so the test is positive unless it
    // says otherwise.
    return getBooleanAttribute (getContent(), "negated", false);
  }


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlClassTest#getSrlExpr()
   */
  public NdTemplateRepositorySrlExpr getSrlExpr () {
    // The expression is found by position: element 0 must be named content, or the cast throws
    // ClassCastException.
    NdNamedContent structuredExpr = (NdNamedContent) getContent().getElementAt (0);
    NdTemplateRepositorySrlExpr result = parseExpr (structuredExpr);
    return result;
  }


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlClassTest#getSrlGenericType()
   */
  public NdTemplateRepositorySrlGenericType getSrlGenericType () {
    // The whole node is passed, so parseGenericType decides where the type sits inside it.
    NdTemplateRepositorySrlGenericType result = parseGenericType (getContent());
    return result;
  } // TypeTest#getSrlGenericType()


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlClassTest#setNegated(boolean)
   */
  public void setNegated (boolean _negated) {}


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlClassTest#setSrlExpr(NdTemplateRepositorySrlExpr)
   */
  public void setSrlExpr (NdTemplateRepositorySrlExpr _expr) {}


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlClassTest#setSrlGenericType(NdTemplateRepositorySrlGenericType)
   */
  public void setSrlGenericType (NdTemplateRepositorySrlGenericType _genericType) {}



  //==========================================================
  // Methods overridden from java.lang.Object.
  //==========================================================

  //----------------------------------------------------------
  public String toString () {
    StringBuffer sb = new StringBuffer ("(");
    sb.append (getSrlExpr().toString());
    // For example, an expression printing "x" with type T gives "(x is a T)", or "(x is not a T)"
    // when negated.
    sb.append (getNegated() ? " is not a " : " is a ");
    sb.append (getSrlGenericType().toString());
    sb.append (")");
    return sb.toString();
  } // TypeTest#toString()


  //----------------------------------------------------------
  public boolean equals (Object _that) {
    if (_that == null) return false;
    if (!(_that instanceof TypeTest)) return false;

    TypeTest that = (TypeTest) _that;

    // The flag is compared first, so tests that differ only in negation return without parsing
    // either expression.
    if (getNegated() != that.getNegated()) return false;
    if (!getSrlExpr().equals (that.getSrlExpr())) return false;
    if (!getSrlGenericType().equals (that.getSrlGenericType())) return false;

    return true;
  } // TypeTest#equals(Object)


} // class TypeTest
