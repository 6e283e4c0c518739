/*
 * Prints a shape tree by walking it depth first: each shape's children are printed before the
 * shape itself, and their texts are passed to the shape's accept call as the args array. print
 * stores the context in _context for subclass visits, so each call replaces the previous one.
 */
package com.quarilix.verifier.cfa.spatial;

import com.quarilix.verifier.prom.NdVerificationContext;

public abstract class NdShapePrinterTraverser implements NdShapeVisitor {

    protected NdVerificationContext _context;

    public String print(NdVerificationContext context,
            NdShape shape) throws NdShapeException {
        _context = context;
        return traverse(this, shape).toString();
    }

    private StringBuffer traverse(NdShapeVisitor visitor, NdShape shape) throws NdShapeException {

        NdShape[] elements = shape.getElements();

        StringBuffer[] elementResults = new StringBuffer[elements.length];

        for (int i = 0; i < elements.length; i++) {
            elementResults[i] = traverse(visitor, elements[i]);
        }

        return (StringBuffer) shape.accept(visitor, elementResults);
    }
}
