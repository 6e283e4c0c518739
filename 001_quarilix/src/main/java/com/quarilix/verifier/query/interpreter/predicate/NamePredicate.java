/*
 * Implements a two-argument builtin that compares a name taken from the first argument with the
 * string in the second argument. The name comes from a FactTerm's "name" slot, an AnnotatedTerm's
 * name or a PropertyTerm's property name. A missing name or any other term type gives
 * NOT_APPLICABLE. Otherwise the result is MATCHED on exact string equality and FAILED on any
 * difference.
 */
package com.quarilix.verifier.query.interpreter.predicate;

import com.quarilix.test.NdAssert;
import com.quarilix.verifier.clause.FactTerm;
import com.quarilix.verifier.clause.MatchResult;
import com.quarilix.verifier.clause.PropertyTerm;
import com.quarilix.verifier.clause.Structure;
import com.quarilix.verifier.clause.StringTerm;
import com.quarilix.verifier.clause.AnnotatedTerm;
import com.quarilix.verifier.clause.Term;
import com.quarilix.verifier.query.interpreter.BuiltinAware;
import com.quarilix.verifier.query.interpreter.inference.BuiltinClause;
import com.quarilix.verifier.query.interpreter.inference.InferenceContext;

/**
 * Builtin predicate matching the name of a fact, annotated term or property
 * against an expected name.
 */

public class 
    NamePredicate

    extends BuiltinClause
    implements BuiltinAware
{

    /**
     * Serves both as the functor name and as the slot key read from a fact.
     */
    private static final String
        nameKey = "name";

    
/*=====================================================================  VM */


    public
    NamePredicate()
    {super(NamePredicate.nameKey, 2); return;}


/*============================================================  Term access */


    NamePredicate(Term[] args)
    {
        super(NamePredicate.nameKey, args);
        // Enforces exactly two arguments for clauses built through withArgs.
        NdAssert.assertEquals(args.length, 2);
        
        return;
    }
    
    
    public Structure
    withArgs(Term[] args)
    {return new NamePredicate(args);}


/*============================================================ Slot access */


    private String
    expectedName()
    {
        // The second argument must be a StringTerm. It is read only after a non-null name is
        // found, so NOT_APPLICABLE cases never perform this cast.
        StringTerm st = (StringTerm) getArg(1);
        return st.getName();
    }


    
/*-------------------------------------------------------  Solution Strategy */
    
    public MatchResult
    getCost(InferenceContext db)
    {
        MatchResult matched = null;
        Term a0 = getArg(0);
        
        String a0Name = null;
        
        if (a0 instanceof FactTerm)
        {
        	// The slot value is cast to String. For example, a slot holding "pump" against an
        	// expected "pump" gives MATCHED, while "Pump" gives FAILED because equals is
        	// case-sensitive.
        	a0Name = (String) (((FactTerm) a0).getFact().getSlot(nameKey));
        	
        	if (a0Name == null)
        		matched = MatchResult.NOT_APPLICABLE;
        	else			
        		matched = (expectedName().equals(a0Name) ? MatchResult.MATCHED : MatchResult.FAILED);        		
		}
        else if (a0 instanceof AnnotatedTerm)
        {
        	// Uses the annotated term's own name and applies the same null and equality rules as
        	// the fact case.
        	a0Name = ((AnnotatedTerm) a0).getName();

        	if (a0Name == null)
        		matched = MatchResult.NOT_APPLICABLE;
        	else			
        		matched = (expectedName().equals(a0Name) ? MatchResult.MATCHED : MatchResult.FAILED);        	
		}
        else if (a0 instanceof PropertyTerm)
        {
        	// Takes the name from the property object rather than from a slot.
        	a0Name = ((PropertyTerm) a0).getProperty().getName();

        	if (a0Name == null)
        		matched = MatchResult.NOT_APPLICABLE;
        	else			
        		matched = (expectedName().equals(a0Name) ? MatchResult.MATCHED : MatchResult.FAILED);        	
		}
        else
        	matched = MatchResult.NOT_APPLICABLE;
        
    	// Every branch assigns a result, so a non-null MatchResult is returned for every kind of
    	// first argument.
    	return matched;
    }


}  /* class NamePredicate */
