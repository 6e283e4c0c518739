/*
 * A shape visitor that renders a whole shape as text for a context.
 */
package com.quarilix.verifier.cfa.spatial;

import com.quarilix.verifier.prom.NdVerificationContext;

public interface NdShapePrinter extends NdShapeVisitor{

    public String print(NdVerificationContext context,
            NdShape shape) throws NdShapeException;
}
