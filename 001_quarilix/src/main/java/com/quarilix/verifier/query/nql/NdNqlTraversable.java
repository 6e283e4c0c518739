package com.quarilix.verifier.query.nql;

/**
 * The interface that declares that a node can be traversed by the Visitor pattern.
 *
 */
public interface NdNqlTraversable {
    /**
     * Accepts a forward call from a visitor. This is a double dispatch - actual visitor's method is called.
     * @param visitor The visitor instance.
     * @param context Context object for the visitor.
     * @return Returns the result of visit conducted by the visitor.
     */
    Object acceptPre(NdNqlAstForwardVisitor visitor, Object context);

    /**
     * Accepts a backward call from a visitor. This is a double dispatch - actual visitor's method is called.
     * @param visitor The visitor instance.
     * @param context Context object for the visitor.
     * @return Returns the result of visit conducted by the visitor.
     */
    Object acceptPost(NdNqlAstBackwardVisitor visitor, Object context);
}
