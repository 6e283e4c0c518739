/*
 * Shared base for the Srl wrapper objects. Each wrapper wraps one content node, and the static
 * helpers read its text and attributes and turn child nodes into the matching wrapper classes by
 * element name. Subclasses call these helpers from their getters, so parsing happens again on
 * every call and nothing is cached here. Nested nodes are handled by recursion, since a wrapper
 * built by parseExpr or parseStmt calls the same helpers on its own children.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.engines.rules.OperatorFormatter;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.repository.base.NdTemplateRepositoryRuntimeException;

import java.util.Vector;

/**
 * Contains most of the factory-like methods used to produce the Srl
 * statements and expressions.
 */
abstract class SrlObjectBase {
  /**
   * The node this wrapper reads from. It is set once by the constructor and reaches subclass
   * getters through getContent.
   */
  private NdNamedContent content;

  protected SrlObjectBase(NdNamedContent content) {
    this.content = content;
  }

  NdNamedContent getContent() {
    return this.content;
  }

  /**
   * Joins the text of direct text children only, skipping named child nodes. A node holding text
   * "ab", then a child element, then text "c" yields "abc". Returns null for null content and an
   * empty string when there are no text children.
   */
  static String getTextContent(NdNamedContent content) {
    if (content != null) {
      StringBuffer buf = new StringBuffer();
      for (int i=0; i < content.getElementCount(); i++) {
        NdContentElement element = content.getElementAt(i);
        if (element instanceof NdText)
          buf.append(((NdText)element).getText());
      }
      return buf.toString();
    }
    else
      return null;
  }

  /**
   * A missing attribute gives the default. A present but non-numeric value such as "3x" does not
   * fall back; it raises the repository runtime exception wrapping the NumberFormatException.
   */
  static int getIntAttribute(NdNamedContent content,
                             String attributeName,
                             int defaultValue) {
    try {
      String s = content.getAttributeValue(attributeName);
      return s == null ? defaultValue : Integer.parseInt(s);
    }
    catch (NumberFormatException e) {
      throw new NdTemplateRepositoryRuntimeException(e);
    }
  }

  static boolean getBooleanAttribute(NdNamedContent content,
                                     String attributeName,
                                     boolean defaultValue) {
    // Only the exact string true counts as true, so "TRUE" or "yes" read as false rather than as
    // the default.
    String s = content.getAttributeValue(attributeName);
    return s == null ? defaultValue : s.equals("true");
  }

  static String getStringAttribute(NdNamedContent content,
                                   String attributeName,
                                   String defaultValue) {
    String s = content.getAttributeValue(attributeName);
    return s == null ? defaultValue : s;
  }


  /**
   * Checks for a type child, then an array child, then an association child, and wraps the first
   * kind found. A node with both type and array children therefore yields the type. Returns null
   * when content is null or none of the three is present.
   */
  static NdTemplateRepositorySrlGenericType parseGenericType (NdNamedContent content) {
    if (content == null) return null;
    int index;
    if ((index = content.locateChild ("type")) != -1)
      return new SrlTypeNode((NdNamedContent)content.getElementAt(index));
    if ((index = content.locateChild ("array")) != -1)
      return new SrlArrayImpl((NdNamedContent)content.getElementAt(index));
    if ((index = content.locateChild ("association")) != -1)
      return new SrlAssociation((NdNamedContent) content.getElementAt(index));
    else
      return null;
  }

  static NdTemplateRepositorySrlExpr parseExpr (NdNamedContent content) {
    if (content == null) return null;
    String name = content.getName();
    // Dispatch is on the element name alone, with exact, case-sensitive matching. An unknown name
    // or null content gives null with no message, unlike parseStmt.
    return name.equals ("arithmetic") ? new ArithmeticExpr (content) :
           name.equals ("available") ? new AvailableExpr (content) :
           name.equals ("between") ? new BetweenTest (content) :
           name.equals ("blank-string-test") ? new BlankStringTest (content) :
           name.equals ("call") ? new FunctionalItemCall (content) :
           name.equals ("cast") ? new CastExpr (content) :
           name.equals ("class-test") ? new TypeTest (content) :
           name.equals ("comparison") ? new ComparisonExpr (content) :
           name.equals ("concat") ? new ConcatExpr (content) :
           name.equals ("const-built-in") ? new BuiltInConst (content) :
           name.equals ("const-date") ? new ConstDate (content) :
           name.equals ("const-integer") ? new SrlConstIntegerImpl (content) :
           name.equals ("const-money") ? new ConstMoney (content) :
           name.equals ("const-real") ? new RealConstant (content) :
           name.equals ("const-string") ? new StringConstant (content) :
           name.equals ("const-time") ? new TimeConst (content) :
           name.equals ("const-time-stamp") ? new StringLiteral (content) :
           name.equals ("empty-collection-test") ? new EmptyCollectionTest (content) :
           name.equals ("indexed") ? new IndexedExpr (content) :
           name.equals ("instantiation") ? new InstantiationExpr (content) :
           name.equals ("identifier") ? new IdentifierExpression (content) :
           name.equals ("it") ? new ItExpr (content) :
           name.equals ("logical") ? new LogicalExpr (content) :
           name.equals ("member-property") ? new MemberProperty (content) :
           name.equals ("method") ? new MethodCall (content) :
           name.equals ("new") ? new NewObjectExpr (content) :
           name.equals ("not") ? new NotExpression (content) :
           name.equals ("old") ? new OldPropertyRef (content) :
           name.equals ("plus-minus-unary") ? new SrlPlusMinusUnaryImpl (content) :
           name.equals ("quantified-test") ? new QuantifiedTest (content) :
           name.equals ("quantity") ? new QuantityExpr (content) :
           name.equals ("raw") ? new RawExpr (content) :
           null;
  }

  static NdTemplateRepositorySrlStmt parseStmt (NdNamedContent content) {
    // Unlike parseExpr, content must not be null here, since its name is read at once.
    String name = content.getName();
    NdTemplateRepositorySrlStmt result =
           name.equals ("arithmetic-assignment") ? new ArithmeticAssignment(content) :
           name.equals ("assignment") ? new SrlAssignmentImpl(content) :
           name.equals ("block") ? new StmtBlock(content) :
           name.equals ("call") ? new FunctionalItemCall(content) :
           name.equals ("create") ? new CreateObjectStatement(content) :
           name.equals ("delete") ? new DeleteStmt(content) :
           name.equals ("for-each") ? new ForEachStatement(content) :
           name.equals ("if") ? new SrlIfImpl(content) :
           name.equals ("instantiation-assignment") ? new InstantiationAssignment(content) :
           name.equals ("local-named-object") ? new LocalObjectDeclaration (content) :
           name.equals ("loop") ? new ConditionalLoop (content) :
           name.equals ("member-property") ? new MemberProperty(content) :
           name.equals ("method") ? new MethodCall(content) :
           name.equals ("raw") ? new RawExpr(content) :
           name.equals ("return") ? new ReturnStmt(content) :
           name.equals ("select") ? new SelectStmt (content) :
           name.equals ("throw") ? new ThrowStmt (content) :
           name.equals ("try") ? new TryStatement (content) :
           name.equals ("variable-declaration") ? new VariableDeclaration(content) :
           null;

    // An unknown name is reported on standard error and still returned as null, so it leaves a
    // null slot in the arrays built by parseStmtsFrom.
    if (result == null)
      System.err.println ("Unknown statement: " + name);
    return result;
  }

  static NdTemplateRepositorySrlStmt[] parseStmts (NdNamedContent content) {
    return parseStmtsFrom (content, 0);
  }

  /**
   * Parses every element from offset to the end, so a node with 4 elements and offset 1 gives a
   * 3-element array. Each element must be a named content node, or the cast fails with
   * ClassCastException.
   */
  static NdTemplateRepositorySrlStmt[] parseStmtsFrom (NdNamedContent content, int offset) {
    if (content == null) return null;
    int elementCount = content.getElementCount();
    NdTemplateRepositorySrlStmt[] stmts = new NdTemplateRepositorySrlStmt[elementCount - offset];
    NdContentElement[] elements = content.getElements();
    for (int i=offset; i < elementCount; i++)
      stmts[i-offset] = parseStmt ((NdNamedContent) elements[i]);
    return stmts;
  }

  static NdTemplateRepositorySrlProperty[] parseProperties (NdNamedContent content) {
    // Returns null when there is no properties child; otherwise it builds one SrlProperty per
    // element of that child, in order.
    NdContentContainer properties = (NdContentContainer) content.getChildByName ("properties");
    if (properties == null) return null;
    int elementCount = properties.getElementCount();
    NdTemplateRepositorySrlProperty[] srlProperties = new NdTemplateRepositorySrlProperty[elementCount];
    for (int i=0; i < elementCount; i++)
      srlProperties[i] = new SrlProperty ((NdNamedContent) properties.getElementAt(i));
    return srlProperties;
  }

  static NdTemplateRepositorySrlGenericArg[] parseGenericArgs (NdNamedContent content,
                                                               int index) {
    // Starting at index, each child named arg becomes an ArgumentExpression and every other child
    // a ParameterBinding. With 5 children and index 2, the array has 3 entries.
    int count = content.getElementCount();
    NdTemplateRepositorySrlGenericArg[] srlGenericArgs =
        new NdTemplateRepositorySrlGenericArg[count - index];
    for (int i=index; i < count; i++) {
      NdNamedContent child = (NdNamedContent) content.getElementAt (i);
      srlGenericArgs[i-index] = "arg".equals (child.getName()) ? (NdTemplateRepositorySrlGenericArg)
                                                              new ArgumentExpression(child) :
                                                              (NdTemplateRepositorySrlGenericArg)
                                                              new ParameterBinding (child);
    }
    return srlGenericArgs;
  }

  static NdTemplateRepositorySrlParameter[] parseParameters (NdNamedContent content) {
    // get the parameters element
    NdContentContainer parameters = (NdContentContainer) content.getChildByName ("parameters");
    // return null if not found
    if (parameters == null) return null;
    // else get child count
    int elementCount = parameters.getElementCount();
    // create the parms
    NdTemplateRepositorySrlParameter[] srlParameters = new NdTemplateRepositorySrlParameter[elementCount];
    // for each parm in the parms objects, create  a parm wrapper
    for (int i=0; i < elementCount; i++)
      srlParameters[i] = new ParameterDecl ((NdNamedContent) parameters.getElementAt(i));
    return srlParameters;
  }


  static NdTemplateRepositoryRuleflowAssignment[] parseAssignments (NdNamedContent content) {
    // Like parseProperties but without a wrapper child: everything from the first assignment
    // element to the end is treated as an assignment. A node with 6 elements whose first
    // assignment is at index 3 yields 3 entries.
    int index = content.locateChild ("assignment");
    if (index == -1) return null;
    int elementCount = content.getElementCount();
    NdTemplateRepositoryRuleflowAssignment[] assignments =
        new NdTemplateRepositoryRuleflowAssignment[elementCount-index];
    for (int i=index; i < elementCount; i++)
      assignments[i-index] = new RuleflowAssignmentNode ((NdNamedContent) content.getElementAt(i));
    return assignments;
  }

  static NdTemplateRepositoryRuleflowEvent[] parseEvents (NdNamedContent content) {
    Vector vec = new Vector();
    int count = -1;
    // The search restarts one past the last match. count starts at -1, so the first search begins
    // at 0, and after a match at 2 the next begins at 3. Unlike parseAssignments, events may be
    // mixed with other children, and an empty array rather than null means none were found.
    while ((count = content.locateChild ("event", ++count)) != -1)
      vec.addElement (new RuleflowEventNode ((NdNamedContent)content.getElementAt (count)));

    NdTemplateRepositoryRuleflowEvent[] result = new NdTemplateRepositoryRuleflowEvent[vec.size()];
    vec.copyInto (result);
    return result;
  }

  static NdTemplateRepositoryRuleflowVariable[] parseVariables (NdNamedContent content) {
    Vector vec = new Vector();
    int count = -1;
    // Same scan as parseEvents, collecting variable children in document order.
    while ((count = content.locateChild ("variable", ++count)) != -1)
      vec.addElement (new RuleflowVariableObject ((NdNamedContent)content.getElementAt (count)));

    NdTemplateRepositoryRuleflowVariable[] result = new NdTemplateRepositoryRuleflowVariable[vec.size()];
    vec.copyInto (result);
    return result;
  }

  static String operatorToString (int op) {
    return formatOperator (op, false, false);
  }

  /**
   * Inversion is applied before mirroring, and OperatorFormatter then turns the resulting operator
   * code into text.
   */
  static String formatOperator(int op, boolean invert, boolean mirror) {
    if (invert)
      op = OperatorFormatter.invert(op);
    if (mirror)
      op = OperatorFormatter.mirror(op);

    return OperatorFormatter.toText(op);
  }

  static boolean arraysEqual (Object[] arr1, Object[] arr2) {
    // Two nulls are equal, and null never equals a non-null array. Otherwise the lengths must
    // match and elements are compared pairwise with the first array's equals, so its elements must
    // be non-null.
    if (arr1 == null)
      return arr2 == null;
    int length = arr1.length;
    if (arr2 == null || arr2.length != length)
      return false;
    for (int i=0; i < length; i++)
      if (!arr1[i].equals (arr2[i]))
        return false;
    return true;
  }

}
