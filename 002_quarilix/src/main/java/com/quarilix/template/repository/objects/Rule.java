/*
 * Wraps the named content of a rule: simple fields are read as child text, while priority, rule
 * body and temporal constraints are wrapped in PriorityStmt, ConditionalRuleBody and
 * TemporalConstraints on each call, or returned as null when the child element is absent. toString
 * builds a "rule NAME ... is" header followed by the body text, and equals compares name,
 * execution mode, body, priority and temporal constraints, with null-aware checks where the parts
 * are optional.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

class Rule extends SrlObjectBase implements NdTemplateRepositorySrlRule {

   Rule(NdNamedContent content) {
      super(content);
   }

   //Implements NdTemplateRepositorySrlRule
   public String getComment() {
      return getTextContent(getContent().getChildByName("comment"));
   }

   public String getExecutionMode() {
      return getTextContent(getContent().getChildByName("execution-mode"));
   }

   public String getName() {
      return getTextContent(getContent().getChildByName("name"));
   }

   public NdTemplateRepositorySrlPriority getSrlPriority() {
      NdNamedContent priorityStmt;

      // A new wrapper object is built on every call, so callers comparing results should use
      // equals rather than identity.
      priorityStmt = getContent().getChildByName("structured-priority");
      if (priorityStmt == null) {
         return null;
      } else {
         return new PriorityStmt(priorityStmt);
      }
   }

   public NdTemplateRepositorySrlRuleBody getSrlRuleBody() {
      NdNamedContent srlRuleBody;

      srlRuleBody = getContent().getChildByName("structured-rule-body");
      if (srlRuleBody == null) {
         return null;
      } else {
         return new ConditionalRuleBody(srlRuleBody);
      }
   }

   public NdTemplateRepositorySrlTemporalConstraints getSrlTemporalConstraints() {
      NdNamedContent temporalConstraints;

      temporalConstraints = getContent().getChildByName("temporal-constraints");
      if (temporalConstraints == null) {
         return null;
      } else {
         return new TemporalConstraints(temporalConstraints);
      }
   }

   public void setComment(String value) {
   }

   public void setExecutionMode(String value) {
   }

   public void setName(String value) {
   }

   public void setSrlPriority(NdTemplateRepositorySrlPriority value) {
   }

   public void setSrlRuleBody(NdTemplateRepositorySrlRuleBody value) {
   }

   public void setSrlTemporalConstraints(
           NdTemplateRepositorySrlTemporalConstraints value) {
   }

   public String toString() {
      StringBuffer sb;
      String comment;
      String name;
      NdTemplateRepositorySrlPriority priority;
      NdTemplateRepositorySrlTemporalConstraints temporalConstraints;

      sb = new StringBuffer();
      comment = getComment();
      if (comment != null) {
         sb.append("// ");
         sb.append(comment);
         sb.append('\n');
      }
      name = getName();
      // The header appears only for a named rule, and priority and temporal constraints are
      // printed only inside it; an unnamed rule prints just its body even when those parts exist.
      // E.g. name r1, a priority printing P and a body printing B give "rule r1 P\nis\nB", with no
      // trailing newline added here.
      if (name != null) {
         sb.append("rule ");
         sb.append(name);
         priority = getSrlPriority();
         if (priority != null) {
            sb.append(' ');
            sb.append(priority.toString());
         }
         temporalConstraints = getSrlTemporalConstraints();
         if (temporalConstraints != null) {
            sb.append(' ');
            sb.append(temporalConstraints.toString());
         }
         sb.append("\nis\n");
      }
      // The body is dereferenced without a null check, so a rule is expected to have a
      // structured-rule-body child.
      sb.append(getSrlRuleBody().toString());
      return sb.toString();
   }

   public boolean equals(Object other) {
      Rule rule;
      NdTemplateRepositorySrlPriority priority;
      NdTemplateRepositorySrlPriority otherPriority;
      NdTemplateRepositorySrlTemporalConstraints temporalConstraints;
      NdTemplateRepositorySrlTemporalConstraints otherTemporalConstraints;
      String executionMode;
      String otherExecutionMode;

      if (other == null) return false;
      try {
         // An argument that is not a Rule fails the cast and gives false; the comment is not
         // compared.
         rule = (Rule) other;
         priority = getSrlPriority();
         otherPriority = rule.getSrlPriority();
         temporalConstraints = getSrlTemporalConstraints();
         otherTemporalConstraints = rule.getSrlTemporalConstraints();
         executionMode = getExecutionMode();
         otherExecutionMode = rule.getExecutionMode();
         // Name, execution mode, priority and temporal constraints treat two nulls as equal and
         // null against a value as unequal; the rule body has no such check and must be present on
         // this side.
         if (getName() == null ? rule.getName() != null : !getName().equals(rule.getName())) return false;
         if (executionMode == null) {
            if (otherExecutionMode != null) return false;
         } else {
            if (!executionMode.equals(otherExecutionMode)) return false;
         }
         if (!getSrlRuleBody().equals(rule.getSrlRuleBody())) return false;
         if (priority == null) {
            if (otherPriority != null) return false;
         } else {
            if (!priority.equals(otherPriority)) return false;
         }
         if (temporalConstraints == null) {
            if (otherTemporalConstraints != null) return false;
         } else {
            if (!temporalConstraints.equals(otherTemporalConstraints))
               return false;
         }
         return true;
      } catch (ClassCastException e) {
         return false;
      }
   }
}
