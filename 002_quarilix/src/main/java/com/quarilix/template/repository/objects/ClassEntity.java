/*
 * Exposes a class definition from the template repository by looking up its named content under
 * the "srl" and "class" keys and reading child elements from it. Every getter first calls
 * loadContent, so the lookup happens on first use and its result is shared by later calls through
 * the content field. toString reads the same getters to render the class as text of the form "a
 * NAME is a TYPE with {...} initially {...}".
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.manager.NdTemplateRepositoryManager;

class ClassEntity extends AbstractTemplateSection implements
        NdTemplateRepositorySrlClassEntity {

   /**
    * Cached named content; null until loadContent finds it, after which every getter reads its
    * children from here.
    */
   private NdNamedContent content;

   ClassEntity(String name, TemplateDirectory parent,
          NdTemplateRepositoryManager manager) {
      super(name, parent);
   }

   private void loadContent() {
      // Looks up only when nothing is cached yet; if the lookup returns null the field stays null
      // and the next getter call tries again.
      if (content == null) {
         content = findNamedContent("srl", "class");
      }
   }

   //Implements NdTemplateRepositorySrlClassEntity
   public String getComment() {
      loadContent();
      return getTextContent(content.getChildByName("comment"));
   }

   public String getName() {
      loadContent();
      return getTextContent(content.getChildByName("name"));
   }

   public NdTemplateRepositorySrlGenericType getSrlGenericType() {
      loadContent();
      return parseGenericType(content);
   }

   public NdTemplateRepositorySrlProperty[] getSrlProperties() {
      loadContent();
      return parseProperties(content);
   }

   public NdTemplateRepositorySrlStmt[] getInitializerSrlStmts() {
      loadContent();
      return parseStmts(content.getChildByName("structured-initializer"));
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

   public String toString() {
      StringBuffer sb;
      String comment;
      NdTemplateRepositorySrlGenericType genericType;
      NdTemplateRepositorySrlProperty[] properties;
      NdTemplateRepositorySrlStmt[] stmts;

      sb = new StringBuffer();
      comment = getComment();
      if (comment != null) {
         sb.append("// ");
         sb.append(comment);
         sb.append('\n');
      }
      sb.append("a ");
      sb.append(getName());
      sb.append(" is ");
      genericType = getSrlGenericType();
      // The article depends on the kind of generic type: an NdTemplateRepositorySrlType gets "a ",
      // any other generic type gets "an ".
      if (genericType instanceof NdTemplateRepositorySrlType) {
         sb.append("a ");
      } else {
         sb.append("an ");
      }
      sb.append(genericType.toString());
      properties = getSrlProperties();
      // A null or empty property array gives a single space instead of a block; e.g. properties p1
      // and p2 render as " with {\np1,\np2\n}\n".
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
      // Only a null array skips the block; an empty array still yields "initially {\n}".
      if (stmts != null) {
         sb.append("initially {\n");
         for (int i = 0; i < stmts.length; i++) {
            sb.append(stmts[i].toString());
            sb.append('\n');
         }
         sb.append('}');
      }
      sb.append('\n');
      return sb.toString();
   }
}
