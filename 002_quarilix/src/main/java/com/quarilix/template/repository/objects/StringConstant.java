/*
 * String literal whose value is the text of the content node itself. It prints wrapped in double
 * quotes, and equals compares the text.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

class StringConstant extends SrlObjectBase 
  implements NdTemplateRepositorySrlConstString {
  
  StringConstant(NdNamedContent content) {
    super(content);
  }
  
  public String getValue() {
    return getTextContent(getContent());
  }
  
  public void setValue(String s) {
  }
  
  public String toString() {
    // A value of abc is printed as "abc", with the quotes included.
    return new StringBuffer("\"").append(getValue()).append("\"").toString();
  }
  
  public boolean equals(Object o) {
    if (null == o || !(o instanceof StringConstant)) {
      return false;
    }
    StringConstant bj = (StringConstant) o;
    return getValue().equals(bj.getValue());
  }
}
