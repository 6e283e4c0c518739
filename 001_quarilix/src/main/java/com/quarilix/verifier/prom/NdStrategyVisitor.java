/*
 * Declares the contract a strategy must fulfil to compute a flow function over each kind of
 * rule-language, flow, business-object and decision-model node. Every method is named flowFunc and
 * has one shape: it takes the node, the state vertex it is evaluated at and the incoming token,
 * and returns the outgoing token. Because input and output are both NdToken, a caller can pass the
 * result of one call in as cur of the next, carrying state node by node through a rule, flow or
 * model. Dispatch works by overloading, so the declared type of the node argument chooses which
 * method runs.
 */
package com.quarilix.verifier.prom;

import com.quarilix.template.repository.NdPromRulesProject;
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
import com.quarilix.template.repository.objects.rules.NdPromSrlInstantiationAssignment;
import com.quarilix.template.repository.objects.rules.NdPromSrlNegatableUnaryExpression;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableDeclaration;
import com.quarilix.verifier.NdToken;
import com.quarilix.verifier.cfg.NdStateVertex;
import com.quarilix.verifier.promx.NdModelDecisionDAG;
import com.quarilix.verifier.promx.NdModelDecisionDAGNode;
import com.quarilix.verifier.promx.NdModelDecisionTable;
import com.quarilix.verifier.promx.NdModelDecisionTree;
import com.quarilix.verifier.promx.NdModelDecisionTreeNode;
import com.quarilix.verifier.promx.NdModelScoreModel;
import com.quarilix.verifier.promx.NdModelSrlInstantiationAssignmentStatement;
import com.quarilix.verifier.promx.NdModelSrlStatementExpression;
import com.quarilix.verifier.promx.NdPromFlowBranchTestCondition;
import com.quarilix.verifier.promx.NdPromSrlCompositeInitializer;

/**
 * There are no default methods here, so an implementing class must supply every overload. Adding a
 * node kind means adding a method here, and then every implementation fails to compile until it
 * provides that method. Java resolves these overloads at compile time from the argument's declared
 * type, not its runtime class.
 */
public interface NdStrategyVisitor
{
	/*compute the flow function for each kind of node*/
	NdToken flowFunc(NdPromSrlConstBuiltIn n,NdStateVertex v, NdToken cur);
	/**
	 * Each literal kind (date, integer, money, real, string, time, timestamp) has its own overload
	 * beside the built-in constant above, so an implementation can map each literal to a different
	 * token.
	 */
	NdToken flowFunc(NdPromSrlConstDate n,NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlConstInteger n,NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlConstMoney n,NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlConstReal n,NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlConstString n,NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlConstTime n,NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlConstTimeStamp n,NdStateVertex v, NdToken cur);
	/**
	 * Parameters and variables have separate overloads, so an implementation can give a reference
	 * to a parameter a different token than a reference to a variable.
	 */
	NdToken flowFunc(NdPromSrlParameter n,NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlVariable n,NdStateVertex v, NdToken cur);
	/**
	 * Collection, constraint and test nodes share the same three-argument shape as leaves and
	 * composites alike; any descent into their children is left to the implementation.
	 */
	NdToken flowFunc(NdPromSrlCollection n,NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlConstraint n,NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlTest n,NdStateVertex v, NdToken cur);
	/**
	 * NdPromClass and NdPromEnumeration come from the bom package rather than rules, so
	 * business-object declarations pass through the same token contract as statements and
	 * expressions.
	 */
	NdToken flowFunc(NdPromClass n,NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromEnumeration n,NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlReasonCodeList n,NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlFunction n,NdStateVertex v, NdToken cur);
	/**
	 * Ruleset, event rule, named object, pattern, temporal constraints and rule condition each get
	 * a distinct overload, so an implementation can treat the parts of a rule's header and
	 * condition separately before the rule itself.
	 */
	NdToken flowFunc(NdPromSrlRuleset n,NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlEventRule n,NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlNamedObject n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlPattern n,NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlTemporalConstraints n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlRuleCondition n, NdStateVertex v, NdToken cur);
	/**
	 * This overload takes the rule as a whole, alongside the overloads for its parts above.
	 */
	NdToken flowFunc(NdPromSrlRule n,NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlVariableDeclaration n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlBetween n, NdStateVertex v, NdToken cur);
	/**
	 * Each expression operator kind from here through the unary forms below has its own overload.
	 * An implementation that evaluates an operand must call the matching overload itself and pass
	 * the result on as cur.
	 */
	NdToken flowFunc(NdPromSrlArithmetic n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlComparison n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlLogical n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlCall n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlArg n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlBinding n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlCast n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlClassTest n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlConcat n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlEveryIndexed n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlIdentifier n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlIndexed n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlIndex n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlInstantiation n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlIt n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlMemberProperty n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlMethod n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlNew n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlOld n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlQuantifiedTest n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlQuantity n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlRaw n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlAvailable n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlBlankStringTest n, NdStateVertex v, NdToken cur);
	/**
	 * NdPromSrlNegatableUnaryExpression and NdPromSrlNot each have an overload. Which one runs is
	 * fixed by the argument's declared type at the call site, so a caller holding a node under one
	 * type never reaches the other's method by runtime dispatch.
	 */
	NdToken flowFunc(NdPromSrlNegatableUnaryExpression n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlNot n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlPlusMinusUnary n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlWhile n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlUntil n, NdStateVertex v, NdToken cur);
	/**
	 * NdPromFlowTest is a flow-package type but sits among the rule expressions, so a flow test
	 * gets the same token handling as other rule-language tests.
	 */
	NdToken flowFunc(NdPromFlowTest n, NdStateVertex v, NdToken cur);
	/**
	 * NdModelSrlStatementExpression comes from the promx package, not the rules package, yet it
	 * takes the same node, vertex and token arguments as the rule statements.
	 */
	NdToken flowFunc(NdModelSrlStatementExpression n, NdStateVertex v, NdToken cur);
	/**
	 * This overload takes a whole statement array with one incoming token and returns one token,
	 * so the implementation decides the order in which statements are visited and how the token
	 * passes between them. An empty array is allowed by the type, and its result is up to the
	 * implementation.
	 */
	NdToken flowFunc(NdPromSrlStatement[] list, NdStateVertex v, NdToken cur);
	/**
	 * Case, otherwise and select are separate, so each branch clause can be handled apart from the
	 * enclosing select.
	 */
	NdToken flowFunc(NdPromSrlCase n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlOtherwise n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlSelect n, NdStateVertex v, NdToken cur);
	/**
	 * Loop and do have overloads of their own, separate from the while and until conditions above.
	 */
	NdToken flowFunc(NdPromSrlLoop n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlDo n, NdStateVertex v, NdToken cur);
	/**
	 * Arithmetic, plain and instantiation assignments are distinct types. The promx statement
	 * wrapper for instantiation assignment has its own overload, so a caller must pass the wrapper
	 * or the inner assignment deliberately.
	 */
	NdToken flowFunc(NdPromSrlArithmeticAssignment n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlAssignment n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlInstantiationAssignment n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdModelSrlInstantiationAssignmentStatement n, NdStateVertex v, NdToken cur);
	/**
	 * Block, create, delete, for-each and if statements each get an overload; nesting inside a
	 * block or if branch is reached only if the implementation calls back into these methods.
	 */
	NdToken flowFunc(NdPromSrlBlock n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlCreate n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlDelete n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlForEach n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlIf n, NdStateVertex v, NdToken cur);
	/**
	 * The local named object and the promx composite initializer are statement-level overloads
	 * kept apart from the expression-level named object above.
	 */
	NdToken flowFunc(NdPromSrlLocalNamedObject n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlCompositeInitializer n, NdStateVertex v, NdToken cur);
	/**
	 * Return and throw get their own overloads, but the signature still requires a returned token,
	 * so each implementation decides what token follows a statement that leaves the block.
	 */
	NdToken flowFunc(NdPromSrlReturn n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlThrow n, NdStateVertex v, NdToken cur);
	/**
	 * Catch, finally and try are separate, so the implementation controls how the token from the
	 * try body reaches each catch clause and the finally clause.
	 */
	NdToken flowFunc(NdPromSrlCatch n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlFinally n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromSrlTry n, NdStateVertex v, NdToken cur);
	/**
	 * The flow-package overloads begin here: flow variables, conditions and inputs use the same
	 * node, vertex and token shape as the rule-language nodes.
	 */
	NdToken flowFunc(NdPromFlowVariable n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromFlowCondition n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromFlowInput n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromFlowAssignment n, NdStateVertex v, NdToken cur);
	/**
	 * As with statements, the array form receives a single token for the whole assignment list,
	 * and the implementation sets the order in which the elements are applied.
	 */
	NdToken flowFunc(NdPromFlowAssignment[] list, NdStateVertex v, NdToken cur);
	/**
	 * A single event, an event set and a plain event array each have an overload, so a caller
	 * passes whichever of the three it holds.
	 */
	NdToken flowFunc(NdPromFlowEvent n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromFlowEventset n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromFlowEvent[] list, NdStateVertex v, NdToken cur);
	/**
	 * Flow, loop and subprocess are container nodes of a ruleflow; the implementation chooses
	 * whether to descend into what they contain.
	 */
	NdToken flowFunc(NdPromFlowFlow n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromFlowLoop n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromFlowSubprocess n, NdStateVertex v, NdToken cur);
	/**
	 * The decision branch, the promx branch test condition and the decision itself are separate,
	 * so a branch's test can be evaluated on its own before the branch or the decision that owns
	 * it.
	 */
	NdToken flowFunc(NdPromFlowDecisionBranch n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromFlowBranchTestCondition n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromFlowDecision n, NdStateVertex v, NdToken cur);
	/**
	 * Task and ruleflow overloads cover the top-level flow units.
	 */
	NdToken flowFunc(NdPromFlowTask n, NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdPromFlowRuleflow n, NdStateVertex v, NdToken cur);
	/**
	 * The rules project is the widest node in this interface; it reaches these methods through the
	 * same three-argument call as any leaf.
	 */
	NdToken flowFunc(NdPromRulesProject n, NdStateVertex v, NdToken cur);
	
	/**
	 * The decision DAG, decision tree, decision table and score model come from the promx package.
	 * The DAG and the tree each have a container overload and a node overload, and a container's
	 * nodes reach their own overload only if the implementation calls it.
	 */
	NdToken flowFunc(NdModelDecisionDAG n,NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdModelDecisionDAGNode n,NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdModelDecisionTree n,NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdModelDecisionTreeNode n,NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdModelDecisionTable n,NdStateVertex v, NdToken cur);
	NdToken flowFunc(NdModelScoreModel n,NdStateVertex v, NdToken cur);
}
