/*
 * Represents a quantified test over items of a generic type. The content's first element supplies
 * both the quantifier, through its element name, and an optional count, through its text. The
 * optional "structured-collection" and "structured-constraint" children narrow the items, and the
 * "test" child holds the condition they must satisfy. Each getter reparses the node. toString
 * assembles the parts into one parenthesized phrase, and equals compares every part, treating a
 * missing collection or constraint as null.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdNamedContent;

/**
 * Implementation of the {@link NdTemplateRepositorySrlQuantifiedTest}
 * interface.
 * 
 */
class QuantifiedTest extends SrlObjectBase
                     implements NdTemplateRepositorySrlQuantifiedTest {

  //----------------------------------------------------------
  QuantifiedTest (NdNamedContent _content) {
    super (_content);
  } // QuantifiedTest#QuantifiedTest(NdNamedContent)


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlQuantifiedTest#getSrlGenericType()
   */
  public NdTemplateRepositorySrlGenericType getSrlGenericType () {
    NdTemplateRepositorySrlGenericType result = null;

    // The generic type is parsed from the whole node, so parseGenericType chooses where to look
    // inside it.
    result = parseGenericType (getContent());

    return result;
  } // QuantifiedTest#getSrlGenericType()


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlQuantifiedTest#getOperator()
   */
  public int getOperator () {
    int result = 0;
    // The element's name, not its text, selects the quantifier.
    String operater = ((NdNamedContent) getContent().getElementAt (0)).getName();

    // The mapping is "every" to 65, "at-least" to 66, "at-most" to 67, "exactly" to 68 and "zero"
    // to 150; any other name gives -1. toString passes these codes to operatorToString, and equals
    // compares them.
    if ("at-least".equals (operater))
      result = 66;
    else if ("at-most".equals (operater))
      result = 67;
    else if ("every".equals (operater))
      result = 65;
    else if ("exactly".equals (operater))
      result = 68;
    else if ("zero".equals (operater))
      result = 150;
    else result = -1;

    return result;
  } // QuantifiedTest#getOperator()


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlQuantifiedTest#getCardinality()
   */
  public int getCardinality () {
    int result = 0;
    // This is the same first element that getOperator reads, but here its text is used instead of
    // its name.
    NdNamedContent element = (NdNamedContent) getContent().getElementAt (0);
    String cardinality = getTextContent (element);

    // Missing text, or text that Integer.parseInt rejects such as "many" or "2.5", gives -1. For
    // example, text "3" gives 3. toString omits the count whenever the value is -1.
    if (cardinality == null) result = -1;
    else {
      try { result = Integer.parseInt (cardinality); }
      catch (NumberFormatException ex) { result = -1; }
    }

    return result;
  } // QuantifiedTest#getCardinality()


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlQuantifiedTest#getCollectionSrlExpr()
   */
  public NdTemplateRepositorySrlExpr getCollectionSrlExpr () {
    NdTemplateRepositorySrlExpr result = null;
    NdContentContainer collectionClause = null;
    NdNamedContent structuredCollection = null;

    // The collection clause is optional and is looked up by name.
    collectionClause = getContent().getChildByName ("structured-collection");

    // Only a present clause is parsed, from its first element. An absent clause leaves the result
    // null, which toString omits and equals matches only against another null.
    if (collectionClause != null) {
      structuredCollection = (NdNamedContent) collectionClause.getElementAt (0);
      result = parseExpr (structuredCollection);
    }

    return result;
  } // QuantifiedTest#getCollectionSrlExpr()


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlQuantifiedTest#getConstraintSrlExpr()
   */
  public NdTemplateRepositorySrlExpr getConstraintSrlExpr () {
    NdTemplateRepositorySrlExpr result = null;
    NdContentContainer constraintClause = null;
    NdNamedContent structuredConstraint = null;

    // The constraint clause is optional in the same way as the collection clause, with null
    // meaning absent.
    constraintClause = getContent().getChildByName ("structured-constraint");

    if (constraintClause != null) {
      structuredConstraint = (NdNamedContent) constraintClause.getElementAt (0);
      result = parseExpr (structuredConstraint);
    }

    return result;
  } // QuantifiedTest#getConstraintSrlExpr()


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlQuantifiedTest#getTestSrlExpr()
   */
  public NdTemplateRepositorySrlExpr getTestSrlExpr () {
    // The test child is read without the null check used for the two optional clauses, so it is
    // treated as required.
    NdContentContainer testClause = getContent().getChildByName ("test");
    NdNamedContent test = (NdNamedContent) testClause.getElementAt (0);
    NdTemplateRepositorySrlExpr result = parseExpr (test);
    return result;
  } // QuantifiedTest#getTestSrlExpr()


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlQuantifiedTest#setSrlGenericType(NdTemplateRepositorySrlGenericType)
   */
  public void setSrlGenericType (NdTemplateRepositorySrlGenericType _genericType) {}


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlQuantifiedTest#setOperator(int)
   */
  public void setOperator (int _operator) {}


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlQuantifiedTest#setCardinality(int)
   */
  public void setCardinality (int _cardinality) {}


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlQuantifiedTest#setCollectionSrlExpr(NdTemplateRepositorySrlExpr)
   */
  public void setCollectionSrlExpr (NdTemplateRepositorySrlExpr _collectionSrlExpr) {}


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlQuantifiedTest#setConstraintSrlExpr(NdTemplateRepositorySrlExpr)
   */
  public void setConstraintSrlExpr (NdTemplateRepositorySrlExpr _constraintSrlExpr) {}


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlQuantifiedTest#setTestSrlExpr(NdTemplateRepositorySrlExpr)
   */
  public void setTestSrlExpr (NdTemplateRepositorySrlExpr _testSrlExpr) {}



  //==========================================================
  // Methods overridden from java.lang.Object.
  //==========================================================

  //----------------------------------------------------------
  public String toString () {
    StringBuffer sb = new StringBuffer ("(");

    NdTemplateRepositorySrlExpr collectionExpr = getCollectionSrlExpr();
    NdTemplateRepositorySrlExpr constraintExpr = getConstraintSrlExpr();
    int cardinality = getCardinality();

    // For example, first element "at-least" with text "2", type Order, no collection, a constraint
    // c and a test t give "(", the text operatorToString returns for 66, " 2 Order such that c
    // satisfy t)".
    sb.append (SrlObjectBase.operatorToString (getOperator()));
    sb.append (" ");
    // A count of -1 leaves no count and no extra space.
    sb.append (cardinality != -1 ? cardinality + " " : "");
    sb.append (getSrlGenericType().toString());
    // Each optional clause adds its keyword and leading space only when present.
    sb.append (collectionExpr != null ? " in " + collectionExpr.toString() : "");
    sb.append (constraintExpr != null ? " such that " + constraintExpr.toString() : "");
    sb.append (" satisfy ").append (getTestSrlExpr().toString());
    sb.append (")");

    return sb.toString();
  } // QuantifiedTest#toString()


  //----------------------------------------------------------
  public boolean equals (Object _that) {
    if (_that == null) return false;
    if (!(_that instanceof QuantifiedTest)) return false;

    QuantifiedTest that = (QuantifiedTest) _that;

    NdTemplateRepositorySrlExpr collectionExpr = getCollectionSrlExpr();
    NdTemplateRepositorySrlExpr thatCollectionExpr = that.getCollectionSrlExpr();
    NdTemplateRepositorySrlExpr constraintExpr = getConstraintSrlExpr();
    NdTemplateRepositorySrlExpr thatConstraintExpr = that.getConstraintSrlExpr();

    // The integer parts are compared first, then the type and the test. The optional clauses come
    // last, compared so that two nulls are equal and a single null is not.
    if (getOperator() != that.getOperator()) return false;
    if (getCardinality() != that.getCardinality()) return false;
    if (!getSrlGenericType().equals (that.getSrlGenericType())) return false;
    if (!getTestSrlExpr().equals (that.getTestSrlExpr())) return false;

    if (collectionExpr == null) {
      if (thatCollectionExpr != null) return false;
    } else if (!collectionExpr.equals (thatCollectionExpr)) return false;

    if (constraintExpr == null) {
      if (thatConstraintExpr != null) return false;
    } else if (!constraintExpr.equals (thatConstraintExpr)) return false;

    return true;
  } // QuantifiedTest#equals(Object)


} // class QuantifiedTest
