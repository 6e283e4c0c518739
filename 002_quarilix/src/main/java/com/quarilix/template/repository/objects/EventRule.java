/*
 * Holds the parts common to event rules: name, comment, class name, functional execution mode and
 * body statements are read from child elements of the wrapped named content on every call.
 * Subclasses supply getEventType, which turns the event kind into an int, and the equals here
 * compares those shared fields so subclasses can add their own checks and then defer to it.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

abstract class EventRule extends SrlObjectBase implements
        NdTemplateRepositorySrlEventRule {

   EventRule(NdNamedContent content) {
      super(content);
   }

   //Implements NdTemplateRepositorySrlEventRule
   public String getClassName() {
      return getTextContent(getContent().getChildByName("class-name"));
   }

   public String getComment() {
      return getTextContent(getContent().getChildByName("comment"));
   }

   public abstract int getEventType();

   public String getName() {
      return getTextContent(getContent().getChildByName("name"));
   }

   public String getFunctionalExecutionMode() {
      return getTextContent(
              getContent().getChildByName("functional-execution-mode"));
   }

   public NdTemplateRepositorySrlStmt[] getBodySrlStmts() {
      return parseStmts(getContent().getChildByName("structured-body"));
   }

   public void setClassName(String value) {
   }

   public void setComment(String value) {
   }

   public abstract void setEventType(int value);

   public void setName(String value) {
   }

   public void setFunctionalExecutionMode(String value) {
   }

   public void setBodySrlStmts(NdTemplateRepositorySrlStmt[] value) {
   }

   /**
    * Compares name, class name, event type, functional execution mode and body statements; the
    * comment is not compared. Name and class name are compared with equals on this object's
    * values, so they are expected to be non-null, while a null execution mode matches only another
    * null. An argument that is not an EventRule fails the cast and yields false.
    */
   public boolean equals(Object other) {
      EventRule eventRule;
      String functionalExecutionMode;
      String otherFunctionalExecutionMode;

      if (other == null) return false;
      try {
         eventRule = (EventRule) other;
         functionalExecutionMode = getFunctionalExecutionMode();
         otherFunctionalExecutionMode = eventRule.getFunctionalExecutionMode();
         if (!getName().equals(eventRule.getName())) return false;
         if (!getClassName().equals(eventRule.getClassName())) return false;
         if (getEventType() != eventRule.getEventType()) return false;
         if (functionalExecutionMode == null) {
            if (otherFunctionalExecutionMode != null) return false;
         } else {
            if (!functionalExecutionMode.equals(otherFunctionalExecutionMode))
               return false;
         }
         if (!arraysEqual(getBodySrlStmts(), eventRule.getBodySrlStmts()))
            return false;
         return true;
      } catch (ClassCastException e) {
         return false;
      }
   }
}
