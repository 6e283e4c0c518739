/*
 * Reads one ruleflow event from its content node: the name, an optional condition expression and
 * the list of assignments.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdNamedContent;

class RuleflowEventNode extends SrlObjectBase implements NdTemplateRepositoryRuleflowEvent {
    RuleflowEventNode(NdNamedContent content) {
        super(content);
    }

    public String getName() {
        return getTextContent(this.getContent().getChildByName("name"));
    }

    public NdTemplateRepositorySrlExpr getConditionSrlExpr() {
        NdContentContainer condition = this.getContent().getChildByName("structured-condition");
        // An event without a "structured-condition" child has no condition, and the method returns
        // null rather than an expression.
        if (condition == null) {
            return null;
        } else {
            // Only the first element inside the condition is parsed as the expression.
            NdNamedContent expr = (NdNamedContent) condition.getElementAt(0);
            return parseExpr(expr);
        }
    }

    public NdTemplateRepositoryRuleflowAssignment[] getAssignments() {
        // Assignments are parsed by the shared helper from this event's own content node.
        return parseAssignments(this.getContent());
    }

    public void setName(String name) {
    }

    public void setConditionSrlExpr(NdTemplateRepositorySrlExpr condition) {
    }

    public void setAssignments(NdTemplateRepositoryRuleflowAssignment[] assignments) {
    }
}
