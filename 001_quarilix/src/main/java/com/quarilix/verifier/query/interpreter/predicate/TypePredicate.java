/*
 * Implements a two-argument builtin that compares the type name of the first argument with the
 * string in the second argument. The type comes from the EXPR_VAR model variable of a FactTerm or
 * from a PropertyTerm's property. Any other first argument has no type and gives NOT_APPLICABLE;
 * otherwise an exact string comparison decides MATCHED or FAILED.
 */
package com.quarilix.verifier.query.interpreter.predicate;

import com.quarilix.test.NdAssert;
import com.quarilix.verifier.cfa.NdModelVariable;
import com.quarilix.verifier.clause.FactTerm;
import com.quarilix.verifier.clause.PropertyTerm;
import com.quarilix.verifier.clause.Term;
import com.quarilix.verifier.clause.Structure;
import com.quarilix.verifier.clause.StringTerm;
import com.quarilix.verifier.clause.MatchResult;
import com.quarilix.verifier.query.interpreter.BuiltinAware;
import com.quarilix.verifier.query.interpreter.inference.BuiltinClause;
import com.quarilix.verifier.query.interpreter.inference.InferenceContext;
import com.quarilix.verifier.type.NdModelProperty;
import com.quarilix.verifier.type.NdModelType;

/**
 * Builtin predicate matching the type name of a variable or property
 * against an expected type name.
 */
public class 
    TypePredicate

    extends BuiltinClause
    implements BuiltinAware
{
    /**
     * Functor name passed to the superclass by both constructors.
     */
    private static final String
	    keyName = "type";

    /**
     * A separate public name, different from the "type" functor registered with the superclass.
     */
    public static final String
        typePredicateName = "TypePredicate";

    
/*============================================================== VM access */


    public
    TypePredicate()
    {super(TypePredicate.keyName, 2); return;}


/*============================================================  Term access */


    TypePredicate(Term[] args)
    {
        super(TypePredicate.keyName, args);
        // Enforces exactly two arguments for clauses built through withArgs.
        NdAssert.assertEquals(args.length, 2);
        
        return;
    }
        
    public Structure
    withArgs(Term[] args)
    {return new TypePredicate(args);}
    
    private NdModelType
    resolveType()
    {
		Term a0 = getArg(0);
		NdModelType type = null;

		if (a0 instanceof FactTerm)
		{
			// Reads EXPR_VAR through getSlot, not getAnnotation as MayFireWhenPredicate does, and
			// casts the value to NdModelVariable.
			NdModelVariable variable = (NdModelVariable) ((FactTerm) a0).getSlot("EXPR_VAR");
			type = variable.getType();
		} 
		else if (a0 instanceof PropertyTerm)
		{
			NdModelProperty property = ((PropertyTerm) a0).getProperty();
			type = property.getType();
		} 		

		return type;
    }

	private String
    expectedTypeName()
    {
		// The second argument must be a StringTerm; it is read only when a type was resolved.
		StringTerm st = (StringTerm) getArg(1);
		return st.getName();
    }
    
/*======================================================================== */
    
    public MatchResult
    getCost(InferenceContext db)
    {
		MatchResult matched = null;
		
		NdModelType type = resolveType();
		
		if (type == null)
		{
			matched = MatchResult.NOT_APPLICABLE;
		}
		else 
		{
			// Exact, case-sensitive comparison; for example, a type whose getTypeName is "int"
			// matches an expected "int" but not "Int".
			if (expectedTypeName().equals(type.getTypeName()))
				matched = MatchResult.MATCHED;
			else
				matched = MatchResult.FAILED;
		}
		
		return matched;
    }    
}
