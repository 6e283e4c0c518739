/*
 * Walks a tree of content containers depth first and returns the next element the constructor
 * flags allow, one call at a time, throwing NdTemplateException for element kinds the flags
 * forbid. Two parallel stacks hold the position: each container still being scanned sits on
 * containerStack, and the index of its next unread element sits at the same depth of indexStack.
 * nextElement scans the top container through scanContainer. scanContainer enters nested
 * containers by recursion through accept and the visit overloads. nextElement pops each exhausted
 * container until an element is found or both stacks are empty.
 */
package com.quarilix.template.engine;

import java.util.Stack;

/**
 * @see com.quarilix.template.engine.NdContentVisitor
 * @see NdContentContainer
 */
public class ContentWalker implements NdContentVisitor
   {
   /**
    * Containers whose scan is under way, innermost on top; a container stays here after a hit
    * inside it, so the next call resumes there.
    */
   private Stack containerStack = new Stack();
   /**
    * Resume index for each entry of containerStack at the same depth; setIndex always rewrites the
    * top entry, which must belong to the container currently being scanned.
    */
   private Stack indexStack;
   /**
    * Result of the current nextElement call; it is null when the call starts, and every nested
    * scan loop stops as soon as it is set.
    */
   private NdContentElement found;
   private boolean allowNamedContent;
   private boolean descendIntoNamed;
   private boolean allowText;
   private boolean allowOtherNodes;

   /**
    * Starts the walk at index 0 of the given container; the four flags decide which element kinds
    * are returned and which throw.
    */
   ContentWalker(final NdContentContainer container, final boolean allowNamedContent, final boolean allowText,
         final boolean allowOtherNodes, final boolean descendIntoNamed)
      {
      containerStack.push(container);
      indexStack = new Stack();
      indexStack.push(new Integer(0));
      this.allowNamedContent = allowNamedContent;
      this.allowText = allowText;
      this.allowOtherNodes = allowOtherNodes;
      this.descendIntoNamed = descendIntoNamed;
      }

   /**
    * Restarts the walk at the first element of another container and drops all saved positions;
    * the filter flags are kept.
    */
   public void reset(final NdContentContainer container)
      {
      containerStack.setSize(0);
      containerStack.push(container);
      indexStack.setSize(0);
      indexStack.push(new Integer(0));
      }

   /**
    * Returns the next allowed element, or null once the whole tree is used up. Example: for a
    * container holding text, a note and a placeholder, with text and other nodes allowed, the
    * first call yields the text (saved index 1). The second yields the placeholder, since the note
    * is skipped (saved index 3). The third returns null after the container is popped.
    */
   NdContentElement nextElement() throws NdTemplateException
      {
      found = null;

      while ((found == null) && (containerStack.size() != 0))
         {
         scanContainer((NdContentContainer) containerStack.peek());
         if (found == null)
            {
            // Nothing is left in the top container, so drop it and its index and continue with the
            // enclosing container from its saved index.
            containerStack.pop();
            indexStack.pop();
            }
         }
      return found;
      }

   /**
    * Consumes elements until it reaches a named content whose name equals contentname, and returns
    * it, or null when the walk ends. Every element skipped on the way is consumed, and the walk
    * stays just after the match, so a second call finds the next one.
    */
   public NdNamedContent findNamedContent(final String contentname) throws NdTemplateException
      {
      NdContentElement ele;
      while (((ele = nextElement()) != null) && (!ele.isNamedContent() || !((NdNamedContent) ele).getName().equals(contentname)))
         ;
      return (NdNamedContent) ele;
      }

   private void scanContainer(final NdContentContainer container) throws NdTemplateException
      {
      // Resume from the position saved for this container; index is incremented before each
      // element is examined, so every saved value points past the returned element.
      int index = ((Integer) indexStack.peek()).intValue();

      int max = container.getElementCount();

      while ((found == null) && (index < max))
         {
         NdContentElement ele = container.getElementAt(index++);

         if (ele.isNamedContent())
            {
            if (!allowNamedContent)
               {
               throw new NdTemplateException(NdStrings.format1("UnexpectedNamedContentInContent", ((NdNamedContent) ele)
                     .getName()));
               }
            found = ele;
            setIndex(index);
            // With descendIntoNamed the named element is pushed as a container, so the following
            // nextElement call scans its children instead of moving past it.
            if (descendIntoNamed)
               {
               containerStack.push(ele);
               indexStack.push(new Integer(0));
               }
            }
         else if (ele.isContentContainer())
            {
            // Save the parent's resume point past this container before descending, because the
            // recursive scan changes only the new top of indexStack.
            setIndex(index);
            containerStack.push(ele);
            indexStack.push(new Integer(0));
            ele.accept(this); // has no other effects because visit(NdContentContainer) and visit(NdContentSection) are the only
                              // things that should get here
            if (found == null)
               {
               // The item wasn't found in the subcontainer, therefore the subcontainer isn't needed anymore
               containerStack.pop();
               indexStack.pop();
               }
            }
         else if (ele.isText())
            {
            if (allowText)
               {
               found = ele;
               setIndex(index);
               }
            else
               {
               // With text not allowed, null or empty text is passed over silently and only
               // non-empty text is an error.
               String text = ele.getText();
               if ((text != null) && (text.length() != 0))
                  {
                  throw new NdTemplateException(NdStrings.format1("UnexpectedTextInContent", text));
                  }
               }
            }
         else if (ele.isWhitespace())
            {
            // Unlike text, whitespace is rejected whenever text is not allowed, whatever its
            // content.
            if (allowText)
               {
               found = ele;
               setIndex(index);
               }
            else
               {
               throw new NdTemplateException(NdStrings.format1("UnexpectedTextInContent", ele.getText()));
               }
            }
         else if (ele.isPlaceholder() || ele.isStaticPlaceholder())
            {
            if (allowOtherNodes)
               {
               found = ele;
               setIndex(index);
               }
            else
               {
               // The error message names the placeholder: its reference string, or for a static
               // placeholder a description built from its template reference.
               String ref = null;
               if (ele.isPlaceholder())
                  {
                  ref = ((NdPlaceholder) ele).getReference();
                  }
               else
                  {
                  ref = TemplateLocationNames.describeElementReference(ele, ((NdStaticPlaceholder) ele)
                        .getTemplateReference());
                  }
               throw new NdTemplateException(NdStrings.format1("UnexpectedPlaceholderInContent", ref));
               }
            }
         else if (ele.isNote())
            {
            // no-op; this is needed here so notes don't trigger the catch-all
            // below.
            }
         else
            {
            if (allowOtherNodes)
               {
               found = ele;
               setIndex(index);
               }
            else
               {
               throw new NdTemplateException(NdStrings.getString("UnexpectedNodeInContent"));
               }
            }
         }

      }

   /**
    * Replaces the top of indexStack, which is the resume index of the container on top of
    * containerStack.
    */
   private void setIndex(final int index)
      {
      indexStack.pop();
      indexStack.push(new Integer(index));
      }

   /**
    * Reached through ele.accept(this) in scanContainer; it scans the container just pushed,
    * starting from the 0 pushed with it.
    */
   public void visit(final NdContentContainer container) throws NdTemplateException
      {
      scanContainer(container);
      }

   public void visit(final NdContentSection section) throws NdTemplateException
      {
      scanContainer(section);
      }

   /**
    * scanContainer calls accept only on elements that report isContentContainer; if such an
    * element dispatches to this or another throwing overload, the walk stops with
    * UnexpectedNodeInContent.
    */
   public void visit(final NdForeach element) throws NdTemplateException
      {
      throw new NdTemplateException(NdStrings.getString("UnexpectedNodeInContent"));
      }

   public void visit(final NdList list) throws NdTemplateException
      {
      throw new NdTemplateException(NdStrings.getString("UnexpectedNodeInContent"));
      }

   public void visit(final NdNamedContent named) throws NdTemplateException
      {
      throw new NdTemplateException(NdStrings.getString("UnexpectedNodeInContent"));
      }

   /**
    * A note is accepted with no effect.
    */
   public void visit(final NdNote note) throws NdTemplateException
      {
      }

   public void visit(final NdIf conditional) throws NdTemplateException
      {
      throw new NdTemplateException(NdStrings.getString("UnexpectedNodeInContent"));
      }

   public void visit(final NdStaticPlaceholder holder) throws NdTemplateException
      {
      throw new NdTemplateException(NdStrings.getString("UnexpectedNodeInContent"));
      }

   public void visit(final NdPlaceholder holder) throws NdTemplateException
      {
      throw new NdTemplateException(NdStrings.getString("UnexpectedNodeInContent"));
      }

   public void visit(final NdText text) throws NdTemplateException
      {
      throw new NdTemplateException(NdStrings.getString("UnexpectedNodeInContent"));
      }

   public void visit(final NdWhitespace whitespace) throws NdTemplateException
      {
      throw new NdTemplateException(NdStrings.getString("UnexpectedNodeInContent"));
      }
   }
