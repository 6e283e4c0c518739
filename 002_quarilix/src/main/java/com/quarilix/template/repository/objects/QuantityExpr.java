/*
 * Represents a quantity: a value expression parsed from the content's first element, paired with a
 * unit read as text from the "unit" child. toString prints the value in inner parentheses followed
 * by the unit, and equals compares both parts.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

/**
 * Implementation of the {@link NdTemplateRepositorySrlQuantity} interface.
 * 
 */
class QuantityExpr extends SrlObjectBase
                   implements NdTemplateRepositorySrlQuantity {

  //----------------------------------------------------------
  QuantityExpr (NdNamedContent _content) {
    super (_content);
  } // QuantityExpr#QuantityExpr(NdNamedContent)


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlQuantity#getSrlExpr()
   */
  public NdTemplateRepositorySrlExpr getSrlExpr () {
    NdTemplateRepositorySrlExpr result = null;
    // The value is found by position: element 0 must be named content, or the cast throws
    // ClassCastException.
    NdNamedContent srlExpr = (NdNamedContent) getContent().getElementAt (0);

    result = parseExpr (srlExpr);

    return result;
  } // QuantityExpr#getSrlExpr()


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlQuantity#getUnit()
   */
  public String getUnit () {
    // The unit is looked up by child name and reread on every call.
    return getTextContent (getContent().getChildByName ("unit"));
  } // QuantityExpr#getUnit()


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlQuantity#setSrlExpr(NdTemplateRepositorySrlExpr)
   */
  public void setSrlExpr (NdTemplateRepositorySrlExpr _srlExpr) {}


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlQuantity#setUnit(String)
   */
  public void setUnit (String _unit) {}



  //==========================================================
  // Methods overridden from java.lang.Object.
  //==========================================================

  //----------------------------------------------------------
  public String toString () {
    // For example, a value printing "5" with the unit "kg" gives "((5) kg)". The inner parentheses
    // keep the value separate from the unit.
    StringBuffer sb = new StringBuffer ("((");
    sb.append (getSrlExpr().toString());
    sb.append (") ");
    sb.append (getUnit());
    sb.append (")");
    return sb.toString();
  } // QuantityExpr#toString()


  //----------------------------------------------------------
  public boolean equals (Object _that) {
    if (_that == null) return false;
    if (!(_that instanceof QuantityExpr)) return false;

    QuantityExpr that = (QuantityExpr) _that;

    // The unit is compared first, so when the units differ, neither value expression is parsed.
    if (!getUnit().equals (that.getUnit())) return false;
    if (!getSrlExpr().equals (that.getSrlExpr())) return false;

    return true;
  } // QuantityExpr#equals(Object)


} // class QuantityExpr
