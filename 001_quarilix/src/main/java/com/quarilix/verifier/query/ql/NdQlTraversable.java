package com.quarilix.verifier.query.ql;

/**
 * Implemented by nodes traversed by the forward and backward visitors.
 * 
 * 
 */
public interface NdQlTraversable {
    /**
     * Entry point for the forward visitor.
     * 
     * 
     * @param visitor -- visitor.
     * @param context -- context.
     * 
     * @return the resulted context.
     */
    public Object acceptPre(NdQlAstForwardVisitor visitor, Object context);

    /**
     * Entry point for the backward visitor.
     * 
     * 
     * @param visitor -- visitor.
     * @param context -- context.
     * 
     * @return the resulted context.
     */
    public Object acceptPost(NdQlAstBackwardVisitor visitor, Object context);

}
