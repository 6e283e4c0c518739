/*
 * Models an assignment statement whose value expression is built lazily from the second element of
 * its content node and then cached. getChildren pairs the inherited assignee expression with that
 * value expression, assignee first. accept sends visitors to the overload for this type.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class AssignmentRule extends Assignment implements NdPromSrlAssignment {

    private NdPromSrlExpression srlExpression = null;

    AssignmentRule(NdNamedContent contentContainer, NdPromEntityNode parent) {
        super(contentContainer, parent);
    }

    @Override
    public NdPromSrlExpression getSrlExpression() {
        // The expression is built once, on the first call. If the factory returns null the field
        // stays null, so the next call repeats the lookup.
        if (this.srlExpression == null) {
            // Index 1 is the second element of the content node. The cast throws
            // ClassCastException if that element is not named content.
            NdNamedContent expressionContainer = (NdNamedContent)node().getElementAt(
                    1);

            this.srlExpression = SrlNodeFactory.createExpression(expressionContainer, this);
        }
        return this.srlExpression;
    }

    @Override
    public NdPromEntityNode[] getChildren() {
        return new NdPromEntityNode[] { getAssigneeSrlExpression(), getSrlExpression() };
    }

    @Override
    public int getStatementType() {
        return 6;
    }

    @Override
    public void accept(NdPromSrlObjectModelVisitor visitor) throws NdRomException {
        visitor.visit(this);
    }
}
