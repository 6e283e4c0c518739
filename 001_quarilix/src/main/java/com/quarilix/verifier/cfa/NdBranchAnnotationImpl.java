/*
 * Map-backed branch annotation in which every property, including the test condition and the
 * action AST, lives in a slot keyed by string. Identity, hashing, labels and tags are all derived
 * from the action AST slot, so two annotations with the same action node compare equal. The order
 * is assigned by the owning branching scope through the package-private setter, and copy
 * duplicates the slots and the order into a new annotation.
 */
package com.quarilix.verifier.cfa;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdFact;
import com.quarilix.verifier.er.NdExternalAstNode;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;
import com.quarilix.verifier.prom.NdPromAstNode;

import java.util.Map;
import java.util.TreeMap;

public class 
NdBranchAnnotationImpl
implements 
NdBranchAnnotation
{
    public static final String TEST_CONDITION = "Condition";
    public static final String SYMBOLIC_TEST_CONDITION = "SymbolicTestCondition";
    public static final String IS_TRUE_PART = "IsTruePart";
    
    private static final String ACTION_SLOT = "Action";
    
    /**
     * A TreeMap holds slots sorted by key; put asserts non-null keys and values, so a missing slot
     * reads back as null.
     */
    private final Map slots;
    /**
     * Position within the owning scope's branch list; it stays 0 until the scope assigns it.
     */
    private int order;
    /**
     * Fixed at construction; the scope passes its weak-flow flag here.
     */
    private final boolean closed;
    
    public NdBranchAnnotationImpl(boolean isClosed)
    {
        this(isClosed, null);
    }
    
    /**
     * Package-private so that scopes and subclasses in this package can attach an action node at
     * creation.
     */
    NdBranchAnnotationImpl(boolean isClosed, NdPromAstNode actionAst)
    {
        this.slots = new TreeMap();
        this.closed = isClosed;
        
        // The null check is needed because put asserts a non-null value, so a branch without an
        // action simply has no action slot.
        if( actionAst != null )
        {
            this.put(ACTION_SLOT, actionAst);
        }
    }
    
    /**
     * Reads the same slot as getActionAst; the value is cast to NdPromAstNode, so a non-AST object
     * placed under that key fails here.
     */
    public NdExternalAstNode getAstToken()
    {
        return (NdPromAstNode) this.get(ACTION_SLOT);
    }
    
    public Object getSlot(String slot)
    {
        return this.get(slot);
    }
    
    /**
     * Equality rests on reference identity of the action AST: two annotations that both lack an
     * action have null tokens and therefore count as equal.
     */
    public boolean equals(Object obj)
    {
        boolean isEqual;
        
        if( this == obj )
        {
            isEqual = true;
        }
        else if( obj instanceof NdFact )
        {
            isEqual = this.getAstToken() == ((NdFact)obj).getAstToken();
        }
        else
        {
            // Objects that are not facts fall back to Object identity, which is false for anything
            // but this object itself.
            isEqual = super.equals(obj);
        }
        
        return isEqual;
    }
    
    /**
     * Follows equals by hashing only the action AST; every annotation without an action hashes to
     * -1 and so lands in the same bucket.
     */
    public int hashCode()
    {
        int astHashCode;
        NdPromAstNode astToken;
        
        astHashCode = -1;
        
        astToken = (NdPromAstNode) this.getAstToken();
        if( astToken != null )
        {
            astHashCode = astToken.hashCode();
        }
        return astHashCode;
    }
    
    /**
     * Returns the action node's label, or null when no action is attached.
     */
    public String getTypeTagNameSlot()
    {
        String tokenLabel;
        NdPromAstNode astToken;
        
        tokenLabel = null;
        
        astToken = (NdPromAstNode) this.getAstToken();
        if( astToken != null )
        {
            tokenLabel = astToken.getLabel();
        }
        
        return tokenLabel;
    }
    
    /**
     * Uses the action node's id as the tag, with -1 meaning no action.
     */
    public long getTypeTagSlot()
    {
        long tag;
        NdPromAstNode astToken;
        
        tag = -1;
        
        astToken = (NdPromAstNode) this.getAstToken();
        if( astToken != null )
        {
            tag = astToken.getId();
        }
        
        return tag;
    }
    
    /**
     * Called only by code in this package, so the order matches the index in the scope's list.
     */
    void setOrder(int order)
    {
        this.order = order;
    }
    
	public NdTopLevelPredicate getTestCondition()
	{
		return (NdTopLevelPredicate) this.get(NdBranchAnnotationImpl.TEST_CONDITION);
	}

	public NdTopLevelPredicate getSymbolicTestCondition()
	{
		return (NdTopLevelPredicate) this.get(NdBranchAnnotationImpl.SYMBOLIC_TEST_CONDITION);
	}

	public boolean hasActionPart()
	{
		return this.getActionAst() != null;
	}

    public NdPromAstNode getActionAst()
    {
        return (NdPromAstNode) this.get(ACTION_SLOT);
    }
    
    /**
     * Returns false here; a subclass overrides isFlowBranch to mark flow branches.
     */
    public boolean isPattern()
    {
        return false;
    }
    
    public boolean isFlowBranch()
    {
        return false;
    }

    public int getOrder()
    {
        return this.order;
    }
    
    public boolean isClosed()
    {
        return this.closed;
    }

// -----------------------------------------------------------------------------
// NdBranchAnnotation implementation
// -----------------------------------------------------------------------------
    public void put(final String aotSlot, final Object slotValue)
    {
        // Both null checks fail fast, which is why a null slot read always means the key was never
        // set.
        NdBaseObject.advAssertNonNull(aotSlot);
        NdBaseObject.advAssertNonNull(slotValue);
        
        this.slots.put(aotSlot, slotValue);
    }
    
    public Object get(String aotSlot)
    {
        return this.slots.get(aotSlot);
    }

    /**
     * The copy shares the slot value objects with the original, and the action travels through the
     * copied slots rather than the constructor.
     */
    public NdBranchAnnotation copy()
    {
        NdBranchAnnotationImpl copy;
        
        copy = new NdBranchAnnotationImpl(this.isClosed());
        copy.slots.putAll(this.slots);
        copy.order = this.order;
        
        return copy;
    }
    
    /**
     * Shows the test condition's name, falls back to its toString when the name is null, and uses
     * Object's form when no condition is set.
     */
    public String toString()
    {
        String toString;
        NdTopLevelPredicate predicate;
        
        predicate = (NdTopLevelPredicate) this.get(TEST_CONDITION);
        if( predicate != null )
        {
            toString = predicate.getName();
            if( toString == null )
            {
                toString = predicate.toString();
            }
        }
        else
        {
            toString = super.toString();
        }
        
        return toString;
    }
}
