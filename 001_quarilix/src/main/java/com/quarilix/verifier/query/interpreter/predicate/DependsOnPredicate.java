/*
 * Implements the two-argument builtin dependsOn, which checks whether one rule appears among
 * another rule's dependent rules. The check runs only when both arguments are annotated terms that
 * carry rule models. The rules are compared by name.
 */
package com.quarilix.verifier.query.interpreter.predicate;

import com.quarilix.test.NdAssert;
import com.quarilix.verifier.cfa.NdRuleModel;
import com.quarilix.verifier.clause.Term;
import com.quarilix.verifier.clause.Structure;
import com.quarilix.verifier.clause.MatchResult;
import com.quarilix.verifier.clause.AnnotatedTerm;
import com.quarilix.verifier.query.interpreter.BuiltinAware;
import com.quarilix.verifier.query.interpreter.inference.BuiltinClause;
import com.quarilix.verifier.query.interpreter.inference.InferenceContext;

public class DependsOnPredicate extends BuiltinClause implements BuiltinAware {

	private static final String DEPENDS_ON = "dependsOn";
	
	public DependsOnPredicate() {
		super(DEPENDS_ON, 2);
		
	}

	/**
	 * Used by withArgs when the builtin is bound to concrete arguments; the argument count must
	 * stay at two, as getCost reads indexes 0 and 1.
	 */
	DependsOnPredicate(Term[] args) {
		super(DEPENDS_ON, args);
		NdAssert.assertEquals(args.length, 2);
	}
	
	public Structure withArgs(Term[] args) {
		return new DependsOnPredicate(args);		
	}

	public MatchResult getCost(InferenceContext db) {
		Term fact0 = getArg(0);
		Term fact1 = getArg(1);
		
		MatchResult response = MatchResult.NOT_APPLICABLE;
		
		if(!(fact0 instanceof AnnotatedTerm) || !(fact1 instanceof AnnotatedTerm)) {
			return response;
		}
		
		AnnotatedTerm term0 = (AnnotatedTerm)fact0;
		AnnotatedTerm term1 = (AnnotatedTerm)fact1;
		
		if(!(term0.getAnnotation() instanceof NdRuleModel) || !(term1.getAnnotation() instanceof NdRuleModel)) {
			return response;
		}
		
		// From here the builtin applies, so any outcome other than a name match is a definite
		// failure rather than NOT_APPLICABLE.
		response = MatchResult.FAILED;
		
		NdRuleModel rule0 = (NdRuleModel)term0.getAnnotation();
		NdRuleModel ruleModel = (NdRuleModel)term1.getAnnotation();
		// The rule in the second argument supplies the dependents. A null array leaves the result
		// FAILED.
		NdRuleModel[] rules = ruleModel.getDependentRules();
		if(rules != null) {
			for(int i = 0; i < rules.length; i++) {
				// The loop does not stop at the first hit, and duplicate names still give a single
				// MATCHED.
				if(rules[i].getName().equals(rule0.getName())) {
					response = MatchResult.MATCHED;
				}
			}
		}
		
		return response;
	}
}
