/*
 * Parameter declaration with an optional comment, a name and a generic type. toString prints the
 * comment as a leading "// " line when one is present, then "name : a Type". equals compares only
 * the name and the type.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

class ParameterDecl extends SrlObjectBase 
        implements NdTemplateRepositorySrlParameter {

  ParameterDecl(NdNamedContent content) {
    super(content);
  }

  public String getComment() {
    return getTextContent(getContent().getChildByName("comment"));
  }
  
  public String getName() {
    return getTextContent(getContent().getChildByName("name"));
  }

  public NdTemplateRepositorySrlGenericType getSrlGenericType() {
    return parseGenericType(getContent());
  }
  
  public void setComment(String c) {
  }

  public void setName(String v) {
  }

  public void setSrlGenericType(NdTemplateRepositorySrlGenericType t) {
  }
  
  public String toString() {
    StringBuffer buf = new StringBuffer();
    String c = getComment();
    // A null comment drops that line, so the output is just, for example, "count : a Integer".
    if (c != null) {
      buf.append("// ");
      buf.append(c);
      buf.append('\n');
    }
    buf.append(getName());
    buf.append(" : a ");
    buf.append(getSrlGenericType().toString());
    return buf.toString();
  }
  
  public boolean equals(Object o) {
    if (null == o) {
      return false;
    }
    ParameterDecl lp;
    try {
      // A cast failure returns false for an argument of any other class.
      lp = (ParameterDecl) o;
    } catch (ClassCastException cce) {
      return false;
    }
    // The comment is not compared, so two parameters differing only in their comment are equal.
    if (getName().equals(lp.getName()) && 
        getSrlGenericType().equals(lp.getSrlGenericType())) {
      return true;
    } else {
      return false;
    }
  }
}
