/*
 * Reads one ruleflow assignment from its content node. The assignee is the text of the "name"
 * child, and the assigned value is the first element under "structured-body", parsed as an SRL
 * expression.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdNamedContent;

class RuleflowAssignmentNode extends SrlObjectBase implements NdTemplateRepositoryRuleflowAssignment {
    RuleflowAssignmentNode(NdNamedContent content) {
        super(content);
    }

    public String getAssignee() {
        return getTextContent(this.getContent().getChildByName("name"));
    }

    public NdTemplateRepositorySrlExpr getSrlExpr() {
        NdContentContainer body = this.getContent().getChildByName("structured-body");
        // Only element 0 of the body is parsed; any later elements are ignored.
        return parseExpr((NdNamedContent) body.getElementAt(0));
    }

    public void setAssignee(String assignee) {
    }

    public void setSrlExpr(NdTemplateRepositorySrlExpr srlExpr) {
    }
}
