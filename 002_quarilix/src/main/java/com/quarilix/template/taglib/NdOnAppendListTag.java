package com.quarilix.template.taglib;

import com.quarilix.template.engine.NdInstantiationElement;

import javax.servlet.jsp.tagext.Tag;

/**
 * Create an additional instance in a list.
 * <P>
 * Unless setPagePath is "false", the page path is set to the new item's
 * path.
 * <P>
 * If this tag has no parent or is nested in an actions block, the submit
 * is processed before the new item is appended.
 */
public class NdOnAppendListTag extends NdOnCreateElementTag 
{
   private String setPagePath;
   
   public void doInitBody()
   {
      Tag parent = getParent();
      // Without a parent, or inside an actions block, the submit is applied first so submitted
      // values land before the list grows.
      if (parent == null || parent instanceof NdActionsBlockTag)
         processSubmit();
      processEvent();
   }

   public void release()
   {
      this.setPagePath = null;
      super.release();
   }

   /**
    * Append a new list item and make its path the current one.
    */
   protected void processEvent() 
   {
      // Compute the full path to the instantiation list element
      String epath = getFullPath();  // element
      NdInstantiationElement element = lookupElementFromRoot(epath);
      if (element == null) 
      {
         logMessage(NdStrings.formatOne("ElementNotExist", epath));
         return;
      }
      
      // determine offset to add another item
      NdInstantiationElement ainstel = element.lookup(getPath());
      int offset = 0;
      if (ainstel != null) 
         offset = ainstel.getElementCount();

      String makePath = getPath() + "[" + offset + "]";
      element.create(makePath);
      ainstel = element.lookup(makePath);
      ainstel.initializeAllValues(true);

      // the tag body works on the new path
      pushPath(makePath, ".");
      setPathPushed(true);

      boolean doit = true;
      // The page path is updated unless setPagePath is "false", ignoring case.
      if (this.setPagePath != null)
         doit = !this.setPagePath.equalsIgnoreCase("false");
      if (doit)
      {
         // Makes the page path absolute. For example, element "order" and "items[3]" give
         // "order.items[3]".
         if (epath != null && epath.length() != 0)
            makePath = epath + "." + makePath;
         setPageAttribute("com.quarilix.page.pagePath", makePath);
      }
   }

   public void setSetPagePath(String setPagePath)
   {
      this.setPagePath = setPagePath;
   }

}
