/*
 * Lazily wraps the parts of a method call node and caches each: the object expression, the method
 * name text and the argument list. The node reports both an expression type and a statement type
 * and sends visitors to the NdPromSrlMethod overload.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.AbstractPromContentNode;
import com.quarilix.template.repository.objects.NdPromEntityNode;

import java.util.Vector;

/**
 * Method call on an object. The node holds the object expression, the "method-name" element and
 * then the arguments.
 */
class SrlMethodCall extends AbstractPromContentNode implements NdPromSrlMethod {

    private NdPromSrlExpression expression = null;
    private String methodName = null;
    private Vector srlGenericArgs = null;

    SrlMethodCall(NdNamedContent content, NdPromEntityNode parent) {
        super(content, parent);
    }

    public NdPromSrlExpression getSrlExpression() {
        if (expression == null) {
            expression = SrlNodeFactory.createExpression((NdNamedContent)node().getElementAt(0), this);
        }
        return expression;
    }

    public String getMethodName() {
        if (methodName == null) {
            methodName = SrlNodeFactory.generateText(node().getChildByName("method-name"));
        }
        return methodName;
    }

    /**
     * Each call returns a new array over the cached argument list.
     */
    public NdPromSrlGenericArg[] getSrlGenericArgs() {
        if (srlGenericArgs == null) {
            // Arguments start at element 2, after the object expression at 0 and the method-name
            // element at 1.
            srlGenericArgs = SrlNodeFactory.createArguments(node(), 2, this);
        }
        NdPromSrlGenericArg[] genericArgs = new NdPromSrlGenericArg[srlGenericArgs.size()];
        // Copying keeps the cached Vector apart from callers: changing the returned array does not
        // change the arguments later calls see.
        srlGenericArgs.copyInto(genericArgs);
        return genericArgs;
    }

    /**
     * The object expression, then the arguments.
     */
    public NdPromEntityNode[] getChildren() {
        return SrlNodeFactory.collectEntityNodes(new Object[] { getSrlExpression(), getSrlGenericArgs() });
    }

    public int getExpressionType() {
        return 23;
    }

    public int getStatementType() {
        return 18;
    }

    public void accept(NdPromSrlObjectModelVisitor v)
            throws NdRomException {
        v.visit(this);
    }
}
