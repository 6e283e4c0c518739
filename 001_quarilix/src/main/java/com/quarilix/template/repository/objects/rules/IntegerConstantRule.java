/*
 * Reads an integer constant from the node's generated text, parsing it on the first call and
 * returning the cached long afterwards.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.PromTextContent;

class IntegerConstantRule extends PromTextContent implements
	NdPromSrlConstInteger {

    private long cachedValue;
    /**
     * Set before generating and parsing, so the text is produced and parsed at most once and later
     * calls return cachedValue directly.
     */
    private boolean valueLoaded = false;

    IntegerConstantRule(NdNamedContent content, NdPromEntityNode node) {
	super(content, node);
    }

    @Override
    public long getValue() {
	if (!valueLoaded) {
	    valueLoaded = true;
	    String stringValue;
	    
	    try {
		stringValue = generate();
	    }
	    catch (NdRomException e) {
	       	// getValue declares no checked exceptions, so the repository exception is rethrown
	       	// unchecked.
	       	throw new NdRomRuntimeException(e);
	    }
	    
	    // text that is not a valid long yields -1
	    try {
		// Long.parseLong does not trim, so "42" gives 42 but " 42" or "4.2" fall through to the
		// catch below.
		cachedValue = Long.parseLong(stringValue);
	    }
	    catch (NumberFormatException nfe) {
		cachedValue = -1;
	    }
	}
	return cachedValue;
    }

    @Override
    public NdPromEntityNode[] getChildren() {
	return new NdPromEntityNode[0];
    }

    @Override
    public int getExpressionType() {
	return 11;
    }
    
    @Override
    public void accept(NdPromSrlObjectModelVisitor visitor)
	throws NdRomException {
	visitor.visit(this);
    }
}
