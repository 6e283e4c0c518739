package com.quarilix.template.taglib;

import com.quarilix.template.engine.NdInstantiationElement;

/**
 * Create a new instantiation.
 */
public class NdOnCreateElementTag extends NdActionHandlerTag 
{
   private String selector;

   public void release()
   {
      this.selector = null;
      super.release();
   }

   public void setSelector(String selector)
   {
      this.selector = selector;
   }

   /**
    * Create the element at the path, optionally qualified by the
    * selector's request parameter, and initialize it.
    */
   protected void processEvent() 
   {
      // Compute the full path to the instantiation element
      String epath = getFullPath();  // element
      NdInstantiationElement element = lookupElementFromRoot(epath);
      if (element == null) 
      {
         logMessage(NdStrings.formatOne("ElementNotExist", epath));
         return;
      }
      
      // Create the instance
      String inst = getPath();
      String tag = null;
      // A selector parameter value becomes the index; "item" with value "blue" gives "item[blue]".
      // Without a selector or parameter, the plain path is created.
      if (this.selector != null)
         tag = getParameterValue(this.selector);
      if (tag != null)
         inst += "[" + tag + "]";
      element.create(inst);
      // Re-looked up so initialization applies to the created element, not the enclosing one.
      element = element.lookup(inst);
      element.initializeAllValues(true);
   }

}
