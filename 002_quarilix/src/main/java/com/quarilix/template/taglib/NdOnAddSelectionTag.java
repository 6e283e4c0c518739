package com.quarilix.template.taglib;

import com.quarilix.template.engine.NdInstantiationElement;

/**
 * Create an additional instantiated chooser.
 */
public class NdOnAddSelectionTag extends NdActionHandlerTag 
{
   private String option;
   private String selector;

   public void release()
   {
      this.option   = null;
      this.selector = null;
      super.release();
   }

   public void setOption(String option)
   {
      this.option = option;
   }

   public void setSelector(String selector)
   {
      this.selector = selector;
   }

   /**
    * Append a new list item for the chosen option and initialize it.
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

      String chosen = null; // default

      // The option attribute wins over the selector's request parameter.
      if (this.option != null)
         chosen = this.option; 
      else if (this.selector != null)
         chosen = getParameterValue(this.selector);

      if (chosen != null)
      {
         // Offset and choice are joined by a colon. For example, "items[2:red]" adds the chosen
         // option as the third item.
         String makePath = getPath() + "[" + offset + ":" + chosen + "]";
         element.create(makePath);
         // Looked up again so the newly created item itself is initialized.
         ainstel = element.lookup(makePath);
         ainstel.initializeAllValues(true);
      }
      else // error
      {
         logMessage(NdStrings.getString("OptionOrSelector"));
      }
   }

}
