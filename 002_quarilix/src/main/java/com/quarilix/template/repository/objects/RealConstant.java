/*
 * Real-number constant whose value is parsed from the text of its content on each read, printed
 * through Double and compared by numeric value.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

class RealConstant extends SrlObjectBase implements
        NdTemplateRepositorySrlConstReal {

   RealConstant(NdNamedContent content) {
      super(content);
   }

   //Implements NdTemplateRepositorySrlConstReal
   public double getValue() {
      String textContent;

      textContent = getTextContent(getContent());
      try {
         // E.g. text "2.5" gives 2.5; text that does not parse gives -1, so it prints as "-1.0"
         // and equals a real constant holding -1.
         return Double.valueOf(textContent).doubleValue();
      } catch (NumberFormatException e) {
         return -1;
      }
   }

   public void setValue(double value) {
   }

   public String toString() {
      return new Double(getValue()).toString();
   }

   public boolean equals(Object other) {
      RealConstant otherReal;

      if (other == null) return false;
      if (other instanceof RealConstant) {
         otherReal = (RealConstant) other;
      } else return false;
      // Primitive comparison: 0.0 equals -0.0, and NaN never equals anything, itself included.
      if (getValue() != otherReal.getValue()) return false;
      return true;
   }
}
