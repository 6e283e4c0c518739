/*
 * Flow context that keeps branching scopes on a stack. Entering a scope pushes a new one that is
 * nested in the current top, or top-level when the stack is empty. Leaving pops it, and
 * getBranchingScope reads the top. Each enter must therefore be paired with a later leave.
 */
package com.quarilix.verifier.cfa;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.prom.NdVerificationContext;

import java.util.Stack;

public class     
NdFlowContextImpl
implements
NdFlowContext
{
	/**
	 * Top of the stack is the current scope; scopes below it are its outer scopes in order.
	 */
	private Stack scopeStack;
	private NdVerificationContext verificationContext;
	private boolean filtered;
	
	public
	NdFlowContextImpl(NdVerificationContext verificationContext)
	{
		// Contexts built with this constructor are unfiltered.
		this(verificationContext, false);
	}
	
	public
	NdFlowContextImpl(NdVerificationContext verificationContext, boolean filtered)
	{
		NdBaseObject.advAssertNonNull(verificationContext);
		
	    this.scopeStack = new Stack();
	    this.verificationContext = verificationContext;
		this.filtered = filtered;
	}

	public NdVerificationContext getVerificationContext()
	{
		return this.verificationContext;
	}
	
	public boolean isFiltered()
	{
		return this.filtered;
	}
	
    /**
     * The first scope has no outer scope; each later one is chained to the scope below it, so
     * entering "a" then "b" gives "b" an outer scope of "a".
     */
    public NdBranchingScope enterBranchingScope(String contextIdentifier)    
    {
        NdBranchingScopeImpl localScope;
        
        if( this.scopeStack.empty() )
        {
            localScope = new NdBranchingScopeImpl(contextIdentifier);
        }
        else
        {
            NdBranchingScope parentScope = (NdBranchingScope) this.scopeStack.peek();
            localScope = new NdBranchingScopeImpl(parentScope, contextIdentifier);
        }
        this.scopeStack.push(localScope);
        
        return localScope;
    }
    
    /**
     * On an empty stack, java.util.Stack.pop throws EmptyStackException, so a leave without a
     * matching enter fails.
     */
    public NdBranchingScope leaveBranchingScope()    
    {
        return (NdBranchingScope) this.scopeStack.pop();
    }
    
    /**
     * Also throws EmptyStackException when no scope has been entered.
     */
    public NdBranchingScope getBranchingScope()    
    {
        return (NdBranchingScope) this.scopeStack.peek();
    }
}
