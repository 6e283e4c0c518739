/*
 * A flow item that calls another ruleflow. The called ruleflow is named by the text of the
 * "ruleflow-name" child.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

class RuleflowSubprocessNode extends RuleflowFlowItemNode implements NdTemplateRepositoryRuleflowSubprocess {
    RuleflowSubprocessNode(NdNamedContent content) {
        super(content);
    }

    public String getRuleflowName() {
        return getTextContent(this.getContent().getChildByName("ruleflow-name"));
    }

    public void setRuleflowName(String ruleflowName) {
    }
}
