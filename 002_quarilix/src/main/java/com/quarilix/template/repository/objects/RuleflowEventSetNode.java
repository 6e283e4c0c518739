/*
 * Treats a flow item as a set of ruleflow events parsed from its content. Name and comment are
 * inherited from the base flow item.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

class RuleflowEventSetNode extends RuleflowFlowItemNode implements NdTemplateRepositoryRuleflowEventset {
    RuleflowEventSetNode(NdNamedContent content) {
        super(content);
    }

    public NdTemplateRepositoryRuleflowEvent[] getEvents() {
        // The same event parser that the ruleflow entity uses is applied here to this node's
        // content.
        return SrlObjectBase.parseEvents(this.getContent());
    }

    public void setEvents(NdTemplateRepositoryRuleflowEvent[] events) {
    }
}
