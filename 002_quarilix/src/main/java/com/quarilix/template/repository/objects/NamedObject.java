/*
 * Wraps named content describing a named object: comment, name, generic type, properties and
 * initializer statements are read afresh from child elements on each call through the parsing
 * helpers of the base class. toString renders these as "NAME is a TYPE ... ." text, and equals
 * compares the same parts except the comment.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

class NamedObject extends SrlObjectBase implements
        NdTemplateRepositorySrlNamedObject {

   NamedObject(NdNamedContent content) {
      super(content);
   }

   //Implements NdTemplateRepositorySrlNamedObject
   public String getComment() {
      return getTextContent(getContent().getChildByName("comment"));
   }

   public String getName() {
      return getTextContent(getContent().getChildByName("name"));
   }

   public NdTemplateRepositorySrlGenericType getSrlGenericType() {
      return parseGenericType(getContent());
   }

   public NdTemplateRepositorySrlProperty[] getSrlProperties() {
      return parseProperties(getContent());
   }

   public NdTemplateRepositorySrlStmt[] getInitializerSrlStmts() {
      return parseStmts(getContent().getChildByName("structured-initializer"));
   }

   public void setComment(String value) {
   }

   public void setName(String value) {
   }

   public void setSrlGenericType(NdTemplateRepositorySrlGenericType value) {
   }

   public void setSrlProperties(NdTemplateRepositorySrlProperty[] value) {
   }

   public void setInitializerSrlStmts(NdTemplateRepositorySrlStmt[] value) {
   }

   /**
    * Unlike the class rendering, the article is always "a " and the text ends with ".\n"; e.g.
    * name x, a type printing T, no properties and no initializer give "x is a T .\n", and
    * properties p1 and p2 give "x is a T with {\np1,\np2\n}\n.\n".
    */
   public String toString() {
      StringBuffer sb;
      String comment;
      NdTemplateRepositorySrlProperty[] properties;
      NdTemplateRepositorySrlStmt[] stmts;

      sb = new StringBuffer();
      comment = getComment();
      if (comment != null) {
         sb.append("// ");
         sb.append(comment);
         sb.append('\n');
      }
      sb.append(getName());
      sb.append(" is a ");
      sb.append(getSrlGenericType().toString());
      properties = getSrlProperties();
      if (properties != null && properties.length > 0) {
         sb.append(" with {\n");
         for (int i = 0; i < properties.length; i++) {
            if (i > 0) {
               sb.append(",\n");
            }
            sb.append(properties[i].toString());
         }
         sb.append("\n}\n");
      } else {
         sb.append(' ');
      }
      stmts = getInitializerSrlStmts();
      // A null statement array omits the block, while an empty array still gives "initially {\n}"
      // before the closing period.
      if (stmts != null) {
         sb.append("initially {\n");
         for (int i = 0; i < stmts.length; i++) {
            sb.append(stmts[i].toString());
            sb.append('\n');
         }
         sb.append('}');
      }
      sb.append(".\n");
      return sb.toString();
   }

   /**
    * Checks name, generic type, property array and initializer array in that order and stops at
    * the first mismatch; the comment is ignored. An argument that is not a NamedObject fails the
    * cast and gives false, and the name on this side is expected to be non-null.
    */
   public boolean equals(Object other) {
      NamedObject namedObject;

      if (other == null) return false;
      try {
         namedObject = (NamedObject) other;
         if (!getName().equals(namedObject.getName())) return false;
         if (!getSrlGenericType().equals(namedObject.getSrlGenericType()))
            return false;
         if (!arraysEqual(getSrlProperties(), namedObject.getSrlProperties()))
            return false;
         if (!arraysEqual(
                 getInitializerSrlStmts(),
                 namedObject.getInitializerSrlStmts()))
            return false;
         return true;
      } catch (ClassCastException e) {
         return false;
      }
   }
}
