/*
 * Entity that sits inside a ruleset: the containing ruleset content is the direct parent when that
 * parent implements the ruleset content interface, and null otherwise.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.objects.NdPromEntityNode;

abstract class RulesetItem extends Entity implements NdPromSrlRulesetItemContent, NdPromSrlRulesetItem {

    public RulesetItem(NdNamedContent aContent, NdPromEntityNode parent) {
        super(aContent, parent);
    }

    public NdPromSrlRulesetContent getContainingSrlRulesetContent() {
        NdPromEntityNode node = getParent();
        return node instanceof NdPromSrlRulesetContent ? (NdPromSrlRulesetContent) node : null;
    }

    public NdPromSrlRuleset getContainingSrlRuleset() {
        // Casting null gives null; a non-null content that is not an NdPromSrlRuleset throws
        // ClassCastException.
        return (NdPromSrlRuleset) getContainingSrlRulesetContent();
    }

    public Object clone() {
        return super.clone();
    }
}
