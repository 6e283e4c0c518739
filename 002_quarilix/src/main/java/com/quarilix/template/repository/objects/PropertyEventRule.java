/*
 * Event rule for property events: it reads the property name from its content, maps the
 * "event-type" attribute to a number, renders "whenever a CLASS.PROPERTY is ... do {...}" text,
 * and compares the property name before the shared event rule fields.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

class PropertyEventRule extends EventRule implements
        NdTemplateRepositorySrlPropertyEventRule {

   PropertyEventRule(NdNamedContent content) {
      super(content);
   }

   //Implements NdTemplateRepositorySrlPropertyEventRule
   public int getEventType() {
      String strEventType;

      // "changed" gives 1, "needed" 2, anything else or a missing attribute -1; these codes reuse
      // the numbers of object events, so their meaning depends on the rule type.
      strEventType = getStringAttribute(getContent(), "event-type", null);
      if ("changed".equals(strEventType)) {
         return 1;
      } else if ("needed".equals(strEventType)) {
         return 2;
      } else return -1;
   }

   public String getPropertyName() {
      return getTextContent(getContent().getChildByName("property-name"));
   }

   public void setEventType(int value) {
   }

   public void setPropertyName(String value) {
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
      // E.g. name R, class Order, property total, event "changed" and no statements give "event
      // rule R is\nwhenever a Order.total is changed\ndo {\n}\n".
      sb.append("whenever a ");
      sb.append(getClassName());
      sb.append('.');
      sb.append(getPropertyName());
      switch (getEventType()) {
      case 1:
         sb.append(" is changed\n");
         break;
      case 2:
         sb.append(" is needed\n");
         break;
      }
      sb.append("do {\n");
      stmts = getBodySrlStmts();
      for (int i = 0; i < stmts.length; i++) {
         sb.append(stmts[i].toString());
         sb.append('\n');
      }
      sb.append("}\n");
      return sb.toString();
   }

   public boolean equals(Object other) {
      PropertyEventRule otherRule;

      if (other == null) return false;
      try {
         otherRule = (PropertyEventRule) other;
         // The property name is checked first and must be non-null here; only then are the common
         // fields compared by EventRule.equals.
         if (!getPropertyName().equals(otherRule.getPropertyName())) return false;
         return super.equals(otherRule);
      } catch (ClassCastException e) {
         return false;
      }
   }
}
