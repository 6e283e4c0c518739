package com.quarilix.template.taglib;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.taglib.util.NdHtmlEncoder;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Tag that outputs the value associated to a base instance.
 * If used inside a foreachAllowableValue tag, this tag outputs the current
 * allowed value and marks it CHECKED when it is selected.
 */
public class NdValueTag extends NdAddressableTag
{
   /**
    * When true, the string value is HTML-encoded before it is output.
    */
   boolean htmlEncode = false;

   /**
    * Method that receives the value of the html attribute from the tag.
    * @param htmlEncode If true, set the property so to encode the string value of this instance.
    */
   public void setHtmlEncode (String htmlEncode)
   {
      // Any value other than a case-insensitive "true", including null, leaves encoding off.
      this.htmlEncode = "true".equalsIgnoreCase(htmlEncode);
   }

   /**
    * Finds the base instance designated by the tag's path.
    * Then, it retrieves its display value and outputs it.
    * Inside a foreachAllowableValue tag, outputs the current allowed value
    * with an additional CHECKED when that value is selected.
    */
   public int doEndTag() throws javax.servlet.jsp.JspException
   {
      // Only the nearest enclosing container decides the mode, so a foreach container further out
      // is ignored.
      NdContainerTag container = (NdContainerTag)TagSupport.findAncestorWithClass
         (this, NdContainerTag.class);

      if (container instanceof NdForeachAllowableValueTag)
      {
         NdForeachAllowableValueTag foreachAllowableValueTag = (NdForeachAllowableValueTag)container;
         int iteration = foreachAllowableValueTag.getIndex();
         String displayedValue = foreachAllowableValueTag.allowedDisplayValueAt(iteration);
         // Encoding happens before the selection test, so selection is compared against the
         // encoded text.
         if (htmlEncode)
            displayedValue = NdHtmlEncoder.encode(displayedValue);

         // Check the status of the html input element
         boolean isSelected = false;
         // When nothing is selected, the first allowed value (iteration 0) is checked, so one
         // option is still marked.
         if (foreachAllowableValueTag.isNoneChecked() && iteration == (0))
            isSelected = true;
         else
            isSelected = foreachAllowableValueTag.isSelectedDisplayValue(displayedValue);

         String htmlAdd = isSelected ? " CHECKED" : "";

         // Output the display value for value="x"
         outputString ("\"" + displayedValue + "\"" + htmlAdd);
      }
      else
      {
         String path = getFullPath();
         NdInstantiationElement element = lookupElementFromRoot(path);
         if (element == null)
            throw new JspException(NdStrings.formatOne("NoInstance", path));

         // Determine which type of error to throw here. Better be more
         // specific than plain JspException.
         try
         {
            // A display value that is not a String also ends up in the catch below.
            NdValuedInstance instance = (NdValuedInstance)element;
            // An invalid stored value is replaced by the default before output, so rendering this
            // tag can change the instance.
            if (! instance.validateValue())
               instance.setValue(instance.getDefaultValue());
            String displayValue = (String)instance.getDisplayValue();
            outputString(htmlEncode ? NdHtmlEncoder.encode(displayValue) : displayValue);
         }
         catch (ClassCastException classCastException)
         {
            throw new JspException(NdStrings.formatOne("NoStringsFromPath", path));
         }
      }

      super.doEndTag();
      return EVAL_PAGE;
   }
}
