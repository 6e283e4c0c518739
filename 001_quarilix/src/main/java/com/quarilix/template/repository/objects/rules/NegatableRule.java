/*
 * Represents a unary expression that may carry a negation flag. The flag is read from the boolean
 * attribute "negated", which defaults to false, and cached as an int.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class NegatableRule extends UnaryExpression implements NdPromSrlNegatableUnaryExpression {

    /**
     * -100 marks the flag as not yet read. 1 and 0 store true and false; a plain boolean could not
     * tell these apart from an unread flag.
     */
    private static final int UNSET = -100;

    private int negatedCache = UNSET;

    NegatableRule(NdNamedContent contentContainer, NdPromEntityNode parent) {
        super(contentContainer, parent);
    }

    @Override
    public boolean getNegated() {
        if (this.negatedCache == UNSET) {
            this.negatedCache = getBooleanAttribute("negated", false) ? 1 : 0;
        }
        return (this.negatedCache == 1);
    }

    @Override
    public int getExpressionType() {
        return 31;
    }

    @Override
    public void accept(NdPromSrlObjectModelVisitor visitor) throws NdRomException {
        visitor.visit(this);
    }
}
