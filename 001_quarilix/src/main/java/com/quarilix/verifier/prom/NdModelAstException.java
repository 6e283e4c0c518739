package com.quarilix.verifier.prom;

import com.quarilix.util.NdWrappedException;

/**
 * Ast exception.
 */
public class NdModelAstException extends NdWrappedException {

    /**
     * The prom node that caused this exception.
     */
    private final NdPromAstNode promNode;

    /** Creates a {@link NdModelAstException}.
     * @param inPromNode The prom node.
     * @param inCause the cause.
     */
    public NdModelAstException(NdPromAstNode inPromNode, Throwable inCause) {
        super(inCause);
        promNode = inPromNode;
    }

    /**
     * Creates a {@link NdModelAstException}.
     * @param inPromNode The prom node.
     */
    public NdModelAstException(NdPromAstNode inPromNode) {
        // A node without a cause is always reported with the message "SemanticError".
        super("SemanticError");
        promNode = inPromNode;
    }

    /**
     * Creates a {@link NdModelAstException}.
     * @param inMessage The message.
     */
    public NdModelAstException(String inMessage) {
        super(inMessage);
        // Message-only exceptions carry no node, so getPromNode may return null.
        promNode = null;
    }

    /**
     * Returns the the prom node that caused this exception.
     * @return the prom node that caused this exception.
     */
    public Object getPromNode() {
        // Typed as Object, so callers must cast to NdPromAstNode.
        return promNode;
    }

}
