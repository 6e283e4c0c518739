/*
 * Generic XML entity content node that wraps a content container and carries an integer type and
 * subtype fixed at construction. The project constructor builds a fresh section labelled "xml"
 * with no entity parent, then hands off to the four-argument constructor, which passes parent and
 * entity parent to the base class. getXmlContentSection casts the base class's node back to a
 * section. The entity reports no children and no management properties, and it dispatches visitors
 * with itself.
 */
package com.quarilix.template.repository.objects.xml;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.AbstractPromContentNode;
import com.quarilix.template.repository.objects.NdPromEntityContentVisitor;
import com.quarilix.template.repository.objects.NdPromEntityNode;

/**
 * Implementation of Polymorphic, generic XML Entity content
 */
public class NdPromXmlEntityImpl extends AbstractPromContentNode
  implements NdPromXmlEntity {

  private int type;
  private int subType;

  public NdPromXmlEntityImpl(NdContentContainer parent, NdPromEntityNode entityParent,
         int type, int subType) {
    super(parent,entityParent);
    this.type = type;
    this.subType = subType;    
  }

  public NdPromXmlEntityImpl(NdPromProject project, int type, int subType) {
    // The section comes from a static helper because an explicit constructor call must be the
    // first statement, so no local variable can be prepared before it.
    this(createXmlSection(), null, type, subType);
  }

  private static NdContentSection createXmlSection() {
    return new NdContentSection("xml");
  }

  /* (non-Javadoc)
   * @see com.quarilix.template.repository.objects.xml.NdPromXmlEntity#getXmlContentSection()
   */
  public NdContentSection getXmlContentSection() {
    // If the base class's node is any other kind of container, this cast throws
    // ClassCastException.
    return (NdContentSection) node();
  }

  /* (non-Javadoc)
   * @see com.quarilix.template.repository.objects.NdPromEntityNode#getChildren()
   */
  public NdPromEntityNode[] getChildren() {
    // A new empty array is returned rather than null, so callers that walk the tree can loop over
    // the result without a null check.
    return new NdPromEntityNode[0];
  }

  /* (non-Javadoc)
   * @see com.quarilix.template.repository.objects.NdPromEntity#getType()
   */
  public int getType() {
    return type;
  }

  /* (non-Javadoc)
   * @see com.quarilix.template.repository.objects.NdPromEntity#getSubType()
   */
  public int getSubType() {
    return subType;
  }

  /* (non-Javadoc)
   * @see com.quarilix.template.repository.objects.NdPromEntity#getEntityManagementProperties()
   */
  public NdInstantiationElement getEntityManagementProperties() throws NdRomException {
    // No management properties are kept, so callers get null here and the setter below discards
    // its argument.
    return null;
  }

  /* (non-Javadoc)
   * @see com.quarilix.template.repository.objects.NdPromEntity#setEntityManagementProperties(com.quarilix.template.engine.NdInstantiation)
   */
  public void setEntityManagementProperties(NdInstantiation instantiation) throws NdRomException {
  }

  /* (non-Javadoc)
   * @see com.quarilix.template.repository.objects.xml.NdPromXmlEntity#clone()
   */
  public Object clone() {
    return (NdPromXmlEntityImpl) super.clone();
  }

  /* (non-Javadoc)
   * @see com.quarilix.template.repository.objects.NdPromEntityContent#accept(com.quarilix.template.repository.objects.NdPromEntityContentVisitor)
   */
  public void accept(NdPromEntityContentVisitor visitor) throws NdRomException {
    // The overload of visit is chosen at compile time from the static type of this, so subclasses
    // that inherit this method reach the same overload.
    visitor.visit(this);
  }
}
