/*
 * Builds control-flow graphs bottom-up over a rule-language syntax tree, with one
 * enterBranchingScope and leaveBranchingScope pair for each kind of model object. Each leave
 * method receives the graphs already built for the node's children and joins them into one graph
 * for the node. It does this as a plain sequence, as xor or or alternatives, as a loop, or by
 * wrapping them in a graph that binds a resolved model type. The shared NdFlowContext holds a
 * stack of branching scopes: if, select, rule, decision, eventset, ruleset and project nodes push
 * a scope on entry and pop it on leave, so each node's enter and leave calls must stay balanced.
 * Type lookups go through the advisor context, and lookup failures are reported with advAssert.
 */
package com.quarilix.verifier.prom;

import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.bom.NdPromEnumeration;
import com.quarilix.template.repository.objects.flow.NdPromFlowAssignment;
import com.quarilix.template.repository.objects.flow.NdPromFlowCondition;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecision;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecisionBranch;
import com.quarilix.template.repository.objects.flow.NdPromFlowEvent;
import com.quarilix.template.repository.objects.flow.NdPromFlowEventset;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlow;
import com.quarilix.template.repository.objects.flow.NdPromFlowInput;
import com.quarilix.template.repository.objects.flow.NdPromFlowLoop;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflow;
import com.quarilix.template.repository.objects.flow.NdPromFlowSubprocess;
import com.quarilix.template.repository.objects.flow.NdPromFlowTask;
import com.quarilix.template.repository.objects.flow.NdPromFlowTest;
import com.quarilix.template.repository.objects.flow.NdPromFlowVariable;
import com.quarilix.template.repository.objects.rules.NdPromSrlArg;
import com.quarilix.template.repository.objects.rules.NdPromSrlArithmetic;
import com.quarilix.template.repository.objects.rules.NdPromSrlArithmeticAssignment;
import com.quarilix.template.repository.objects.rules.NdPromSrlAssignment;
import com.quarilix.template.repository.objects.rules.NdPromSrlAvailable;
import com.quarilix.template.repository.objects.rules.NdPromSrlBetween;
import com.quarilix.template.repository.objects.rules.NdPromSrlBinding;
import com.quarilix.template.repository.objects.rules.NdPromSrlBlankStringTest;
import com.quarilix.template.repository.objects.rules.NdPromSrlBlock;
import com.quarilix.template.repository.objects.rules.NdPromSrlCall;
import com.quarilix.template.repository.objects.rules.NdPromSrlCase;
import com.quarilix.template.repository.objects.rules.NdPromSrlCast;
import com.quarilix.template.repository.objects.rules.NdPromSrlCatch;
import com.quarilix.template.repository.objects.rules.NdPromSrlClassTest;
import com.quarilix.template.repository.objects.rules.NdPromSrlCollection;
import com.quarilix.template.repository.objects.rules.NdPromSrlComparison;
import com.quarilix.template.repository.objects.rules.NdPromSrlConcat;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstBuiltIn;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstDate;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstInteger;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstMoney;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstReal;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstString;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstTime;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstTimeStamp;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstraint;
import com.quarilix.template.repository.objects.rules.NdPromSrlCreate;
import com.quarilix.template.repository.objects.rules.NdPromSrlDelete;
import com.quarilix.template.repository.objects.rules.NdPromSrlDo;
import com.quarilix.template.repository.objects.rules.NdPromSrlEventRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlEveryIndexed;
import com.quarilix.template.repository.objects.rules.NdPromSrlFinally;
import com.quarilix.template.repository.objects.rules.NdPromSrlForEach;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunction;
import com.quarilix.template.repository.objects.rules.NdPromSrlIdentifier;
import com.quarilix.template.repository.objects.rules.NdPromSrlIf;
import com.quarilix.template.repository.objects.rules.NdPromSrlIndex;
import com.quarilix.template.repository.objects.rules.NdPromSrlIndexed;
import com.quarilix.template.repository.objects.rules.NdPromSrlInstantiation;
import com.quarilix.template.repository.objects.rules.NdPromSrlIt;
import com.quarilix.template.repository.objects.rules.NdPromSrlLocalNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlLogical;
import com.quarilix.template.repository.objects.rules.NdPromSrlLoop;
import com.quarilix.template.repository.objects.rules.NdPromSrlMemberProperty;
import com.quarilix.template.repository.objects.rules.NdPromSrlMethod;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlNew;
import com.quarilix.template.repository.objects.rules.NdPromSrlNot;
import com.quarilix.template.repository.objects.rules.NdPromSrlOld;
import com.quarilix.template.repository.objects.rules.NdPromSrlOtherwise;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameter;
import com.quarilix.template.repository.objects.rules.NdPromSrlPattern;
import com.quarilix.template.repository.objects.rules.NdPromSrlPlusMinusUnary;
import com.quarilix.template.repository.objects.rules.NdPromSrlQuantifiedTest;
import com.quarilix.template.repository.objects.rules.NdPromSrlQuantity;
import com.quarilix.template.repository.objects.rules.NdPromSrlRaw;
import com.quarilix.template.repository.objects.rules.NdPromSrlReasonCodeList;
import com.quarilix.template.repository.objects.rules.NdPromSrlReturn;
import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleCondition;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlSelect;
import com.quarilix.template.repository.objects.rules.NdPromSrlStatement;
import com.quarilix.template.repository.objects.rules.NdPromSrlTemporalConstraints;
import com.quarilix.template.repository.objects.rules.NdPromSrlTest;
import com.quarilix.template.repository.objects.rules.NdPromSrlThrow;
import com.quarilix.template.repository.objects.rules.NdPromSrlTry;
import com.quarilix.template.repository.objects.rules.NdPromSrlUntil;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariable;
import com.quarilix.template.repository.objects.rules.NdPromSrlWhile;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableDeclaration;
import com.quarilix.template.repository.objects.rules.NdPromSrlNegatableUnaryExpression;
import com.quarilix.template.repository.objects.rules.NdPromSrlInstantiationAssignment;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdVerificationContextException;
import com.quarilix.verifier.cfa.NdBranchingScope;
import com.quarilix.verifier.cfa.NdFlowContext;
import com.quarilix.verifier.cfg.NdControlFlowGraph;
import com.quarilix.verifier.cfg.NdControlFlowGraphImpl;
import com.quarilix.verifier.promx.NdModelDecisionDAG;
import com.quarilix.verifier.promx.NdModelDecisionDAGNode;
import com.quarilix.verifier.promx.NdModelDecisionTable;
import com.quarilix.verifier.promx.NdModelDecisionTree;
import com.quarilix.verifier.promx.NdModelDecisionTreeNode;
import com.quarilix.verifier.promx.NdModelMetaphorInstance;
import com.quarilix.verifier.promx.NdModelScoreModel;
import com.quarilix.verifier.promx.NdModelSrlInstantiationAssignmentStatement;
import com.quarilix.verifier.promx.NdModelSrlStatementExpression;
import com.quarilix.verifier.promx.NdPromFlowBranchTestCondition;
import com.quarilix.verifier.promx.NdPromSrlCompositeInitializer;
import com.quarilix.verifier.type.NdModelFunctionalType;
import com.quarilix.verifier.type.NdModelType;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder for control flow graph of pro methods, fragments, 'when' parts, etc.
 * <p/>
 * This builder visits objects of pro model when the visitor is in the
 * branching scope.
 */
public class NdModelAstPromFlowGraphBuilder
    implements NdModelAstPromFlowGraphBuilderVisitor
{
	/**
	 * Verification advisor context for this builder.
	 */
	private final NdVerificationAdvisorContextImpl advisorContext;

	/**
	 * Constructor for Model AST Pro Flow Graph Builder.
	 *
	 */
	public NdModelAstPromFlowGraphBuilder( final NdVerificationAdvisorContextImpl advisorContext )
	{
		// The context must be non-null up front. The function, event rule, pattern, quantified
		// test, for-each, catch and flow event handlers all call it to resolve model types while
		// their graphs are being built.
		NdBaseObject.advAssertNonNull( advisorContext );

		this.advisorContext = advisorContext;
	}

	/**
	 * Literal constants open no scope. The matching leave method ignores any children and yields a
	 * graph with a single state for the node.
	 */
	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlConstBuiltIn obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlConstBuiltIn obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// The state gets the node's naming scope and the context's current branching scope. The
		// constant and parameter handlers that follow, up to the variable handler, all build this
		// same single-state graph.
		return new NdControlFlowGraphImpl(
			node.getNamingScope(),
			context.getBranchingScope(),
			node
		);
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlConstDate obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlConstDate obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		return new NdControlFlowGraphImpl(
			node.getNamingScope(),
			context.getBranchingScope(),
			node
		);
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlConstInteger obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlConstInteger obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		return new NdControlFlowGraphImpl(
			node.getNamingScope(),
			context.getBranchingScope(),
			node
		);
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlConstMoney obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlConstMoney obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		return new NdControlFlowGraphImpl(
			node.getNamingScope(),
			context.getBranchingScope(),
			node
		);
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlConstReal obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlConstReal obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		return new NdControlFlowGraphImpl(
			node.getNamingScope(),
			context.getBranchingScope(),
			node
		);
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlConstString obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlConstString obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		return new NdControlFlowGraphImpl(
			node.getNamingScope(),
			context.getBranchingScope(),
			node
		);
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlConstTime obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlConstTime obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		return new NdControlFlowGraphImpl(
			node.getNamingScope(),
			context.getBranchingScope(),
			node
		);
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlConstTimeStamp obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlConstTimeStamp obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		return new NdControlFlowGraphImpl(
			node.getNamingScope(),
			context.getBranchingScope(),
			node
		);
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlParameter obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlParameter obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		return new NdControlFlowGraphImpl(
			node.getNamingScope(),
			context.getBranchingScope(),
			node
		);
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlVariable obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlVariable obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// A variable has at most one child. With one child, the node's state is appended after the
		// child's graph; with none, the variable stands alone as a single state.
		NdBaseObject.advAssert( children.length <= 1 );

		final NdControlFlowGraph cfg;
		if ( children.length == 1 )
		{
			cfg = children[ 0 ].appendState( node );
			// Both ends of the combined graph get the variable's naming scope, replacing whatever
			// scope the child's begin and end states carried. The extended graph then reads as
			// belonging to the variable from outside.
			cfg.getBegin().setNamingScope( node.getNamingScope() );
			cfg.getEnd().setNamingScope( node.getNamingScope() );
		}
		else
		{
			// Without a child, the graph is a single state in the current branching scope.
			cfg = new NdControlFlowGraphImpl(
				node.getNamingScope(),
				context.getBranchingScope(),
				node
			);
		}

		return cfg;
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlCollection obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlCollection obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// Collections, constraints and tests each wrap exactly one child. The child's graph is
		// extended with a state for this node, so in the graph the child comes first and the node
		// second.
		NdBaseObject.advAssert( children.length == 1 );
		return children[ 0 ].appendState( node );
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlConstraint obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlConstraint obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		NdBaseObject.advAssert( children.length == 1 );
		return children[ 0 ].appendState( node );
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlTest obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlTest obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		NdBaseObject.advAssert( children.length == 1 );
		return children[ 0 ].appendState( node );
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromClass obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromClass obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// A class may have at most one child. The node's own state opens the graph and the
		// optional child follows it, the reverse of the expression handlers further down, which
		// append the node after their operands.
		NdBaseObject.advAssert( children.length <= 1 );

		final NdControlFlowGraph cfg = new NdControlFlowGraphImpl(
			node.getNamingScope(),
			context.getBranchingScope(),
			node
		);

		if ( children.length == 1 )
		{
			cfg.appendSequence( children[ 0 ] );
		}

		return cfg;
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromEnumeration obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromEnumeration obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// An enumeration must arrive with no children and contributes only its own state.
		NdBaseObject.advAssert( children.length == 0 );
		return new NdControlFlowGraphImpl( node.getNamingScope(), context.getBranchingScope(), node );
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlReasonCodeList obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlReasonCodeList obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// A reason code list also takes no children; the assertion enforces that before the
		// single-state graph is built.
		NdBaseObject.advAssert( children.length == 0 );

		return new NdControlFlowGraphImpl(
			node.getNamingScope(),
			context.getBranchingScope(),
			node
		);
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlFunction obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlFunction obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		final NdControlFlowGraphImpl cfg;

		// With children, the first child's graph becomes the body and the others are appended in
		// visit order. The code relies on appendSequence extending the receiving graph, since its
		// return value is not used.
		if ( children.length > 0 )
		{
			NdControlFlowGraph body = children[ 0 ];
			for ( int i = 1; i < children.length; i++ )
			{
				body.appendSequence( children[ i ] );
			}
			NdModelFunctionalType objType = null;
			try {
				// The functional type is resolved only when there is a body. If resolution throws,
				// advAssert(false) reports it, and the null check that follows then catches the
				// missing type before objType.getName() is reached.
				objType = advisorContext.bindFunctionalType( obj );
			}catch ( NdVerificationContextException e ) {
				NdBaseObject.advAssert(false); // this shouldn't happen
			}
			NdBaseObject.advAssertNonNull(objType);
			// The wrapping graph is labelled with the functional type's name and type and encloses
			// the body. The whole function is therefore one graph whose inner states belong to
			// that typed wrapper.
			cfg = new NdControlFlowGraphImpl(
				node.getNamingScope(),
				context.getBranchingScope(),
				node,
				objType.getName(),
				objType,
				body
			);
		}
		else
		{
			// A function without children gets a single state and no type binding.
			cfg = new NdControlFlowGraphImpl(
				node.getNamingScope(),
				context.getBranchingScope(),
				node
			);
		}

		return cfg;
	}


	/**
	 * Used for rulesets whose execution mode is not null, "default" or "optimized inference". In
	 * those modes no ruleset scope was pushed, so the children run one after another in visit
	 * order inside a graph for the node, all in the current scope.
	 */
	private NdControlFlowGraph buildSequenceGraph(
		final NdPromAstNode node,
		final NdPromSrlRuleset obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		final NdControlFlowGraphImpl cfg;

		if ( children.length > 0 )
		{
			NdControlFlowGraph body = children[ 0 ];
			for ( int i = 1; i < children.length; i++ )
			{
				body.appendSequence( children[ i ] );
			}
			cfg = new NdControlFlowGraphImpl(
				node.getNamingScope(),
				context.getBranchingScope(),
				node,
				body
			);
		}
		else
		{
			cfg = new NdControlFlowGraphImpl(
				node.getNamingScope(),
				context.getBranchingScope(),
				node
			);
		}

		return cfg;
	}

	/**
	 * Called only after enterBranchingScope pushed the ruleset's own scope, so the outer scope is
	 * the one around the ruleset. The final wrapper uses that outer scope, while the lead sequence
	 * and the loop use the ruleset's scope.
	 */
	private NdControlFlowGraph buildDefaultRulesetGraph(
		final NdPromAstNode node,
		final NdPromSrlRuleset obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		NdBranchingScope rootBranchingScope = context.getBranchingScope().getOuterScope();
		NdControlFlowGraphImpl cfgRet=null;
		NdBranchingScope branchingScope = context.getBranchingScope();
		//rules as alternatives in a loop
		//other children in a plain sequence before the loop
		NdControlFlowGraph lead=new NdControlFlowGraphImpl(
				node.getNamingScope(),
				branchingScope
			);
		if ( children.length > 0 )
		{
			List<NdControlFlowGraph> rules=new ArrayList<NdControlFlowGraph>();
			List<NdControlFlowGraph> defines=new ArrayList<NdControlFlowGraph>();
			List<NdControlFlowGraph> other=new ArrayList<NdControlFlowGraph>();
			// Each child is sorted by token id: 18 and 23 go into rules, 20 into defines, and
			// anything else into other. For children with ids 5, 18, 20, 23 in that order this
			// gives other=[5], defines=[20], rules=[18, 23].
			for(int i=0;i<children.length;i++) {
				switch ( children[ i ].getAstTokenId() )
				{
					case 18:
					case 23:
						rules.add(children[i]);
						break;
					case 20:
						defines.add(children[i]);
						break;
					default:
						other.add(children[i]);
						break;
				}
			}
			// The children in other form a straight-line prefix in their original order, ahead of
			// any loop.
			for(int i=0;i<other.size();i++) {
				lead.appendSequence(other.get(i));
			}
			rules.addAll(0,defines);//move defines to beginning of loop
			// Continuing the example, rules is now [20, 18, 23]. The loop body is a single xor
			// among those three graphs in the ruleset's scope, so one of them is chosen on each
			// pass; when rules is empty, no loop is added and lead holds only the prefix.
			if(rules.size()>0) {
				NdControlFlowGraph[]ndaComb=new NdControlFlowGraph[rules.size()];
				rules.toArray(ndaComb);
				NdControlFlowGraph cfgLoop=new NdControlFlowGraphImpl(
					node.getNamingScope(),
					branchingScope
				);
				cfgLoop.appendXor(branchingScope,ndaComb);
				lead.appendLoop(cfgLoop);
			}
			// The whole ruleset becomes one graph for the node, placed in the outer scope and
			// wrapping lead. With no children it is a lone state, also in the outer scope.
			cfgRet = new NdControlFlowGraphImpl(
				node.getNamingScope(),
				rootBranchingScope,
				node,
				lead
			);
		}
		else
		{
			cfgRet = new NdControlFlowGraphImpl(
				node.getNamingScope(),
				rootBranchingScope,
				node
			);
		}

		return cfgRet;
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlRuleset obj,
		final NdFlowContext context
	)
	{
		// Only a null mode, "default" or "optimized inference" pushes a scope named after the
		// node's display name. The leave method repeats exactly this test so it pops only when a
		// push happened, keeping the scope stack balanced for the enclosing nodes.
		final String executionMode = obj.getFunctionalExecutionMode();
		if ( executionMode == null
		|| executionMode.equals( "default" )
		|| executionMode.equals( "optimized inference" ) )
		{
			context.enterBranchingScope( node.getDisplayName() );
		}
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlRuleset obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		final NdControlFlowGraph cfg;

		final String executionMode = obj.getFunctionalExecutionMode();
		if ( executionMode == null
		|| executionMode.equals( "default" )
		|| executionMode.equals( "optimized inference" ) )
		{
			// The graph is built before the scope is popped, because buildDefaultRulesetGraph
			// reads both the ruleset's scope and its outer scope from the context. Popping first
			// would shift both one level outward.
			cfg = buildDefaultRulesetGraph( node, obj, context, children );
			context.leaveBranchingScope();
		}
		else
		{
			// In the other modes nothing was pushed, so nothing is popped here.
			cfg = buildSequenceGraph( node, obj, context, children );
		}

		return cfg;
	}


	private NdControlFlowGraph buildDecisionGraph(
		final NdPromAstNode node,
		final NdModelMetaphorInstance obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// Shared by decision tables, DAGs, trees and score models, each of which pushes a scope on
		// entry and pops it right after this returns. As in the default ruleset graph, the wrapper
		// uses the outer scope and the lead and loop use the inner one.
		NdControlFlowGraphImpl cfgRet=null;
		NdBranchingScope rootBranchingScope = context.getBranchingScope().getOuterScope();
		NdBranchingScope branchingScope = context.getBranchingScope();
		NdControlFlowGraph lead=new NdControlFlowGraphImpl(
				node.getNamingScope(),
				branchingScope
			);

		if ( children.length > 0 )
		{
			List<NdControlFlowGraph> plainChildren=new ArrayList<NdControlFlowGraph>();
			List<NdControlFlowGraph> loopChildren=new ArrayList<NdControlFlowGraph>();
			// Only token id 23 goes into the looped alternatives here; every other child,
			// including 18 and 20, joins the prefix in order. For ids [4, 23, 23], the prefix is
			// the 4 graph, followed by a loop that chooses one of the two 23 graphs per pass.
			for(int i=0;i<children.length;i++) {
				switch ( children[ i ].getAstTokenId() )
				{
					case 23:
						loopChildren.add(children[i]);
						break;
					default:
						plainChildren.add(children[i]);
						break;
				}
			}
			for(int i=0;i<plainChildren.size();i++) {
				lead.appendSequence(plainChildren.get(i));
			}
			// With no child of id 23 there is no loop, and the result is the prefix sequence
			// wrapped under the node.
			if(loopChildren.size()>0) {
				NdControlFlowGraph[]ndaComb = new NdControlFlowGraph[loopChildren.size()];
				loopChildren.toArray(ndaComb);
				NdControlFlowGraph cfgLoop=new NdControlFlowGraphImpl(
					node.getNamingScope(),
					branchingScope
				);
				cfgLoop.appendXor(branchingScope,ndaComb);
				lead.appendLoop(cfgLoop);
			}
			cfgRet = new NdControlFlowGraphImpl(
				node.getNamingScope(),
				rootBranchingScope,
				node,
				lead
			);
		}
		else
		{
			cfgRet = new NdControlFlowGraphImpl(
				node.getNamingScope(),
				rootBranchingScope,
				node
			);
		}

		return cfgRet;
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdModelDecisionTable obj,
		final NdFlowContext context
	)
	{
		// A decision table pushes a scope named after the node so that its looped alternatives are
		// attached to a scope of their own.
		context.enterBranchingScope(node.getDisplayName());
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdModelDecisionTable obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		final NdControlFlowGraph cfg;
		// The graph is built inside the table's scope and the scope is popped afterwards.
		// Reversing the two steps would make buildDecisionGraph treat the enclosing scope as the
		// table's own and the scope beyond it as the outer one.
		cfg = buildDecisionGraph( node, obj, context, children );
		context.leaveBranchingScope();

		return cfg;
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdModelDecisionDAG obj,
		final NdFlowContext context
	)
	{
		// A decision DAG follows the same push, build, pop order as a table, through the same
		// shared graph builder.
		context.enterBranchingScope(node.getDisplayName());
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdModelDecisionDAG obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		final NdControlFlowGraph cfg;
		cfg = buildDecisionGraph( node, obj, context, children );
		context.leaveBranchingScope();

		return cfg;
	}
	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdModelDecisionDAGNode obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdModelDecisionDAGNode obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// A DAG node produces no graph: the method returns null and does not use the children it
		// receives.
		return null;
	}
	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdModelDecisionTree obj,
		final NdFlowContext context
	)
	{
		// A decision tree also pushes a named scope, matched by the pop in its leave method.
		context.enterBranchingScope(node.getDisplayName());
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdModelDecisionTree obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		final NdControlFlowGraph cfg;
		cfg = buildDecisionGraph( node, obj, context, children );
		context.leaveBranchingScope();

		return cfg;
	}
	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdModelDecisionTreeNode obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdModelDecisionTreeNode obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// Like a DAG node, a tree node returns null and builds nothing from its children.
		return null;
	}
	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdModelScoreModel obj,
		final NdFlowContext context
	)
	{
		// A score model is handled exactly like the other decision forms: push here,
		// buildDecisionGraph and pop on leave.
		context.enterBranchingScope(node.getDisplayName());
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdModelScoreModel obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		final NdControlFlowGraph cfg;
		cfg = buildDecisionGraph( node, obj, context, children );
		context.leaveBranchingScope();

		return cfg;
	}
	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlEventRule obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlEventRule obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// An event rule has exactly one child graph. The rule's class name is resolved to a model
		// type, and the child is wrapped in a graph that binds that type.
		NdBaseObject.advAssert( children.length == 1 );
		NdControlFlowGraph cfg = children[0];

		try
		{
			// binding event name concept
			String eventTypeName = obj.getClassName();
			NdModelType eventType = advisorContext.getType(eventTypeName);
			NdBaseObject.advAssert( eventType != null );
			// If the lookup throws either exception, the assertion reports it, cfg still holds the
			// unwrapped child, and that child is returned without any state for this node.
			cfg = new NdControlFlowGraphImpl(
				node.getNamingScope(),
				context.getBranchingScope(),
				node,
				eventType,
				cfg
			);
		}
		catch( NdVerificationContextException e )
		{
			NdBaseObject.advAssert( false ); // this shouldn't happen
		}
		catch( NdRomRuntimeException e )
		{
			NdBaseObject.advAssert( false ); // this shouldn't happen
		}

		return cfg;
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlNamedObject obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlNamedObject obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// A named object has at most one child. Its own state comes first and the optional child
		// is appended after it.
		NdBaseObject.advAssert( children.length <= 1 );

		final NdControlFlowGraph cfg;
		cfg = new NdControlFlowGraphImpl(
			node.getNamingScope(),
			context.getBranchingScope(),
			node
		);
		if ( children.length == 1 )
		{
			cfg.appendSequence( children[ 0 ] );
		}
		return cfg;
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlPattern obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlPattern obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// A pattern takes up to two children: the first is the condition, and the optional second
		// is appended to it before the binding is built.
		NdBaseObject.advAssert( children.length <= 2 );

		NdControlFlowGraph cfg;
		if(children.length > 0) {
			NdControlFlowGraph condition	= children[0];
			if ( children.length == 2 )
			{
				condition.appendSequence( children[ 1 ] );
			}

			try
			{
				// The generic type tag must resolve to a pattern-matching type. The binding graph
				// names the pattern with obj.getName() and binds that type around the condition.
				NdModelType tgtClass
                    = advisorContext.bindTypeTag( obj.getSrlGenericType() );
				NdBaseObject.advAssert( tgtClass.isPatternMatching() );
				// An empty graph starts the result, the binding graph is appended to it, and a
				// dummy state closes it, so the binding graph is never the last element of the
				// returned graph.
				cfg=new NdControlFlowGraphImpl(
					node.getNamingScope(),
					context.getBranchingScope()
				);
				NdControlFlowGraph cfgPattern= new NdControlFlowGraphImpl(
					node.getNamingScope(),
					context.getBranchingScope(),
					node,
					obj.getName(),
					tgtClass,
					condition
				);
				cfg.appendSequence(cfgPattern);
				cfg.appendDummyState();
			}
			catch( NdVerificationContextException e )
			{
				NdBaseObject.advAssert( false ); // this shouldn't happen
				// On either lookup failure, cfg is set to null so that every path assigns it, and
				// the caller receives null for this pattern.
				cfg = null;
			}
			catch( NdRomRuntimeException e )
			{
				NdBaseObject.advAssert( false ); // this shouldn't happen
				cfg = null;
			}
		} else {
			// With no children there is nothing to bind, so an empty graph receives just the
			// node's state.
			NdControlFlowGraphImpl cfgLocal = new NdControlFlowGraphImpl(
				node.getNamingScope(),
				context.getBranchingScope()
			);
			cfg = cfgLocal.appendState( node );
		}
		return cfg;
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlTemporalConstraints obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlTemporalConstraints obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// ignore temporal constraints
		return new NdControlFlowGraphImpl(
			node.getNamingScope(),
			context.getBranchingScope(),
			node
		);
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlRuleCondition obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlRuleCondition obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// there should be one condition
		NdBaseObject.advAssert( children.length == 1 );
		NdControlFlowGraph cfg = children[0];
		// The single condition graph is extended with the rule condition's state, so the condition
		// runs before the node's state.
		return cfg.appendState( node );
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlRule obj,
		final NdFlowContext context
	)
	{
		// Each rule pushes a scope named after the node's display name. Its action alternatives
		// are attached to this scope in the leave method before it is popped.
		context.enterBranchingScope( node.getDisplayName() );
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlRule obj,
		final NdFlowContext context,
		NdControlFlowGraph[] children
	)
	{
		// At least two children are needed: a leading graph and at least one action alternative.
		NdBaseObject.advAssert( children.length >= 2 );

		// choose first branch as the outgoing block
		int inxActions=0;

		// The first child becomes the graph that all alternatives hang from, and inxActions then
		// points at the first action child.
		NdControlFlowGraph cfgLeadManaged=children[inxActions++];

		// When the first child has token id 21, the second child is also folded into the lead, so
		// actions start at index 2. For children [21, c, a], the lead is 21 followed by c, and
		// only a is an alternative.
		if(children[0].getAstTokenId()==21) {
			cfgLeadManaged.appendSequence(children[inxActions++]);
		}

		if(obj.getParent()!=null) {
			// The parent, when present, is read as a ruleset to get its execution mode. Without a
			// parent, no extra alternative is ever added.
			String mode=((NdPromSrlRuleset)obj.getParent()).getFunctionalExecutionMode();
			//if sequential and 1 THEN then add a null alternative
			if(children.length-inxActions==1 && mode!=null
				&& (
					mode.equals("sequential")
					|| mode.equals("compiled sequential")
				)
			)
			{
				// Example: children [cond, act] in a "sequential" ruleset leave one action at
				// index 1. The array grows to [cond, act, empty], so the xor below chooses between
				// act and an empty graph and has two branches instead of one.
				NdControlFlowGraph [] ndaNew=new NdControlFlowGraph[children.length+1];
				NdControlFlowGraph cfgNull=new NdControlFlowGraphImpl(
					node.getNamingScope(),
					context.getBranchingScope()
				);
				System.arraycopy(children,0,ndaNew,0,children.length);
				ndaNew[children.length]=cfgNull;
				children=ndaNew;
			}
		}
		// The alternatives are children[inxActions] through the last element, attached to the
		// rule's own scope, which is still on top of the stack at this point.
		cfgLeadManaged.appendXor( context.getBranchingScope(), children, inxActions, children.length - inxActions );

		// Popping before the final state makes the explicit scope argument below the enclosing
		// scope, so the rule's closing state is recorded outside the rule's own scope.
		context.leaveBranchingScope();

		cfgLeadManaged.appendState(context.getBranchingScope(), node );
		return cfgLeadManaged;
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlVariableDeclaration obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlVariableDeclaration obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// A variable declaration follows the same shape as a variable: an optional child, the
		// node's state after it, and both graph ends given the declaration's naming scope.
		NdBaseObject.advAssert( children.length <= 1 );

		final NdControlFlowGraph cfg;
		if ( children.length == 1 )
		{
			cfg = children[ 0 ].appendState( node );
			cfg.getBegin().setNamingScope( node.getNamingScope() );
			cfg.getEnd().setNamingScope( node.getNamingScope() );
		}
		else
		{
			cfg = new NdControlFlowGraphImpl(
				node.getNamingScope(),
				context.getBranchingScope(),
				node
			);
		}

		return cfg;
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlBetween obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlBetween obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// The three operand graphs are joined in child order and the node's state comes last. For
		// children a, b, c, the graph reads a, b, c, then the between node.
		NdBaseObject.advAssert( children.length == 3 );
		return children[ 0 ].appendSequence( children[ 1 ] )
			.appendSequence( children[ 2 ] ).appendState( node );
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlArithmetic obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlArithmetic obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// A binary arithmetic node sequences its two operands left to right and appends its own
		// state after both.
		NdBaseObject.advAssert( children.length == 2 );
		return children[ 0 ].appendSequence( children[ 1 ] ).appendState( node );
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlComparison obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlComparison obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// A comparison likewise evaluates both operands in order before its own state; no
		// branching is introduced.
		NdBaseObject.advAssert( children.length == 2 );
		return children[ 0 ].appendSequence( children[ 1 ] ).appendState( node );
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlLogical obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlLogical obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// Both operands of a logical node are sequenced unconditionally. No xor is built for the
		// second operand, so the graph has a single path through both.
		NdBaseObject.advAssert( children.length == 2 );
		return children[ 0 ].appendSequence( children[ 1 ] ).appendState( node );
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlCall obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlCall obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		final NdControlFlowGraph cfg;

		// A call takes any number of children, sequenced in visit order with the call's state
		// last. With no children, the call is a single state.
		if ( children.length > 0 )
		{
			cfg = children[ 0 ];

			for ( int i = 1; i < children.length; i++ )
			{
				cfg.appendSequence( children[ i ] );
			}

			cfg.appendState( node );
		}
		else
		{
			cfg = new NdControlFlowGraphImpl(
				node.getNamingScope(),
				context.getBranchingScope(),
				node
			);
		}

		return cfg;
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlArg obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlArg obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// An argument wraps exactly one child and adds its own state after it.
		NdBaseObject.advAssert( children.length == 1 );
		return children[ 0 ].appendState( node );
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlBinding obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlBinding obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// A binding has one child graph, extended with the binding's state. No type is resolved
		// here, unlike the typed wrappers used for events and patterns.
		NdBaseObject.advAssert( children.length == 1 );
		return children[ 0 ].appendState( node );
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlCast obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlCast obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// A cast appends its state after the single operand graph.
		NdBaseObject.advAssert( children.length == 1 );
		return children[ 0 ].appendState( node );
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlClassTest obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlClassTest obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// A class test appends its state after its single operand graph.
		NdBaseObject.advAssert( children.length == 1 );
		return children[ 0 ].appendState( node );
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlConcat obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlConcat obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// Concatenation is handled like the other binary nodes: left operand, right operand, then
		// the node.
		NdBaseObject.advAssert( children.length == 2 );
		return children[ 0 ].appendSequence( children[ 1 ] ).appendState( node );
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlEveryIndexed obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlEveryIndexed obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// An every-indexed node has one child and appends its state after it.
		NdBaseObject.advAssert( children.length == 1 );
		return children[ 0 ].appendState( node );
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlIdentifier obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlIdentifier obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// An identifier is a leaf. Any children are ignored and it yields a single state.
		return new NdControlFlowGraphImpl(
			node.getNamingScope(),
			context.getBranchingScope(),
			node
		);
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlIndex obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlIndex obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		NdBaseObject.advAssert( children.length == 1 );
		// An index wraps one child graph and appends its own state.
		return children[ 0 ].appendState( node );
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlIndexed obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlIndexed obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// An indexed expression needs at least two children, for example a base and one index. All
		// of them are sequenced in order and the node's state follows.
		NdBaseObject.advAssert( children.length >= 2 );

		NdControlFlowGraph cfg = children[ 0 ];

		for ( int i = 1; i < children.length; i++ )
		{
			cfg.appendSequence( children[ i ] );
		}

		cfg.appendState( node );
		return cfg;
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlInstantiation obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlInstantiation obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// An instantiation puts its own state first and the optional child after it, like named
		// objects and class nodes.
		NdBaseObject.advAssert( children.length <= 1 );

		final NdControlFlowGraph cfg;
		cfg = new NdControlFlowGraphImpl(
			node.getNamingScope(),
			context.getBranchingScope(),
			node
		);
		if ( children.length == 1 )
		{
			cfg.appendSequence( children[ 0 ] );
		}

		return cfg;
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlIt obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlIt obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// The it reference is a leaf and contributes a single state.
		return new NdControlFlowGraphImpl(
			node.getNamingScope(),
			context.getBranchingScope(),
			node
		);
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlMemberProperty obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlMemberProperty obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		NdBaseObject.advAssert( children.length == 1 );
		// A member property wraps its single child and adds its own state after it.
		return children[ 0 ].appendState( node );
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlMethod obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlMethod obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// A method node needs at least one child. All children are sequenced in order with the
		// method's state last.
		NdBaseObject.advAssert( children.length >= 1 );

		NdControlFlowGraph cfg = children[ 0 ];

		for ( int i = 1; i < children.length; i++ )
		{
			cfg.appendSequence( children[ i ] );
		}

		cfg.appendState( node );
		return cfg;
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlNew obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlNew obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// New and old references are leaves, each yielding one state regardless of children.
		return new NdControlFlowGraphImpl(
			node.getNamingScope(),
			context.getBranchingScope(),
			node
		);
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlOld obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlOld obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		return new NdControlFlowGraphImpl(
			node.getNamingScope(),
			context.getBranchingScope(),
			node
		);
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlQuantifiedTest obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlQuantifiedTest obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// A quantified test needs at least one child. Its children are sequenced and then wrapped
		// in a graph that binds the resolved generic type.
		NdBaseObject.advAssert( children.length >= 1 );

		NdControlFlowGraph cfg = children[ 0 ];

		for ( int i = 1; i < children.length; i++ )
		{
			cfg.appendSequence( children[ i ] );
		}

		try
		{
			NdModelType tgtClass
                = advisorContext.bindTypeTag( obj.getSrlGenericType() );
			// If binding the type throws, the assertion reports it and the plain child sequence is
			// returned, with neither the wrapper nor a state for this node.
			cfg = new NdControlFlowGraphImpl(
				node.getNamingScope(),
				context.getBranchingScope(),
				node,
				tgtClass,
				cfg
			);
		}
		catch( NdVerificationContextException e )
		{
			NdBaseObject.advAssert( false ); // this shouldn't happen
		}

		return cfg;
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlQuantity obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlQuantity obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		NdBaseObject.advAssert( children.length == 1 );
		// A quantity wraps one child and appends its own state.
		return children[ 0 ].appendState( node );
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlRaw obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlRaw obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		NdBaseObject.advAssert( children.length == 1 );
		// A raw node has one child and adds its own state after it.
		return children[ 0 ].appendState( node );
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlAvailable obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlAvailable obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		NdBaseObject.advAssert( children.length == 1 );
		// An availability test wraps its single operand and appends its own state.
		return children[ 0 ].appendState( node );
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlBlankStringTest obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlBlankStringTest obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		NdBaseObject.advAssert( children.length == 1 );
		// A blank-string test wraps its single operand and appends its own state.
		return children[ 0 ].appendState( node );
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlNegatableUnaryExpression obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlNegatableUnaryExpression obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		NdBaseObject.advAssert( children.length == 1 );
		// A negatable unary expression wraps its single operand and appends its own state.
		return children[ 0 ].appendState( node );
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlNot obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlNot obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		NdBaseObject.advAssert( children.length == 1 );
		// A not node wraps its single operand and appends its own state.
		return children[ 0 ].appendState( node );
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlPlusMinusUnary obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlPlusMinusUnary obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		NdBaseObject.advAssert( children.length == 1 );
		// A unary plus or minus node wraps its single operand and appends its own state.
		return children[ 0 ].appendState( node );
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdModelSrlStatementExpression obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdModelSrlStatementExpression obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		NdBaseObject.advAssert( children.length == 1 );
		// A statement expression wraps the one expression graph and adds its own state.
		return children[ 0 ].appendState( node );
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlStatement[] obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlStatement[] obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		final NdControlFlowGraphImpl cfg;

		// A statement list chains its statements in order and wraps them under the node. An empty
		// list becomes a single state.
		if ( children.length > 0 )
		{
			NdControlFlowGraph body = children[ 0 ];
			for ( int i = 1; i < children.length; i++ )
			{
				body.appendSequence( children[ i ] );
			}
			cfg = new NdControlFlowGraphImpl(
				node.getNamingScope(),
				context.getBranchingScope(),
				node,
				body
			);
		}
		else
		{
			cfg = new NdControlFlowGraphImpl(
				node.getNamingScope(),
				context.getBranchingScope(),
				node
			);
		}

		return cfg;
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlCase obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlCase obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// A case needs at least one child. Its state sits between the first child and the optional
		// second one: for [v, body], the order is v, case, body.
		NdBaseObject.advAssert( children.length >= 1 );

		NdControlFlowGraph cfg = children[ 0 ].appendState( node );
		if ( children.length == 2 )
		{
			cfg.appendSequence( children[ 1 ] );
		}

		return cfg;
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlOtherwise obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlOtherwise obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		NdBaseObject.advAssert( children.length == 1 );

		// An otherwise node's own state comes first and its single child follows.
		final NdControlFlowGraph cfg = new NdControlFlowGraphImpl(
			node.getNamingScope(),
			context.getBranchingScope(),
			node
		);
		cfg.appendSequence( children[ 0 ] );

		return cfg;
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlSelect obj,
		final NdFlowContext context
	)
	{
		// A select pushes a scope named after the node, which holds its case alternatives until
		// the leave method pops it.
		context.enterBranchingScope( node.getDisplayName() );
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlSelect obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		NdBaseObject.advAssert( children.length >= 1 );

		// use first branch as outgoing block
		NdControlFlowGraph cfgLead = children[0];
		// The first child leads and every later child is an xor alternative in the select's scope.
		// With children [e, c1, c2, c3], the xor has three branches starting at index 1.
		cfgLead.appendXor( context.getBranchingScope(), children, 1, children.length - 1 );

		// The scope is popped before the select's state is appended, so that state follows the
		// alternatives in the graph once the select's scope is closed.
		context.leaveBranchingScope();

		cfgLead.appendState( node );
		return cfgLead;
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlWhile obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlWhile obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// A while node builds no loop of its own. It only appends its state after its single
		// child.
		NdBaseObject.advAssert( children.length == 1 );
		return children[ 0 ].appendState( node );
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlUntil obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlUntil obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// An until node, like while, appends its state after its one child without adding a loop.
		NdBaseObject.advAssert( children.length == 1 );
		return children[ 0 ].appendState( node );
	}

	/**
	 * Sequences the children into a body, or uses an empty graph when there are none, and wraps
	 * the body in a graph for the node. It is used by do blocks and by flows that have children.
	 */
	public NdControlFlowGraph _buildLoopBody(
		final NdPromAstNode node,
		Object obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		NdControlFlowGraph body;
		if ( children.length > 0 )
		{
			body = children[ 0 ];
			for ( int i = 1; i < children.length; i++ )
			{
				body.appendSequence( children[ i ] );
			}
		}
		else
		{
			//return empty loop
			body = new NdControlFlowGraphImpl(node.getNamingScope(),context.getBranchingScope());
		}

		// The wrapper carries the node, so a do block's state belongs to this graph, while the
		// body keeps its children's states in their original order.
		return new NdControlFlowGraphImpl(
			node.getNamingScope(),
			context.getBranchingScope(),
			node,
			body
		);
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlDo obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlDo obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		return _buildLoopBody( node, obj, context, children );
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlLoop obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlLoop obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// A loop takes exactly three children. They are sequenced in order with the loop's state
		// last, and that whole chain is the repeated body.
		NdBaseObject.advAssert( children.length == 3 );

		final NdControlFlowGraph body = children[ 0 ];
		body.appendSequence( children[ 1 ] );
		body.appendSequence( children[ 2 ] );
		body.appendState( node );

		// The body is attached with appendLoop to a fresh empty graph, so nothing before the first
		// child lies outside the repeated part.
		return new NdControlFlowGraphImpl(
			node.getNamingScope(),
			context.getBranchingScope()
		).appendLoop( body );
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlArithmeticAssignment obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlArithmeticAssignment obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// An arithmetic assignment has one or two children. With two, the second child's graph
		// comes before the first: for [c0, c1], the order is c1, c0, node.
		NdBaseObject.advAssert( ( children.length == 1 ) || ( children.length == 2 ) );

		final NdControlFlowGraph cfg;
		if ( children.length == 2 )
		{
			cfg = children[ 1 ];
			cfg.appendSequence( children[ 0 ] );
		}
		else
		{
			cfg = children[ 0 ];
		}
		cfg.appendState( node );
		return cfg;
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlAssignment obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlAssignment obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// An assignment takes exactly two children in the same reversed order: for [c0, c1], the
		// graph is c1, c0, then the assignment's state.
		NdBaseObject.advAssert( children.length == 2 );

		final NdControlFlowGraph cfg;

		cfg = children[ 1 ];
		cfg.appendSequence( children[ 0 ] );
		cfg.appendState( node );

		return cfg;
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlInstantiationAssignment obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlInstantiationAssignment obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// An instantiation assignment has two or three children. The node's state comes first,
		// then the children from last to first: for [c0, c1, c2], the order is node, c2, c1, c0,
		// and with two children c2 is simply absent.
		NdBaseObject.advAssert( ( children.length == 2 ) || ( children.length == 3 ) );

		final NdControlFlowGraph cfg;

		cfg = new NdControlFlowGraphImpl(
			node.getNamingScope(),
			context.getBranchingScope(),
			node
		);

		if ( children.length == 3 )
		{
			cfg.appendSequence( children[ 2 ] );
		}
		cfg.appendSequence( children[ 1 ] );
		cfg.appendSequence( children[ 0 ] );

		return cfg;
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdModelSrlInstantiationAssignmentStatement obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdModelSrlInstantiationAssignmentStatement obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// This statement form is a leaf here: its children are ignored and it yields one state.
		return new NdControlFlowGraphImpl(
			node.getNamingScope(),
			context.getBranchingScope(),
			node
		);
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlBlock obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlBlock obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		final NdControlFlowGraphImpl cfg;

		// A block chains its children in order inside a graph for the block node, or becomes a
		// single state when empty.
		if ( children.length > 0 )
		{
			NdControlFlowGraph body = children[ 0 ];
			for ( int i = 1; i < children.length; i++ )
			{
				body.appendSequence( children[ i ] );
			}
			cfg = new NdControlFlowGraphImpl(
				node.getNamingScope(),
				context.getBranchingScope(),
				node,
				body
			);
		}
		else
		{
			cfg = new NdControlFlowGraphImpl(
				node.getNamingScope(),
				context.getBranchingScope(),
				node
			);
		}
		return cfg;
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlCreate obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlCreate obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// A create statement's state comes first and its optional child follows.
		NdBaseObject.advAssert( children.length <= 1 );

		final NdControlFlowGraph cfg = new NdControlFlowGraphImpl(
			node.getNamingScope(),
			context.getBranchingScope(),
			node
		);
		if ( children.length == 1 )
		{
			cfg.appendSequence( children[ 0 ] );
		}

		return cfg;
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlDelete obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlDelete obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// A delete statement appends its state after its single child.
		NdBaseObject.advAssert( children.length == 1 );
		return children[ 0 ].appendState( node );
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlForEach obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlForEach obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// A for-each needs at least one child; i counts how many leading children have been taken
		// for the lead and the iteration sequence.
		NdBaseObject.advAssert( children.length >= 1 );

		final NdControlFlowGraph cfgIter;
		final NdControlFlowGraph cfgLoopTerm;
		int i = 0;

		// an optional leading sequence runs before the iteration binding
		if(children[i].getAstTokenId()==10) {
			// When the first child has token id 10, it is kept apart as the loop's lead, and the
			// second child starts the iteration sequence.
			cfgLoopTerm=children[i++];
			cfgIter = children[ i++ ];
		} else {
			cfgLoopTerm=null;
			cfgIter = children[ i++ ];
		}

		// Every remaining child joins the iteration sequence. For [10-child, a, b, c], the
		// sequence is a, b, c and the lead is the 10-child.
		for ( int j = i; j < children.length; j++ )
		{
			cfgIter.appendSequence( children[ j ] );
		}
		NdControlFlowGraph cfgLoopBody=cfgLoopTerm;
		try
		{
			// The iteration sequence is wrapped in a graph for the node that binds the type
			// resolved from the generic type tag.
			NdControlFlowGraph cfgIterBind = new NdControlFlowGraphImpl(
				node.getNamingScope(),
				context.getBranchingScope(),
				node,
				advisorContext.bindTypeTag( obj.getSrlGenericType() ),
				cfgIter
			);
			// With a lead, the binding is appended after it and the lead becomes the loop body;
			// otherwise the binding graph alone is the body.
			if(cfgLoopTerm != null) {
				cfgLoopTerm.appendSequence(cfgIterBind);
			} else {
				cfgLoopBody=cfgIterBind;
			}
		}
		catch( NdVerificationContextException e )
		{
			NdBaseObject.advAssert( false ); // this shouldn't happen
		}

		// The body is attached with appendLoop to a fresh empty graph, so the lead, when present,
		// and the binding are both inside the repeated part.
		return new NdControlFlowGraphImpl(
					node.getNamingScope(),
					context.getBranchingScope()
				)
				.appendLoop(cfgLoopBody);
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlIf obj,
		final NdFlowContext context
	)
	{
		// An if pushes a scope named after the node; its two branches are attached to it before it
		// is popped.
		context.enterBranchingScope( node.getDisplayName() );
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlIf obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// Exactly three children are required: the first leads, and the other two form a two-way
		// xor in the if's scope, so the graph always has both branches.
		NdBaseObject.advAssert( children.length == 3 );

		// use first branch as outgoing block
		NdControlFlowGraph cfgLead = children[0];
		cfgLead.appendXor( context.getBranchingScope(), children, 1, 2 );

		// The scope is closed before the if's state is appended, so the state follows the xor
		// after both branches.
		context.leaveBranchingScope();

		cfgLead.appendState( node );
		return cfgLead;
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlLocalNamedObject obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlLocalNamedObject obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// A local named object puts its own state first and its optional child after it.
		NdBaseObject.advAssert( children.length <= 1 );

		final NdControlFlowGraph cfg;
		cfg = new NdControlFlowGraphImpl(
			node.getNamingScope(),
			context.getBranchingScope(),
			node
		);
		if ( children.length == 1 )
		{
			cfg.appendSequence( children[ 0 ] );
		}

		return cfg;
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlCompositeInitializer obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlCompositeInitializer obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// The node's state comes first, followed by every child in order.
		final NdControlFlowGraph sequence = new NdControlFlowGraphImpl(
			node.getNamingScope(),
			context.getBranchingScope(),
			node
		);

		for ( int i = 0; i < children.length; i++ )
		{
			sequence.appendSequence( children[ i ] );
		}

		// wrap the initializer's elements in a new block statement node
		final NdPromSrlStatement[] statements = obj.getStatements();
		// A new AST node with token id 57, the initializer's statements and the label "block
		// statement" is created to take over the node's current children.
		final NdPromAstNode block
		    = new NdPromAstNode( 57, statements, "block statement" );
		// The block receives the node's element array and naming scope, and the node is left with
		// the block as its only element. Building the graph therefore restructures the AST itself.
		block.setElements( (NdPromAstNode[]) node.getElements() );
		block.setNamingScope( node.getNamingScope() );
		node.setElements( new NdPromAstNode[] { block } );

		// The returned graph is attached to the block node, not the initializer node, and wraps
		// the sequence built above.
		return new NdControlFlowGraphImpl(
			node.getNamingScope(),
			context.getBranchingScope(),
			block,
			sequence
		);
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlReturn obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlReturn obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// A return has at most one child. With a value, its state follows the value's graph; a
		// bare return is a single state.
		NdBaseObject.advAssert( children.length <= 1 );

		final NdControlFlowGraph cfg;

		if ( children.length > 0 )
		{
			cfg = children[ 0 ].appendState( node );
		}
		else
		{
			cfg = new NdControlFlowGraphImpl(
				node.getNamingScope(),
				context.getBranchingScope(),
				node
			);
		}

		return cfg;
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlThrow obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlThrow obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// A throw appends its state after the single child graph.
		NdBaseObject.advAssert( children.length == 1 );
		return children[ 0 ].appendState( node );
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlCatch obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlCatch obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		NdBaseObject.advAssert( children.length == 1 );

		final NdControlFlowGraph cfg;

		if ( children.length > 0 )
		{
			NdControlFlowGraph body = children[ 0 ];
			NdModelType objType = null;
			try {
				// The exception name is resolved to a model type. A failed lookup goes to
				// advAssert, and the null check follows before the type is used.
				objType = advisorContext.getType( obj.getExceptionName() );
			} catch ( NdVerificationContextException e ) {
				NdBaseObject.advAssert(false); // this shouldn't happen
			}
			NdBaseObject.advAssertNonNull(objType);
			// The single child body is wrapped in a graph that binds the caught exception type, so
			// the body's states sit inside that binding.
			cfg = new NdControlFlowGraphImpl(
				node.getNamingScope(),
				context.getBranchingScope(),
				node,
				objType,
				body
			);
		}
		else
		{
			cfg = new NdControlFlowGraphImpl(
				node.getNamingScope(),
				context.getBranchingScope(),
				node
			);
		}

		return cfg;
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlFinally obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlFinally obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// A finally node appends its state after its single body graph.
		NdBaseObject.advAssert( children.length == 1 );
		return children[ 0 ].appendState( node );
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlTry obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromSrlTry obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// A try has at least two children, and the first child is the lead that the alternatives
		// and trailing part attach to.
		NdBaseObject.advAssert( children.length >= 2 );

		NdControlFlowGraph cfg = children[0];
		int cntAlt=0;
		// Children after the first with token id 76 are counted. The copy below then takes the
		// first cntAlt children after index 0 as the alternatives.
		for ( int i = 1; i < children.length; i++ )
		{
			if ( children[ i ].getAstTokenId() == 76 )
			{
				cntAlt+=1;
			}
		}
		// catch blocks plus an empty alternative for the no-exception path
		if(cntAlt>0) {
			// Example: for [body, k1, k2, f] where k1 and k2 have id 76 and f does not, cntAlt is
			// 2 and the alternatives are [k1, k2, empty], xored in the current scope.
			NdControlFlowGraph [] ndaAlt=new NdControlFlowGraph[cntAlt+1];
			for(int i=0;i<cntAlt;i++) {
				ndaAlt[i]=children[i+1];
			}
			ndaAlt[cntAlt]=new NdControlFlowGraphImpl(
				node.getNamingScope(),
				context.getBranchingScope()
			);
			cfg.appendXor( context.getBranchingScope(), ndaAlt, 0, ndaAlt.length );
		}
		// Any child beyond the first and the counted ones means the last child is appended after
		// the xor. In the example 3 < 4, so f follows; for [body, k1], 2 < 2 is false and nothing
		// is appended.
		if(cntAlt+1<children.length) {
			cfg.appendSequence( children[ children.length -1 ] );
		}

		// The try's own state closes the graph after the alternatives and any trailing child.
		return cfg.appendState( node );
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromFlowVariable obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromFlowVariable obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		NdBaseObject.advAssert( children.length <= 1 );

		final NdControlFlowGraph cfg;

		if ( children.length == 1 )
		{
			// A flow variable with one child gets its state after the child and then a dummy
			// state. Without a child it is a single state with no dummy.
			cfg = children[ 0 ].appendState( node ).appendDummyState();
		}
		else
		{
			cfg = new NdControlFlowGraphImpl(
				node.getNamingScope(),
				context.getBranchingScope(),
				node
			);
		}

		return cfg;
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromFlowTest obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromFlowTest obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		NdBaseObject.advAssert( children.length == 1 );
		// A flow test wraps its one child and adds its own state.
		return children[ 0 ].appendState( node );
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromFlowBranchTestCondition obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromFlowBranchTestCondition obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		NdBaseObject.advAssert( children.length == 1 );
		// A branch test condition appends its state after its single child.
		return children[ 0 ].appendState( node );
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromFlowCondition obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromFlowCondition obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		NdBaseObject.advAssert( children.length == 1 );
		// A flow condition appends its state after its single child.
		return children[ 0 ].appendState( node );
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromFlowInput obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromFlowInput obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		NdBaseObject.advAssert( children.length == 1 );
		// A flow input appends its state after its single child.
		return children[ 0 ].appendState( node );
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromFlowAssignment obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromFlowAssignment obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		NdBaseObject.advAssert( children.length == 1 );

		// A flow assignment ends with a dummy state after its own, the same shape as a flow
		// variable that has a child.
		return children[ 0 ].appendState( node ).appendDummyState();
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromFlowAssignment[] obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromFlowAssignment[] obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// An array of flow assignments needs at least one element. The elements are chained in
		// order and, unlike the single forms, no state is added for the array node.
		NdBaseObject.advAssert( children.length > 0 );

		NdControlFlowGraph cfg = children[ 0 ];

		for ( int i = 1; i < children.length; i++ )
		{
			cfg.appendSequence( children[ i ] );
		}

		return cfg;
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromFlowEvent obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromFlowEvent obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{

		NdControlFlowGraph cfg;
		// A flow event takes zero, one or two children. With children, the first takes the
		// optional second and then the event's state, and that chain is wrapped in a graph binding
		// the type named by obj.getName().
		if(children.length > 0) {
			NdControlFlowGraph condition = children[0];
			if(children.length > 1) {
				condition.appendSequence(children[1]);
			}
			condition.appendState( node );
			cfg = condition;

			String className= obj.getName();
			try
			{
				NdModelType eventType=advisorContext.getType(className);
				NdBaseObject.advAssert(eventType!=null);
				// If the lookup throws, the assertion reports it and cfg keeps the unwrapped
				// condition, which already ends with the event's state.
				cfg = new NdControlFlowGraphImpl(
					node.getNamingScope(),
					context.getBranchingScope(),
					node,
					eventType,
					condition
				);
			}
			catch( NdVerificationContextException e )
			{
				NdBaseObject.advAssert( false ); // this shouldn't happen
			}
			catch( NdRomRuntimeException e )
			{
				NdBaseObject.advAssert( false ); // this shouldn't happen
			}
		} else {
			// With no children the event is a single state and no type is looked up.
			cfg = new NdControlFlowGraphImpl(
				node.getNamingScope(),
				context.getBranchingScope(),
				node
			);
		}
		return cfg;
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromFlowEventset obj,
		final NdFlowContext context
	)
	{
		// An eventset pushes a scope named after the node for its or-branches.
		context.enterBranchingScope( node.getDisplayName() );
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromFlowEventset obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// At least one child is required. Each child becomes an or-branch in the eventset's scope,
		// hung off an empty graph, and the scope is popped afterwards.
		NdBaseObject.advAssert( children.length > 0 );

		final NdControlFlowGraphImpl cfg =
			new NdControlFlowGraphImpl( node.getNamingScope(), context.getBranchingScope() );
		// Unlike a flow decision, no state for the eventset node is appended after the or.
		cfg.appendOr( context.getBranchingScope(), children );

		context.leaveBranchingScope();

		return cfg;
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromFlowEvent[] obj,
		final NdFlowContext context
	)
	{
		// An array of flow events pushes its own named scope, handled the same way as an eventset.
		context.enterBranchingScope( node.getDisplayName() );
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromFlowEvent[] obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// Each event graph is an or-branch in the array's scope, and no state for the array node
		// is appended.
		NdBaseObject.advAssert( children.length > 0 );

		final NdControlFlowGraphImpl cfg =
			new NdControlFlowGraphImpl( node.getNamingScope(), context.getBranchingScope() );
		cfg.appendOr( context.getBranchingScope(), children );

		context.leaveBranchingScope();

		return cfg;
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromFlowFlow obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromFlowFlow obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		if(children.length==0) {
			// no children: a single state for this node
			return new NdControlFlowGraphImpl(
				node.getNamingScope(),
				context.getBranchingScope(),
				node
			);
		}

		// With children, they are sequenced and wrapped under the node by _buildLoopBody. Its
		// empty-body path is not reached from here, because zero children already returned above.
		return _buildLoopBody( node, obj, context, children );
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromFlowLoop obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromFlowLoop obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// A flow loop needs at least three children.
		NdBaseObject.advAssert( children.length >= 3 );

		NdControlFlowGraph cfg;

		int inxChild=0;

		cfg = children[ inxChild++ ];

		// The first child's token id picks the layout: any id other than 55 gives the pretest
		// layout, and 55 gives the post-test layout. In the pretest case, a child with id 55 must
		// exist after the first one for the scan below to stop.
		if ( children[0].getAstTokenId() != 55 )
		{
			//pretest find separator for initialization conditions
			while ( children[ inxChild ].getAstTokenId() != 55 )
			{
				cfg.appendSequence( children[ inxChild++ ] );
			}
			// The child with token id 55 starts the repeated part, every child after it joins that
			// body, and the loop's state ends it. Example: [i, j, s55, b1, b2] gives the lead i, j
			// and the loop body s55, b1, b2, loop.
			NdControlFlowGraph cfgLoop = children[ inxChild++ ];
			while ( inxChild < children.length )
			{
				cfgLoop.appendSequence( children[ inxChild++ ] );
			}
			cfgLoop.appendState( node );

			// The loop hangs off the lead, so the children before the 55 child are not part of the
			// repeated body.
			cfg.appendLoop( cfgLoop );
		}
		else
		{
			//post test
			for ( int i = 1; i < children.length; i++ )
			{
				// In the post-test layout, every child, including the first, forms the body. For
				// [s55, b1, b2], the body is s55, b1, b2, loop.
				cfg.appendSequence( children[ i ] );
			}
			cfg.appendState( node );

			// The body is attached with appendLoop to a fresh empty graph, so the whole sequence
			// repeats.
			cfg = new NdControlFlowGraphImpl(
				node.getNamingScope(),
				context.getBranchingScope()
			).appendLoop( cfg );
		}
		return cfg;
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromFlowSubprocess obj,
		NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromFlowSubprocess obj,
		NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// A subprocess is a leaf here: its children are ignored and it yields one state.
		return new NdControlFlowGraphImpl(
			node.getNamingScope(),
			context.getBranchingScope(),
			node
		);
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromFlowDecisionBranch obj,
		NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromFlowDecisionBranch obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// A decision branch takes exactly two children, joined in order with the branch's state
		// last.
		NdBaseObject.advAssert( children.length == 2 );

		final NdControlFlowGraph cfg = children[ 0 ];
		cfg.appendSequence( children[ 1 ] );
		cfg.appendState( node );

		return cfg;
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromFlowDecision obj,
		final NdFlowContext context
	)
	{
		// A flow decision pushes a named scope that holds its branches until the leave method pops
		// it.
		context.enterBranchingScope( node.getDisplayName() );
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromFlowDecision obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// At least one branch is required. Each branch becomes an or-branch in the decision's
		// scope, hung off an empty graph.
		NdBaseObject.advAssert( children.length >= 1 );

		final NdControlFlowGraphImpl cfg =
			new NdControlFlowGraphImpl( node.getNamingScope(), context.getBranchingScope() );
		cfg.appendOr( context.getBranchingScope(), children );

		// The scope is popped before the decision's state is appended, so that state follows the
		// or once the decision's scope is closed.
		context.leaveBranchingScope();

		cfg.appendState( node );

		return cfg;
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromFlowTask obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromFlowTask obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		final NdControlFlowGraph cfg;

		// A flow task chains its children in order and appends its own state; without children it
		// is a single state.
		if ( children.length > 0 )
		{
			cfg = children[ 0 ];
			for ( int i = 1; i < children.length; i++ )
			{
				cfg.appendSequence( children[ i ] );
			}

			cfg.appendState( node );
		}
		else
		{
			cfg = new NdControlFlowGraphImpl(
				node.getNamingScope(),
				context.getBranchingScope(),
				node
			);
		}

		return cfg;
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromFlowRuleflow obj,
		final NdFlowContext context
	)
	{
		// empty
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromFlowRuleflow obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// A ruleflow needs at least one child. The children are chained in order and wrapped in a
		// graph for the ruleflow node.
		NdBaseObject.advAssert( children.length >= 1 );

		NdControlFlowGraph body = children[ 0 ];
		for ( int i = 1; i < children.length; i++ )
		{
			body.appendSequence( children[ i ] );
		}

		return new NdControlFlowGraphImpl(
			node.getNamingScope(),
			context.getBranchingScope(),
			node,
			body
		);
	}

	public void enterBranchingScope(
		final NdPromAstNode node,
		final NdPromRulesProject obj,
		final NdFlowContext context
	)
	{
		// A rules project pushes a scope named after the node for everything built beneath it.
		context.enterBranchingScope( node.getDisplayName() );
	}

	public NdControlFlowGraph leaveBranchingScope(
		final NdPromAstNode node,
		final NdPromRulesProject obj,
		final NdFlowContext context,
		final NdControlFlowGraph[] children
	)
	{
		// Pops the scope pushed on entry and returns null, so the project itself yields no graph
		// and the children's graphs are not used here.
		context.leaveBranchingScope();
		return null;
	}

}
