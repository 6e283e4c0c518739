/*
 * Parser token holding a source location plus public value slots for an integer, constant,
 * operator, string, AST node or list; each constructor fills only the slots it takes.
 */
package com.quarilix.verifier.query.commonl;

import com.quarilix.verifier.predicate.NdConstantTerm;
import com.quarilix.verifier.predicate.NdOperator;

import java.util.List;

public class NdToken {
    private final NdQuerySourceLocation location;
    public int ival;
    public NdConstantTerm cval;
    public NdOperator opval;
    public String sval;
    public NdQueryAstNode nval;
    public List vval;

    /**
     * Leaves the location null, so callers of getLocation must handle a token with no position.
     */
    public NdToken() {
        location = null;
    }

    /**
     * The node must be non-null, and its location must be an NdQuerySourceLocation or the cast
     * fails.
     */
    public NdToken(NdQueryAstNode nval) {
        this.nval = nval;
        this.location = (NdQuerySourceLocation) nval.getLocation();
    }

    public NdQuerySourceLocation getLocation() {
        return location;
    }

    public NdToken(int ival, NdQuerySourceLocation location) {
        this.ival = ival;
        this.location = location;
    }

    public NdToken(int ival, NdConstantTerm cval, NdQuerySourceLocation location) {
        this.ival = ival;
        this.cval = cval;
        this.location = location;
    }

    public NdToken(String sval, NdQuerySourceLocation location) {
        this.sval = sval;
        this.location = location;
    }
}
