/*
 * Represents a test over a single expression. Its children come from SingleExpressionNode through
 * getExpressionChildren, and accept sends visitors to the matching overload.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class TestRule extends SingleExpressionNode implements NdPromSrlTest {

    TestRule(NdNamedContent contentContainer, NdPromEntityNode parent) {
        super(contentContainer, parent);
    }

    @Override
    public NdPromEntityNode[] getChildren() {
        return getExpressionChildren();
    }

    @Override
    public void accept(NdPromSrlObjectModelVisitor visitor) throws NdRomException {
        visitor.visit(this);
    }
}
