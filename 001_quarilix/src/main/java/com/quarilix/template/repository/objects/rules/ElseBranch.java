/*
 * Wraps an else branch's named content as a statements container whose children come from
 * getChildNodes, and sends visitors to the else overload.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;

/**
 * Statement container for an else branch. Its children are the contained statement nodes.
 */
class ElseBranch
        extends AbstractSrlStatementsContainer
        implements NdPromSrlElse {

    /**
     * Sentinel for an else branch not looked up yet; it has no statements and no children.
     */
    static final NdPromSrlElse NULL_ELSE = new NdPromSrlElse() {
        // Null here, while getChildren gives an empty array, so callers reading the statements of
        // the sentinel must handle null.
        public NdPromSrlStatement[] getSrlStatements() {
            return null;
        }

        public NdPromEntityNode getParent() {
            return null;
        }

        public NdPromEntityNode[] getChildren() {
            return new NdPromEntityNode[0];
        }

        // Does nothing, so visitors never see the sentinel.
        public void accept(NdPromSrlObjectModelVisitor visitor) {
        }
    };

    ElseBranch(NdNamedContent content, NdPromEntityNode parent) {
        super(content, parent);
    }

    public NdPromEntityNode[] getChildren() {
        return getChildNodes();
    }

    public void accept(NdPromSrlObjectModelVisitor visitor)
            throws NdRomException {
        visitor.visit(this);
    }
}
