/*
 * Branching scope that keeps its annotations both in a map by key and in an ordered list. The two
 * structures are kept in step so that each annotation's order equals its index in the list.
 * newBranch reuses the annotation already stored for a key, while addBranch replaces it in place.
 * Scopes are chained to an optional outer scope and print as their name.
 */
package com.quarilix.verifier.cfa;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.prom.NdPromAstNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class     
NdBranchingScopeImpl
implements
NdBranchingScope
{
    private final String name;
    /**
     * Lookup by key; every value here also appears in the branches list.
     */
    private final Map branchesByKey;
    /**
     * Creation order of branches; an annotation's order is always its index in this list.
     */
    private final List branches;
    private final NdBranchingScope outerScope;
    
    public
    NdBranchingScopeImpl(String name)
    {
        this.name = name;
        this.branchesByKey = new HashMap();
        this.branches = new ArrayList();
        this.outerScope = null;
    }
    
    /**
     * Nested scopes must have a non-null outer scope; the single-argument constructor is the one
     * for a top-level scope.
     */
    public
    NdBranchingScopeImpl(NdBranchingScope outerScope, String name)
    {
        this.name = name;
        
        NdBaseObject.advAssertNonNull(outerScope);
        this.branchesByKey = new HashMap();
        this.branches = new ArrayList();
        this.outerScope = outerScope;
    }
    
    public NdBranchAnnotation newBranch(Object key, boolean isWeak)
    {
        return this.newBranch(key, isWeak, null);
    }
    
    /**
     * For a key that is already present, the isWeakFlow and actionAst arguments are ignored and
     * the existing annotation is returned unchanged.
     */
    public NdBranchAnnotation newBranch(Object key, boolean isWeakFlow, NdPromAstNode actionAst)
    {
        NdBaseObject.advAssertNonNull(key);
        
        NdBranchAnnotationImpl branchAnnotation;
        
        if( this.branchesByKey.containsKey(key) )
        {
            // reuse the existing annotated branch (the branch order is unchanged)
            branchAnnotation = (NdBranchAnnotationImpl) this.branchesByKey.get(key);
        }
        else
        {
            // New branches go to the end: with two branches already present, the new one gets
            // order 2.
            branchAnnotation = new NdBranchAnnotationImpl(isWeakFlow, actionAst);
            branchAnnotation.setOrder(this.branches.size());
            
            this.branchesByKey.put(key, branchAnnotation);
            this.branches.add(branchAnnotation);
        }
        
        return branchAnnotation;
    }
    
    /**
     * Returns the replaced annotation, or null if the key was new; the cast requires the given
     * annotation to be an NdBranchAnnotationImpl.
     */
    public NdBranchAnnotation addBranch(Object key, NdBranchAnnotation branchAnnotation)
    {
        NdBaseObject.advAssertNonNull(key);
        NdBaseObject.advAssertNonNull(branchAnnotation);
        
        NdBranchAnnotation previousBranch;
        
        previousBranch = (NdBranchAnnotation) this.branchesByKey.get(key);
        if( previousBranch != null )
        {
            // simply replace the existing annotated branch
            int branchOrder = previousBranch.getOrder();
            
            ((NdBranchAnnotationImpl)branchAnnotation).setOrder(branchOrder);
            // Removing and inserting at the same index keeps the other branches in place: with
            // branches at 0, 1 and 2, replacing the one at 1 puts the new annotation at 1.
            this.branches.remove(branchOrder);
            this.branches.add(branchOrder, branchAnnotation);
            this.branchesByKey.put(key, branchAnnotation);
        }
        else
        {
            // Unknown keys are appended exactly as in newBranch.
            int branchOrder = this.branches.size();
            ((NdBranchAnnotationImpl)branchAnnotation).setOrder(branchOrder);
            
            this.branchesByKey.put(key, branchAnnotation);
            this.branches.add(branchAnnotation);
        }
        
        return previousBranch;
    }
    
    /**
     * Returns the internal list itself, so callers see later additions and any change they make
     * alters the scope.
     */
    public List getBranchList()
    {
        return this.branches;
    }
    
	public NdBranchingScope getOuterScope()
	{
		return this.outerScope;
	}
	
	public String toString()
	{
	    return this.name;
	}
}
