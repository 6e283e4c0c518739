/*
 * Represents a method call made of a receiver expression, a method name and generic arguments, all
 * read from one content node on demand. The receiver comes from the first element, the name from
 * the "method-name" child, and the arguments from parseGenericArgs. toString picks one of two
 * printed forms based on the arguments, and equals compares name, receiver and arguments.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

/**
 * Implementation of the {@link NdTemplateRepositorySrlMethod}
 * interface.
 * 
 */
class MethodCall extends SrlObjectBase
                 implements NdTemplateRepositorySrlMethod {

  //----------------------------------------------------------
  MethodCall (NdNamedContent _content) {
    super (_content);
  } // MethodCall#MethodCall(NdNamedContent)


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlMethod#getMethodName()
   */
  public String getMethodName () {
    // The name is looked up by child name, independent of element order.
    return getTextContent (getContent().getChildByName ("method-name"));
  } // MethodCall#getMethodName()


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlMethod#getSrlExpr()
   */
  public NdTemplateRepositorySrlExpr getSrlExpr () {
    NdTemplateRepositorySrlExpr result = null;

    // The receiver is found by position: element 0 must be named content, or the cast throws
    // ClassCastException.
    NdNamedContent structuredExpr = (NdNamedContent) getContent().getElementAt (0);
    result = parseExpr (structuredExpr);

    return result;
  } // MethodCall#getSrlExpr()


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlMethod#getSrlGenericArgs()
   */
  public NdTemplateRepositorySrlGenericArg[] getSrlGenericArgs () {
    NdTemplateRepositorySrlGenericArg[] result = null;
    // The arguments are parsed from the whole content node, with the fixed value 2 passed to
    // parseGenericArgs.
    result = parseGenericArgs (getContent(), 2);
    return result;
  }


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlMethod#setMethodName(String)
   */
  public void setMethodName (String _methodName) {}


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlMethod#setSrlExpr(NdTemplateRepositorySrlExpr)
   */
  public void setSrlExpr (NdTemplateRepositorySrlExpr _srlExpr) {}


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlMethod#setSrlGenericArgs(NdTemplateRepositorySrlGenericArg[])
   */
  public void setSrlGenericArgs (NdTemplateRepositorySrlGenericArg[] _args) {}



  //==========================================================
  // Methods overridden from java.lang.Object.
  //==========================================================

  //----------------------------------------------------------
  public String toString () {
    StringBuffer sb = new StringBuffer();

    NdTemplateRepositorySrlGenericArg[] args = getSrlGenericArgs();
    // The "call ... with {...}" form is chosen only when there are at least two arguments and the
    // first is a Binding. For example, arguments [binding b, x] give "call m on e with {b, x}". A
    // single binding argument gives "e.m(b)", and null arguments give "e.m()".
    boolean parameterizedMethodCall = args != null && args.length > 1 &&
                                      args[0] instanceof NdTemplateRepositorySrlBinding;

    if (parameterizedMethodCall) {
      sb.append ("call ");
      sb.append (getMethodName());
      sb.append (" on ");
      sb.append (getSrlExpr().toString());
      sb.append (" with {");
    }
    else {
      sb.append (getSrlExpr().toString());
      sb.append ('.');
      sb.append (getMethodName());
      sb.append ('(');
    }

    // A null array adds no arguments. Every argument after the first is preceded by ", ".
    if (args != null) for (int ndx = 0; ndx < args.length; ndx++) {
      if (ndx > 0) sb.append (", ");
      sb.append (args[ndx].toString());
    }
    // The closing character matches the opening chosen above: a brace for the call form, a
    // parenthesis for the dotted form.
    sb.append (parameterizedMethodCall ? '}' : ')');

    return sb.toString();
  } // MethodCall#toString()


  //----------------------------------------------------------
  public boolean equals (Object _that) {
    if (_that == null) return false;
    if (!(_that instanceof MethodCall)) return false;

    MethodCall that = (MethodCall) _that;

    // The cheap name comparison comes first. The receiver and the argument arrays, compared
    // through arraysEqual, are parsed only when the earlier parts match.
    if (!getMethodName().equals (that.getMethodName())) return false;
    if (!getSrlExpr().equals (that.getSrlExpr())) return false;

    NdTemplateRepositorySrlGenericArg[] args = getSrlGenericArgs();
    NdTemplateRepositorySrlGenericArg[] thatArgs = that.getSrlGenericArgs();
    if (!arraysEqual (args, thatArgs)) return false;

    return true;
  } // MethodCall#equals(Object)


} // class MethodCall
