/*
 * Exposes an association stored in a named-content node. Its two ends are parsed from the child
 * nodes "assoc-from" and "assoc-to" on every read, and toString and equals are built from those
 * parsed ends.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

/**
 * An SRL Association.
 */
class SrlAssociation
  extends SrlObjectBase
  implements NdTemplateRepositorySrlAssociation
{
  SrlAssociation(NdNamedContent content)
  {
    super(content);
  }

  public NdTemplateRepositorySrlGenericType getFromSrlGenericType()
  {
    return parseGenericType(getContent().getChildByName(
          "assoc-from"));
  }

  public NdTemplateRepositorySrlGenericType getToSrlGenericType()
  {
    return parseGenericType(getContent().getChildByName(
          "assoc-to"));
  }

  public void setFromSrlGenericType(NdTemplateRepositorySrlGenericType genericType)
  {
  }

  public void setToSrlGenericType(NdTemplateRepositorySrlGenericType genericType)
  {
  }

  public String toString()
  {
    // If the from end prints as A and the to end as B, this yields "association from A to B".
    return new StringBuffer().append(
        "association from ").append(getFromSrlGenericType().toString()).append(
        " to ").append(getToSrlGenericType().toString()).toString();
  }

  public boolean equals(Object otherObj)
  {
    if ((otherObj == null) || !(otherObj instanceof SrlAssociation))
    {
      return false;
    }

    SrlAssociation other = (SrlAssociation)otherObj;

    // Two associations are equal only when both their from ends and their to ends are equal, so
    // swapping the ends gives a different association.
    if (getFromSrlGenericType().equals(other.getFromSrlGenericType()) &&
        getToSrlGenericType().equals(other.getToSrlGenericType()))
    {
      return true;
    }

    return false;
  }
}
