/*
 * Exposes a string constant whose value is the node's generated text, produced anew on each call
 * with no caching.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.PromTextContent;

class StringConstantRule extends PromTextContent implements
	NdPromSrlConstString {

    StringConstantRule(NdNamedContent content, NdPromEntityNode node) {
	super(content, node);
    }

    @Override
    public String getValue() {
	try {
	    return generate();
	}
	catch (NdRomException e) {
	    // getValue declares no checked exceptions, so a generation failure is wrapped in
	    // NdRomRuntimeException.
	    throw new NdRomRuntimeException(e);
	}
    }

    @Override
    public NdPromEntityNode[] getChildren() {
	// A constant has no child nodes, so an empty array is returned rather than null.
	return new NdPromEntityNode[0];
    }

    @Override
    public int getExpressionType() {
	return 15;
    }
    
    @Override
    public void accept(NdPromSrlObjectModelVisitor visitor)
	throws NdRomException {
	visitor.visit(this);
    }
}
