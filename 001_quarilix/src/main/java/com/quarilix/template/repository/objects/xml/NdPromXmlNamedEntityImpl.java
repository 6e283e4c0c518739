/*
 * Named variant of the XML entity content, whose name lives as a "Name" child inside the first
 * named element of the wrapped container. getNameContent and setNameContent both scan the
 * container's elements in order, skip anything that is not NdNamedContent, and act only on the
 * first match. getName turns the found content into a string through generate. Comment content is
 * not stored: its getter returns null and its setter does nothing.
 */
package com.quarilix.template.repository.objects.xml;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdXmlElement;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.PromContentUtils;

/**
 * Implementation of Polymorphic, generic XML Entity content
 */
public class NdPromXmlNamedEntityImpl extends NdPromXmlEntityImpl
  implements NdPromXmlNamedEntity {
  /**
   * The same child name is used for reading and writing, so a name written by setNameContent is
   * found again by getNameContent.
   */
  private static final String NAME_ELEMENT = "Name";
  
  public NdPromXmlNamedEntityImpl(NdContentContainer parent, NdPromEntityNode entityParent,
         int type, int subType) {
    super(parent, entityParent, type, subType);
  }

  public NdPromXmlNamedEntityImpl(NdPromProject project, int type, int subType) {
    // As in the parent class, a static helper builds the section because it must exist before the
    // explicit constructor call.
    this(createXmlSection2(), null, type, subType);
  }

  private static NdContentSection createXmlSection2() {
    return new NdContentSection("xml");
  }
  
  /* (non-Javadoc)
   * @see com.quarilix.template.repository.objects.NdPromNamedContent#getCommentContent()
   */
  public NdPromTextContent getCommentContent() {
    return null;
  }

  /* (non-Javadoc)
   * @see com.quarilix.template.repository.objects.NdPromNamed#getName()
   */
  public String getName() {
    NdPromTextContent contentText = getNameContent(); 
    try {
      // A missing Name child and a failed generate both end in the empty string, so this method
      // never throws NdRomException.
      return contentText != null ? contentText.generate() : "";
    } catch (NdRomException e) {
      // ignore this exception
    }
    return "";
  }

  /* (non-Javadoc)
   * @see com.quarilix.template.repository.objects.NdPromNamedContent#getNameContent()
   */
  public NdPromTextContent getNameContent() {
    NdContentContainer container = node();
    NdPromTextContent textContent = null;
    for( int i=0; i < container.getElementCount(); i++ ) {
      NdContentElement element = container.getElementAt(i);
      if( !( element instanceof NdNamedContent ) ) {
        continue;
      }
      NdNamedContent namedContent = (NdNamedContent)element;
      // Only the first named element is consulted. If it has no Name child the loop still breaks,
      // so later named elements are never searched and the result stays null.
      NdNamedContent nameNamedContent = namedContent.getChildByName(NAME_ELEMENT);
      if( nameNamedContent != null ) {
        textContent = PromContentUtils.toTextContent(nameNamedContent);
      }
      break;
    }
    return textContent;
  }

  /* (non-Javadoc)
   * @see com.quarilix.template.repository.objects.NdPromNamedContent#setCommentContent(com.quarilix.template.repository.objects.NdPromTextContent)
   */
  public void setCommentContent(NdPromTextContent textContent) {
    // no comment field
  }

  /* (non-Javadoc)
   * @see com.quarilix.template.repository.objects.NdPromNamedContent#setNameContent(com.quarilix.template.repository.objects.NdPromTextContent)
   */
  public void setNameContent(NdPromTextContent textContent) {
    // Name is stored in the first named element of the container
    NdContentContainer container = node();
    // If the container holds no named element, nothing is written and the method returns without
    // error.
    for( int i=0; i < container.getElementCount(); i++ ) {
      NdContentElement element = container.getElementAt(i);
      if( !( element instanceof NdNamedContent ) ) {
        continue;
      }
      // An empty namespace is kept for named elements that are not NdXmlElement. For XML elements,
      // the new Name child takes the host element's namespace.
      String namespaceURI = "";
      if( element instanceof NdXmlElement )
        namespaceURI = ((NdXmlElement)element).getNamespaceURI();
      // The given text is turned into a Name element before the lookup, so both branches below
      // insert the same container.
      NdPromTextContent tmpText = PromContentUtils.renameAsXmlElement(namespaceURI,
              NAME_ELEMENT, textContent);
      NdNamedContent namedContent = (NdNamedContent)element;
      NdNamedContent nameNamedContent = namedContent.getChildByName(NAME_ELEMENT);
      if( nameNamedContent != null ) {
        // An existing Name child is replaced in place. Otherwise the new one is inserted as the
        // first child of the element.
        element.replaceChild(nameNamedContent,tmpText.getContentContainer());
      } else {
        ((NdNamedContent)element).insertElementAt(tmpText.getContentContainer(), 0);
      }
      break;
    }
  }
}
