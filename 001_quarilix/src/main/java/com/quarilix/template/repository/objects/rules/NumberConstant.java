/*
 * Numeric constant expression node whose generated text is parsed as a double on the first call to
 * getValue and cached from then on. Text that is not a valid number yields -1.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.PromTextContent;

class NumberConstant extends PromTextContent
        implements NdPromSrlConstReal {

    NumberConstant(NdNamedContent target, NdPromEntityNode parent) {
        super(target, parent);
    }

    /**
     * A separate flag is needed because every double, including 0, is a legal cached value, so no
     * sentinel value can mark the cache as unread.
     */
    private boolean valueCached = false;
    private double cachedValue;

    public double getValue() {
        if (!valueCached) {
            valueCached = true;
            String value;
            try {
                value = generate();
            } catch (NdRomException X) {
                // Repository errors are rethrown unchecked because getValue declares no checked
                // exception.
                throw new NdRomRuntimeException(X);
            }
            try {
                cachedValue = Double.valueOf(value);
            } catch (NumberFormatException X) {
                cachedValue = -1;
            }
        }
        return cachedValue;
    }

    public NdPromEntityNode[] getChildren() {
        return new NdPromEntityNode[0];
    }

    public int getExpressionType() {
        return 14;
    }

    public void accept(NdPromSrlObjectModelVisitor v)
            throws NdRomException {
        v.visit(this);
    }
}
