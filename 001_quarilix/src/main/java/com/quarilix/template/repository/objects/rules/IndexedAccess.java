/*
 * Indexed access expression node in which element 0 of the underlying content is the base
 * expression and every later element is an index. Both are built on first request and cached.
 * getChildren hands the base and the index array together to collectEntityNodes.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.AbstractPromContentNode;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class IndexedAccess
        extends AbstractPromContentNode
        implements NdPromSrlIndexed {

    IndexedAccess(NdNamedContent target, NdPromEntityNode parent) {
        super(target, parent);
    }

    private NdPromSrlExpression baseExpression = null;
    private NdPromSrlIndex[] indexes = null;

    public NdPromSrlExpression getSrlExpression() {
        if (baseExpression == null) {
            NdNamedContent be = (NdNamedContent) node().getElementAt(0);
            baseExpression = SrlNodeFactory.createExpression(be, this);
        }
        return baseExpression;
    }

    public NdPromSrlIndex[] getSrlIndexes() {
        if (indexes == null) {
            // Indexes start after the base expression. For example, with three elements, start 1
            // and end 3 give an array of two IndexExpression nodes filled from elements 1 and 2.
            int start = 1;
            int end = node().getElementCount();
            indexes = new NdPromSrlIndex[end - start];
            for (int i = start; i < end; i++) {
                NdNamedContent indexNode = (NdNamedContent) node().getElementAt(i);
                indexes[i - start] = new IndexExpression(indexNode, this);
            }
        }

        return indexes;
    }

    public NdPromEntityNode[] getChildren() {
        NdPromSrlExpression se = getSrlExpression();
        NdPromSrlIndex[] si = getSrlIndexes();
        return SrlNodeFactory.collectEntityNodes(new Object[]{se, si});
    }

    public int getExpressionType() {
        return 19;
    }

    public void accept(NdPromSrlObjectModelVisitor v)
            throws NdRomException {
        v.visit(this);
    }
}
