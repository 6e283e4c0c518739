package com.quarilix.template.taglib;

import com.quarilix.template.engine.NdInstantiationElement;

import javax.servlet.ServletRequest;

/**
 * Create an additional instantiation in a list using a selected index or 
 * value
 */
public class NdOnAddIndexElementTag extends NdActionHandlerTag 
{
   private String index;
   private String value;
   private String includeSelectedOptions;

   public void release()
   {
      this.index = null;
      super.release();
   }

   public void setIndex(String index)
   {
      this.index = index;
   }

   public String getIndex()
   {
      // Without an explicit index, fall back to the INDEX request parameter.
      String toReturn = this.index;

      if (null == toReturn)
      {
         ServletRequest rq = (ServletRequest) getRequest();
         toReturn = rq.getParameter("INDEX");
      }

      return toReturn;
   }

   public void setValue(String value)
   {
      this.value = value;
   }

   public String getValue()
   {
      return this.value;
   }

   public void setIncludeSelectedOptions(String includeSelectedOptions)
   {
      this.includeSelectedOptions = includeSelectedOptions;
   }

   /**
    * Append a new list item, set from the given value or from the
    * allowed value at the given index.
    */
   protected void processEvent() 
   {
      // Compute the full path to the instantiation list
      String epath = getFullPath();  // element
      NdInstantiationElement element = lookupElementFromRoot(epath);
      if (element == null) 
      {
         logMessage(NdStrings.formatOne("ElementNotExist", epath));
         return;
      }
      
      // determine offset to add another item
      NdInstantiationElement ainstel = element.lookup(getPath());
      // Appends at the end of the list: with 3 items the new path is "[3]". A missing list gives
      // "[0]".
      int offset = 0;
      if (ainstel != null) 
         offset = ainstel.getElementCount();

      String makePath = getPath() + "[" + offset + "]";
      String valStr = getValue();
      // An explicit value takes priority over any index.
      if (valStr != null)
      {
         element.setFromDisplayValue(makePath, valStr);
         return;
      }

      int itemIndex;
      try
      {
         // A missing index, and no INDEX parameter, also ends up here, because parsing null
         // throws.
         itemIndex = Integer.parseInt(getIndex());
      }
      catch (java.lang.NumberFormatException e) 
      {
         logMessage(NdStrings.formatTwo("InvalidFormatInteger", 
         "index", getIndex()));
         return;
      }
        
      // find the array of allowed or unselected values
      boolean includeSelected = true;
      // Defaults to all allowed values. Any setting other than "true" (ignoring case) uses only
      // the unselected values.
      if (this.includeSelectedOptions != null)
         includeSelected = this.includeSelectedOptions.equalsIgnoreCase("true");

      String[] instValues = null;
      if (includeSelected)
         instValues = element.getAllowedInstantiationValues(getPath());
      else
         instValues = element.getUnselectedInstantiationValues(getPath());

      // The index must be within 0 to length minus 1 of the chosen array.
      if ((itemIndex < 0) || (itemIndex >= instValues.length))
      {
         logMessage(NdStrings.formatThree("IntegerOutOfRange", "index",
            getIndex(), new Integer(instValues.length)));
         return;
      }
      
      // set the item based upon the offset of the actual selected item
      element.setValue(makePath, instValues[itemIndex]);
   }
   
}
