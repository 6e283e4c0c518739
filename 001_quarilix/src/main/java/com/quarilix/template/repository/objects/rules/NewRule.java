/*
 * Represents a new expression identified only by a property name, read as text from the
 * "prop-name" child and cached on first access. It has no child nodes, so getChildren returns an
 * empty array and a traversal stops here.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.AbstractPromContentNode;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class NewRule extends AbstractPromContentNode implements NdPromSrlNew {

    private String propertyName = null;

    NewRule(NdNamedContent contentContainer, NdPromEntityNode parent) {
        super(contentContainer, parent);
    }

    @Override
    public String getPropertyName() {
        // A null result from generateText leaves the field null, so the lookup repeats on the next
        // call.
        if (this.propertyName == null) {
            NdNamedContent propNameContainer = node().getChildByName("prop-name");
            this.propertyName = SrlNodeFactory.generateText(propNameContainer);
        }
        return this.propertyName;
    }

    @Override
    public NdPromEntityNode[] getChildren() {
        return new NdPromEntityNode[0];
    }

    @Override
    public int getExpressionType() {
        return 24;
    }

    @Override
    public void accept(NdPromSrlObjectModelVisitor visitor) throws NdRomException {
        visitor.visit(this);
    }
}
