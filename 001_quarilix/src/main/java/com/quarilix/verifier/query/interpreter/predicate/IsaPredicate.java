/*
 * Implements a two-argument builtin that compares the type tag slot of the fact bound to its first
 * argument with an expected value given by its second argument. The second argument is either a
 * single integer constant or a disjunction of integer constants. getCost reads the fact through
 * resolveFact, takes its tag, and reports MATCHED when any candidate equals it. Every other
 * outcome, including unsupported argument shapes, is reported as FAILED.
 */
package com.quarilix.verifier.query.interpreter.predicate;

import com.quarilix.test.NdAssert;
import com.quarilix.verifier.NdFact;
import com.quarilix.verifier.clause.FactTerm;
import com.quarilix.verifier.clause.Term;
import com.quarilix.verifier.clause.Structure;
import com.quarilix.verifier.clause.Disjunction;
import com.quarilix.verifier.clause.MatchResult;
import com.quarilix.verifier.clause.AnnotatedTerm;
import com.quarilix.verifier.clause.ConstantTermClause;
import com.quarilix.verifier.predicate.NdConstantInteger;
import com.quarilix.verifier.predicate.NdConstantTerm;
import com.quarilix.verifier.query.interpreter.BuiltinAware;
import com.quarilix.verifier.query.interpreter.inference.BuiltinClause;
import com.quarilix.verifier.query.interpreter.inference.InferenceContext;

/**
 * Builtin predicate matching the type tag of a fact against an integer
 * constant or a disjunction of integer constants.
 */
public class 
    IsaPredicate

    extends BuiltinClause
    implements BuiltinAware
{

    /**
     * Functor name that both constructors pass to the superclass; getPredicateName returns the
     * same literal on its own.
     */
    private static final String
        keyName = "isa";

    
/*=====================================================================  VM */


    public
    IsaPredicate()
    {super(IsaPredicate.keyName, 2); return;}


/*============================================================  Term access */


    IsaPredicate(Term[] args)
    {
        // withArgs uses this constructor to build a new clause, and the assertion enforces exactly
        // two arguments.
        super(IsaPredicate.keyName, args);
        NdAssert.assertEquals(args.length, 2);
        
        return;
    }
        
    /**
     * Builds a fresh predicate from the given arguments instead of changing this instance's
     * arguments.
     */
    public Structure
    withArgs(Term[] args)
    {return new IsaPredicate(args);}


    public static String
    getPredicateName()
    {return "isa";}



/*============================================================ Slot access */
    

    private NdFact
    resolveFact()
    {
		// Any first argument that is not a FactTerm is cast to AnnotatedTerm, so any other term
		// type throws ClassCastException here.
		Term a0 = getArg(0);
		NdFact fact = null;

		if (a0 instanceof FactTerm)
			fact = ((FactTerm) a0).getFact();
		else
			fact = ((AnnotatedTerm) a0).getAnnotation();

		return fact;
    }
    
/*-------------------------------------------------------  Solution Strategy */
    

    public MatchResult
    getCost(InferenceContext db)
    {
    	NdFact input = resolveFact();
        // The tag is read once and compared as a long against each candidate value.
        long inferredType = input.getTypeTagSlot();

    	boolean match = false;
    	Term targetArg = getArg(1);
    	// A single constant matches only when it is an NdConstantInteger equal to the tag; a
    	// constant of any other kind leaves match false, which gives FAILED.
    	if (targetArg instanceof ConstantTermClause)
    	{
    		NdConstantTerm typeTerm = ((ConstantTermClause)targetArg).getTerm();
    		if (typeTerm instanceof NdConstantInteger)
    		{
    			long expectedType = ((NdConstantInteger)typeTerm).getValue();
    			match = (expectedType == inferredType);
    		}
    	}
    	else if (targetArg instanceof Disjunction)
    	{
    		// The trace is enabled by the "predicates" flag but recorded under the "inference"
    		// category.
    		if (db.isTraceOn("predicates"))
    		{
    			db.addTrace("inference",
    					"NdIsaPredicate: "+ targetArg);
    		}
    		Disjunction disjunction = (Disjunction)targetArg;
    		// Only the first disjunct is type-checked; the loop casts later disjuncts without
    		// checks and relies on the list being homogeneous.
    		if ((disjunction.getArg(0) instanceof ConstantTermClause) &&
    			(((ConstantTermClause)disjunction.getArg(0)).getTerm() instanceof NdConstantInteger))
    		{
    			// Disjunction of constant terms, such as [5, 6, 7]. The list has to be homogeneous,
    			// so we only check the first element.
    			for (int i=0, n=disjunction.arity(); i<n; i++)
    			{
    				ConstantTermClause disjunct = (ConstantTermClause) disjunction.getArg(i);
    				NdConstantInteger typeTerm = (NdConstantInteger)disjunct.getTerm();
    				// Short circuit evaluation.
	    			if (typeTerm.getValue() == inferredType)
	    			{
	    				// For example, tag 6 against [5, 6, 7] matches at index 1 and stops; tag 9
	    				// checks all three values and leaves match false.
	    				match = true;
	        			break;
	    			}
    			}
    		}
    		else
    		{
    			// Interval and complex cases, such as [5..12], are not currently supported.
    		}
    	}
        
        // Intervals and other complex shapes fall through with match still false, so they report
        // FAILED rather than NOT_APPLICABLE.
        return (match ? MatchResult.MATCHED : MatchResult.FAILED);
    	
    }
}
