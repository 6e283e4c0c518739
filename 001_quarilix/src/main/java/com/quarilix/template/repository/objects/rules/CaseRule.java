/*
 * Represents one case of a branch. It holds a selecting expression taken from the first element of
 * the content node and an action taken from its "case-action" child. Both parts are built on first
 * access and cached. getChildren returns them expression first, so a visitor meets the tested
 * value before the action.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.AbstractPromContentNode;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class CaseRule extends AbstractPromContentNode implements NdPromSrlCase {

    private NdPromSrlCaseAction srlCaseAction = null;
    private NdPromSrlExpression srlExpression = null;

    CaseRule(NdNamedContent contentContainer, NdPromEntityNode parent) {
        super(contentContainer, parent);
    }

    @Override
    public NdPromSrlExpression getSrlExpression() {
        if (this.srlExpression == null) {
            // Index 0 must hold named content, or the cast throws ClassCastException.
            NdNamedContent expressionContainer = (NdNamedContent)node().getElementAt(
                    0);

            this.srlExpression = SrlNodeFactory.createExpression(expressionContainer, this);
        }
        return this.srlExpression;
    }

    @Override
    public NdPromSrlCaseAction getSrlCaseAction() {
        if (this.srlCaseAction == null) {
            NdNamedContent caseActionContainer = node().getChildByName(
                    "case-action");

            // The action is wrapped directly as a CaseAction with this node as its parent, not
            // created through the factory.
            this.srlCaseAction = new CaseAction(caseActionContainer, this);
        }
        return this.srlCaseAction;
    }

    @Override
    public NdPromEntityNode[] getChildren() {
        return new NdPromEntityNode[] { getSrlExpression(), getSrlCaseAction() };
    }

    @Override
    public void accept(NdPromSrlObjectModelVisitor visitor) throws NdRomException {
        visitor.visit(this);
    }
}
