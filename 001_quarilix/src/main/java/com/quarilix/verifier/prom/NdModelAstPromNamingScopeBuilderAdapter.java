/*
 * Supplies a do-nothing base for the naming-scope visitor. Every enterNamingScope overload accepts
 * the advisor context, the parent AST node, one rule, flow, model or decision node, the flow
 * context and a verifier callback, and returns null without reading any of them. A subclass
 * overrides only the overloads for the node kinds it needs, and every other kind falls through to
 * these null-returning bodies. Java fixes which overload runs at compile time, from the static
 * type of the node argument. The class also resolves itself by name once during class
 * initialization and publishes that name through NAME.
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
 * Abstract, so it is used only through a subclass. An override must repeat a signature exactly,
 * node type included. A method that takes a different node type becomes a new overload and does
 * not replace the one in this class, so arguments of the original type still reach the null body
 * here.
 */
public abstract class NdModelAstPromNamingScopeBuilderAdapter
  implements NdModelAstPromNamingScopeBuilderVisitor
{
  /**
   * Default for NdPromSrlConstBuiltIn and pattern for the overloads below. None of the five
   * arguments is read, nothing is added to the context or flow context, and null is returned.
   * Because no argument is dereferenced, a null context, parent, node or callback passes through
   * without an exception. The declared NdModelAstException is never thrown by these bodies; the
   * clause exists so that overrides may throw it.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlConstBuiltIn builtInSLRConst, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Java picks this body for an NdPromSrlConstDate argument only when that is the most specific
   * matching parameter type for the argument's compile-time type. The run-time class of the node
   * plays no part in choosing among these overloads.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlConstDate dateSLRConst, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * A caller that passes a literal null as the node argument cannot compile, because unrelated
   * overloads such as the array ones match equally well. A null held in a variable typed
   * NdPromSrlConstInteger selects this overload and simply gets null back.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlConstInteger integerSLRConst, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Parameter names such as moneySLRConst are irrelevant to overriding. Changing any parameter
   * type, however, creates a separate overload and leaves this null-returning body in use for
   * NdPromSrlConstMoney arguments.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlConstMoney moneySLRConst, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * An override may narrow the throws clause or drop it, but it cannot add checked exceptions
   * beyond NdModelAstException, because this method declares that limit.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlConstReal realSLRConst, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * An override for NdPromSrlConstString that calls super receives null, exactly as if it had not
   * overridden the method. Any NdModelVariable for this node must come from the subclass's own
   * code.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlConstString stringSLRConst, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * flowContext and callback pass through untouched. A subclass that needs flow state or reporting
   * for NdPromSrlConstTime must use them in its own override.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlConstTime timeSLRConst, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null comes back even for a non-null NdPromSrlConstTimeStamp. A caller therefore cannot use a
   * null result to tell an absent node from one the subclass left unhandled.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlConstTimeStamp timeStampSLRConst, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * The NdPromSrlParameter node is neither looked up in nor registered with the context or flow
   * context here. Only an override can do either.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlParameter parameter, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * NdPromSrlVariable gets no NdModelVariable from this default, the same null every unoverridden
   * node kind yields.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlVariable variable, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromSrlCollection. Its elements are not visited here, so a subclass that
   * needs them must walk them itself.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlCollection collection, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromSrlConstraint; the node is not inspected.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlConstraint constraint, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromSrlTest. Like every body here it has no side effect, so calling it any
   * number of times gives the same result.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlTest test, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Takes NdPromClass from the bom package rather than a rule node. The parent parameter is
   * NdPromAstNode here as in every overload, so only the third parameter type tells the overloads
   * apart.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromClass npc, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Like the NdPromClass case, this bom-package overload returns null, and nothing about the
   * enumeration is read.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromEnumeration enumeration, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromSrlReasonCodeList; the list is not examined.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlReasonCodeList reasonCodeList, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromSrlFunction. Its body and arguments are not entered, so an override
   * decides whether they form a scope.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlFunction function, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromSrlRuleset. Contained rules are not reached from here; they are visited
   * only if a caller or subclass calls their own overloads.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlRuleset ruleset, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Separate overload from the NdPromSrlRule one below even though both parameters are named rule.
   * The argument's declared type, NdPromSrlEventRule or NdPromSrlRule, decides which runs.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlEventRule rule, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * If a reference's compile-time type is NdPromSrlNamedObject, this overload runs even when the
   * run-time object is of a more specific class. A subclass wanting per-class handling must call
   * with the specific static type.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlNamedObject object, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromSrlPattern; no bindings are created.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlPattern pattern, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromSrlTemporalConstraints; the constraints are not read.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlTemporalConstraints constraints, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromSrlRuleCondition.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlRuleCondition ruleCondition, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromSrlRule, distinct from the NdPromSrlEventRule overload above.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlRule rule, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * An NdPromSrlVariableDeclaration introduces nothing into the flow context here. An override is
   * needed before the declared name becomes visible to later lookups made through these arguments.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlVariableDeclaration variableDeclaration, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromSrlBetween; its bounds are not visited.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlBetween between, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromSrlArithmetic; operands are not entered.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlArithmetic arithmetic, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromSrlComparison.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlComparison comparison, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromSrlLogical; neither side is evaluated or visited.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlLogical logical, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromSrlCall. Its NdPromSrlArg children have their own overload below and
   * are not reached from here.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlCall call, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromSrlArg.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlArg arg, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * An NdPromSrlBinding produces no NdModelVariable here, so nothing is bound until a subclass
   * overrides this.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlBinding binding, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromSrlCast.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlCast cast, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromSrlClassTest.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlClassTest classTest, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromSrlConcat.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlConcat concat, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromSrlEveryIndexed, a separate overload from NdPromSrlIndexed and
   * NdPromSrlIndex below.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlEveryIndexed everyIndexed, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * An NdPromSrlIdentifier is not resolved against any scope here; resolution happens only in an
   * override.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlIdentifier identifier, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromSrlIndexed.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlIndexed indexed, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromSrlIndex.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlIndex index, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromSrlInstantiation, separate from the instantiation-assignment overloads
   * further down.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlInstantiation instantiation, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromSrlIt.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlIt it, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromSrlMemberProperty; the owning object is not visited.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlMemberProperty memberProperty, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromSrlMethod.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlMethod method, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromSrlNew; the parameter name npsn has no effect on overriding.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlNew npsn, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromSrlOld.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlOld old, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromSrlQuantifiedTest.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlQuantifiedTest quantifiedTest, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromSrlQuantity.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlQuantity quantity, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromSrlRaw; its content is not read.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlRaw raw, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromSrlAvailable.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlAvailable available, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromSrlBlankStringTest.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlBlankStringTest blankStringTest, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * A node whose compile-time type is NdPromSrlNegatableUnaryExpression comes here, not to the
   * NdPromSrlNot or NdPromSrlPlusMinusUnary overloads, whatever its run-time class.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlNegatableUnaryExpression negatable, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromSrlNot.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlNot not, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromSrlPlusMinusUnary.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlPlusMinusUnary plusMinus, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromSrlWhile; the loop body is not entered.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlWhile npswhile, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromSrlUntil.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlUntil until, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * NdPromFlowTest comes from the flow package, yet it shares the same signature shape and null
   * result as the rule-node overloads around it.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromFlowTest flowTest, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * NdModelSrlStatementExpression is imported from the promx package rather than the template
   * repository. Its overload is still chosen only by static type, like the rest.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdModelSrlStatementExpression expression, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * The array overload is separate from any single-statement one. A null array or a zero-length
   * array both return null here, so an override that iterates must handle both itself. Because
   * Java arrays are covariant, an array whose element type is a subtype of NdPromSrlStatement also
   * matches this parameter.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlStatement[] statements, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromSrlCase.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlCase npscase, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromSrlOtherwise.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlOtherwise otherwise, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromSrlSelect; its NdPromSrlCase and NdPromSrlOtherwise parts are not
   * reached from here.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlSelect select, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromSrlLoop.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlLoop loop, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromSrlDo.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlDo npsDo, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromSrlArithmeticAssignment.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlArithmeticAssignment arithmeticAssignment, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * NdPromSrlAssignment creates or updates no variable here; its target stays unrecorded unless a
   * subclass overrides this.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlAssignment assignment, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Takes the template-repository NdPromSrlInstantiationAssignment. The promx
   * NdModelSrlInstantiationAssignmentStatement overload below is a different method, so overriding
   * one does not cover the other.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlInstantiationAssignment instantiationAssignment, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdModelSrlInstantiationAssignmentStatement.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdModelSrlInstantiationAssignmentStatement segment, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * An NdPromSrlBlock opens no scope here; its statements are not visited.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlBlock block, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromSrlCreate.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlCreate create, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromSrlDelete.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlDelete delete, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromSrlForEach; no loop variable is introduced.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlForEach forEach, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromSrlIf; neither branch is entered.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlIf npsIf, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Separate from the NdPromSrlNamedObject overload. The declared type of the argument, not its
   * run-time class, decides between them.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlLocalNamedObject localNamedObject, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * NdPromSrlCompositeInitializer comes from the promx package; null default.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlCompositeInitializer compositeInitializer, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromSrlReturn.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlReturn npsReturn, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromSrlThrow; no exception is raised for the modeled throw.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlThrow npsThrow, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromSrlCatch; any caught-exception name is not registered.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlCatch npsCatch, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromSrlFinally.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlFinally npsFinally, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * NdPromSrlTry has its own overload, apart from the NdPromSrlCatch and NdPromSrlFinally ones.
   * This body reaches neither of them.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromSrlTry npsTry, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromFlowVariable.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromFlowVariable flowVariable, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromFlowCondition.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromFlowCondition flowCondition, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromFlowInput.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromFlowInput flowInput, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Single NdPromFlowAssignment; the array form below is a distinct overload.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromFlowAssignment flowAssignment, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * A null or empty NdPromFlowAssignment array yields null, the same as a populated one, because
   * the array is never read.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromFlowAssignment[] flowAssignments, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for a single NdPromFlowEvent.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromFlowEvent flowEvent, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromFlowEventset.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromFlowEventset flowEventset, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Array form for NdPromFlowEvent, chosen over the single-event overload only when the argument
   * is statically an array.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromFlowEvent[] flowEvents, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromFlowFlow.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromFlowFlow flowFlow, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromFlowLoop.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromFlowLoop flowLoop, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromFlowSubprocess.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromFlowSubprocess flowSubprocess, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromFlowDecisionBranch.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromFlowDecisionBranch flowDecisionBranch, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * NdPromFlowBranchTestCondition is a promx type, separate from NdPromFlowCondition above.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromFlowBranchTestCondition flowBranchTestCondition, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromFlowDecision; branches are not visited.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromFlowDecision flowDecision, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromFlowTask.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromFlowTask flowTask, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdPromFlowRuleflow.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromFlowRuleflow flowRuleflow, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * NdPromRulesProject, imported from the repository package itself, gets the same null default as
   * the nodes nested inside it.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdPromRulesProject rulesProject, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdModelDecisionDAG; its nodes have the separate overload below.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdModelDecisionDAG dag, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdModelDecisionDAGNode.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdModelDecisionDAGNode dagNode, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdModelDecisionTree.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdModelDecisionTree tree, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdModelDecisionTreeNode.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdModelDecisionTreeNode treeNode, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdModelDecisionTable.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdModelDecisionTable table, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Null default for NdModelScoreModel.
   */
  public NdModelVariable enterNamingScope(NdVerificationAdvisorContextImpl context, NdPromAstNode parent, NdModelScoreModel scoreModel, NdFlowContext flowContext, NdVerifierCallback callback)
    throws NdModelAstException
  {
    return null;
  }

  /**
   * Package-private and not final. NAME is derived from it only once, during class initialization,
   * so a later change to this field leaves NAME as it was.
   */
  static Class adapterClassCache;

  // Resolves this class once and caches it to derive NAME
  static
  {
    // Receives the Class from whichever branch runs, so getName below reads a value that is set in
    // either case.
    Class tmpClassCache;
    // The field has no initializer of its own, so it still holds its default null when this block
    // starts.
    if (adapterClassCache == null) {
      // The chained assignment stores the same Class object in the static field and in the local.
      tmpClassCache = adapterClassCache = loadClass("com.quarilix.verifier.prom.NdModelAstPromNamingScopeBuilderAdapter");
    } else {
      tmpClassCache = adapterClassCache;
    }
    // NAME can be assigned here even though it is declared further down, because Java allows
    // assigning a blank static final before its declaration; only reading it would be a forward
    // reference. Each path through the if reaches this line exactly once, which the
    // definite-assignment rule for a final field requires. The value is
    // "com.quarilix.verifier.prom.NdModelAstPromNamingScopeBuilderAdapter".
    NAME = tmpClassCache.getName();
  }

  /**
   * Converts the checked ClassNotFoundException from Class.forName into the unchecked
   * NoClassDefFoundError, so the static initializer can call this without a try block. Because
   * that is an Error, it leaves the initializer as is rather than wrapped in
   * ExceptionInInitializerError, and the class is then unusable, so later uses fail with
   * NoClassDefFoundError.
   */
  static Class loadClass(String clsName)
  {
    try
    {
      // The single-argument forName uses this class's loader and asks for the named class to be
      // initialized. When the class named is this one and the request comes from its own
      // initializer on the same thread, Java treats it as a recursive request and returns at once.
      return Class.forName(clsName);
    } catch (ClassNotFoundException e) {
      // Only the message is carried over; the ClassNotFoundException is not attached as the cause.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * A blank final, assigned only in the static initializer. It is not a compile-time constant, so
   * another class reading it triggers this class's initialization first rather than having the
   * value inlined.
   */
  public static final String NAME;
}
