/*
 * Group of sibling branches keyed by an arbitrary object, kept in creation order and linked to an
 * enclosing scope. Branches are created on demand or inserted from outside.
 */
package com.quarilix.verifier.cfa;

import com.quarilix.verifier.prom.NdPromAstNode;

import java.util.List;

public interface NdBranchingScope
{
    public List getBranchList();
    public NdBranchAnnotation newBranch(Object key, boolean isWeak);
    public NdBranchAnnotation newBranch(Object key, boolean isWeak, NdPromAstNode actionAst);
    public NdBranchAnnotation addBranch(Object key, NdBranchAnnotation branchAnnotation);
    public NdBranchingScope getOuterScope();
}
