/*
 * Represents a rule body made of a condition, a then action and an optional else action, each
 * looked up by name in the enumeration container and cached on first access. A body can also be
 * built from bare text, in which case it has no parent node.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.EnumerationAwareContent;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class RuleBody extends EnumerationAwareContent
    implements NdPromSrlRuleBodyTextContent, NdPromSrlRuleBody {

    /**
     * RuleActionElse.EMPTY_RULE_ACTION_ELSE marks an else action not yet looked up, because null
     * is a valid result meaning there is no else branch.
     */
    private NdPromSrlRuleActionElse elseAction = RuleActionElse.EMPTY_RULE_ACTION_ELSE;
    private NdPromSrlRuleActionThen thenAction = null;
    private NdPromSrlRuleCondition condition = null;
    
    RuleBody(String text) {
    	this(createBodyContent(text), null);
    }
    
    RuleBody(NdNamedContent content, NdPromEntityNode node) {
	super(content, node);
    }
    
    /**
     * Wraps the text in a new "body" content; null text leaves that content with no elements.
     */
    private static NdNamedContent createBodyContent(String text) {
    	NdNamedContent content = new NdNamedContent("body");
    	if (text != null)
    		content.addElement(new NdText(text));
    	return content;
    }

    @Override
    public NdPromSrlRuleActionElse getSrlRuleActionElse() {
    	if (elseAction == RuleActionElse.EMPTY_RULE_ACTION_ELSE) {
    		NdNamedContent content =
    			buildEnumerationContainer().getChildByName("rule-action-else");
    		// When no "rule-action-else" child exists the field becomes null, which no longer
    		// matches the marker, so the lookup is not repeated.
    		elseAction = content != null ? 
    			new RuleActionElse(content, this) : null;
    	}
    	return elseAction;
    }

    @Override
    public NdPromSrlRuleActionThen getSrlRuleActionThen() {
    	if (thenAction == null)
    		thenAction =
    			new RuleActionThen(buildEnumerationContainer().getChildByName("rule-action-then"), this);
		return thenAction;
    }

    @Override
    public NdPromSrlRuleCondition getSrlRuleCondition() {
		if (condition == null)
			condition =
				new RuleCondition(buildEnumerationContainer().getChildByName("rule-condition"), this);
		return condition;
    }

    @Override
    public NdPromEntityNode[] getChildren() {
		// The third entry is null when the body has no else action.
		return new NdPromEntityNode[] {
	 	getSrlRuleCondition(), getSrlRuleActionThen(), getSrlRuleActionElse() };
    }
    
    @Override
    protected int getContentType() {
		return 2;
    }

    @Override
    public void accept(NdPromSrlObjectModelVisitor visitor)
	throws NdRomException {
    	visitor.visit(this);
    }
}
