/*
 * Reads a property's comment, name and generic type from its content node on each call, and builds
 * toString and equals on those reads. The type is parsed from the property node itself rather than
 * from a child.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

/**
 * An SRL Property.
 */
class SrlProperty
  extends SrlObjectBase
  implements NdTemplateRepositorySrlProperty
{
  SrlProperty(NdNamedContent content)
  {
    super(content);
  }

  public String getComment()
  {
    return getTextContent(getContent().getChildByName(
          "comment"));
  }

  public String getName()
  {
    return getTextContent(getContent().getChildByName(
          "name"));
  }

  public NdTemplateRepositorySrlGenericType getSrlGenericType()
  {
    return parseGenericType(getContent());
  }

  public void setComment(String comment)
  {
  }

  public void setName(String name)
  {
  }

  public void setSrlGenericType(NdTemplateRepositorySrlGenericType genericType)
  {
  }

  public String toString()
  {
    String comment = getComment();
    NdTemplateRepositorySrlGenericType genericType = getSrlGenericType();

    // Take comment "id", name "x" and a type that prints as "Int". This gives "// id", a newline,
    // then "a x : Int". A type that is not an NdTemplateRepositorySrlType gets "some " before it,
    // and a null comment drops the first line.
    return new StringBuffer((comment != null) ? 
                   new StringBuffer().append(
                   "// ").append(
                   comment).append("\n").toString()
                   : "").append(
                   "a ").append(
                   getName()).append(
                   " : ").append((
                   genericType instanceof NdTemplateRepositorySrlType) ? ""
                   : "some ").append(
                   genericType.toString()).toString();
  }

  public boolean equals(Object otherObj)
  {
    if (otherObj == null)
    {
      return false;
    }

    try
    { 
      // Casting and catching ClassCastException makes any object that is not an SrlProperty
      // compare unequal. Equality needs both the name and the generic type to match.
      SrlProperty other = (SrlProperty)otherObj;
      if (getName().equals(
              other.getName()) && getSrlGenericType().equals(
              other.getSrlGenericType()))
      {
        return true;
      }
    }
    catch(ClassCastException castError)
    {
    }

    return false;
  }
}
