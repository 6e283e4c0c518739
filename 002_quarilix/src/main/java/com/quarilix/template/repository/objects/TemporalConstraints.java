/*
 * Represents an optional time window with an "everyday" flag from an attribute and "from" and "to"
 * bounds read as text from two named children. toString prints a phrase only when at least one
 * bound is non-empty. equals compares the flag and both bounds, treating null as a value of its
 * own.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

/**
 * Implementation of the {@link NdTemplateRepositorySrlTemporalConstraints} interface.
 * 
 */
class TemporalConstraints extends SrlObjectBase
                          implements NdTemplateRepositorySrlTemporalConstraints {

  //----------------------------------------------------------
  TemporalConstraints (NdNamedContent _content) {
    super (_content);
  } // TemporalConstraints#TemporalConstraints(NdNamedContent)


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlTemporalConstraints#getEveryday()
   */
  public boolean getEveryday () {
    // When the attribute is absent, the flag defaults to false.
    return getBooleanAttribute (getContent(), "everyday", false);
  }


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlTemporalConstraints#getTemporalFromConstraint()
   */
  public String getTemporalFromConstraint () {
    // The start and end bounds come from separate named children, so either can be missing
    // independently.
    return getTextContent (getContent().getChildByName ("temporal-from-constraint"));
  } // TemporalConstraints#getTemporalFromConstraint()


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlTemporalConstraints#getTemporalToConstraint()
   */
  public String getTemporalToConstraint () {
    return getTextContent (getContent().getChildByName ("temporal-to-constraint"));
  } // TemporalConstraints#getTemporalToConstraint()


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlTemporalConstraints#setEveryday(boolean)
   */
  public void setEveryday (boolean _everyday) {}


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlTemporalConstraints#setTemporalFromConstraint(String)
   */
  public void setTemporalFromConstraint (String _temporalFromConstraint) {}


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlTemporalConstraints#setTemporalToConstraint(String)
   */
  public void setTemporalToConstraint (String _temporalToConstraint) {}



  //==========================================================
  // Methods overridden from java.lang.Object.
  //==========================================================

  //----------------------------------------------------------
  public String toString () {
    StringBuffer sb = new StringBuffer();
    String fc = getTemporalFromConstraint();
    String tc = getTemporalToConstraint();
    // A bound is printed only when it is non-null and non-empty, and each printed bound ends with
    // a space.
    sb.append (fc != null && fc.length() > 0 ? "from " + fc + " " : "");
    sb.append (tc != null && tc.length() > 0 ? "to " + tc + " " : "");
    // The prefixes are added only when some bound was printed. "everyday " is inserted at the
    // front first and "effective " in front of it, giving, for example, "effective everyday from A
    // to B ". With no bounds the result is "", even when the flag is true.
    if (sb.length() > 0) {
      if (getEveryday()) sb.insert (0, "everyday ");
      sb.insert (0, "effective ");
    }

    return sb.toString();
  } // TemporalConstraints#toString()


  //----------------------------------------------------------
  public boolean equals (Object _that) {
    if (_that == null) return false;

    TemporalConstraints that = null;

    // The cast and its caught exception serve as the type check, so subclasses also pass.
    try { that = (TemporalConstraints) _that; }
    catch (ClassCastException ex) { return false; }

    if (getEveryday() != that.getEveryday()) return false;
    String fc = getTemporalFromConstraint();
    String tc = getTemporalToConstraint();
    // Bounds are compared with null handled explicitly. Unlike toString, which prints null and ""
    // the same way, equals treats them as different.
    if (fc == null ? that.getTemporalFromConstraint() != null : !fc.equals (that.getTemporalFromConstraint())) return false;
    if (tc == null ? that.getTemporalToConstraint() != null : !tc.equals (that.getTemporalToConstraint())) return false;

    return true;
  } // TemporalConstraints#equals(Object)


} // class TemporalConstraints
