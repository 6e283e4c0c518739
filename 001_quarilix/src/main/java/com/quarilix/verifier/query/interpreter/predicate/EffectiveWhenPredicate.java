/*
 * Decides whether a fact's true-condition rule can hold within a given date or time range. getCost
 * takes a fact, a pattern list and a range formula. toTimeConstraintFormula turns the range into
 * comparisons on the shared time or date variable, first using ConstantSubstitutor, fed by
 * TimeConstraintCollector, to replace named bounds with terms drawn from the pattern. The spatial
 * engine then turns the constraint and the rule's antecedent refinement into disjoint shapes, and
 * their overlap picks the match result.
 */
package com.quarilix.verifier.query.interpreter.predicate;

import com.quarilix.test.NdAssert;
import com.quarilix.verifier.NdFact;
import com.quarilix.verifier.NdIncompatibleComponentsException;
import com.quarilix.verifier.NdVerifierComponent;
import com.quarilix.verifier.cfa.NdModelVariable;
import com.quarilix.verifier.cfa.NdRuleModel;
import com.quarilix.verifier.cfa.spatial.NdBasis;
import com.quarilix.verifier.cfa.spatial.NdDisjointShape;
import com.quarilix.verifier.cfa.spatial.NdSpatialEngine;
import com.quarilix.verifier.clause.FormulaAtom;
import com.quarilix.verifier.clause.ListTerm;
import com.quarilix.verifier.clause.FactTerm;
import com.quarilix.verifier.clause.PropertyTerm;
import com.quarilix.verifier.clause.Term;
import com.quarilix.verifier.clause.Structure;
import com.quarilix.verifier.clause.MatchResult;
import com.quarilix.verifier.clause.ConstantTermClause;
import com.quarilix.verifier.predicate.NdAbstractFormula;
import com.quarilix.verifier.predicate.NdConstantDate;
import com.quarilix.verifier.predicate.NdConstantRangeFormula;
import com.quarilix.verifier.predicate.NdConstantSpecial;
import com.quarilix.verifier.predicate.NdConstantTerm;
import com.quarilix.verifier.predicate.NdConstantTime;
import com.quarilix.verifier.predicate.NdFormula;
import com.quarilix.verifier.predicate.NdFormulaAdapter;
import com.quarilix.verifier.predicate.NdFormulaException;
import com.quarilix.verifier.predicate.NdFormulaVisitor;
import com.quarilix.verifier.predicate.NdIncompatibleTypesException;
import com.quarilix.verifier.predicate.NdLogicalAndFormula;
import com.quarilix.verifier.predicate.NdLogicalNotFormula;
import com.quarilix.verifier.predicate.NdOperator;
import com.quarilix.verifier.predicate.NdTimeConstraintBinaryFormula;
import com.quarilix.verifier.predicate.NdTimeConstraintTernaryFormula;
import com.quarilix.verifier.predicate.NdTimeConstraintVariable;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;
import com.quarilix.verifier.predicate.NdNamedTerm;
import com.quarilix.verifier.predicate.NdScopedTerm;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.query.interpreter.BuiltinAware;
import com.quarilix.verifier.query.interpreter.inference.BuiltinClause;
import com.quarilix.verifier.query.interpreter.inference.InferenceContext;
import com.quarilix.verifier.type.NdModelProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EffectiveWhenPredicate extends BuiltinClause implements BuiltinAware,NdVerifierComponent {
	
	private static final String PREDICATE_NAME = "isEffectiveWhen";
	
	/**
	 * Gathers every named term of a formula tree into an array, so that ConstantSubstitutor can
	 * pair them with the pattern's components by position.
	 */
	class TimeConstraintCollector extends NdFormulaAdapter {

		/**
		 * Walks children before the node itself, so named terms are listed in post-order, leftmost
		 * subtree first. A formula exception is treated as an impossible state and fails an
		 * assertion.
		 */
		private void collectTimeConstraints(NdFormulaVisitor visitor, List list, NdFormula formula)  {
			if(formula.hasChildren()) {
				NdFormula[] formulas = formula.getChildren();
				for(int i = 0 ; i < formulas.length; i++) {
					collectTimeConstraints(visitor, list, formulas[i]);
				}
			}
			try {
				formula.accept(visitor, list);
			} catch(NdFormulaException e) {
				NdAssert.fail("Unexpected program state");
			}
		}
		
		/**
		 * Only named terms are recorded. Any other node goes through the adapter's default visit.
		 */
		public Object visit(NdNamedTerm tc, Object o) throws NdFormulaException {
			((List)o).add(tc);
			return o;
		}
		
		NdNamedTerm[] getTimeConstraints(NdFormula formula) {
			List list = new ArrayList();
			collectTimeConstraints(this, list, formula);
			NdNamedTerm[] tcs = new NdNamedTerm[list.size()];
			for(int i = 0; i < tcs.length; i++) {
				tcs[i] = (NdNamedTerm)list.get(i);
			}
			return tcs;
		}
	}
	
	/**
	 * ConstantSubstitutor substitutes named terms in the formula with either the fact variables,
	 * model properties or date/time constants of the pattern.
	 *
	 */
	static class ConstantSubstitutor extends NdFormulaAdapter {
		
		/**
		 * Maps a named term's name to the formula that replaces it; substitute refills it on every
		 * call.
		 */
		private Map substitutions;
		
		public ConstantSubstitutor() {
			substitutions = new HashMap();
		}
		
		/**
		 * A name with no entry yields null, which substituteFormula reads as "cannot be
		 * substituted".
		 */
		public Object visit(NdNamedTerm tc, Object o) throws NdFormulaException {
			return substitutions.get(tc.getName());
		}
		
		/**
		 * Replaces a node through the visitor, then rebuilds it from substituted children. A null
		 * from any child makes the whole result null. The node is rebuilt with withChildrenChecked
		 * only if some child came back as a different object; otherwise the visited node is
		 * returned as is.
		 */
		private NdFormula substituteFormula(NdFormula formula) throws NdFormulaException {
			NdFormula substitution = (NdFormula)formula.accept(this, formula);
			if(substitution == null) {
				return null;
			}
			
			if(!substitution.hasChildren()) {
				return substitution;
			}
			
			if(substitution.hasChildren()) {
				NdFormula[] formulas = substitution.getChildren();
				NdFormula[] results = new NdFormula[formulas.length];
				boolean change = false;
				boolean substitutable = true;
				for(int i = 0; i < formulas.length; i++) {
					results[i] = substituteFormula(formulas[i]);
					if(results[i] == null) {
						change = false;
						substitutable = false;
						break;
					}
					else {
						if(results[i] != formulas[i]) { 
							change = true;
						}
					}
				}
				if(change) {
					return substitution.withChildrenChecked(results);
				}
				if(!substitutable) {
					substitution = null;
				}
				return substitution;
			}
			
			return substitution;
		}
		
		/**
		 * Turns one pattern component into a formula. A property term or fact variable becomes a
		 * named term with the same type and name. A date or time constant is used directly, and
		 * any other constant fails an assertion. A list becomes a dotted named term. Any other
		 * term resolves only when tc is the time or date variable itself. Otherwise the result is
		 * null.
		 */
		private NdFormula substituteTerm(NdNamedTerm tc, Term f) {
			NdFormula formula = null;
			// Resolve to property term types...
			if(f instanceof PropertyTerm) {
				NdModelProperty property = ((PropertyTerm)f).getProperty();
				formula = new NdNamedTerm(property.getType(), property.getName());
			}
			else {
				if(f instanceof FactTerm) {
					// The fact's EXPR_VAR slot is cast to a model variable, so it has to hold one.
					NdModelVariable variable = (NdModelVariable)((FactTerm)f).getSlot("EXPR_VAR");
					formula = new NdNamedTerm(variable.getType(), variable.getName());
				}
				else {					
					if(f instanceof ConstantTermClause) {								
						NdConstantTerm c = ((ConstantTermClause)f).getTerm();
						if(c instanceof NdConstantDate || c instanceof NdConstantTime) {
							formula = c;
						}
						else {
							NdAssert.fail("Unexpected data type in NdEffectiveWhenPredicate() predicate");
						}
					}
					else {
						if(f instanceof ListTerm) {
							Term[] components = ((ListTerm)f).flatten().getArgs();
							// The last component sets the type and final name segment. For a list
							// of three components, the text of the first two substituted formulas
							// is joined with dots, and the last one's name comes after them.
							NdNamedTerm propertyVariable = (NdNamedTerm)substituteTerm(null, components[components.length - 1]);
							if(propertyVariable != null) {
								StringBuffer buf = new StringBuffer();
								for(int i = 0; i < components.length - 1; i++) {
									buf.append(substituteTerm(null, components[i])).append('.');
								}
								buf.append(propertyVariable.getName());
								formula = new NdNamedTerm(propertyVariable.getType(), buf.toString());
							}
						}
						else {
							// The names are compared with ==, so they only match if they are the
							// same string instances that the time and date variables return.
							if(tc != null && (tc.getName() == NdTimeConstraintVariable.TIME_VARIABLE.getName() 
									|| tc.getName() == NdTimeConstraintVariable.DATE_VARIABLE.getName())) {
								formula = new NdNamedTerm(((NdScopedTerm)tc).getDeclaredType(), tc.getName());
							}
						}
					}
				}
			}
			return formula;
		}
		
		/**
		 * Pairs pattern component i with timeConstraints[i], so the pattern must not have more
		 * flattened components than there are collected named terms. Any unresolved component, or
		 * a type clash during substitution, returns null.
		 */
		public NdFormula substitute(NdNamedTerm[] timeConstraints, ListTerm p, NdFormula formula) throws NdFormulaException {
			substitutions.clear();
			Term[] components = p.flatten().getArgs();
			boolean substitutable = true;
			NdFormula substitution = null;
			try {
				for(int i = 0; i < components.length; i++) {
					NdFormula sub = substituteTerm(timeConstraints[i], components[i]);
					if(sub == null) {
						substitutable = false;
						break;
					}
					// A dotted result is also stored under its last segment. For example, "a.b.c"
					// can be looked up as both its own name and "c".
					if(sub instanceof NdNamedTerm && ((NdNamedTerm)sub).getName().indexOf('.') != -1) {
						String s = ((NdNamedTerm)sub).getName();
						String key = s.substring(s.lastIndexOf('.') + 1);
						substitutions.put(key, sub);
					}
					substitutions.put(timeConstraints[i].getName(), sub);
				}
				if(substitutable) {
					substitution = substituteFormula(formula);
				}
			} catch(NdIncompatibleTypesException e) {
				substitution = null;
			}
			return substitution;
		}
	}
	
	/**
	 * The three arguments are read by position: the fact, then the pattern list, then the formula
	 * atom holding the range.
	 */
	EffectiveWhenPredicate() {
		super(PREDICATE_NAME, 3);
		
	}
	
	EffectiveWhenPredicate(Term[] args) {
		super(PREDICATE_NAME, args);
		NdAssert.assertEquals(args.length, 3);
	}
	
	public Structure withArgs(Term[] args) {
		return new EffectiveWhenPredicate(args);		
	}
	
	/**
	 * A null result, when the first argument is not a fact term, makes getCost return
	 * NOT_APPLICABLE.
	 */
	private NdFact getFact() {
		return (getArg(0) instanceof FactTerm ? ((FactTerm)getArg(0)).getFact() : null);
	}
	
	/**
	 * Casts without a check, so the third argument has to be a formula atom.
	 */
	private NdFormula getFormula() {
		return ((FormulaAtom)getArg(2)).getFormula();
	}
	
	private ListTerm getPattern() {
		return (ListTerm)getArg(1);
	}
	
	/**
	 * Builds comparisons of the form "variable >= lower" and "variable <= upper" from a range.
	 * Both comparisons are joined with AND when present; if only one exists it is returned alone,
	 * and if none exists the result is null.
	 */
	private NdFormula toTimeConstraintFormula(NdVerificationContext context, NdConstantRangeFormula crf) {
		NdAbstractFormula constraint_1 = null;		
		NdTimeConstraintBinaryFormula left = null;
		NdTimeConstraintBinaryFormula right = null;
		
		try {		
			boolean timeRange = (crf.getType() == NdConstantTime.timeType);
			if(timeRange) {
				boolean crossOver = false;
				NdConstantTime left2 = (NdConstantTime)crf.getLowerBound();
				NdConstantTime right2 = (NdConstantTime)crf.getUpperBound();
				// MIN and MAX mark an open end, so no comparison is made for that side.
				if(left2 == NdConstantTime.MIN || left2 == NdConstantTime.MAX) {
					left2 = null;
				}
				if(right2 == NdConstantTime.MIN || right2 == NdConstantTime.MAX) {
					right2 = null;
				}
				// A lower bound later than the upper one, for example 22:00 to 06:00, marks a
				// range that wraps past midnight.
				if(left2 != null && right2 != null && left2.getTime().compareTo(right2.getTime()) > 0) {
					crossOver = true;
				}
				String name = NdTimeConstraintVariable.TIME_VARIABLE.getName();
				NdNamedTerm time = new NdNamedTerm(NdConstantTime.timeType, name);
				if(left2 != null) {
					left = new NdTimeConstraintBinaryFormula(context, NdOperator.GREATER_EQUAL, time, left2);
				}
				if(right2 != null) {
					right = new NdTimeConstraintBinaryFormula(context, NdOperator.LESS_EQUAL, time, right2);
				}
				if(left != null && right != null) {
					if(crossOver) {
						// The wrap-around case is expressed as the negation of a ternary time
						// constraint whose constants run from the upper bound to the lower bound.
						constraint_1 = new NdTimeConstraintTernaryFormula(context, left.getTerm(), (NdConstantTime)right.getConstant(), (NdConstantTime)left.getConstant());
						constraint_1 = new NdLogicalNotFormula(context, constraint_1);
					}
					else {
						constraint_1 = new NdLogicalAndFormula(context, left, right);
					}
				}
				else {
					if(left != null) {
						constraint_1 = left;
					}
					else {
						if(right != null) {
							constraint_1 = right;
						}
					}
				}
			}
			else {
				NdFormula left2 = crf.getLowerBound();
				NdFormula right2 = crf.getUpperBound();
				/*
				 * Either side of the range may be a named term rather than a constant.
				 * In that case substitute the terms of the pattern into the range
				 * before building the constraint.
				 */
				if(left2 instanceof NdNamedTerm || right2 instanceof NdNamedTerm) {
					ConstantSubstitutor substitutor = new ConstantSubstitutor();
					ListTerm listTerm = getPattern();
					TimeConstraintCollector collector = new TimeConstraintCollector();
					NdNamedTerm[] timeConstraints = collector.getTimeConstraints(crf);
					NdConstantRangeFormula substitution = (NdConstantRangeFormula)substitutor.substitute(timeConstraints, listTerm, crf);
					if(substitution != null) {
						left2 = substitution.getLowerBound();
						right2 = substitution.getUpperBound();
						// An infinite bound is replaced by the min or max of the other bound, when
						// that bound is commutative.
						if(left2 == NdConstantSpecial.infinity) {
							if(right2.isCommutative()) {
								left2 = ((NdConstantTerm)right2).min();
							}
						} else if(right2 == NdConstantSpecial.infinity) {
							if(left2.isCommutative()) {
								right2 = ((NdConstantTerm)left2).max();
							}
						}
					}
				}
				// Date ranges given in reverse order are swapped, not treated as a wrap-around.
				if(left2 instanceof NdConstantDate && right2 instanceof NdConstantDate) {
					NdConstantDate left21 = (NdConstantDate)left2;
					NdConstantDate right21 = (NdConstantDate)right2;
					if(left21 != null && right21 != null && left21.getDate().compareTo(right21.getDate()) > 0) {
						NdConstantDate temp = left21;
						left21 = right21;
						right21 = temp;
					}
					String name = NdTimeConstraintVariable.DATE_VARIABLE.getName();
					NdNamedTerm date = new NdNamedTerm(NdConstantDate.dateType, name);
					if(left21 != null) {
						left = new NdTimeConstraintBinaryFormula(context, NdOperator.GREATER_EQUAL, date, left21);
					}
					if(right21 != null) {
						right = new NdTimeConstraintBinaryFormula(context, NdOperator.LESS_EQUAL, date, right21);
					}
				}
				else {
					// Reached for times after substitution, when the range's own type is not the
					// time type. Reversed bounds are swapped here too. Bounds that are neither
					// both dates nor both times leave both sides null.
					if(left2 instanceof NdConstantTime && right2 instanceof NdConstantTime) {
						NdConstantTime leftTime = (NdConstantTime)left2;
						NdConstantTime rightTime = (NdConstantTime)right2;
						if(leftTime != null && rightTime != null && leftTime.getTime().compareTo(rightTime.getTime()) > 0) {
							NdConstantTime temp = leftTime;
							leftTime = rightTime;
							rightTime = temp;
						}
						String name = NdTimeConstraintVariable.TIME_VARIABLE.getName();
						NdNamedTerm time = new NdNamedTerm(NdConstantTime.timeType, name);
						if(leftTime != null) {
							left = new NdTimeConstraintBinaryFormula(context, NdOperator.GREATER_EQUAL, time, leftTime);
						}
						if(rightTime != null) {
							right = new NdTimeConstraintBinaryFormula(context, NdOperator.LESS_EQUAL, time, rightTime);
						}
					}
				}
				if(left != null && right != null) {
					constraint_1 = new NdLogicalAndFormula(context, left, right);
				}
				else {
					if(left != null) {
						constraint_1 = left;
					}
					else {
						if(right != null) {
							constraint_1 = right;
						}
					}
				}
			}			
		} catch(NdFormulaException e) {
			NdAssert.fail("Unexpected exception:" + e.getMessage());
		}
		
		return constraint_1;
	}
	
	/**
	 * Returns NOT_APPLICABLE unless the fact, a constant range, a true-condition rule, its shapes
	 * and refinement, and a built constraint are all present.
	 */
	public MatchResult getCost(InferenceContext db) {				
		MatchResult result = MatchResult.NOT_APPLICABLE;
		NdFormula constraint_2 = getFormula();
		NdFact fact = getFact();
		
		if(fact == null || !(constraint_2 instanceof NdConstantRangeFormula)) {
			return MatchResult.NOT_APPLICABLE;
		}
		
		NdRuleModel trueRule = (NdRuleModel)fact.getSlot("TEST_CONDITION_TRUE_MODEL");
		if(trueRule == null) {
			return MatchResult.NOT_APPLICABLE;
		}
		
		NdTopLevelPredicate antecedent = trueRule.getAntecedent();
		NdFormula refinement = antecedent.getRefinement();
		if(antecedent.getShapes() == null || refinement == null) {
			return MatchResult.NOT_APPLICABLE;
		}
		
		NdSpatialEngine spatial = db.getInterpreter().getSpatialEngine();
		NdFormula constraint = null;
		
		constraint = toTimeConstraintFormula(db.getInterpreter().getVerificationContext(), (NdConstantRangeFormula)constraint_2);
		if(constraint == null) {
			return MatchResult.NOT_APPLICABLE;
		}
		
		NdDisjointShape constraintShape = null;
		NdDisjointShape refinementShape = null;
		
		try {
			// A failure to build either shape is reported and makes the builtin inapplicable
			// rather than failed.
			constraintShape = spatial.createDisjointShape(new NdTopLevelPredicate[] { new NdTopLevelPredicate(constraint)}, 1);
			refinementShape = spatial.createDisjointShape(new NdTopLevelPredicate[] { new NdTopLevelPredicate(refinement)}, 1);
		} catch(NdFormulaException e) {
			e.printStackTrace();
			return MatchResult.NOT_APPLICABLE;
		}
		
		NdBasis bas0 = refinementShape.getBasis();
		NdBasis bas1 = constraintShape.getBasis();
		
		// When the bases intersect, the refinement is transposed onto the constraint's basis and
		// intersected with it. An empty intersection means the rule cannot be true within the
		// range, so the result is FAILED.
		if(bas1.intersects(bas0)) {
			NdDisjointShape shape = null;
			
			try {
				shape = spatial.intersection(bas1, constraintShape, spatial.transpose(bas1, refinementShape));
				if(shape.isEmpty()) {
					result = MatchResult.FAILED;
				}
				else {
					result = MatchResult.MATCHED;
				}
			} catch(NdFormulaException e) {
				e.printStackTrace();
				result = MatchResult.FAILED;
			}
		}
		else {
			// Disjoint bases leave the refinement and range with nothing in common to conflict on,
			// so the result is MATCHED.
			result = MatchResult.MATCHED;
		}
		
		return result;
	}
	
	public boolean isBuiltinOpaque() {
		return true;
	}
	
	/**
	 * Takes no subcomponents; the call accepts anything and keeps nothing.
	 */
	public void add(NdVerifierComponent component) throws NdIncompatibleComponentsException {
		
	}
	
	public String getComponentName() {
		return "effective_when_predicate";
	}
}
