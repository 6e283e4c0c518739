/*
 * Array declaration node whose dimension and fixed flag are read from the underlying content's
 * attributes on first request and then cached. Its children are the generic type nodes supplied by
 * the inherited container.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class ArrayDeclaration
        extends GenericTypeContainer
        implements NdPromSrlArrayContent,
        NdPromSrlArray {

    ArrayDeclaration(NdNamedContent target, NdPromEntityNode parent) {
        super(target, parent);
    }

    /**
     * Sentinel marking a cache as not yet read from the attributes.
     */
    private static int UNSET = -100;
    private int dimensionValue = UNSET;
    private int fixedValue = UNSET;

    public int getDimension() {
        if (dimensionValue == UNSET)
            dimensionValue = getIntAttribute("dimension", -1);
        return dimensionValue;
    }

    public boolean getFixed() {
        if (fixedValue == UNSET)
            fixedValue = getBooleanAttribute("fixed", false) ? 1 : 0;
        return fixedValue == 1;
    }

    public NdPromEntityNode[] getChildren() {
        return getGenericTypeNodes();
    }

    public void accept(NdPromSrlObjectModelVisitor v)
            throws NdRomException {
        v.visit(this);
    }
}
