/*
 * Declares the contract a verifier implements: one verify overload for each kind of element it can
 * check, spanning rule-language literals, expressions and statements, business-object classes and
 * enumerations, flow elements, the whole rules project, and the decision DAG, tree, table and
 * score-model types. Every overload takes the element, a state vertex, an incoming and an outgoing
 * token, and a callback, and returns nothing. Findings therefore have to travel through the
 * callback or through the objects passed in. Java picks the overload at compile time from the
 * element argument's declared type, so the caller's static type decides which check runs.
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
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableDeclaration;
import com.quarilix.template.repository.objects.rules.NdPromSrlNegatableUnaryExpression;
import com.quarilix.template.repository.objects.rules.NdPromSrlInstantiationAssignment;
import com.quarilix.verifier.NdToken;
import com.quarilix.verifier.NdVerifierCallback;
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
 * Every method here is abstract, with no default bodies, so each implementing class must supply
 * all of the overloads. Adding an overload breaks every existing implementation until it is added
 * there too; an abstract base class with empty bodies would be one way to absorb that.
 */
public interface NdVerifierVisitor {

	/**
	 * This is the only overload without an element and the only one with four parameters, so a
	 * call that passes just a vertex, two tokens and a callback always lands here. Every other
	 * overload keeps these same four parameters in the same order, with the element placed in
	 * front of them.
	 */
	void verify(NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	
	/**
	 * The eight literal kinds each get their own overload, and none here takes a shared constant
	 * type. A caller must therefore hold the concrete literal type, such as the integer or the
	 * money constant, at the call site; a more general reference reaches only an overload declared
	 * for that general type, or does not compile.
	 */
	void verify(NdPromSrlConstBuiltIn element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlConstDate element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlConstInteger element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlConstMoney element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlConstReal element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlConstString element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlConstTime element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlConstTimeStamp element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	
	/**
	 * Parameters and variables are separate overloads, so an implementation can treat a reference
	 * to a declared parameter differently from a reference to a variable.
	 */
	void verify(NdPromSrlParameter element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlVariable element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	
	/**
	 * Collection, constraint and test elements form their own group. Any of them can be nested
	 * inside the pattern and condition elements declared further down, so implementations may
	 * reach these overloads while walking those larger structures.
	 */
	void verify(NdPromSrlCollection element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlConstraint element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlTest element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);

	/**
	 * Class and enumeration come from the business-object package rather than the rules package.
	 * They share this group with the reason code list, so the vertex and tokens are passed for
	 * model definitions as well as for executable rule code.
	 */
	void verify(NdPromClass element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromEnumeration element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlReasonCodeList element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	
	/**
	 * These overloads cover top-level units: functions, rulesets, event rules and named objects.
	 * Each one carries the same vertex, token and callback arguments as a single expression does.
	 */
	void verify(NdPromSrlFunction element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlRuleset element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlEventRule element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlNamedObject element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	
	/**
	 * Pattern, temporal constraints, rule condition and rule are declared together. A rule's
	 * condition side is made up of these parts, so an implementation that descends from the rule
	 * overload into its condition and patterns will call back into these overloads.
	 */
	void verify(NdPromSrlPattern element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlTemporalConstraints element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlRuleCondition element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlRule element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	
	/**
	 * Variable declaration sits here beside the binary operator forms: between, arithmetic,
	 * comparison and logical.
	 */
	void verify(NdPromSrlVariableDeclaration element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlBetween element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlArithmetic element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlComparison element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlLogical element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	
	/**
	 * Call and argument have separate overloads, so an implementation can check the call as a
	 * whole and each argument on its own.
	 */
	void verify(NdPromSrlCall element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlArg element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	
	/**
	 * This is the largest group of expression overloads: binding, cast, class test, concatenation,
	 * identifiers, indexing, instantiation, it, member property, method, new, old, quantified
	 * test, quantity and raw. Since resolution is static, a caller holding one of these types must
	 * pass it under its own declared type to reach the matching overload.
	 */
	void verify(NdPromSrlBinding element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlCast element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlClassTest element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlConcat element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlEveryIndexed element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlIdentifier element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlIndexed element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlIndex element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlInstantiation element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlIt element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlMemberProperty element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlMethod element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlNew element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlOld element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlQuantifiedTest element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlQuantity element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlRaw element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	
	/**
	 * The unary and test forms are declared apart from the binary operators above. A negatable
	 * unary expression has its own overload, next to the separate ones for not and for plus/minus
	 * unary.
	 */
	void verify(NdPromSrlAvailable element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlBlankStringTest element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlNegatableUnaryExpression element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlNot element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlPlusMinusUnary element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	
	/**
	 * While and until are paired here. The loop and do overloads are declared further down, with
	 * the statements.
	 */
	void verify(NdPromSrlWhile element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlUntil element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	
	/**
	 * The flow test type comes from the flow package but is declared among the rule-language
	 * overloads.
	 */
	void verify(NdPromFlowTest element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	
	/**
	 * The statement expression type comes from the verifier's own extension package, not from the
	 * repository packages.
	 */
	void verify(NdModelSrlStatementExpression element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	/**
	 * An array of statements picks this overload instead of any single-element one, because array
	 * types match only array parameters. A sequence can therefore be checked as a unit, passing
	 * one vertex and one token pair for the whole run.
	 */
	void verify(NdPromSrlStatement[] statements, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);

	/**
	 * Select, case and otherwise have separate overloads, so an implementation can check a select
	 * statement and each of its branches independently.
	 */
	void verify(NdPromSrlCase element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlOtherwise element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlSelect element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);

	/**
	 * Loop and do are declared here among the statements, apart from while and until.
	 */
	void verify(NdPromSrlLoop element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlDo element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);

	/**
	 * There are four assignment forms: arithmetic, plain, instantiation, and the instantiation
	 * assignment statement type from the verifier's extension package. Each has its own overload,
	 * so the caller's declared type decides which of them applies.
	 */
	void verify(NdPromSrlArithmeticAssignment element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlAssignment element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlInstantiationAssignment element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdModelSrlInstantiationAssignmentStatement element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);

	/**
	 * Block, create, delete, for-each, if, local named object, composite initializer, return and
	 * throw make up the statement overloads. The composite initializer type comes from the
	 * verifier's extension package, while the others come from the rules package.
	 */
	void verify(NdPromSrlBlock element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlCreate element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlDelete element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlForEach element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlIf element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlLocalNamedObject element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlCompositeInitializer element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlReturn element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlThrow element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);

	/**
	 * Catch and finally each have their own overload, apart from try. An implementation can check
	 * each clause with its own vertex and tokens, or handle them while visiting the try.
	 */
	void verify(NdPromSrlCatch element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlFinally element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromSrlTry element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);

	/**
	 * This group holds the flow-package overloads for variables, conditions, inputs, assignments,
	 * events, event sets, flows, loops, subprocesses, decisions, tasks and ruleflows.
	 */
	void verify(NdPromFlowVariable element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromFlowCondition element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromFlowInput element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromFlowAssignment element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	/**
	 * Flow assignments also have an array overload, so a whole list of assignments can be checked
	 * in one call with a single vertex and token pair. A single flow assignment still goes to the
	 * overload just above.
	 */
	void verify(NdPromFlowAssignment[] assignments, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromFlowEvent element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromFlowEventset element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	/**
	 * Like the assignment list, an array of flow events selects this overload. A single event
	 * selects the element overload two lines up, and an event set selects its own overload.
	 */
	void verify(NdPromFlowEvent[] events, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromFlowFlow element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromFlowLoop element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromFlowSubprocess element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	/**
	 * Decision branch, the branch test condition from the verifier's extension package, and
	 * decision are declared together. This lets an implementation check a decision, each branch,
	 * and each branch's test as separate steps.
	 */
	void verify(NdPromFlowDecisionBranch element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromFlowBranchTestCondition element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromFlowDecision element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromFlowTask element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdPromFlowRuleflow element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);

	/**
	 * The rules project overload takes the project object from the repository package with the
	 * same vertex, token and callback arguments as every other element.
	 */
	void verify(NdPromRulesProject element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);

	/**
	 * These are the decision DAG, decision tree, decision table and score model types, all from
	 * the verifier's extension package. The DAG and the tree each have a separate node overload,
	 * so a node can be checked apart from the structure that holds it.
	 */
	void verify(NdModelDecisionDAG element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdModelDecisionDAGNode element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdModelDecisionTree element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdModelDecisionTreeNode element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdModelDecisionTable element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);
	void verify(NdModelScoreModel element, NdStateVertex vertex, NdToken inToken, NdToken outToken, NdVerifierCallback callback);

}
