/*
 * Read-only view of an array type node in the template content. The dimension and fixed flag come
 * from the node's attributes, and the element type from its type, array or association child.
 * Printing and equality are built on these three values.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

class SrlArrayImpl extends SrlObjectBase implements NdTemplateRepositorySrlArray {
  SrlArrayImpl (NdNamedContent content) {
    super (content);
  }

  // attributes

  public int getDimension() {
    // -1 stands for a missing dimension attribute, which toString then leaves out of the printed
    // text.
    return getIntAttribute(getContent(), "dimension", -1);
  }

  public boolean getFixed() {
    return getBooleanAttribute(getContent(), "fixed", false);
  }

  // content

  public NdTemplateRepositorySrlGenericType getSrlGenericType() {
    return parseGenericType (getContent());
  }


  // unsupported methods

  public void setDimension (int dimension) {
    // unsupported
  }


  public void setFixed (boolean fixed) {
    // unsupported
  }

  public void setSrlGenericType (NdTemplateRepositorySrlGenericType object) {
    // unsupported
  }

  // printing

  public String toString() {
    int dim = getDimension();
    // For a fixed node with dimension 3, this gives "fixed array of 3 " followed by the element
    // type's text.
    return (getFixed() ? "fixed " : "") + "array of " +
           (dim == -1 ? "" : dim + " ") + getSrlGenericType().toString();
  }

  public boolean equals(Object o) {
    if (o == null || (!(o instanceof SrlArrayImpl)))
      return false;
    SrlArrayImpl other = (SrlArrayImpl)o;
    if (getFixed() != other.getFixed() ||
        getDimension() != other.getDimension() ||
        !getSrlGenericType().equals(other.getSrlGenericType()))
      return false;
    else
      return true;
  }
}
