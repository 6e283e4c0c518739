/*
 * Maps the node's value attribute to a built-in constant code by its position in VALUE_NAMES. The
 * node has no children, and its expression type is fixed.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.AbstractPromContentNode;
import com.quarilix.template.repository.objects.NdPromEntityNode;

/**
 * Built-in constant (true, false, null, known, unknown, available, unavailable), named by the
 * value attribute of the node.
 */
class SrlConstBuiltIn extends AbstractPromContentNode implements NdPromSrlConstBuiltIn {

    /**
     * The order fixes the returned codes, so entries must not be reordered or inserted in the
     * middle.
     */
    private static final String[] VALUE_NAMES = {
        "true", "false", "null", "known", "unknown", "available", "unavailable"
    };

    SrlConstBuiltIn(NdNamedContent content, NdPromEntityNode parent) {
        super(content, parent);
    }

    /**
     * One of the constants TRUE to UNAVAILABLE; a value attribute naming none of them throws.
     */
    public int getValue() {
        String value = getStringAttribute("value", null);
        for (int i = 0; i < VALUE_NAMES.length; i++) {
            if (VALUE_NAMES[i].equalsIgnoreCase(value)) {
                // Codes start at one: "true" gives 1, and "known" at index 3 gives 4. Matching
                // ignores case, so "TRUE" also gives 1.
                return i + 1;
            }
        }
        // Also reached when the attribute is missing, because equalsIgnoreCase(null) is false.
        throw new NdRomRuntimeException(NdStrings.format("UnknownBuiltInConstant", value));
    }

    public NdPromEntityNode[] getChildren() {
        return new NdPromEntityNode[0];
    }

    public int getExpressionType() {
        return 9;
    }

    public void accept(NdPromSrlObjectModelVisitor visitor) throws NdRomException {
        visitor.visit(this);
    }
}
