/*
 * Turns a parsed query AST into a predicate formula tree by a depth-first walk. buildQuery starts
 * at the unit node, and buildFormula calls each node's pre visit with its parent, builds the
 * children, then hands the array of child formulas to the node's post visit, which assembles that
 * node's formula. Pre visits of the unit, query statement and consequent statement nodes set
 * naming scopes on their nodes before any child is built, so children see them. The only state
 * kept is the query context, whose verification context every formula constructor receives.
 */
package com.quarilix.verifier.query.ql;

import com.quarilix.test.NdAssert;
import com.quarilix.verifier.NdStaticVerifierCallback;
import com.quarilix.verifier.cfa.NdNamingScope;
import com.quarilix.verifier.cfa.NdNamingScopeImpl;
import com.quarilix.verifier.er.NdExternalAstNode;
import com.quarilix.verifier.predicate.NdAbstractFormula;
import com.quarilix.verifier.predicate.NdArithmeticalAddFormula;
import com.quarilix.verifier.predicate.NdArithmeticalDivFormula;
import com.quarilix.verifier.predicate.NdArithmeticalMinusFormula;
import com.quarilix.verifier.predicate.NdArithmeticalMulFormula;
import com.quarilix.verifier.predicate.NdArithmeticalSubFormula;
import com.quarilix.verifier.predicate.NdConsequentFormula;
import com.quarilix.verifier.predicate.NdConstantDuration;
import com.quarilix.verifier.predicate.NdConstantMoney;
import com.quarilix.verifier.predicate.NdConstantRangeFormula;
import com.quarilix.verifier.predicate.NdConstantReal;
import com.quarilix.verifier.predicate.NdConstantTerm;
import com.quarilix.verifier.predicate.NdFormula;
import com.quarilix.verifier.predicate.NdFormulaException;
import com.quarilix.verifier.predicate.NdFormulaVisitor;
import com.quarilix.verifier.predicate.NdIntersectionNaryFormula;
import com.quarilix.verifier.predicate.NdLogicalAndFormula;
import com.quarilix.verifier.predicate.NdLogicalExistsFormula;
import com.quarilix.verifier.predicate.NdLogicalForallFormula;
import com.quarilix.verifier.predicate.NdLogicalNotFormula;
import com.quarilix.verifier.predicate.NdLogicalOrFormula;
import com.quarilix.verifier.predicate.NdNaryFormula;
import com.quarilix.verifier.predicate.NdRelationalPredicate;
import com.quarilix.verifier.predicate.NdScopeFormula;
import com.quarilix.verifier.predicate.NdStructPatternNaryFormula;
import com.quarilix.verifier.predicate.NdUnionNaryFormula;
import com.quarilix.verifier.predicate.NdNamedTerm;
import com.quarilix.verifier.predicate.NdRuleFormula;
import com.quarilix.verifier.predicate.NdScopedTerm;
import com.quarilix.verifier.predicate.NdQueryFormula;
import com.quarilix.verifier.predicate.NdPredicateFormula;
import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.interpreter.QueryContext;
import com.quarilix.verifier.type.NdModelType;
import com.quarilix.verifier.type.ast.NdModelAstNodeType;

/**
 * Класс реализует интерфейс построителя формулы запроса из AST
 */
public class NdQlQueryBuilder implements NdQlAstForwardVisitor, NdQlAstBackwardVisitor
{
	/**
	 * Sentinel compared only by identity in buildFormula; each of its methods returns null, false
	 * or zero, so it carries no formula content of its own.
	 */
	static final private NdFormula ERROR_FORMULA = new NdFormula() {
		public Object accept(NdFormulaVisitor visitor, Object extra) throws NdFormulaException
		{
			return null;
		}
		public NdExternalAstNode getExternalAstNode()
		{
			return null;
		}
		public void setExternalAstNode(NdExternalAstNode node) {}
		public NdModelType getType()
		{
			return null;
		}
		public boolean hasChildren()
		{
			return false;
		}
		public NdFormula[] getChildren()
		{
			return null;
		}
		public NdFormula withChildren(NdFormula[] children)
		{
			return null;
		}
		public NdFormula withChildrenChecked(NdFormula[] children) throws NdFormulaException
		{
			return null;
		}
		public boolean isAtomic()
		{
			return false;
		}
		public boolean isCommutative()
		{
			return false;
		}
		public boolean isNegated()
		{
			return false;
		}
		public int compareTo(Object obj)
		{
			return 0;
		}
	};
	/**
	 * Its verification context goes into each formula built, and the quantity handler also reads
	 * unit types from it.
	 */
	private QueryContext context;

	/**
	 * Both arguments are asserted non-null, but only the context is kept.
	 */
	public NdQlQueryBuilder(QueryContext context, NdStaticVerifierCallback metaData)
	{
		NdAssert.assertNotNull(metaData);
		NdAssert.assertNotNull(context);
		this.context = context;
	}
	/**
	 * Post-order build: the value returned by acceptPre is discarded, so pre visits act only
	 * through side effects on the node, such as setting a scope. Each child is built with this
	 * node as its parent. If a child yielded the error sentinel, a node reporting
	 * isContinuableOnError is still assembled from the array holding the sentinel; otherwise the
	 * sentinel becomes this node's result and rises to its ancestors. A null child result is not
	 * the sentinel and counts as success.
	 */
	private NdFormula buildFormula(NdQlAstForwardVisitor visitor, NdQueryAstNode parent, NdQueryAstNode node)
	{
		((NdQlTraversable)node).acceptPre(this, parent);
		NdQueryAstNode[] elements = (NdQueryAstNode[])node.getElements();
		NdFormula[] formulas = new NdFormula[elements.length];
		boolean haveError = false;
		for(int i = 0; i < formulas.length; i++)
		{
			formulas[i] = buildFormula(this, node, elements[i]);
			if(formulas[i] == ERROR_FORMULA)
			{
				haveError = true;
			}
		}
		NdFormula result;
		if(haveError)
		{
			if(node.isContinuableOnError())
			{
				result = (NdFormula)(((NdQlTraversable)node).acceptPost(this, formulas));
			}
			else
			{
				result = ERROR_FORMULA;
			}
		}
		else
		{
			result = (NdFormula)(((NdQlTraversable)node).acceptPost(this, formulas));
		}
		return result;
	}
	/**
	 * The unit has no parent, so null is passed to its pre visit, which does not read it; the
	 * unit's post visit builds an NdQueryFormula, which the cast relies on.
	 */
	public NdQueryFormula buildQuery(NdQlQueryUnitNode unitNode)
	{
		return (NdQueryFormula)buildFormula(this, null, unitNode);
	}
	public Object visitPre(NdQlLogicalLiteralNode node, Object extra)
	{
		return null;
	}
	/**
	 * Literal nodes have no children, so the input array is empty and the node's stored value
	 * becomes the result.
	 */
	public Object visitPost(NdQlLogicalLiteralNode node, Object input)
	{
		return node.getValue();
	}
	public Object visitPre(NdQlIntegerLiteralNode node, Object extra)
	{
		return null;
	}
	public Object visitPost(NdQlIntegerLiteralNode node, Object input)
	{
		return node.getValue();
	}
	public Object visitPre(NdQlRealLiteralNode node, Object extra)
	{
		return extra;
	}
	public Object visitPost(NdQlRealLiteralNode node, Object input)
	{
		return node.getValue();
	}
	public Object visitPre(NdQlStringLiteralNode node, Object extra)
	{
		return null;
	}
	public Object visitPost(NdQlStringLiteralNode node, Object input)
	{
		return node.getValue();
	}
	public Object visitPre(NdQlDateLiteralNode node, Object extra)
	{
		return null;
	}
	public Object visitPost(NdQlDateLiteralNode node, Object input)
	{
		return node.getValue();
	}
	public Object visitPre(NdQlTimeLiteralNode node, Object extra)
	{
		return null;
	}
	public Object visitPost(NdQlTimeLiteralNode node, Object input)
	{
		return node.getValue();
	}
	public Object visitPre(NdQlTimeStampLiteralNode node, Object extra)
	{
		return null;
	}
	public Object visitPost(NdQlTimeStampLiteralNode node, Object input)
	{
		return node.getValue();
	}
	public Object visitPre(NdQlQuantityLiteralNode node, Object extra)
	{
		return null;
	}
	/**
	 * An unknown unit or a rejected value gives null, not the error sentinel, so the parent is
	 * still assembled with a null child. Money units go to NdConstantMoney; any other known unit
	 * is taken as a duration and must be a whole number: 3.0 passes the rounding check and becomes
	 * 3, while 2.5 rounds to 3, differs, and is refused.
	 */
	public Object visitPost(NdQlQuantityLiteralNode node, Object input)
	{
		NdConstantTerm result = null;
		NdModelType type = context.getVerificationContext().getQuantityType(node.getUnit());
		if(type != null)
		{
			if(type == NdConstantMoney.moneyType)
			{
				try
				{
					result = NdConstantMoney.fromValueAndCurrency(node.getValue(), node.getUnit());
				}
				catch(NdFormulaException e) {}
			}
			else
			{
				try
				{
					double dvalue = node.getValue();
					long value;
					if(Math.round(dvalue) != dvalue)
					{
						throw new NdFormulaException("DurationIllegalFormat", String.valueOf(dvalue));
					}
					// A fractional or NaN value was refused above; the cast keeps a whole value as it
					// is.
					value = (long)dvalue;
					result = NdConstantDuration.fromUnit(value, node.getUnit());
				}
				catch(NdFormulaException e) {}
			}
		}
		return result;
	}
	public Object visitPre(NdQlNullLiteralNode node, Object extra)
	{
		return null;
	}
	public Object visitPost(NdQlNullLiteralNode node, Object input)
	{
		return node.getValue();
	}
	public Object visitPre(NdQlSpecialLiteralNode node, Object extra)
	{
		return null;
	}
	public Object visitPost(NdQlSpecialLiteralNode node, Object input)
	{
		return node.getValue();
	}
	public Object visitPre(NdQlPathExprNode node, Object extra)
	{
		return null;
	}
	public Object visitPre(NdQlIdentifierNode node, Object extra)
	{
		return null;
	}
	/**
	 * Identifiers, paths and primary expressions all become named terms typed as real, whatever
	 * they name; the path form uses the full path name as the term name.
	 */
	public Object visitPost(NdQlIdentifierNode node, Object input)
	{
		return new NdNamedTerm(NdConstantReal.realType, node.getIdentifier());
	}
	public Object visitPost(NdQlPathExprNode node, Object input)
	{
		return new NdNamedTerm(NdConstantReal.realType, node.getPathName());
	}
	public Object visitPre(NdQlPrimaryExprNode node, Object extra)
	{
		return null;
	}
	public Object visitPost(NdQlPrimaryExprNode node, Object input)
	{
		return new NdNamedTerm(NdConstantReal.realType, node.getIdentifier());
	}
	public Object visitPre(NdQlScopeExprNode node, Object extra)
	{
		return null;
	}
	/**
	 * Wraps the single child formula in a scope formula over the node's scope names; only element
	 * 0 is used.
	 */
	public Object visitPost(NdQlScopeExprNode node, Object input)
	{
		NdFormula[] elements = (NdFormula[])input;
		return new NdScopeFormula(context.getVerificationContext(), node.getScopeNames(), elements[0]);
	}
	public Object visitPre(NdQlAddExprNode node, Object extra)
	{
		return null;
	}
	/**
	 * The two children are the left and right operands in order; if the constructor rejects them
	 * with NdFormulaException, the result is null, which the parent receives as an ordinary child.
	 */
	public Object visitPost(NdQlAddExprNode node, Object input)
	{
		NdFormula[] elements = (NdFormula[])input;
		NdFormula result;
		try
		{
			result = new NdArithmeticalAddFormula(context.getVerificationContext(), elements[0], elements[1]);
		}
		catch(NdFormulaException e)
		{
			result = null;
		}
		return result;
	}
	public Object visitPre(NdQlSubExprNode node, Object extra)
	{
		return null;
	}
	/**
	 * Operand order matters: elements[0] minus elements[1].
	 */
	public Object visitPost(NdQlSubExprNode node, Object input)
	{
		NdFormula[] elements = (NdFormula[])input;
		NdFormula result;
		try
		{
			result = new NdArithmeticalSubFormula(context.getVerificationContext(), elements[0], elements[1]);
		}
		catch(NdFormulaException e)
		{
			result = null;
		}
		return result;
	}
	public Object visitPre(NdQlMulExprNode node, Object extra)
	{
		return null;
	}
	public Object visitPost(NdQlMulExprNode node, Object input)
	{
		NdFormula[] elements = (NdFormula[])input;
		NdFormula result;
		try
		{
			result = new NdArithmeticalMulFormula(context.getVerificationContext(), elements[0], elements[1]);
		}
		catch(NdFormulaException e)
		{
			result = null;
		}
		return result;
	}
	public Object visitPre(NdQlDivExprNode node, Object extra)
	{
		return null;
	}
	/**
	 * elements[0] is the dividend and elements[1] the divisor.
	 */
	public Object visitPost(NdQlDivExprNode node, Object input)
	{
		NdFormula[] elements = (NdFormula[])input;
		NdFormula result;
		try
		{
			result = new NdArithmeticalDivFormula(context.getVerificationContext(), elements[0], elements[1]);
		}
		catch(NdFormulaException e)
		{
			result = null;
		}
		return result;
	}
	public Object visitPre(NdQlNegExprNode node, Object extra)
	{
		return null;
	}
	/**
	 * Unary minus over the only child; unlike the binary forms, no exception is caught here.
	 */
	public Object visitPost(NdQlNegExprNode node, Object input)
	{
		NdFormula[] elements = (NdFormula[])input;
		return new NdArithmeticalMinusFormula(context.getVerificationContext(), elements[0]);
	}
	public Object visitPre(NdQlCmpExprNode node, Object extra)
	{
		return null;
	}
	/**
	 * Compares the left and right children with the node's operator; rejected operands give null.
	 */
	public Object visitPost(NdQlCmpExprNode node, Object input)
	{
		NdFormula[] elements = (NdFormula[])input;
		NdRelationalPredicate result;
		try
		{
			result = new NdRelationalPredicate(context.getVerificationContext(), node.getOperator(), elements[0], elements[1]);
		}
		catch(NdFormulaException e)
		{
			result = null;
		}
		return result;
	}
	/**
	 * Chained comparison such as a < b <= c: the middle child is shared, giving And(a < b, b <=
	 * c), with the left operator on elements 0 and 1 and the right operator on elements 1 and 2.
	 * If either relation or the conjunction is rejected, the whole result is null.
	 */
	public Object visitPost(NdQlCmpTernaryExprNode node, Object input)
	{
		NdFormula[] elements = (NdFormula[])input;
		NdLogicalAndFormula result;
		try
		{
			NdRelationalPredicate left = new NdRelationalPredicate(
				context.getVerificationContext(), node.getLeftOperator(), elements[0], elements[1]);
			NdRelationalPredicate right = new NdRelationalPredicate(
				context.getVerificationContext(), node.getRightOperator(), elements[1], elements[2]);

			result = new NdLogicalAndFormula(context.getVerificationContext(), left, right);
		}
		catch(NdFormulaException e)
		{
			result = null;
		}
		return result;
	}
	public Object visitPre(NdQlCmpTernaryExprNode node, Object extra)
	{
		return null;
	}
	public Object visitPre(NdQlRangeExprNode node, Object extra)
	{
		return null;
	}
	/**
	 * A conjunctive range list becomes the intersection of all child ranges, and any other list
	 * becomes their union; the full child array is passed as the operands.
	 */
	public Object visitPost(NdQlRangeExprNode node, Object input)
	{
		NdFormula[] elements = (NdFormula[])input;
		NdNaryFormula result;
		try
		{
			if(node.isConjunctuve())
			{
				result = new NdIntersectionNaryFormula(context.getVerificationContext(), elements);
			}
			else
			{
				result = new NdUnionNaryFormula(context.getVerificationContext(), elements);
			}
		}
		catch(NdFormulaException e)
		{
			result = null;
		}
		return result;
	}
	public Object visitPre(NdQlRangeContinuousExprNode node, Object extra)
	{
		return null;
	}
	/**
	 * Interval between the two bound children; each open flag says whether that end excludes its
	 * bound.
	 */
	public Object visitPost(NdQlRangeContinuousExprNode node, Object input)
	{
		NdFormula[] elements = (NdFormula[])input;
		NdFormula result;
		try
		{
			result = new NdConstantRangeFormula(context.getVerificationContext(),
				node.isLeftOpen(), elements[0], elements[1], node.isRightOpen());
		}
		catch(NdFormulaException e)
		{
			result = null;
		}
		return result;
	}
	public Object visitPre(NdQlNotExprNode node, Object extra)
	{
		return null;
	}
	/**
	 * Logical not, and and or take their operands straight from the children, and their
	 * constructors throw no checked exception, so they have no null fallback.
	 */
	public Object visitPost(NdQlNotExprNode node, Object input)
	{
		NdFormula[] elements = (NdFormula[])input;
		return new NdLogicalNotFormula(context.getVerificationContext(), elements[0]);
	}
	public Object visitPre(NdQlAndExprNode node, Object extra)
	{
		return null;
	}
	public Object visitPost(NdQlAndExprNode node, Object input)
	{
		NdFormula[] elements = (NdFormula[])input;
		return new NdLogicalAndFormula(context.getVerificationContext(), elements[0], elements[1]);
	}
	public Object visitPre(NdQlOrExprNode node, Object extra)
	{
		return null;
	}
	public Object visitPost(NdQlOrExprNode node, Object input)
	{
		NdFormula[] elements = (NdFormula[])input;
		return new NdLogicalOrFormula(context.getVerificationContext(), elements[0], elements[1]);
	}
	public Object visitPre(NdQlExistsExprNode node, Object extra)
	{
		return null;
	}
	/**
	 * The children are the bound variables followed by the body, with at least one variable.
	 * Nesting is built from the inside: for [x, y, body] the first step gives Exists y. body, and
	 * the loop then wraps it as Exists x. (Exists y. body), so the first variable is outermost.
	 * Each variable child must be a named term, as identifiers produce.
	 */
	public Object visitPost(NdQlExistsExprNode node, Object input)
	{
		NdFormula[] elements = (NdFormula[])input;
		NdAssert.assertTrue(elements.length > 1);
		NdLogicalExistsFormula result = new NdLogicalExistsFormula(context.getVerificationContext(),
			(NdNamedTerm)elements[elements.length - 2], elements[elements.length - 1], true);
		for(int i = elements.length - 3; i >= 0; i--)
		{
			result = new NdLogicalExistsFormula(context.getVerificationContext(), (NdNamedTerm)elements[i], result, true);
		}
		return result;
	}
	public Object visitPre(NdQlForallExprNode node, Object extra)
	{
		return null;
	}
	/**
	 * Same nesting as exists: for [x, y, body] the result is Forall x. (Forall y. body).
	 */
	public Object visitPost(NdQlForallExprNode node, Object input)
	{
		NdFormula[] elements = (NdFormula[])input;
		NdAssert.assertTrue(elements.length > 1);
		NdLogicalForallFormula result = new NdLogicalForallFormula(context.getVerificationContext(),
			(NdNamedTerm)elements[elements.length - 2], elements[elements.length - 1]);
		for(int i = elements.length - 3; i >= 0; i--)
		{
			result = new NdLogicalForallFormula(context.getVerificationContext(), (NdNamedTerm)elements[i], result);
		}
		return result;
	}
	public Object visitPre(NdQlPredicateExprNode node, Object extra)
	{
		return null;
	}
	/**
	 * Child 0 is the predicate name and child 1 its term; only the term formula is passed up, and
	 * the struct handler reads the name from the AST node itself.
	 */
	public Object visitPost(NdQlPredicateExprNode node, Object input)
	{
		return ((NdFormula[])input)[1];
	}
	public Object visitPre(NdQlStructExprNode node, Object extra)
	{
		return null;
	}
	/**
	 * Child 0 is the pattern, and children from 1 onward are predicate nodes whose built formulas
	 * are their terms. Each term is paired with its name, read from the AST node rather than the
	 * formula array, into a predicate formula over the shared pattern; for three children, two
	 * predicate formulas result. The formula for child 0 must be a scoped term.
	 */
	public Object visitPost(NdQlStructExprNode node, Object input)
	{
		NdFormula[] elements = (NdFormula[])input;
		NdScopedTerm pattern = (NdScopedTerm)elements[0];
		NdExternalAstNode[] preds = node.getElements();
		NdPredicateFormula[] formulas = new NdPredicateFormula[preds.length - 1];
		for(int i = 1; i < preds.length; i++)
		{
			NdQlPredicateExprNode pred = (NdQlPredicateExprNode)preds[i];
			formulas[i - 1] = new NdPredicateFormula(context.getVerificationContext(), pred.getPredicateName(), pattern, elements[i], false);
		}
		return new NdStructPatternNaryFormula(context.getVerificationContext(), pattern, null, formulas, true);
	}
	/**
	 * Runs before the children are built. The consequent shares its parent's scope instead of
	 * opening a new one, and each declared variable is added to that scope before any child is
	 * built. The parent is returned unchanged, and buildFormula ignores it.
	 */
	public Object visitPre(NdQlConsequentStmtNode node, Object extra)
	{
		NdQueryAstNode parent = (NdQueryAstNode)extra;
		NdQueryAstNode[] varNodes = node.getVariableAstNodes();
		NdNamingScope scope = parent.getScope();
		node.setScope(scope);
		for(int i = 0; i < varNodes.length; i++)
		{
			scope.addVarDefinition(((NdQlIdentifierNode)varNodes[i]).getIdentifier(), NdModelAstNodeType.TYPE, false, false);
		}
		return extra;
	}
	/**
	 * All children become the parts of one consequent formula; the name array is passed as null.
	 */
	public Object visitPost(NdQlConsequentStmtNode node, Object input)
	{
		NdFormula[] elements = (NdFormula[])input;
		return new NdConsequentFormula(context.getVerificationContext(), true, elements, (String[])null);
	}
	/**
	 * Opens a new scope nested in the parent's scope, which is already set because buildFormula
	 * runs each parent's pre visit before building its children.
	 */
	public Object visitPre(NdQlQueryStmtNode node, Object extra)
	{
		NdQueryAstNode parent = (NdQueryAstNode)extra;
		node.setScope(new NdNamingScopeImpl(parent.getScope(), node, false));
		return extra;
	}
	/**
	 * The first child is the fact block and the second the rule block, as the node's constructor
	 * orders them; this AST node is then attached to the rule formula.
	 */
	public Object visitPost(NdQlQueryStmtNode node, Object input)
	{
		NdFormula[] elements = (NdFormula[])input;
		NdAbstractFormula result = new NdRuleFormula(context.getVerificationContext(), elements[0], elements[1]);
		result.setExternalAstNode(node);
		return result;
	}
	public Object visitPre(NdQlFactStmtNode node, Object extra)
	{
		return null;
	}
	public Object visitPost(NdQlFactStmtNode node, Object input)
	{
		NdAssert.assertTrue("Not implemented handler", false);
		return null;
	}
	public Object visitPre(NdQlRuleStmtNode node, Object extra)
	{
		return null;
	}
	public Object visitPost(NdQlRuleStmtNode node, Object input)
	{
		NdAssert.assertTrue("Not implemented handler", false);
		return null;
	}
	/**
	 * Root scope, built on the verification context rather than on a parent scope; statement
	 * scopes below chain back to it.
	 */
	public Object visitPre(NdQlQueryUnitNode node, Object extra)
	{
		node.setScope(new NdNamingScopeImpl(context.getVerificationContext(), node, false));
		return extra;
	}
	public Object visitPost(NdQlQueryUnitNode node, Object input)
	{
		NdFormula[] elements = (NdFormula[])input;
		// 31 - идентификатор узла запроса
		if(((NdQueryAstNode)elements[0].getExternalAstNode()).getId() != 31)
		{
		}
		// All top-level statement formulas go into the query formula, which also receives the
		// whole query context.
		return new NdQueryFormula(context, elements);
	}
}
