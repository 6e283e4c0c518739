/*
 * Wraps a type node in three parts. Its name is the node's own text, its comment is a child node,
 * and its "some" flag is a boolean attribute that reads as false when absent.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

/**
 * An SRL Type Node.
 */
class SrlTypeNode
  extends SrlObjectBase
  implements NdTemplateRepositorySrlType
{
  SrlTypeNode(NdNamedContent content)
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
    return getTextContent(getContent());
  }

  public boolean getSome()
  {
    return getBooleanAttribute(getContent(), 
        "some", false);
  }

  public void setComment(String comment)
  {
  }

  public void setName(String name)
  {
  }

  public void setSome(boolean some)
  {
  }

  public String toString()
  {
    // A node named Int prints as "some Int" when the flag is set and as plain "Int" otherwise.
    return new StringBuffer().append(
        getSome() ? "some " : "").append(
        getName()).toString();
  }

  public boolean equals(Object otherObj)
  {
    if ((otherObj == null) || !(otherObj instanceof SrlTypeNode))
    {
      return false;
    }

    SrlTypeNode other = (SrlTypeNode)otherObj;

    // Equality needs the same name and the same "some" flag; the comment is not compared.
    if (getName().equals(other.getName()) && (getSome() == other.getSome()))
    {
      return true;
    }

    return false;
  }
}
