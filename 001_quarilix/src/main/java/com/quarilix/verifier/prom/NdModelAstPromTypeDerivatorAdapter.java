/*
 * Supplies a do-nothing deriveType overload for each node kind of the rule language, rule flows,
 * the class model, and the decision DAG, decision table and score model structures. Each overload
 * returns null without reading any argument, so a concrete subclass overrides only the node kinds
 * it can type and inherits null for the rest. Java picks among these overloads at compile time
 * from the static type of the prm argument, so the caller's declared type, not the node's runtime
 * class, decides which method runs. The only state is a static class reference, cached while NAME
 * is initialized through the classForName helper.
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
import com.quarilix.verifier.cfa.NdNamingScope;
import com.quarilix.verifier.cfg.NdStateVertex;
import com.quarilix.verifier.promx.NdModelDecisionDAG;
import com.quarilix.verifier.promx.NdModelDecisionDAGNode;
import com.quarilix.verifier.promx.NdModelDecisionTable;
import com.quarilix.verifier.promx.NdModelScoreModel;
import com.quarilix.verifier.promx.NdModelSrlInstantiationAssignmentStatement;
import com.quarilix.verifier.promx.NdModelSrlStatementExpression;
import com.quarilix.verifier.promx.NdPromFlowBranchTestCondition;
import com.quarilix.verifier.promx.NdPromSrlCompositeInitializer;
import com.quarilix.verifier.type.NdModelType;

/**
 * Declared abstract, so it is used only through a subclass. An override must keep the same
 * six-parameter signature. Because every stub here declares NdModelAstException, an override may
 * throw it even though no stub does.
 */
public abstract class NdModelAstPromTypeDerivatorAdapter
  implements NdModelAstPromTypeDerivatorVisitor
{
  /**
   * Holds the fully qualified name of this class. Class initialization evaluates this initializer
   * first. adapterClass is still null at that point, so the ternary takes its first branch, loads
   * the class by name and stores the result in adapterClass before calling getName. Since the
   * class is already being initialized by the same thread, Class.forName returns it without
   * running the initializers again. getName then gives back the same string that was passed in.
   * The second branch is taken only if adapterClass was already set when the expression runs.
   */
  static final public String NAME = (NdModelAstPromTypeDerivatorAdapter.adapterClass == null ? (NdModelAstPromTypeDerivatorAdapter.adapterClass = classForName("com.quarilix.verifier.prom.NdModelAstPromTypeDerivatorAdapter")) : NdModelAstPromTypeDerivatorAdapter.adapterClass).getName();
  /**
   * This field has no initializer, so class initialization writes nothing here when it reaches
   * this declaration. The value stored during NAME's initializer therefore survives. Adding an
   * initializer such as "= null" would wipe that cached reference after NAME has been computed.
   */
  static Class adapterClass;

  /**
   * First of the constant-literal overloads, which cover built-in, date, integer, money, real,
   * string, time and timestamp constants. None of them reads prm, so a subclass that types
   * literals must override each kind it cares about and still gets null for any it skips.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlConstBuiltIn prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlConstDate prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * Integer, money and real constants each have their own overload. Overriding one of them changes
   * nothing for the other two.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlConstInteger prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlConstMoney prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlConstReal prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * String constants fall back to null like every other literal. A subclass has to supply a type
   * explicitly, because nothing here inspects the string.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlConstString prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlConstTime prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * Last of the literal stubs. The same null default also covers timestamp constants.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlConstTimeStamp prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * Parameters and, in the next overload, variables receive a naming scope and a state vertex. An
   * override could resolve a name against these, but this stub reads neither.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlParameter prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlVariable prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * Collections and constraints get separate stubs. The children array is passed along unread, so
   * no check of its length or null elements happens at this level.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlCollection prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlConstraint prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * Rule-language tests are typed by this overload. The flow-level test further down has its own
   * stub, so overriding one leaves the other returning null.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlTest prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * Class-model nodes, meaning classes and, next, enumerations, enter the same visitor as
   * expressions. Both fall back to null until a subclass maps them to a model type.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromClass prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromEnumeration prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * Reason code lists use the same default. The callback argument, like every other argument here,
   * is never invoked.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlReasonCodeList prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * Functions, rulesets and event rules are the larger containers of the rule language. Each has
   * its own overload, and each returns null unless overridden.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlFunction prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlRuleset prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlEventRule prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * Named objects are handled here. The local variant near the end of the file is a different
   * overload, and overriding one does not affect the other.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlNamedObject prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * Patterns, temporal constraints and rule conditions follow in that order. None of them looks at
   * the children types passed in.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlPattern prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlTemporalConstraints prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlRuleCondition prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * Whole rules are typed by this overload. Because overloads are chosen by static type, a rule
   * passed under a broader declared type would not reach this method.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlRule prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * Variable declarations get their own stub, separate from plain variable references.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlVariableDeclaration prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * Range tests are handled here. The arithmetic, comparison and logical operators follow. For all
   * of these the operand types would arrive in children, and nothing here combines them.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlBetween prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * An override that types arithmetic must read children itself. This stub does not check the
   * array's length or guard against a null array.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlArithmetic prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * Comparisons default to null here as well. A subclass is where any boolean result type would
   * have to be produced.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlComparison prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * Logical connectives get a separate overload from the unary not and negatable forms further
   * down.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlLogical prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * Calls, their arguments (next overload) and bindings each have distinct stubs. So typing a call
   * and typing its individual arguments are separate overrides.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlCall prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlArg prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlBinding prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * Casts and class tests follow. prm is not read, so the target class named by the node is never
   * looked up here.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlCast prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlClassTest prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * Concatenation nodes are typed by this overload and default to null.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlConcat prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * Every-indexed, identifier, indexed and index nodes follow in that order. Each ignores the
   * naming scope, so no identifier resolution happens in this class.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlEveryIndexed prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlIdentifier prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlIndexed prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * Index nodes have their own stub, separate from the indexed expression before it.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlIndex prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * Instantiation expressions are handled here. The assignment and statement variants of
   * instantiation are separate overloads further down.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlInstantiation prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * The implicit "it" reference, member properties and methods follow. Resolving any of them
   * against scope is left to subclasses.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlIt prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlMemberProperty prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlMethod prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * The new and old value references get separate stubs and both default to null.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlNew prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlOld prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * Quantified tests and quantities are typed here. Raw nodes follow with the same default.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlQuantifiedTest prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlQuantity prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlRaw prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * Availability and blank-string tests are further test forms with their own overloads.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlAvailable prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlBlankStringTest prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * Negatable unary expressions and plain not nodes are distinct overloads. Overriding one leaves
   * the other returning null.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlNegatableUnaryExpression prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlNot prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * Unary plus and minus nodes are handled here. As with the binary operators, children goes
   * unread.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlPlusMinusUnary prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * While and until conditions each get their own stub.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlWhile prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlUntil prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * The flow-level test overload, separate from the rule-language test stub above.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromFlowTest prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * Statement-expression nodes from the promx package enter the visitor through this overload.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdModelSrlStatementExpression prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * Receives a whole array of statements as prm rather than a single node. An empty or null array
   * yields the same null as any other input, because the array is never touched.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlStatement[] prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * Case, otherwise and select nodes come next. Each is typed separately, so a subclass handling
   * selects must override all three to cover every branch form.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlCase prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlOtherwise prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlSelect prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * The loop and do stubs follow. The vertex parameter is passed here as everywhere else, but it
   * is not used.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlLoop prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlDo prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * Compound arithmetic assignments, plain assignments and instantiation assignments are three
   * separate overloads.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlArithmeticAssignment prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlAssignment prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlInstantiationAssignment prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * The promx instantiation-assignment statement has its own overload, apart from the
   * rule-language instantiation assignment just above.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdModelSrlInstantiationAssignmentStatement prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * Blocks, create and delete statements return null by default.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlBlock prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlCreate prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlDelete prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * For-each and if statements are handled here. No child types are consulted, so nothing is
   * propagated from the body.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlForEach prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlIf prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * Local named objects are handled here, separately from the named-object stub earlier.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlLocalNamedObject prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * Composite initializers come from the promx package even though their type name carries the
   * rule-language prefix.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlCompositeInitializer prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * Return and throw statements default to null.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlReturn prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlThrow prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * Catch, finally and try each have a stub. Overriding try alone leaves its catch and finally
   * parts untyped.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlCatch prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlFinally prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromSrlTry prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * The flow-level nodes start here: variable, condition, input and assignment. They share the
   * same six-argument shape as the rule-language overloads.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromFlowVariable prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromFlowCondition prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromFlowInput prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromFlowAssignment prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * Takes an array of flow assignments. Like the statement-array overload, it returns null for
   * empty, null or populated arrays alike.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromFlowAssignment[] prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * Single flow events and event sets have separate overloads.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromFlowEvent prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromFlowEventset prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * The array form for flow events. It is distinct from the single-event overload, so a caller
   * holding an array reaches this method instead.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromFlowEvent[] prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * Flows, loops and subprocesses come next, each with its own null default.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromFlowFlow prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromFlowLoop prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromFlowSubprocess prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * Decision branches, the promx branch test conditions (next overload) and decisions are typed
   * separately.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromFlowDecisionBranch prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromFlowBranchTestCondition prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromFlowDecision prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * Tasks and rule flows are the remaining flow nodes.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromFlowTask prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromFlowRuleflow prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * The whole rules project is passed as prm here. The default still reads nothing from it.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdPromRulesProject prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * The decision DAG, its nodes, decision tables and score models from the promx package close the
   * list of overloads.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdModelDecisionDAG prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdModelDecisionDAGNode prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdModelDecisionTable prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * The last overload, for score models, follows the same pattern.
   */
  @Override
  public NdModelType deriveType(NdNamingScope scope, NdStateVertex vertex, NdPromAstNode node, NdModelScoreModel prm, NdModelType[] children, NdVerifierCallback callback) throws NdModelAstException {
    return null;
  }

  /**
   * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that carries
   * the same message. This is needed because a static field initializer such as NAME's cannot
   * throw a checked exception.
   */
  static Class classForName(String name)
  {try{return Class.forName(name);}
  catch (ClassNotFoundException e) {throw new NoClassDefFoundError(e.getMessage());}}

}
