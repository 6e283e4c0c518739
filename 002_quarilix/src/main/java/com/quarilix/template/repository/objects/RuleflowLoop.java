/*
 * Reads a ruleflow loop node from its content: loop variables, initialize and modify assignments,
 * a test expression and the nested flow, each parsed from the matching child element on every
 * call.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

class RuleflowLoop extends RuleflowFlowItemNode implements
        NdTemplateRepositoryRuleflowLoop {

   RuleflowLoop(NdNamedContent content) {
      super(content);
   }

   //Implements NdTemplateRepositoryRuleflowLoop
   public NdTemplateRepositoryRuleflowVariable[] getVariables() {
      return parseVariables(getContent());
   }

   public NdTemplateRepositoryRuleflowAssignment[] getInitialzers() {
      NdNamedContent nodeInit;

      nodeInit = getContent().getChildByName("initialize");
      // A missing "initialize" child gives null rather than an empty array, so callers must tell
      // absence apart from an empty list; getModifiers follows the same rule for "modify".
      if (nodeInit == null) {
         return null;
      }
      return parseAssignments(nodeInit);
   }

   public NdTemplateRepositoryRuleflowAssignment[] getModifiers() {
      NdNamedContent nodeModify;

      nodeModify = getContent().getChildByName("modify");
      if (nodeModify == null) {
         return null;
      }
      return parseAssignments(nodeModify);
   }

   public NdTemplateRepositorySrlExpr getTestSrlExpr() {
      // Parses only the first element of "structured-test", cast to named content; that child is
      // expected to exist, as there is no null check.
      return parseExpr((NdNamedContent) getContent()
              .getChildByName("structured-test").getElementAt(0));
   }

   public NdTemplateRepositoryRuleflowFlow getFlow() {
      return new RuleflowFlowObject(getContent().getChildByName("flow"));
   }

   public void setVariables(NdTemplateRepositoryRuleflowVariable[] value) {
   }

   public void setInitializers(NdTemplateRepositoryRuleflowAssignment[] value) {
   }

   public void setModifiers(NdTemplateRepositoryRuleflowAssignment[] value) {
   }

   public void setTestSrlExpr(NdTemplateRepositorySrlExpr value) {
   }

   public void setFlow(NdTemplateRepositoryRuleflowFlow value) {
   }
}
