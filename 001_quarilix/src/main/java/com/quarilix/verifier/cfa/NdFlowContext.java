/*
 * Flow context holding a stack of branching scopes, the verification context it works in and a
 * filtering flag.
 */
package com.quarilix.verifier.cfa;

import com.quarilix.verifier.prom.NdVerificationContext;

public interface NdFlowContext
{
    public NdBranchingScope enterBranchingScope(String contextIdentifier);
    public NdBranchingScope leaveBranchingScope();
    public NdBranchingScope getBranchingScope();
    
	public NdVerificationContext getVerificationContext();
	public boolean isFiltered();
}
