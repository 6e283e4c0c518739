/*
 * Base for ruleflow flow items such as event sets, subprocesses and tasks. It reads the item's
 * name and comment as the text of the "name" and "comment" children of its content node.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

class RuleflowFlowItemNode extends SrlObjectBase implements NdTemplateRepositoryRuleflowFlowItem {
    RuleflowFlowItemNode(NdNamedContent content) {
        super(content);
    }

    public String getName() {
        return getTextContent(this.getContent().getChildByName("name"));
    }

    public String getComment() {
        return getTextContent(this.getContent().getChildByName("comment"));
    }

    public void setName(String name) {
    }

    public void setComment(String comment) {
    }
}
