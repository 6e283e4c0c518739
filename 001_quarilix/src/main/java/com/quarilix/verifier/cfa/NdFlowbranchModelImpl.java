/*
 * Flow branch annotation that is always open and requires a test condition, which also gives the
 * branch its name. Branches are ordered by that name.
 */
package com.quarilix.verifier.cfa;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.predicate.NdConstantLogical;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;
import com.quarilix.verifier.prom.NdPromAstNode;

public class    
NdFlowbranchModelImpl
extends 
NdBranchAnnotationImpl
implements 
Comparable
{
	public
	NdFlowbranchModelImpl(NdTopLevelPredicate testCondition, NdPromAstNode actionAst)
	{
	    // Passes false as the closed flag and attaches the optional action through the base
	    // constructor.
	    super(false, actionAst);
	    
		NdBaseObject.advAssertNonNull(testCondition);
		
		this.put(TEST_CONDITION, testCondition);
		// Marks every flow branch as the true part.
		this.put(IS_TRUE_PART, NdConstantLogical.trueValue);
	}
	

    /**
     * Compares names with String.compareTo, casting the other object to NdRuleModel to read its
     * name.
     */
    public int compareTo(Object other)
    {
        return this.getName().compareTo(((NdRuleModel)other).getName());
	}

    
    public NdTopLevelPredicate getTestCondition()
    {
        return (NdTopLevelPredicate) this.get(TEST_CONDITION);
    }
    
    public boolean isFlowBranch()
    {
        return true;
    }
    
    /**
     * The constructor rejects a null condition, but the name it returns may still be null.
     */
    public String getName()
    {
        return this.getTestCondition().getName();
    }
}
