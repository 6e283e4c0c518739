/*
 * Wraps the named content of a variable declaration: comment, name, generic type and an optional
 * initial value expression are read from child elements on each call. toString renders "NAME is
 * some TYPE initially EXPR." and equals compares the same parts except the comment.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdNamedContent;

class Variable extends SrlObjectBase implements NdTemplateRepositorySrlVariable {

   Variable(NdNamedContent content) {
      super(content);
   }

   //Implements NdTemplateRepositorySrlVariable
   public String getComment() {
      return getTextContent(getContent().getChildByName("comment"));
   }

   public String getName() {
      return getTextContent(getContent().getChildByName("name"));
   }

   public NdTemplateRepositorySrlGenericType getSrlGenericType() {
      return parseGenericType(getContent());
   }

   public NdTemplateRepositorySrlExpr getInitialValueSrlExpr() {
      NdContentContainer structuredInitialValue;

      structuredInitialValue = getContent()
              .getChildByName("structured-initial-value");
      // Without a "structured-initial-value" child the variable has no initial value and null is
      // returned; otherwise only the first element of that child is parsed as the expression.
      if (structuredInitialValue == null)
         return null;

      return parseExpr((NdNamedContent) structuredInitialValue.getElementAt(0));
   }

   public void setComment(String value) {
   }

   public void setName(String value) {
   }

   public void setSrlGenericType(NdTemplateRepositorySrlGenericType value) {
   }

   public void setInitialValueSrlExpr(NdTemplateRepositorySrlExpr value) {
   }

   public String toString() {
      StringBuffer sb;
      String comment;
      NdTemplateRepositorySrlExpr initialValueSrlExpr;

      sb = new StringBuffer();
      comment = getComment();
      if (comment != null) {
         sb.append("// ");
         sb.append(comment);
         sb.append('\n');
      }
      // E.g. name count, a type printing T and an initial value printing E give "count is some T
      // initially E.\n"; without an initial value the result is "count is some T.\n".
      sb.append(getName());
      sb.append(" is some ");
      sb.append(getSrlGenericType().toString());
      initialValueSrlExpr = getInitialValueSrlExpr();
      if (initialValueSrlExpr != null) {
         sb.append(" initially ");
         sb.append(initialValueSrlExpr.toString());
      }
      sb.append(".\n");
      return sb.toString();
   }

   public boolean equals(Object other) {
      Variable variable;
      NdTemplateRepositorySrlExpr initialValueSrlExpr;
      NdTemplateRepositorySrlExpr otherInitialValueSrlExpr;
      boolean result;

      if (other == null) return false;
      try {
         variable = (Variable) other;
         initialValueSrlExpr = getInitialValueSrlExpr();
         otherInitialValueSrlExpr = variable.getInitialValueSrlExpr();
         // The name is compared with equals on this side and is expected to be non-null; the
         // initial value matches when both are null or when this side's expression equals the
         // other's.
         if (!getName().equals(variable.getName())) return false;
         if (!getSrlGenericType().equals(variable.getSrlGenericType()))
            return false;
         if (initialValueSrlExpr == null) {
            if (otherInitialValueSrlExpr == null) {
               result = true;
            } else result = false;
         } else {
            result = initialValueSrlExpr.equals(otherInitialValueSrlExpr);
         }
         if (!result) return false;
         return true;
      } catch (ClassCastException e) {
         return false;
      }
   }
}
