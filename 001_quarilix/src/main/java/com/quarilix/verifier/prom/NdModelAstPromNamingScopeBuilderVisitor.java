/*
 * Declares a family of overloaded enterNamingScope methods, one for each kind of node the verifier
 * can pass in: literal constants, rule and ruleflow expressions, statements, business-object
 * classes and enumerations, the rules project itself, and decision models. Every overload takes
 * the same five arguments in the same order: an advisor context, the parent AST node, the node
 * being entered, a flow context and a verifier callback. Each returns an NdModelVariable and
 * declares NdModelAstException. Java picks the overload at compile time from the static type of
 * the third argument, so a caller dispatches just by passing a typed node. The interface also
 * inherits whatever NdStateTraverserPromSymbolTable declares, and it publishes its own qualified
 * name through the constant NAME.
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
import com.quarilix.verifier.NdVerifierCallback;
import com.quarilix.verifier.cfa.NdFlowContext;
import com.quarilix.verifier.cfa.NdModelVariable;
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
 * Every enterNamingScope below is an abstract interface method, so each is implicitly public. A
 * concrete class implementing this interface must supply a body for each one that gets no default
 * elsewhere in its type hierarchy, so adding an overload here stops every such class from
 * compiling until it adds the new body.
 */
public interface NdModelAstPromNamingScopeBuilderVisitor extends NdStateTraverserPromSymbolTable {
	/**
	 * Implicitly public, static and final. It is set once from the interface's own fully qualified
	 * name, "com.quarilix.verifier.prom.NdModelAstPromNamingScopeBuilderVisitor", so moving or
	 * renaming the interface changes the value every reader sees.
	 */
	String NAME = NdModelAstPromNamingScopeBuilderVisitor.class.getName();

	/**
	 * NdVerificationAdvisorContextImpl, NdPromAstNode and NdModelAstException are used without an
	 * import, so they resolve to types in this same package or to member types inherited from the
	 * super-interface. Moving this interface to another package needs explicit imports for them.
	 */
	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlConstBuiltIn expression, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlConstDate expression, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	/**
	 * Integer, real and money constants are three separate parameter types. Java never falls back
	 * from one overload to another at run time, so shared handling for numeric literals has to be
	 * routed inside the implementation.
	 */
	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlConstInteger expression, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlConstMoney expression, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlConstReal expression, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	/**
	 * A string constant reaches only this overload. Because dispatch is by declared type, an
	 * NdPromSrlConstString held in a variable of a wider type reaches a different overload, or
	 * none at all.
	 */
	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlConstString expression, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlConstTime expression, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	/**
	 * Time and timestamp constants have their own overloads, distinct from the date overload
	 * above, so each needs its own implementation even if the handling matches.
	 */
	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlConstTimeStamp expression, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlParameter expression, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	/**
	 * The parameter name "expression" carries no meaning for dispatch: Java tells overloads apart
	 * only by parameter types. Renaming it, or the "object" and "flow" names used further down,
	 * changes no call site.
	 */
	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlVariable expression, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlCollection expression, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlConstraint expression, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	/**
	 * NdPromSrlTest here and NdPromFlowTest among the expressions below are unrelated imports from
	 * the rules and flow packages. A node of one kind never reaches the other's overload unless
	 * its class is a subtype of it.
	 */
	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlTest expression, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	/**
	 * The class and enumeration overloads take types from the bom package rather than the rules
	 * package. They still share the return type and exception of every other overload, so
	 * object-model declarations and rule nodes go through one method name.
	 */
	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromClass objClass, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	/**
	 * The parameter is spelled _enum because enum is a reserved word in Java and cannot name a
	 * parameter. The same holds for _case, _do, _return, _throw, _catch, _finally and _try further
	 * down.
	 */
	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromEnumeration _enum, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlReasonCodeList codes, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlFunction function, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	/**
	 * A ruleset, an event rule and a plain rule (below) are three separate overloads. Entering one
	 * of them does not, by the interface alone, enter the others; any such nesting has to come
	 * from the implementation's own calls.
	 */
	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlRuleset ruleset, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlEventRule eventrule, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	/**
	 * A bare null as the third argument does not compile: it matches every overload, and no class
	 * type is more specific than the array types such as NdPromSrlStatement[]. A caller must cast,
	 * for example (NdPromSrlNamedObject) null, to select this overload.
	 */
	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlNamedObject name, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlPattern pattern, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlTemporalConstraints temporalconstraints, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	/**
	 * The rule condition taken here comes from the rules package and differs from the
	 * NdPromFlowCondition overload in the ruleflow group, so a ruleflow condition never lands
	 * here.
	 */
	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlRuleCondition condition, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlRule rule, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	/**
	 * A variable declaration and a variable reference (NdPromSrlVariable, above) are different
	 * parameter types, each with its own overload.
	 */
	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlVariableDeclaration variable, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	// Expressions.
	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlBetween expression, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	/**
	 * When one listed node type extends another, Java binds to the overload for the argument's
	 * declared type, not its runtime class. A reference held as the wider type reaches the wider
	 * overload even if the object is the narrower kind, so a caller wanting the narrow handling
	 * must cast first.
	 */
	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlArithmetic expression, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlComparison expression, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlLogical expression, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlCall expression, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	/**
	 * Call nodes and their argument nodes are entered through separate overloads. An
	 * implementation that walks a call's arguments has to make one call per argument against this
	 * overload.
	 */
	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlArg expression, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlBinding expression, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlCast expression, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlClassTest expression, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlConcat expression, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	/**
	 * The node types in this group are separate parameter types that differ by only a word or two.
	 * A new node class that matches none of them exactly still compiles against one of them if it
	 * is a subtype, so a new node kind can silently bind to an existing overload.
	 */
	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlEveryIndexed expression, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlIdentifier expression, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	/**
	 * Indexed and Index are distinct types despite their near-identical names. Choosing the wrong
	 * import at a call site compiles against the other overload without any warning from this
	 * interface.
	 */
	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlIndexed expression, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlIndex expression, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlInstantiation expression, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlIt expression, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlMemberProperty expression, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlMethod expression, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	/**
	 * New and old nodes each get their own overload. Nothing here fixes which one a caller enters
	 * first.
	 */
	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlNew expression, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlOld expression, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlQuantifiedTest expression, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlQuantity expression, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	/**
	 * A raw node is entered through the same method name and arguments as every structured
	 * expression. The interface gives no sign that its contents are treated differently.
	 */
	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlRaw expression, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlAvailable expression, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlBlankStringTest expression, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	/**
	 * The negatable unary type has its own overload separate from the not and plus-minus unary
	 * overloads below. If one is a subtype of another, the caller's static type decides which
	 * method runs.
	 */
	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlNegatableUnaryExpression expression, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlNot expression, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlPlusMinusUnary expression, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	/**
	 * While and until sit under the expressions heading but take their own parameter types. Where
	 * an overload is declared in the interface has no effect on dispatch; only the parameter type
	 * matters.
	 */
	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlWhile expression, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlUntil expression, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	/**
	 * The flow-package test type sits among rule expressions. It is reached only by passing an
	 * NdPromFlowTest, whichever group it is declared in.
	 */
	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromFlowTest testExpression, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	// Statements.
	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdModelSrlStatementExpression expressionStatement, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	/**
	 * Takes a whole statement array in one call. An array parameter is not varargs, so a caller
	 * must pass an NdPromSrlStatement[], possibly empty, and a single statement never binds here.
	 * An implementation therefore has to cope with a zero-length array.
	 */
	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlStatement[] statements, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlCase _case, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlOtherwise otherwise, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	/**
	 * A select node, its case nodes and its otherwise node each have separate overloads. The
	 * interface does not enforce that a case or otherwise is entered only under a select; the
	 * parent argument is what carries that link.
	 */
	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlSelect select, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlLoop loop, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	/**
	 * The loop and _do overloads take unrelated parameter types, so passing a loop node never
	 * reaches the do overload.
	 */
	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlDo _do, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlArithmeticAssignment expression, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlAssignment expression, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	/**
	 * The instantiation assignment here comes from the rules package, while the statement form in
	 * the next overload comes from promx. A caller must hold the right one of the two types to
	 * reach the intended method.
	 */
	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlInstantiationAssignment expression, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdModelSrlInstantiationAssignmentStatement instantiation, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	/**
	 * A block node and a bare NdPromSrlStatement[] are different parameter types. Passing one
	 * never reaches the other's overload.
	 */
	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlBlock block, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlCreate create, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlDelete delete, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	/**
	 * The foreach overload is distinct from the loop and while overloads, so the traversal for
	 * each loop form is written separately.
	 */
	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlForEach foreach, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	/**
	 * The parameter is named iff because if is reserved in Java.
	 */
	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlIf iff, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	/**
	 * Local and non-local named objects are separate parameter types. If one extends the other,
	 * the declared type at the call site decides which of the two overloads runs.
	 */
	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlLocalNamedObject local, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	/**
	 * Its parameter type is imported from the promx package, not from the rules package that
	 * supplies most other NdPromSrl types. A similarly named type in rules would not match this
	 * overload.
	 */
	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlCompositeInitializer initializer, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlReturn _return, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlThrow _throw, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlCatch _catch, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlFinally _finally, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	/**
	 * The try overload is separate from those for its catch and finally parts, so each part can be
	 * entered on its own. The interface fixes no order among these calls.
	 */
	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlTry _try, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	// Ruleflow elements.
	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromFlowVariable flowvariable, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromFlowCondition flowcondition, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromFlowInput flowinput, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	/**
	 * A single NdPromFlowAssignment binds here, while an NdPromFlowAssignment[] binds to the next
	 * overload. An empty array still goes to the array overload, which then sees zero elements.
	 */
	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromFlowAssignment flowassignment, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromFlowAssignment[] flowassignments, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromFlowEvent flowevent, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	/**
	 * An NdPromFlowEventset and a raw NdPromFlowEvent[] are distinct types, so an event-set object
	 * and an event array each need their own overload and never reach one another's.
	 */
	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromFlowEventset flowevents, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromFlowEvent[] flowevent, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	/**
	 * This overload and the ruleflow overload below both name their parameter flow, but their
	 * types differ. Only the type of the argument passed chooses between them.
	 */
	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromFlowFlow flow, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromFlowLoop flowloop, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromFlowSubprocess subprocess, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromFlowDecisionBranch decisionBranch, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	/**
	 * The branch test condition type comes from the promx package even though it sits with
	 * ruleflow types, so it is a separate overload from both the decision branch and the decision.
	 */
	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromFlowBranchTestCondition decisionBranchTestCondition, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromFlowDecision decision, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromFlowTask task, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromFlowRuleflow flow, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	/**
	 * The whole rules project goes through the same method name and arguments as a single literal.
	 * One implementation of this interface can therefore be handed anything from the project down
	 * to a constant.
	 */
	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromRulesProject project, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	// Decision models.
	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdModelDecisionDAG object, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	/**
	 * The DAG and DAG-node overloads take distinct types, as do the tree and tree-node overloads
	 * below. Entering a model and entering one of its nodes are separate calls.
	 */
	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdModelDecisionDAGNode object, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdModelDecisionTree object, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdModelDecisionTreeNode object, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdModelDecisionTable object, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;

	/**
	 * Every decision-model type comes from the promx package. Adding another model kind needs a
	 * new overload here; otherwise an argument of that kind binds only if it is a subtype of a
	 * listed type, and if not, the call fails to compile.
	 */
	NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdModelScoreModel object, NdFlowContext cfaContext, NdVerifierCallback callback) throws NdModelAstException;
}
