/*
 * Represents a catch clause. The caught exception's name comes as text from the "exception-name"
 * child. The handler body is a statement array that the node factory builds from the content node.
 * Both values are built lazily and cached.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.AbstractPromContentNode;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class CatchRule extends AbstractPromContentNode implements NdPromSrlCatch {

    private String exceptionName = null;
    private NdPromSrlStatement[] srlStatements = null;

    CatchRule(NdNamedContent contentContainer, NdPromEntityNode parent) {
        super(contentContainer, parent);
    }

    @Override
    public String getExceptionName() {
        if (this.exceptionName == null) {
            NdNamedContent exceptionNameContainer = node().getChildByName(
                    "exception-name");

            this.exceptionName = SrlNodeFactory.generateText(exceptionNameContainer);
        }
        return this.exceptionName;
    }

    @Override
    public NdPromSrlStatement[] getSrlStatements() {
        if (this.srlStatements == null) {
            // The factory gets the content node, the argument 1, and this node as parent.
            this.srlStatements = SrlNodeFactory.createStatementsFrom(node(),
                    1, this);
        }
        // The cached array itself is returned, not a copy. A caller that writes into it also
        // changes what later calls and getChildren return.
        return this.srlStatements;
    }

    @Override
    public NdPromEntityNode[] getChildren() {
        return getSrlStatements();
    }

    @Override
    public void accept(NdPromSrlObjectModelVisitor visitor) throws NdRomException {
        visitor.visit(this);
    }
}
