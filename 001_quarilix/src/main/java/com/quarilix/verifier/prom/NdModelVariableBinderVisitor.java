/*
 * Declares one operation, bindVariable, overloaded once per node type a caller may hand it. The
 * node types span rule-language statements and expressions, flow elements, business-object classes
 * and enumerations, a rules project, and the verifier's own decision DAG, tree, table and
 * score-model types. Every overload takes the same surrounding arguments: a state vertex, one
 * NdModelVariable, an NdModelVariable array and a verifier callback. Each returns an
 * NdModelVariable or throws NdModelAstException. Java picks the overload at compile time from the
 * declared type of the node argument, not from the runtime class of the object passed.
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
import com.quarilix.verifier.cfa.NdModelVariable;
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
 * Because this extends NdStateTraverserPromSymbolTable, a concrete implementer has to supply every
 * abstract method inherited from it as well as every bindVariable overload below. An instance can
 * be passed wherever the superinterface is expected. The superinterface is named without an
 * import, so Java resolves it in this same package. Adding an overload here without a default body
 * stops every existing non-abstract implementer from compiling until it provides the new method.
 */
public interface NdModelVariableBinderVisitor extends NdStateTraverserPromSymbolTable
{

  /**
   * Holds the fully qualified name from Class.getName(), here
   * "com.quarilix.verifier.prom.NdModelVariableBinderVisitor". The constant follows the interface
   * if it is renamed or moved. Code that reads this constant then needs no edit, but any stored
   * copy of the old string will no longer match.
   */
  public static final String NAME = NdModelVariableBinderVisitor.class.getName();

  /**
   * A literal null for the node argument cannot compile against this set of overloads. Null fits
   * every one of them, and no single parameter type is a subtype of all the others, because class
   * types and array types both appear. A caller must cast it instead. A typed variable that holds
   * null selects the overload for its declared type and passes null on to the implementation.
   */
  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlConstBuiltIn theConstBuiltIn, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  /**
   * theVariableStack is an array, so the implementation receives the caller's own array object
   * rather than a copy. Any element the implementation assigns is visible to the caller after the
   * call returns. The callee cannot change the array's length.
   */
  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlConstDate theConstDate, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  /**
   * An implementation may narrow the return type to a subclass of NdModelVariable. It may also
   * declare fewer checked exceptions, or subclasses of NdModelAstException, in its throws clause.
   * It cannot add any other checked exception, so an implementation that needs to report another
   * failure has to wrap it.
   */
  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlConstInteger theConstInteger, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  /**
   * The constant overloads are separate methods with no shared entry point in this interface. Code
   * walking an expression whose constant kind it does not know statically needs its own type test
   * or a dispatch step on the node before it can reach the matching overload.
   */
  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlConstMoney theConstMoney, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  /**
   * A node reference whose declared type matches none of the parameter types listed here fails at
   * compile time rather than at run time. This holds even when the object it points to at run time
   * is one of these types.
   */
  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlConstReal theConstReal, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlConstString theConstString, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  /**
   * NdPromSrlConstTime and NdPromSrlConstTimeStamp get separate overloads. If one type extended
   * the other, an argument declared as the narrower type would bind here or at the next overload
   * by its own type. The same object held as the wider type would bind to the wider type's
   * overload.
   */
  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlConstTime theConstTime, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlConstTimeStamp theConstTimeStamp, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  /**
   * NdPromSrlParameter and NdPromSrlVariable, the nodes bound by this overload and the next, come
   * from the rules package. NdModelVariable, used for the store, the stack and the return value,
   * is imported from com.quarilix.verifier.cfa. Keep the two apart when reading call sites.
   */
  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlParameter theParameter, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlVariable theVariable, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  /**
   * NdPromSrlCollection is a rules-package node. The collection overload, like the others, shares
   * the trailing store, stack and callback parameters, so a caller already holding those for a
   * parent node can pass them straight through.
   */
  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlCollection theCollection, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlConstraint theConstraint, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  /**
   * If NdPromSrlComparison, NdPromSrlClassTest, NdPromSrlBlankStringTest or
   * NdPromSrlQuantifiedTest extend NdPromSrlTest, a node held in a variable declared as
   * NdPromSrlTest reaches this overload, even when its runtime class has its own overload below.
   * The more specific overload is taken only when the argument's declared type is that subtype.
   */
  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlTest theTest, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  /**
   * NdPromClass and NdPromEnumeration are the only node types here taken from the bom package.
   * Every other node type comes from the flow or rules packages, from com.quarilix.verifier.promx,
   * or, for the rules project, from com.quarilix.template.repository itself.
   */
  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromClass theClass, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromEnumeration theEnumeration, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlReasonCodeList theReasonCodeList, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  /**
   * The function, ruleset and event-rule overloads are independent methods. Narrowing or widening
   * the declared type of an argument at a call site can silently move that call to a different
   * overload on recompilation.
   */
  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlFunction theFunction, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlRuleset theRuleset, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlEventRule theEventRule, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  /**
   * NdPromSrlNamedObject and NdPromSrlLocalNamedObject each get an overload. If the local type
   * extends the named one, which overload runs depends only on how the caller declared its
   * reference, not on the object itself.
   */
  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlNamedObject theNamedObject, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlPattern thePattern, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  /**
   * The temporal-constraints overload keeps the same parameter order as all the others. Only its
   * line wrapping differs, so implementations can share a common body shape across overloads.
   */
  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlTemporalConstraints theTemporalConstraints,
                                       NdModelVariable theVariableStore, NdModelVariable[] theVariableStack, NdVerifierCallback theCallback )
      throws NdModelAstException;

  /**
   * NdPromSrlRuleCondition and NdPromSrlRule are bound by separate overloads. A caller that
   * handles a rule and wants its condition bound too has to call the condition overload itself,
   * unless the implementation of the rule overload does so. Which of these happens is not fixed by
   * this interface.
   */
  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlRuleCondition theRuleCondition, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlRule theRule, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  /**
   * NdPromSrlVariableDeclaration is a rules-package node distinct from NdPromSrlVariable. A
   * declaration and a reference to the declared variable therefore reach different overloads.
   */
  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlVariableDeclaration theVariableDeclaration,
                                       NdModelVariable theVariableStore, NdModelVariable[] theVariableStack, NdVerifierCallback theCallback )
      throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlBetween theBetween, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  /**
   * This parameter is named the, unlike its siblings. Parameter names are not part of a method's
   * signature, so implementers may use any name and renaming it here affects no caller or
   * implementation.
   */
  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlArithmetic the, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlComparison theComparison, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlLogical theLogical, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  /**
   * NdPromSrlCall and NdPromSrlArg are bound by separate overloads. Binding a call's arguments one
   * by one goes through the NdPromSrlArg overload each time, with the same store, stack and
   * callback threaded through.
   */
  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlCall theCall, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlArg theArg, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlBinding theBinding, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlCast theCast, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlClassTest theClassTest, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlConcat theConcat, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  /**
   * If NdPromSrlEveryIndexed extends NdPromSrlIndexed, an argument declared as the wider type
   * lands at the NdPromSrlIndexed overload two methods down. The every-indexed overload is reached
   * only through a reference declared with its own type.
   */
  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlEveryIndexed theEveryIndexed, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlIdentifier theIdentifier, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlIndexed theIndexed, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  /**
   * NdPromSrlIndex and NdPromSrlIndexed are distinct overloads. Confusing the two at a call site
   * is caught at compile time only if the argument's declared type fits just one of them.
   */
  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlIndex theIndex, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlInstantiation theInstantiation, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlIt theIt, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlMemberProperty theMemberProperty, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  /**
   * The member-property and method overloads sit side by side. A property access and a method
   * invocation on the same object are bound by different methods, chosen by the node's declared
   * type.
   */
  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlMethod theMethod, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlNew theNew, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  /**
   * NdPromSrlNew and NdPromSrlOld have their own overloads, separate from the identifier and
   * member-property ones. Each must be passed under its own declared type to reach its own binder.
   */
  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlOld theOld, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlQuantifiedTest theQuantifiedTest, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlQuantity theQuantity, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  /**
   * NdPromSrlRaw gets an overload like any typed node. Callers pass it with the same store, stack
   * and callback arguments as the structured expression nodes.
   */
  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlRaw theRaw, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlAvailable theAvailable, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlBlankStringTest theBlankStringTest, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  /**
   * If NdPromSrlNot or NdPromSrlPlusMinusUnary extend NdPromSrlNegatableUnaryExpression, a
   * reference declared as that wider type reaches this overload. The narrower overloads that
   * follow are then used only when the declared type is the subtype itself.
   */
  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlNegatableUnaryExpression theNegatableUnaryExpression,
                                       NdModelVariable theVariableStore, NdModelVariable[] theVariableStack, NdVerifierCallback theCallback )
      throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlNot theNot, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlPlusMinusUnary thePlusMinusUnary, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  /**
   * The while, until, loop, do and for-each nodes each have their own overload. If some of them
   * extend NdPromSrlLoop, a reference declared as NdPromSrlLoop always binds through the loop
   * overload, whatever the runtime class.
   */
  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlWhile theWhile, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlUntil theUntil, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  /**
   * NdPromFlowTest comes from the flow package and is bound separately from the rules-package
   * NdPromSrlTest overload. A flow test reaches the rules-package test overload only if its
   * declared type is NdPromSrlTest.
   */
  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromFlowTest theFlowTest, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  /**
   * NdModelSrlStatementExpression is imported from com.quarilix.verifier.promx, not from the rules
   * package. Verifier-side statement wrappers are bound through their own overload rather than any
   * rules-package one.
   */
  public NdModelVariable bindVariable( NdStateVertex theVertex, NdModelSrlStatementExpression theStatementExpression,
                                       NdModelVariable theVariableStore, NdModelVariable[] theVariableStack, NdVerifierCallback theCallback )
      throws NdModelAstException;

  /**
   * Java arrays are covariant, so an array whose component type is a subclass of
   * NdPromSrlStatement is accepted here. A zero-length array is also a valid argument. No overload
   * takes a single NdPromSrlStatement, so a lone statement must be wrapped in an array, unless its
   * declared type has an overload of its own.
   */
  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlStatement[] theStatements, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlCase theCase, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlOtherwise theOtherwise, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  /**
   * NdPromSrlSelect, NdPromSrlCase and NdPromSrlOtherwise each get their own overload. Binding a
   * select's parts one at a time takes one call per part, each with a reference typed as that
   * part.
   */
  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlSelect theSelect, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlLoop theLoop, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlDo theDo, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  /**
   * The arithmetic-assignment, assignment and instantiation-assignment nodes come from the rules
   * package. The instantiation-assignment statement two overloads down is imported from
   * com.quarilix.verifier.promx. The two instantiation forms therefore reach different methods
   * even though their names are close.
   */
  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlArithmeticAssignment theArithmeticAssignment,
                                       NdModelVariable theVariableStore, NdModelVariable[] theVariableStack, NdVerifierCallback theCallback )
      throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlAssignment theAssignment, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlInstantiationAssignment theInstantiationAssignment,
                                       NdModelVariable theVariableStore, NdModelVariable[] theVariableStack, NdVerifierCallback theCallback )
      throws NdModelAstException;

  /**
   * NdModelSrlInstantiationAssignmentStatement is the verifier-side counterpart in the promx
   * package. An object of that type reaches this overload rather than the rules-package
   * NdPromSrlInstantiationAssignment one only when it is declared with its own type.
   */
  public NdModelVariable bindVariable( NdStateVertex theVertex, NdModelSrlInstantiationAssignmentStatement theInstantiationAssignmentStatement,
                                       NdModelVariable theVariableStore, NdModelVariable[] theVariableStack, NdVerifierCallback theCallback )
      throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlBlock theBlock, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  /**
   * NdPromSrlCreate and NdPromSrlDelete are bound by separate overloads that share the same
   * trailing parameters. Code handling both can route them through one helper that passes the
   * store, stack and callback unchanged.
   */
  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlCreate theCreate, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlDelete theDelete, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlForEach theForEach, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlIf theIf, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlLocalNamedObject theLocalNamedObject, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  /**
   * Although its name carries the NdPromSrl prefix, NdPromSrlCompositeInitializer is imported from
   * com.quarilix.verifier.promx, not from the rules package. Moving either package affects this
   * import separately from the rules imports.
   */
  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlCompositeInitializer theCompositeInitializer,
                                       NdModelVariable theVariableStore, NdModelVariable[] theVariableStack, NdVerifierCallback theCallback )
      throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlReturn theReturn, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlThrow theThrow, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  /**
   * The try, catch and finally nodes each have their own overload. Binding a complete try
   * statement through these methods means one call per part, each made with a reference typed as
   * that part.
   */
  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlCatch theCatch, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlFinally theFinally, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromSrlTry theTry, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  /**
   * The flow-variable, flow-condition and flow-input overloads take flow-package nodes. They are
   * unrelated by package to the rules-package variable and condition types bound further up.
   */
  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromFlowVariable theFlowVariable, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromFlowCondition theFlowCondition, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromFlowInput theFlowInput, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromFlowAssignment theFlowAssignment, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  /**
   * The array overloads are not varargs. Callers must build the NdPromFlowAssignment array
   * explicitly, and passing several assignments as separate arguments will not compile. An array
   * argument never matches the single-assignment overload above, and a single assignment never
   * matches this one.
   */
  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromFlowAssignment[] theFlowAssignments, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromFlowEvent theFlowEvent, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromFlowEventset theFlowEventset, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  /**
   * As with the assignments, a single NdPromFlowEvent and an NdPromFlowEvent array reach different
   * overloads. An NdPromFlowEventset has its own overload and is not accepted in place of either.
   */
  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromFlowEvent[] theFlowEvents, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromFlowFlow theFlowFlow, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromFlowLoop theFlowLoop, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  /**
   * The flow, loop and subprocess overloads each take a distinct flow-package node type. None of
   * them accepts an array, so containers of these nodes are bound element by element.
   */
  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromFlowSubprocess theFlowSubprocess, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromFlowDecisionBranch theFlowDecisionBranch, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  /**
   * Despite its NdPromFlow prefix, NdPromFlowBranchTestCondition is imported from
   * com.quarilix.verifier.promx, not from the flow package. It therefore sits in a different
   * package from NdPromFlowDecisionBranch and NdPromFlowDecision, which are bound by the
   * neighbouring overloads.
   */
  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromFlowBranchTestCondition theFlowBranchTestCondition,
                                       NdModelVariable theVariableStore, NdModelVariable[] theVariableStack, NdVerifierCallback theCallback )
      throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromFlowDecision theFlowDecision, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  /**
   * NdPromFlowTask and NdPromFlowRuleflow are separate flow-package types. An object declared as
   * one cannot reach the other's overload without a cast, and a cast succeeds only if the runtime
   * class allows it.
   */
  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromFlowTask theFlowTask, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromFlowRuleflow theRuleflow, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  /**
   * NdPromRulesProject is imported from com.quarilix.template.repository itself rather than one
   * of its objects subpackages. It is the only such parameter type here.
   */
  public NdModelVariable bindVariable( NdStateVertex theVertex, NdPromRulesProject theRulesProject, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  /**
   * The decision-model overloads from here to the end take types from com.quarilix.verifier.promx.
   * Each structure and its node type, such as the DAG and its node or the tree and its node, are
   * bound by separate overloads.
   */
  public NdModelVariable bindVariable( NdStateVertex theVertex, NdModelDecisionDAG theDecisionDAG, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdModelDecisionDAGNode theDecisionDAGNode, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdModelDecisionTree theDecisionTree, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  /**
   * NdModelDecisionTreeNode and NdModelDecisionDAGNode are distinct parameter types. Which binder
   * a node reaches depends solely on the declared type at the call site, with no run-time check
   * between the two.
   */
  public NdModelVariable bindVariable( NdStateVertex theVertex, NdModelDecisionTreeNode theDecisionTreeNode, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  public NdModelVariable bindVariable( NdStateVertex theVertex, NdModelDecisionTable theDecisionTable, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;

  /**
   * NdModelScoreModel, like NdModelDecisionTable, has its own overload alongside the DAG and tree
   * ones. A caller that handles all four kinds needs a type test or a dispatch method on the model
   * object to select the matching call.
   */
  public NdModelVariable bindVariable( NdStateVertex theVertex, NdModelScoreModel theScoreModel, NdModelVariable theVariableStore,
                                       NdModelVariable[] theVariableStack, NdVerifierCallback theCallback ) throws NdModelAstException;
}
