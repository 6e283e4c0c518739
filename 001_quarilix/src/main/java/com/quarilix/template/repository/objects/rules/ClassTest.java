/*
 * Class test expression node that pairs an expression, held in the first element of the underlying
 * content, with a generic type built from the content itself. A negation flag is read from the
 * "negated" attribute. Each part is built on first request and cached, and the children array
 * lists the expression first and then the type.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.AbstractPromContentNode;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class ClassTest
        extends AbstractPromContentNode
        implements NdPromSrlClassTest {

    ClassTest(NdNamedContent target, NdPromEntityNode parent) {
        super(target, parent);
    }

    private int negatedFlag = UNSET_FLAG;
    private NdPromSrlExpression expression = null;
    private NdPromSrlGenericType genericType = null;

    /**
     * Marks negatedFlag as unread; once read, the flag is cached as 1 or 0.
     */
    private static final int UNSET_FLAG = -100;

    public boolean getNegated() {
        if (negatedFlag == UNSET_FLAG)
            negatedFlag = getBooleanAttribute("negated", false) ? 1 : 0;
        return negatedFlag == 1;
    }

    public NdPromSrlExpression getSrlExpression() {
        if (expression == null) {
            // Element 0 must be named content holding the tested expression, or the cast throws a
            // ClassCastException.
            NdNamedContent t = (NdNamedContent) node().getElementAt(0);
            expression = SrlNodeFactory.createExpression(t, this);
        }
        return expression;
    }

    public NdPromSrlGenericType getSrlGenericType() {
        if (genericType == null) {
            genericType = SrlNodeFactory.createGenericType(node(), this);
        }
        return genericType;
    }

    public NdPromEntityNode[] getChildren() {
        NdPromSrlExpression e = getSrlExpression();
        NdPromSrlGenericType t = getSrlGenericType();
        return new NdPromEntityNode[]{e, t};
    }

    public int getExpressionType() {
        return 7;
    }

    public void accept(NdPromSrlObjectModelVisitor v)
            throws NdRomException {
        v.visit(this);
    }
}
