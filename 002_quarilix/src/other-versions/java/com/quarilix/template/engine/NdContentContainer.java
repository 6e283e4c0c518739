/*
 * Ordered content node that keeps its child elements in a Vector and points each child's parent
 * link back at itself. Text is merged into a trailing NdText when possible, and new text nodes
 * take their whitespace setting from the root section of the tree. Copying deep-clones the
 * children, and the replace and remove helpers find a child by identity.
 */
package com.quarilix.template.engine;

import java.util.Vector;

public class NdContentContainer extends NdContentElement implements TextAppender, NamedContentSink
{
   private Vector elements = new Vector();

   public NdContentContainer() {}

   /**
    * Each child is cloned and re-parented to the new container, so the two trees share no child
    * nodes.
    */
   public NdContentContainer(NdContentContainer aContainer)
   {
     this();

     int len = aContainer.elements.size();
     for (int i = 0; i < len; i++)
       addElement((NdContentElement) ((NdContentElement) aContainer.elements.elementAt(i)).clone());
   }

   public boolean isContentContainer()
   {
     return true;
   }

   public void addElement(NdContentElement anElement)
   {
     elements.addElement(anElement);
     // Sets the parent directly, whereas addElements and insertElementAt go through
     // setParentChecked.
     anElement.setParent(this);
   }

   public void addElements(NdContentElement[] someNodes)
   {
     if (someNodes != null)
     {
       for (int i = 0; i < someNodes.length; i++)
       {
         elements.addElement(someNodes[i]);
         someNodes[i].setParentChecked(this, true);
       }
     }
   }

   public void addNamedContent(NdNamedContent anElement)
   {
     addElement(anElement);
   }

   public NdContentElement[] getElements()
   {
     NdContentElement[] result = new NdContentElement[elements.size()];
     elements.copyInto(result);

     return result;
   }

   public int getElementCount()
   {
     return elements.size();
   }

   public NdContentElement getElementAt(int anIndex)
   {
     return (NdContentElement) elements.elementAt(anIndex);
   }

   public void removeElementAt(int anIndex)
   {
     elements.removeElementAt(anIndex);
   }

   public void insertElementAt(NdContentElement anElement, int anIndex)
   {
     elements.insertElementAt(anElement, anIndex);
     anElement.setParentChecked(this, true);
   }

   boolean isSeparable()
   {
     return true;
   }

   public void addText(String someText)
   {
     // Appending to a trailing NdText keeps consecutive text in one node. An empty container, or
     // one whose last child is not text, gets a new node instead.
     if (elements.size() > 0)
     {
       Object lastElement = elements.lastElement();
       if (lastElement instanceof NdText)
       {
         ((NdText) lastElement).appendText(someText);
         return;
       }
       else
       {
         addTextNode(someText);
         return;
       }
     }

     addTextNode(someText);
   }

   private void addTextNode(String someText)
   {
     NdText text;
     NdContentElement node;
     NdContentElement parent;

     // walk up to the root to find out whether whitespace is preserved
     node = this;
     parent = node.getParent();
     while(parent != null)
     {
       node = parent;
       parent = node.getParent();
     }
     // Only when the root reached by the walk is an NdContentSection is its whitespace rule passed
     // to the new text.
     if (node instanceof NdContentSection)
     {
       NdContentSection parentSection = (NdContentSection) node;
       text = new NdText(someText, parentSection.isWhitespacePreserved());
     }
     else
     {
       text = new NdText(someText);
     }
     addElement(text);
   }

   /**
    * A container has no tag of its own, so asking for one is a runtime error.
    */
   protected String getTagName()
   {
   	 String errorMsg = NdStrings.getString("ContentContainerHasNoTagName");
     throw new NdTemplateRuntimeException(errorMsg);
   }

   public void replaceChild(NdContentElement anOldChild, NdContentElement aNewChild)
   {
     int len = elements.size();
     for (int i = 0; i < len; i++)
     {
       // Matching is by identity, so an equal but distinct node is not found and the error below
       // is thrown.
       if (anOldChild == elements.elementAt(i))
       {
         elements.setElementAt(aNewChild, i);
         aNewChild.setParent(this);
         return;
       }
     }

   	 String errorMsg = NdStrings.getString("UnableToReplaceNode");
     throw new NdTemplateRuntimeException(errorMsg);
   }

   /**
    * Splices the new children into the old child's slot in their given order, and does nothing if
    * the old child is absent. Example: children A, B, C with B replaced by X, Y become A, X, Y, C.
    */
   void replaceChildren(NdContentElement anOldChild, NdContentElement[] someNewChildren)
   {
     int len = elements.size();
     for (int i = 0; i < len; i++)
     {
       if (anOldChild == elements.elementAt(i))
       {
         elements.removeElementAt(i);
         for (int j = 0; j < someNewChildren.length; j++)
         {
           elements.insertElementAt(someNewChildren[j], i + j);
           someNewChildren[j].setParent(this);
         }
         return;
       }
     }
   }


   void removeChild(NdContentElement aCurrentChild)
   {
     int len = elements.size();
     for (int i = 0; i < len; i++)
     {
       if (aCurrentChild == elements.elementAt(i))
       {
         elements.removeElementAt(i);
         return;
       }
     }

   	 String errorMsg = NdStrings.getString("UnableToRemoveNode");
     throw new NdTemplateRuntimeException(errorMsg);
   }

   public Object clone()
   {
     NdContentContainer result = (NdContentContainer) super.clone();

     int size = elements.size();
     // A fresh Vector replaces whatever the inherited clone copied, and each child is cloned and
     // re-parented to the copy.
     result.elements = new Vector(size);
     for (int i = 0; i < size; i++)
       result.addElement((NdContentElement)
                             ((NdContentElement) elements.elementAt(i)).clone());

     return result;
   }

   public void accept(NdContentVisitor aVisitor)
     throws  NdTemplateException
   {
     aVisitor.visit(this);
   }
}
