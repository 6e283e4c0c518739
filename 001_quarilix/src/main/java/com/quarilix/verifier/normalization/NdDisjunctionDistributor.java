/*
 * Rewrites a logical formula into a conjunction of clauses, each a disjunction of atomic formulas,
 * and then rebuilds it as a formula. distribute walks the tree bottom-up: for a logical-typed node
 * it first distributes every child and pushes each result on clauseStack, then dispatches to a
 * visit method that pops exactly those results and combines them. A non-logical node is treated as
 * an atom, wrapped in a top-level predicate and normalized by the conjunction distributor. The
 * intermediate form is a ClauseList of ClauseLists, where the outer list holds clauses and each
 * inner list holds the formulas of one clause. buildFormula and buildClause turn this back into a
 * formula through the conjunction distributor's combineProduct and combineSum. The stack and
 * scratch set are instance state, so one instance must finish a transform before starting another.
 */
package com.quarilix.verifier.normalization;

import com.quarilix.test.NdAssert;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdVerificationStaticContext;
import com.quarilix.verifier.predicate.NdArithmeticalAddFormula;
import com.quarilix.verifier.predicate.NdArithmeticalDivFormula;
import com.quarilix.verifier.predicate.NdArithmeticalDivIntFormula;
import com.quarilix.verifier.predicate.NdArithmeticalMinusFormula;
import com.quarilix.verifier.predicate.NdArithmeticalModFormula;
import com.quarilix.verifier.predicate.NdArithmeticalMulFormula;
import com.quarilix.verifier.predicate.NdArithmeticalSubFormula;
import com.quarilix.verifier.predicate.NdConjunctiveNaryFormula;
import com.quarilix.verifier.predicate.NdConsequentFormula;
import com.quarilix.verifier.predicate.NdConstantDate;
import com.quarilix.verifier.predicate.NdConstantDuration;
import com.quarilix.verifier.predicate.NdConstantEnumeratedItem;
import com.quarilix.verifier.predicate.NdConstantInteger;
import com.quarilix.verifier.predicate.NdConstantLogical;
import com.quarilix.verifier.predicate.NdConstantMoney;
import com.quarilix.verifier.predicate.NdConstantNull;
import com.quarilix.verifier.predicate.NdConstantRangeFormula;
import com.quarilix.verifier.predicate.NdConstantReal;
import com.quarilix.verifier.predicate.NdConstantReasonCode;
import com.quarilix.verifier.predicate.NdConstantSpecial;
import com.quarilix.verifier.predicate.NdConstantString;
import com.quarilix.verifier.predicate.NdConstantTime;
import com.quarilix.verifier.predicate.NdConstantTimeStamp;
import com.quarilix.verifier.predicate.NdDisjunctiveNaryFormula;
import com.quarilix.verifier.predicate.NdFormula;
import com.quarilix.verifier.predicate.NdFormulaException;
import com.quarilix.verifier.predicate.NdFormulaVisitor;
import com.quarilix.verifier.predicate.NdFunctionFormula;
import com.quarilix.verifier.predicate.NdIndexedFormula;
import com.quarilix.verifier.predicate.NdIntersectionNaryFormula;
import com.quarilix.verifier.predicate.NdLogicalAndFormula;
import com.quarilix.verifier.predicate.NdLogicalExistsFormula;
import com.quarilix.verifier.predicate.NdLogicalForallFormula;
import com.quarilix.verifier.predicate.NdLogicalNotFormula;
import com.quarilix.verifier.predicate.NdLogicalOrFormula;
import com.quarilix.verifier.predicate.NdNotSupportedFormulaException;
import com.quarilix.verifier.predicate.NdQuantifiedFormula;
import com.quarilix.verifier.predicate.NdRelationalIntersection;
import com.quarilix.verifier.predicate.NdRelationalPredicate;
import com.quarilix.verifier.predicate.NdRelationalSelectEvery;
import com.quarilix.verifier.predicate.NdRelationalUnion;
import com.quarilix.verifier.predicate.NdStructPatternNaryFormula;
import com.quarilix.verifier.predicate.NdTimeConstraintTernaryFormula;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;
import com.quarilix.verifier.predicate.NdNamedTerm;
import com.quarilix.verifier.predicate.NdRuleFormula;
import com.quarilix.verifier.predicate.NdQueryFormula;
import com.quarilix.verifier.predicate.NdPredicateFormula;
import com.quarilix.verifier.predicate.CompositeFormula;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.type.NdModelType;

import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Set;
import java.util.Stack;

/**
 * Transforms a formula by distributing disjunctions over conjunctions.
 */
public class NdDisjunctionDistributor implements NdFormulaVisitor {
	/**
	 * Sort clauses so that we won't carry around several copies.
	 */
	static class ClauseList extends ArrayList implements Comparable {
		private final NdDisjunctionDistributor distributor;
		
		ClauseList(NdDisjunctionDistributor distributor) {
			this.distributor = distributor;
		}
		
		/**
		 * Clauses are sorted so that duplicates will be easy to spot and
		 * remove.
		 */
		public int compareTo(Object o) {
			// Elements are compared pairwise as Comparable, so they must be formulas or nested
			// clause lists. For example, [a,b] against [a,c] is decided by b against c.
			ClauseList other = (ClauseList)o;
			int size = size();
			int otherSize = other.size();
			int min = Math.min(size, otherSize);
			
			for(int nn = 0; nn < min; nn++) {
				Comparable me = (Comparable)get(nn);
				Comparable that = (Comparable)other.get(nn);
				int result = me.compareTo(that);
				
				if(result != 0) {
					return result;
				}
			}
			
			// When one list is a prefix of the other, the shorter sorts first: [a,b] against
			// [a,b,c] returns 2 - 3 = -1.
			return size - otherSize;
		}
	}
	
	/**
	 * Holds one ClauseList per distributed child that has not yet been consumed. distribute pushes
	 * the children's lists and the parent's visit method pops them, so every nested call leaves
	 * the stack as it found it.
	 */
	private Stack clauseStack;
	/**
	 * Shared sorted set reused by the And, Or and cross-product steps; it is cleared before each
	 * use, and its contents must be copied out before the next clear.
	 */
	private Set scratchSet = new NdSortedSet();
	private final NdVerificationContext verificationContext;
	private final NdConjunctionDistributor conjunctionDistributor;
	/**
	 * When set, every atomic predicate is run through the conjunction distributor before it
	 * becomes a clause member.
	 */
	private boolean transformTopLevel;
	
	public NdDisjunctionDistributor(
		NdVerificationContext verificationContext, 
		NdConjunctionDistributor conjunctionDistributor
	) {
		NdBaseObject.advAssertNonNull(verificationContext);
		this.verificationContext = verificationContext;
		this.clauseStack = new Stack();
		this.conjunctionDistributor = conjunctionDistributor;
		this.transformTopLevel = true;
	}
	
	/**
	 * @return clauses.
	 */
	private ClauseList addClause(ClauseList clauses, NdFormula formula) {
		// Appends a new one-formula clause and returns the same list it was given, so callers can
		// build and return a list in one expression.
		ClauseList clause = new ClauseList(this);
		clause.add(formula);
		clauses.add(clause);
		return clauses;
	}
	
	private ClauseList distribute(NdFormula formula) throws NdFormulaException {
		final ClauseList clauses;
		
		// Only formulas whose type is the logical type (compared by reference) are broken into
		// clauses; anything else becomes a single atom.
		if(formula.getType() == NdConstantLogical.logicalType) {
			if(formula.hasChildren()) {
				NdFormula[] formulas = formula.getChildren();
				
				// Children are pushed from first to last, so visit methods pop them in reverse:
				// the last child comes off the stack first.
				for(int nn = 0; nn < formulas.length; nn++) {
					clauseStack.push(distribute(formulas[nn]));
				}
			}
			
			// The visit method for this node pops the lists pushed above and returns the node's
			// own clause list.
			clauses = (ClauseList)formula.accept(this, null);
		} else {
			clauses = new ClauseList(this);
			
			NdTopLevelPredicate topLevel;
			
			// A bare formula is wrapped so the conjunction distributor always receives a top-level
			// predicate.
			if(formula instanceof NdTopLevelPredicate) {
				topLevel = (NdTopLevelPredicate)formula;
			} else {
				topLevel = new NdTopLevelPredicate(formula);
			}
			
			/*
			 * Let the conjunction distributor normalize the predicate first.
			 */
			if(transformTopLevel) {
				// The cast relies on the conjunction distributor returning a top-level predicate
				// for a top-level input.
				topLevel = (NdTopLevelPredicate)conjunctionDistributor.transform(topLevel, true);
			}
			
			// The wrapper is kept only when the input was already a top-level predicate; otherwise
			// only its normalized core is stored, so the temporary wrapper never appears in the
			// output.
			if(formula instanceof NdTopLevelPredicate) {
				addClause(clauses, topLevel);
			} else {
				addClause(clauses, topLevel.core);
			}
		}
		
		return clauses;
	}
	
	public NdFormula transform(NdFormula formula, boolean assertedFormula) throws NdFormulaException {
		// Takes the first clause of the distributed result and, when that clause is itself a
		// clause list, returns its first formula.
		Object result = distribute(formula).get(0);
		
		if(result instanceof ClauseList) {
			return (NdFormula)(((ClauseList)result).get(0));
		}
		
		return (NdFormula)result;
	}
	
	public Object visit(NdArithmeticalAddFormula formula, Object value) throws NdFormulaException {
		NdBaseObject.advAssert(false);
		return null;
	}
	
	/**
	 * Disjunction produces the cross product of the clause lists.
	 */
	public Object visit(NdLogicalOrFormula formula, Object value) throws NdFormulaException {
		// For example, a clause list [[a]] combined with [[b],[c]] gives [[a,b],[a,c]].
		return crossProduct();
	}

	/**
	 * Conjunction is the union of the left and the right clause lists.
	 */
	public Object visit(NdLogicalAndFormula formula, Object value) {
		// The left operand was pushed first, so the right operand is popped first.
		ClauseList right = (ClauseList)clauseStack.pop();
		ClauseList left = (ClauseList)clauseStack.pop();
		
		// Remove duplicates.
		scratchSet.clear();
		scratchSet.addAll(right);
		scratchSet.addAll(left);
		
		right.clear();
		// The right operand's list object is reused as the result, holding the deduplicated
		// clauses of both operands.
		right.addAll(scratchSet);
		
		return right;
	}

	public Object visit(NdConjunctiveNaryFormula formula, Object value) throws NdFormulaException {
		NdAssert.assertTrue(false);
		return null;
	}
	
	public Object visit(NdIntersectionNaryFormula formula, Object value) throws NdFormulaException {
		NdAssert.assertTrue(false);
		return null;
	}
	
	public Object visit(NdArithmeticalMulFormula formula, Object value) {
		NdBaseObject.advAssert(false);
		return null;
	}
	
	public Object visit(NdArithmeticalDivFormula formula, Object value) throws NdFormulaException {
		NdBaseObject.advAssert(false);
		return null;
	}

	public Object visit(NdArithmeticalDivIntFormula formula, Object value) throws NdFormulaException {
		NdBaseObject.advAssert(false);
		return null;
	}

	public Object visit(NdArithmeticalMinusFormula formula, Object value) {
		NdBaseObject.advAssert(false);
		return null;
	}

	public Object visit(NdArithmeticalModFormula formula, Object value) throws NdFormulaException {
		NdBaseObject.advAssert(false);
		return null;
	}

	private NdFormula buildFormula(NdVerificationStaticContext staticContext, ClauseList clauses, boolean ignoreDuplicates) throws NdFormulaException {
		NdFormula result;
		// The iterator starts past the last clause and moves backwards. With an empty list the
		// else branch runs, and previous() throws NoSuchElementException.
		ListIterator lei = clauses.listIterator(clauses.size());
		
		if(clauses.size() == 1) {
			result = buildClause(staticContext, (ClauseList)lei.previous());
		} else {
			// Despite their names, left holds the last clause and right the one before it; both
			// are built in swapped roles. For clauses [c0,c1,c2] the result is combineProduct(c0,
			// combineProduct(c1, c2)), nested to the right in the original order.
			ClauseList left = (ClauseList)lei.previous();
			ClauseList right = (ClauseList)lei.previous();
			
			NdFormula rightFormula = buildClause(staticContext, left);
			NdFormula leftFormula = buildClause(staticContext, right);
			result = conjunctionDistributor.combineProduct(leftFormula, rightFormula, true, false);
			
			// Each earlier clause is combined in front of the product built so far.
			while(lei.hasPrevious()) {
				NdFormula additionalFormula = buildClause(staticContext, (ClauseList)lei.previous());
				result = conjunctionDistributor.combineProduct(additionalFormula, result, true, false);
			}
		}
		
		return result;
	}
	
	/**
	 * Distributor uses the combination methods. Since we are now in disjunction
	 * mode, we have to use the inverted algorithm.
	 */
	private NdFormula buildClause(NdVerificationStaticContext staticContext, ClauseList clause) throws NdFormulaException {
		NdFormula result;

		final int size = clause.size();
		// A clause must hold at least one formula; the singleton clauses created by addClause
		// guarantee this.
		NdBaseObject.advAssert(size > 0);
		
		if(size == 1) {
			result = (NdFormula)clause.get(0);
		} else {
			// Folds from the end like buildFormula: [a,b,c] becomes combineSum(a, combineSum(b,
			// c)).
			int position = size - 1;
			NdFormula right = (NdFormula)clause.get(position--);
			NdFormula left = (NdFormula)clause.get(position--);
			result = conjunctionDistributor.combineSum(left, right, true, false);
			
			while(position >= 0) {
				NdFormula additionalFormula = (NdFormula)clause.get(position--);
				result = conjunctionDistributor.combineSum(additionalFormula, result, true, false);
			}
		}
		
		return result;
	}
	
	/**
	 * @return cross product of the two topmost clause lists on the stack.
	 */
	private ClauseList crossProduct() throws NdFormulaException {
		// The operands are popped in reverse push order, so left is the earlier child.
		ClauseList right = (ClauseList)clauseStack.pop();
		ClauseList left = (ClauseList)clauseStack.pop();
		/* 
		 * Sort both operands and remove duplicates.
		 */
		scratchSet.clear();
		scratchSet.addAll(right);
		right.clear();
		right.addAll(scratchSet);
		
		scratchSet.clear();
		scratchSet.addAll(left);
		left.clear();
		left.addAll(scratchSet);
		/*
		 * Now make a true cross product of the left and right clause lists.
		 */
		ClauseList result = new ClauseList(this);
		
		// This is an element-by-element ArrayList comparison. It is only meaningful because both
		// lists were sorted and deduplicated just above.
		if(left.equals(right)) {
			/* 
			 * a || a == a, so the right operand is returned as is.
			 */
			result = right;	
		} else {
			// The sorted set removes duplicate product clauses, so the result holds at most
			// rightSize * leftSize clauses.
			NdSortedSet sorted = new NdSortedSet();
			int rightSize = right.size();
			int leftSize = left.size();
			
			for(int outerRight = 0; outerRight < rightSize; ++outerRight) {
				ClauseList outerRightClause = (ClauseList)right.get(outerRight);
				
				for(int innerLeft = 0; innerLeft < leftSize; ++innerLeft) {
					ClauseList innerLeftClause = (ClauseList)left.get(innerLeft);
					ClauseList crossProductClause = new ClauseList(this);
					
					// Each product clause is the sorted union of one right clause and one left
					// clause. For example, [a] and [b,c] give [a,b,c].
					scratchSet.clear();
					scratchSet.addAll(outerRightClause);
					scratchSet.addAll(innerLeftClause);
					
					// The union is copied out before the next iteration clears the shared scratch
					// set.
					crossProductClause.addAll(scratchSet);
					sorted.add(crossProductClause);
				}			
			}
			
			result.addAll(sorted);
		}
		
		return result;
	}
	
	public Object visit(NdArithmeticalSubFormula formula, Object value) {
		NdBaseObject.advAssert(false);
		return null;
	}
	
	/**
	 * Logical constants, dates, durations and named terms have no children to pop and become a
	 * one-clause list holding just themselves.
	 */
	public Object visit(NdConstantLogical formula, Object value) {
		return singletonClause(formula);
	}
	
	public Object visit(NdConstantDate formula, Object value) {
		return singletonClause(formula);
	}

	public Object visit(NdConstantDuration formula, Object value) {
		return singletonClause(formula);
	}
	
	/**
	 * Non-logical constants are not expected to reach this visitor, because distribute wraps
	 * non-logical formulas as atoms instead of visiting them; each of these visits asserts false.
	 */
	public Object visit(NdConstantMoney formula, Object p2) {
		NdBaseObject.advAssert(false);
		return null;
	}

	public Object visit(NdConstantReal formula, Object p2) {
		NdBaseObject.advAssert(false);
		return null;
	}

	public Object visit(NdConstantString formula, Object p2) {
		NdBaseObject.advAssert(false);
		return null;
	}

	public Object visit(NdConstantNull formula, Object p2) {
		NdBaseObject.advAssert(false);
		return null;
	}

	public Object visit(NdConstantSpecial formula, Object p2) {
		NdBaseObject.advAssert(false);
		return null;
	}

	public Object visit(NdConstantTime formula, Object p2) {
		NdBaseObject.advAssert(false);
		return null;
	}

	public Object visit(NdConstantTimeStamp stamp, Object value) {
		NdBaseObject.advAssert(false);
		return null;
	}
	
	public Object visit(NdConstantInteger formula, Object p2) {
		NdBaseObject.advAssert(false);
		return null;
	}

	public Object visit(NdConstantEnumeratedItem formula, Object p2) throws NdFormulaException {
		NdBaseObject.advAssert(false);
		return null;
	}
	
	private ClauseList singletonClause(NdFormula formula) {
		return addClause(new ClauseList(this), formula);
	}
	
	public Object visit(NdFunctionFormula function, Object value) throws NdFormulaException {
		/*
		 * Get clause lists from stack and create a copy of the function with
		 * the rebuilt arguments.
		 */
		NdFormula[] children = new NdFormula[function.arguments.length];
		
		// The loop fills the arguments from last to first, matching the pop order. It relies on
		// one pushed clause list per argument, in argument order.
		for(int nn = children.length - 1; nn >= 0; nn--) {
			ClauseList clause = (ClauseList)clauseStack.pop();
			// The flag is true only for logical-typed arguments.
			children[nn] = buildFormula(verificationContext, clause, (NdConstantLogical.logicalType == function.arguments[nn].getType()));
		}

		// The rebuilt function becomes a single atom in a new one-clause list.
		return addClause(new ClauseList(this), function.withChildren(children));
	}
	
	public Object visit(NdIndexedFormula indexed, Object value) throws NdFormulaException {
		NdFormula[] children = new NdFormula[indexed.indices.length];
		
		for(int nn = children.length - 1; nn >= 0; nn--) {
			ClauseList clause = (ClauseList)clauseStack.pop();
			children[nn] = buildFormula(verificationContext, clause, (NdConstantLogical.logicalType == indexed.indices[nn].getType()));
		}

		return addClause(new ClauseList(this), indexed.withChildren(children));
	}

	public Object visit(CompositeFormula composite, Object value) throws NdFormulaException {
		NdFormula[] children = new NdFormula[composite.getChildren().length];
		
		for(int nn = children.length - 1; nn >= 0; nn--) {
			ClauseList clause = (ClauseList)clauseStack.pop();
			// Every child of a composite is rebuilt with the flag false, whatever its type.
			children[nn] = buildFormula(verificationContext, clause, false);
		}
		
		return addClause(new ClauseList(this), composite.withChildren(children));
	}

	public Object visit(NdLogicalNotFormula notFormula, Object p2) {
		/* 
		 * The negation is kept as a whole; the child's single clause list
		 * is reused to hold it.
		 */
		ClauseList clause = (ClauseList)clauseStack.pop();
		// The child must have produced exactly one clause; its list object is then reused to hold
		// the negation.
		NdBaseObject.advAssert(clause.size() == 1);
		clause.clear();
		
		// The original negation is stored, not a version with a rebuilt child, so the negated
		// subtree is not rewritten into clauses.
		return addClause(clause, notFormula);
	}

	public Object visit(NdQuantifiedFormula quantified, Object p2) throws NdFormulaException {
		// The body is rebuilt from its clauses, and the quantifier is copied around it as one
		// atom.
		NdFormula child = buildFormula(verificationContext, (ClauseList)clauseStack.pop(), true);
		
		return singletonClause(quantified.withChildren(new NdFormula[] { child }));
	}

	public Object visit(NdRelationalPredicate formula, Object value) throws NdFormulaException {
		// The right operand's clause list is discarded; the new predicate uses the original
		// formula.right.
		clauseStack.pop(); // the right operand is reused unchanged
		ClauseList clause = (ClauseList)clauseStack.pop();
		
		NdModelType type = formula.getResultType();
		
		// Only the left operand is rebuilt from clauses, with the flag set when the predicate's
		// result type is logical.
		NdFormula left = 
			buildFormula(verificationContext, clause, (NdConstantLogical.logicalType == type));
		NdRelationalPredicate relational = 
			new NdRelationalPredicate(verificationContext, formula.operator, left, formula.right);
		
		// The popped left-operand list is reused to hold the rebuilt predicate as a one-clause
		// list.
		clause.clear();
		return addClause(clause, relational);
	}

	public Object visit(NdTopLevelPredicate formula, Object value) throws NdFormulaException {
		ClauseList clause = (ClauseList)clauseStack.pop();

		// The rebuilt child replaces the predicate's only child, and the copy becomes a one-clause
		// list.
		return singletonClause(formula.withChildren(new NdFormula[] { buildFormula(verificationContext, clause, true) }));
	}

	/*
	 * Visit terminal.
	 */
	public Object visit(NdNamedTerm term, Object arg) {
		// Named terms are leaves, so nothing was pushed for them and nothing is popped.
		return singletonClause(term);
	}
	
	public Object visit(NdRelationalIntersection intersection, Object value) throws NdFormulaException {
		// Relational set operations and reason codes cannot be put into clause form; they raise
		// NdNotSupportedFormulaException instead of asserting.
		throw new NdNotSupportedFormulaException(intersection);
	}

	public Object visit(NdRelationalUnion union, Object value) throws NdFormulaException {
		throw new NdNotSupportedFormulaException(union);
	}

	public Object visit(NdRelationalSelectEvery selectEvery, Object value) throws NdFormulaException {
		throw new NdNotSupportedFormulaException(selectEvery);
	}

	public Object visit(NdConstantReasonCode reason, Object value) throws NdFormulaException {
		throw new NdNotSupportedFormulaException(reason);
	}

	public Object visit(NdTimeConstraintTernaryFormula formula, Object value) throws NdFormulaException {
		// Time-constraint, struct-pattern, consequent, range, n-ary, quantifier-keyword, rule and
		// query formulas are not expected here; each of these visits asserts false and returns
		// null.
		NdBaseObject.advAssert(false);
		return null;
	}
	
	public Object visit(NdPredicateFormula formula, Object value) throws NdFormulaException {
		ClauseList clause = (ClauseList)clauseStack.pop();
		// Like the top-level predicate case, the single child is rebuilt and wrapped in a copy of
		// the formula.
		return singletonClause(formula.withChildren(new NdFormula[]{ buildFormula(verificationContext, clause, true) }));
	}
	
	public Object visit(NdStructPatternNaryFormula formula, Object value) throws NdFormulaException {
		NdBaseObject.advAssert(false);
		return null;
	}
	
	public Object visit(NdConsequentFormula formula, Object value) throws NdFormulaException {
		NdBaseObject.advAssert(false);
		return null;
	}
	
	public Object visit(NdConstantRangeFormula formula, Object value) throws NdFormulaException {
		NdBaseObject.advAssert(false);
		return null;
	}

	public Object visit(NdDisjunctiveNaryFormula formula, Object value) throws NdFormulaException {
		NdBaseObject.advAssert(false);
		return null;
	}

	public Object visit(NdLogicalExistsFormula formula, Object value) throws NdFormulaException {
		NdBaseObject.advAssert(false);
		return null;
	}

	public Object visit(NdLogicalForallFormula formula, Object value) throws NdFormulaException {
		NdBaseObject.advAssert(false);
		return null;
	}
	
	public Object visit(NdRuleFormula ruleFormula, Object value) throws NdFormulaException {
		NdBaseObject.advAssert(false);
		return null;
	}

	public Object visit(NdQueryFormula queryFormula, Object value) throws NdFormulaException {
		NdBaseObject.advAssert(false);
		return null;
	}
}
