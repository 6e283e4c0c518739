/*
 * Models a call to a named functional item, with generic arguments parsed from the content from
 * index 1 on. toString picks one of two printed syntaxes depending on the arguments. equals
 * compares the name and then the argument arrays.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

class FunctionalItemCall extends SrlObjectBase
    implements NdTemplateRepositorySrlCall {

  FunctionalItemCall(NdNamedContent content) {
    super(content);
  }
  
  public String getFunctionalItemName() {
    return getTextContent(getContent().getChildByName("functional-item-name"));
  }
  
  public NdTemplateRepositorySrlGenericArg[] getSrlGenericArgs() {
    // Parsing starts at index 1, passing over element 0.
    return parseGenericArgs(getContent(), 1);
  }
  
  public void setFunctionalItemName(String s) {
  }
  
  public void setSrlGenericArgs(NdTemplateRepositorySrlGenericArg[] a) {
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    NdTemplateRepositorySrlGenericArg args[] = getSrlGenericArgs();
    // several arguments starting with a binding are printed as "execute ... with {...}"
    boolean isOldStyle = args != null && args.length > 1 && args[0] instanceof NdTemplateRepositorySrlBinding;
    // For example, three arguments whose first is a binding print as "execute f with {a, b, c}",
    // while a lone binding still prints as "f(a)".
    if (isOldStyle) {
      buf.append("execute ");
      buf.append(getFunctionalItemName());
      buf.append(" with {");
    } else {
      buf.append(getFunctionalItemName());
      buf.append('(');
    }
    // A null argument array prints only the opening and closing marks, as in "f()".
    if (args != null) {
      for (int i = 0; i < args.length; i ++) {
        if (i > 0)
          buf.append(", ");
        buf.append(args[i].toString());
      }
    }
    buf.append(isOldStyle ? '}' : ')');
    return buf.toString();
  }
  
  public boolean equals(Object o) {
    if (null == o  || !(o instanceof FunctionalItemCall)) {
      return false;
    }
    FunctionalItemCall dm = (FunctionalItemCall) o;
    // The names are compared before the arguments, so argument parsing is skipped when the names
    // already differ.
    if (!getFunctionalItemName().equals(dm.getFunctionalItemName()))
      return false;
    if (!arraysEqual(getSrlGenericArgs(), dm.getSrlGenericArgs()))
      return false;
    return true;
  }
}
