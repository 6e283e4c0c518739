/*
 * Integer literal node whose value is the node's text, parsed as a long each time it is read; the
 * setter does nothing.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

class SrlConstIntegerImpl extends SrlObjectBase implements NdTemplateRepositorySrlConstInteger {
  SrlConstIntegerImpl (NdNamedContent content) {
    super (content);
  }

  // content

  public long getValue() {
    // The text is the concatenation of all direct text children, so text split across several text
    // elements is parsed as one number.
    String value = getTextContent (getContent());
    try {
      return Long.parseLong (value);
    }
    catch (NumberFormatException e) {
      // return -1 if not parsable
      return -1;
    }
  }

  // setters are unsupported

  public void setValue (long value) {
  }


  public String toString() {
    return new Long (getValue()).toString();
  }

  public boolean equals(Object o) {
    if (o == null || (!(o instanceof SrlConstIntegerImpl)))
      return false;
    SrlConstIntegerImpl other = (SrlConstIntegerImpl)o;
    // Compares parsed values, so two nodes with text 007 and 7 are equal.
    if (getValue() != other.getValue())
      return false;
    else
      return true;
  }
}
