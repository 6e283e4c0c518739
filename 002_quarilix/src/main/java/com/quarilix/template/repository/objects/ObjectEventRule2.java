/*
 * Event rule for object events: it maps the "event-type" attribute of its content to a number,
 * renders the rule as "whenever a CLASS is ... do {...}" text, and limits equality to rules of its
 * own type before deferring to the shared field comparison.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

class ObjectEventRule2 extends EventRule implements
        NdTemplateRepositorySrlObjectEventRule {

   ObjectEventRule2(NdNamedContent content) {
      super(content);
   }

   //Implements NdTemplateRepositorySrlObjectEventRule
   public int getEventType() {
      String strEventType;

      // Codes: "created" 1, "initialized" 2, "deleted" 3, "occurs" 4; a missing attribute (default
      // null) or any other text gives -1.
      strEventType = getStringAttribute(getContent(), "event-type", null);
      if ("created".equals(strEventType)) {
         return 1;
      } else if ("initialized".equals(strEventType)) {
         return 2;
      } else if ("deleted".equals(strEventType)) {
         return 3;
      } else if ("occurs".equals(strEventType)) {
         return 4;
      } else return -1;
   }

   public void setEventType(int value) {
   }

   public String toString() {
      StringBuffer sb;
      String comment;
      String name;
      NdTemplateRepositorySrlStmt[] stmts;

      sb = new StringBuffer();
      comment = getComment();
      if (comment != null) {
         sb.append("// ");
         sb.append(comment);
         sb.append('\n');
      }
      name = getName();
      if (name != null) {
         sb.append("event rule ");
         sb.append(name);
         sb.append(" is\n");
      }
      // E.g. no name, class Order, event "deleted" and one statement S give "whenever a Order is
      // deleted\ndo {\nS\n}\n"; an event type of -1 matches no case and adds no event phrase or
      // newline.
      sb.append("whenever a ");
      sb.append(getClassName());
      switch (getEventType()) {
      case 1:
         sb.append(" is created\n");
         break;
      case 3:
         sb.append(" is deleted\n");
         break;
      case 4:
         sb.append(" occurs\n");
         break;
      case 2:
         sb.append(" is initialized\n");
         break;
      }
      sb.append("do {\n");
      stmts = getBodySrlStmts();
      // The body array is read without a null check, so the body statements are expected to be
      // present.
      for (int i = 0; i < stmts.length; i++) {
         sb.append(stmts[i].toString());
         sb.append('\n');
      }
      sb.append("}\n");
      return sb.toString();
   }

   public boolean equals(Object other) {
      ObjectEventRule2 otherRule;

      if (other == null) return false;
      try {
         // The cast makes rules of other EventRule subclasses unequal even when their shared
         // fields match.
         otherRule = (ObjectEventRule2) other;
         return super.equals(otherRule);
      } catch (ClassCastException e) {
         return false;
      }
   }
}
