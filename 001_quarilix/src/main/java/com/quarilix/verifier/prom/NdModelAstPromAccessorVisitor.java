/*
 * Declares a visitor-style contract with one pair of overloads for each node type from the rules,
 * flow, bom, repository and promx packages, a hundred and two pairs in all. In each pair,
 * getElements takes the verification context, an expression node, a top-level node of that type
 * and a callback, and returns an NdPromAstNode array or throws NdModelAstException. Its partner
 * continueOnElementError takes the same expression, top-level node and callback plus an
 * NdPromAstNode array and an int, and returns a boolean. The overload that runs is fixed at
 * compile time by the declared type of the top-level argument.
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
 * Extends NdStateTraverserPromSymbolTable, so an implementation also carries that type's members,
 * and a reference to this interface can be used wherever that supertype is expected. No method
 * here has a default body, so every concrete implementer must supply all two hundred and four
 * methods.
 */
public interface NdModelAstPromAccessorVisitor extends NdStateTraverserPromSymbolTable {

   /**
    * This is the first of eight overloads for the NdPromSrlConst types. Each takes a different
    * parameter type, so a constant node reaches the body written for its declared type without any
    * runtime type test at the call site.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlConstBuiltIn topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   /**
    * Unlike getElements, this method declares no checked exception. An implementation therefore
    * cannot throw NdModelAstException or any other checked exception from here; its only outputs
    * are the boolean result and what it does with cb or its own state.
    */
   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlConstBuiltIn topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * Overloads that differ only in the third parameter are told apart by that argument alone. A
    * caller whose variable has a broader declared type must cast it to NdPromSrlConstDate to reach
    * this overload.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlConstDate topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   /**
    * The nodes parameter has the same type as the getElements result, and index is an int. The
    * signature therefore lets a caller pass back the array that getElements produced together with
    * a position in it.
    */
   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlConstDate topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * Passing a literal null as the third argument does not compile without a cast. Both this class
    * parameter and the NdPromSrlStatement[] array parameter are applicable, and neither is more
    * specific than the other.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlConstInteger topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   /**
    * This method receives no verification context, unlike its getElements partner. Any context
    * data the decision needs must reach the implementation another way, for example through its
    * own fields.
    */
   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlConstInteger topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * An implementation may throw NdModelAstException, its subclasses or unchecked exceptions from
    * here, but no other checked exception type.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlConstMoney topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   /**
    * The interface gives true and false no meaning of its own. That meaning is whatever
    * implementers and their callers agree on.
    */
   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlConstMoney topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * Like every getElements overload, this returns NdPromAstNode[]. Callers can handle the results
    * from all node kinds the same way, whichever overload produced them.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlConstReal topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlConstReal topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * Removing this overload need not break callers at compile time. An NdPromSrlConstString
    * argument would bind to any other overload whose parameter type it still satisfies, which
    * quietly changes which code runs.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlConstString topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlConstString topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * NdPromSrlConstTime and NdPromSrlConstTimeStamp have separate entries. An argument declared as
    * one selects the other only if its type is a subtype of that other type.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlConstTime topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlConstTime topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * This is the last of the eight constant overloads. The pairs that follow take parameter,
    * variable and collection node types from the rules package.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlConstTimeStamp topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlConstTimeStamp topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * Each getElements overload pairs with a continueOnElementError whose second parameter has the
    * same type. Changing the type in one signature needs the same change in its partner to keep
    * the pair matched.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlParameter topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlParameter topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromSrlVariable from the rules package. The NdPromFlowVariable overload
    * further down takes a different type from the flow package, and the two are chosen
    * independently.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlVariable topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   /**
    * A caller can pass the same expression and top-level node it gave getElements, since both
    * methods of the pair declare them with identical types.
    */
   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlVariable topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * The cb argument is an NdVerifierCallback in every method of this interface. One callback
    * object can therefore be shared across all calls made for a single top-level node.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlCollection topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlCollection topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * NdPromSrlConstraint and NdPromSrlTemporalConstraints have separate overloads. Which one runs
    * depends only on the declared type the caller holds.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlConstraint topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlConstraint topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * NdPromSrlTest, NdPromSrlClassTest, NdPromSrlQuantifiedTest, NdPromSrlBlankStringTest and
    * NdPromFlowTest each get their own overload. If one of these types extends another, Java picks
    * the most specific applicable overload at the call site.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlTest topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   /**
    * The interface puts no range on index. Keeping it within the bounds of nodes is left to
    * callers and implementations.
    */
   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlTest topLevelNode, NdPromAstNode[] nodes,
                                         int index, NdVerifierCallback cb);

   /**
    * This is the first of two overloads taking a type from the bom package rather than from the
    * rules or flow packages.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromClass topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromClass topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromEnumeration. An enumeration node held under a broader declared type
    * must be cast to select it.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromEnumeration topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromEnumeration topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * The expression argument is typed only as NdPromAstNode in every overload. It therefore plays
    * no part in choosing the overload; only the third argument does.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlReasonCodeList topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlReasonCodeList topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * Adding a new node type means declaring a new pair like this one and implementing both methods
    * in every concrete implementer. No method has a default body to fall back on.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlFunction topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   /**
    * The method names are the same across all pairs, so a call to continueOnElementError is
    * resolved by the declared type of its second argument, just as getElements is resolved by its
    * third.
    */
   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlFunction topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromSrlRuleset. The rule, rule condition and event rule types below
    * each have overloads of their own, so a ruleset argument never lands on them unless it is a
    * subtype of one of them.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlRuleset topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlRuleset topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromSrlEventRule, which is separate from the NdPromSrlRule overload. A
    * caller holding both kinds under a common supertype must cast each one before calling.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlEventRule topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlEventRule topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * NdPromSrlNamedObject and NdPromSrlLocalNamedObject have separate overloads. If the second
    * extends the first, an argument declared as the local type binds to its own, more specific
    * overload.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlNamedObject topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlNamedObject topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromSrlPattern. Like every getElements overload, it may report failure
    * by throwing NdModelAstException instead of returning an array.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlPattern topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlPattern topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromSrlTemporalConstraints, which is a different parameter type from
    * NdPromSrlConstraint despite the similar name.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlTemporalConstraints topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlTemporalConstraints topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromSrlRuleCondition. It is distinct from the flow-package
    * NdPromFlowCondition overload and from the promx NdPromFlowBranchTestCondition overload.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlRuleCondition topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlRuleCondition topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromSrlRule. As with every pair, its partner below must be called with
    * an argument of the same declared type to reach the matching implementation.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlRule topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   /**
    * For this pair, the nodes and index that a caller passes should be the ones it obtained for
    * the same rule node, if the two methods are to work on the same data.
    */
   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlRule topLevelNode, NdPromAstNode[] nodes,
                                         int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromSrlVariableDeclaration. It is separate from the NdPromSrlVariable
    * overload above, so a declaration and a variable reference route to different bodies.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlVariableDeclaration topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlVariableDeclaration topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromSrlBetween. The operator-style types that follow, arithmetic,
    * comparison and logical, also each have an overload of their own.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlBetween topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlBetween topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromSrlArithmetic. The NdPromSrlArithmeticAssignment overload further
    * down is a separate entry, and an argument declared as that type does not select this one
    * unless it is a subtype of NdPromSrlArithmetic.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlArithmetic topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlArithmetic topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromSrlComparison. The return type is the same NdPromAstNode[] as every
    * other overload, so the caller cannot tell from the type alone which overload produced a
    * result.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlComparison topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlComparison topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromSrlLogical. The unary forms NdPromSrlNot and
    * NdPromSrlNegatableUnaryExpression have overloads of their own further down.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlLogical topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlLogical topLevelNode, NdPromAstNode[] nodes,
                                         int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromSrlCall. The NdPromSrlArg overload that follows is a separate
    * entry; an argument node and the call that contains it go to different methods.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlCall topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlCall topLevelNode, NdPromAstNode[] nodes,
                                         int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromSrlArg. It is resolved independently of the NdPromSrlCall overload
    * above.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlArg topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlArg topLevelNode, NdPromAstNode[] nodes,
                                         int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromSrlBinding and declares the same context, expression and callback
    * parameters as every other getElements overload.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlBinding topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlBinding topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromSrlCast. Despite the similar name, it is unrelated to the Java cast
    * a caller may need in order to select an overload.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlCast topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlCast topLevelNode, NdPromAstNode[] nodes,
                                         int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromSrlClassTest. If that type extends NdPromSrlTest, an argument
    * declared as NdPromSrlClassTest binds here rather than to the NdPromSrlTest overload, because
    * this is the more specific match.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlClassTest topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlClassTest topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromSrlConcat. Like all the rules-package overloads, it is selected
    * only when the argument's declared type is NdPromSrlConcat or a subtype of it.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlConcat topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlConcat topLevelNode, NdPromAstNode[] nodes,
                                         int index, NdVerifierCallback cb);


   /**
    * NdPromSrlEveryIndexed, NdPromSrlIndexed and NdPromSrlIndex each have a separate overload.
    * Similar names do not make them interchangeable when overloads are resolved.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlEveryIndexed topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;

   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlEveryIndexed topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromSrlIdentifier. An identifier node held as NdPromAstNode must be
    * cast before this overload can be reached.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlIdentifier topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlIdentifier topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromSrlIndexed. It is distinct from the NdPromSrlEveryIndexed overload
    * above and from the NdPromSrlIndex overload below.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlIndexed topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlIndexed topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromSrlIndex. Its partner uses the same int index parameter as every
    * other pair, which is unrelated to this node type.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlIndex topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlIndex topLevelNode, NdPromAstNode[] nodes,
                                         int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromSrlInstantiation. The NdPromSrlInstantiationAssignment and
    * NdModelSrlInstantiationAssignmentStatement overloads further down are separate entries.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlInstantiation topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlInstantiation topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromSrlIt, and it follows the same contract as every other getElements
    * overload.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlIt topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlIt topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromSrlMemberProperty. It sits next to the NdPromSrlMethod overload,
    * but the two parameter types are resolved independently.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlMemberProperty topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlMemberProperty topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromSrlMethod. It has no connection to Java reflection types of a
    * similar name, because the parameter type is the imported rules-package class.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlMethod topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlMethod topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * NdPromSrlNew and NdPromSrlOld each have their own overload. An argument declared as one never
    * selects the other unless one type is a subtype of the other.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlNew topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlNew topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromSrlOld and is the partner entry to the NdPromSrlNew overload above.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlOld topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlOld topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);


   /**
    * This overload takes NdPromSrlQuantifiedTest. It is another test-like type with its own entry,
    * resolved by the declared type of the argument.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlQuantifiedTest topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlQuantifiedTest topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromSrlQuantity. The name differs from NdPromSrlQuantifiedTest by only
    * a few letters, so check the import when editing either one.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlQuantity topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlQuantity topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);


   /**
    * This overload takes NdPromSrlRaw. Any exception raised while producing its array must be
    * NdModelAstException, a subclass of it, or unchecked.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlRaw topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlRaw topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);


   /**
    * This overload takes NdPromSrlAvailable, with the same parameter order as every other
    * getElements: context, expression, top-level node, callback.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlAvailable topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlAvailable topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);


   /**
    * This overload takes NdPromSrlBlankStringTest. Its partner below is selected the same way, by
    * the declared type of its second argument.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlBlankStringTest topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlBlankStringTest topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);


   /**
    * This overload takes NdPromSrlNegatableUnaryExpression. If NdPromSrlNot or
    * NdPromSrlPlusMinusUnary extend it, arguments declared as those types still bind to their own,
    * more specific overloads below.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlNegatableUnaryExpression topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   /**
    * Like every continueOnElementError, this one declares no exceptions. Callers can invoke it
    * without a try block for checked exceptions.
    */
   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlNegatableUnaryExpression topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromSrlNot. It is resolved separately from the NdPromSrlLogical
    * overload above.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlNot topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlNot topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromSrlPlusMinusUnary. It is the last of the unary-style overloads
    * before the loop condition types.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlPlusMinusUnary topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlPlusMinusUnary topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * NdPromSrlWhile and NdPromSrlUntil have separate overloads. Both are distinct from the
    * NdPromSrlLoop, NdPromSrlDo and NdPromSrlForEach entries further down.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlWhile topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlWhile topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromSrlUntil and is resolved independently of NdPromSrlWhile.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlUntil topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlUntil topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromFlowTest from the flow package. It sits among the rules-package
    * overloads but is a different type from NdPromSrlTest.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromFlowTest topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromFlowTest topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * This overload takes NdModelSrlStatementExpression from the promx package. It is separate from
    * the NdPromSrlStatement[] overload that follows.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdModelSrlStatementExpression topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdModelSrlStatementExpression topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * This overload takes an array, NdPromSrlStatement[]. A single statement never selects it, and
    * an array argument matches only array-typed overloads, so a caller holding a statement list
    * reaches this body rather than any single-node one.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlStatement[] topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   /**
    * Here both nodes and topLevelNode are arrays. Which array index refers to is left to callers
    * and implementations, because the interface does not say.
    */
   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlStatement[] topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromSrlCase. NdPromSrlOtherwise and NdPromSrlSelect follow with
    * overloads of their own.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlCase topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlCase topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromSrlOtherwise. It is resolved independently of the NdPromSrlCase
    * overload.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlOtherwise topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlOtherwise topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromSrlSelect, and it throws NdModelAstException in the same way as
    * every other getElements overload.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlSelect topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlSelect topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);


   /**
    * This overload takes NdPromSrlLoop from the rules package. The flow-package NdPromFlowLoop
    * overload is a separate entry further down.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlLoop topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlLoop topLevelNode, NdPromAstNode[] nodes,
                                         int index, NdVerifierCallback cb);


   /**
    * This overload takes NdPromSrlDo. It is distinct from the NdPromSrlWhile and NdPromSrlUntil
    * overloads above.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlDo topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlDo topLevelNode, NdPromAstNode[] nodes,
                                         int index, NdVerifierCallback cb);


   /**
    * This overload takes NdPromSrlArithmeticAssignment. It is resolved separately from both
    * NdPromSrlArithmetic and NdPromSrlAssignment.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlArithmeticAssignment topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlArithmeticAssignment topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromSrlAssignment. The flow-package NdPromFlowAssignment overloads, one
    * for a single node and one for an array, are different entries.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlAssignment topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlAssignment topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromSrlInstantiationAssignment from the rules package. The next pair
    * takes NdModelSrlInstantiationAssignmentStatement from promx, and the two are separate types.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlInstantiationAssignment topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlInstantiationAssignment topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);


   /**
    * This overload takes NdModelSrlInstantiationAssignmentStatement from the promx package. An
    * argument declared as the rules-package NdPromSrlInstantiationAssignment does not reach it
    * unless that type is a subtype of this one.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdModelSrlInstantiationAssignmentStatement topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   /**
    * This partner takes the promx statement type. Its second parameter must match the getElements
    * overload above for the pair to line up.
    */
   public boolean continueOnElementError(NdPromAstNode expression, NdModelSrlInstantiationAssignmentStatement topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);


   /**
    * This overload takes NdPromSrlBlock, a single node. The NdPromSrlStatement[] array overload
    * above is a separate entry.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlBlock topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlBlock topLevelNode, NdPromAstNode[] nodes,
                                         int index, NdVerifierCallback cb);


   /**
    * NdPromSrlCreate and NdPromSrlDelete have separate overloads, and each is selected only by its
    * own declared type.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlCreate topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlCreate topLevelNode, NdPromAstNode[] nodes,
                                         int index, NdVerifierCallback cb);


   /**
    * This overload takes NdPromSrlDelete and follows the same parameter order as every other
    * getElements overload.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlDelete topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlDelete topLevelNode, NdPromAstNode[] nodes,
                                         int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromSrlForEach. It is distinct from NdPromSrlLoop, NdPromSrlWhile and
    * the flow loop overload.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlForEach topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlForEach topLevelNode, NdPromAstNode[] nodes,
                                         int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromSrlIf. Like all overloads, it runs only when the caller's argument
    * is declared as NdPromSrlIf or one of its subtypes.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlIf topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlIf topLevelNode, NdPromAstNode[] nodes,
                                         int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromSrlLocalNamedObject. If that type extends NdPromSrlNamedObject,
    * this overload wins for arguments declared as the local type.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlLocalNamedObject topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlLocalNamedObject topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);


   /**
    * This overload takes NdPromSrlCompositeInitializer. Although its name starts like the
    * rules-package types, it is imported from the promx package.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlCompositeInitializer topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   /**
    * This partner's second parameter is the promx NdPromSrlCompositeInitializer, the same type as
    * in its getElements overload.
    */
   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlCompositeInitializer topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);


   /**
    * This overload takes NdPromSrlReturn. NdPromSrlThrow, NdPromSrlCatch, NdPromSrlFinally and
    * NdPromSrlTry follow, each with its own overload.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlReturn topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlReturn topLevelNode, NdPromAstNode[] nodes,
                                         int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromSrlThrow. It is unrelated to the Java exceptions that getElements
    * itself may throw.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlThrow topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlThrow topLevelNode, NdPromAstNode[] nodes,
                                         int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromSrlCatch. A catch node reaches this body only when it is declared
    * as NdPromSrlCatch or one of its subtypes.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlCatch topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlCatch topLevelNode, NdPromAstNode[] nodes,
                                         int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromSrlFinally and is resolved independently of the NdPromSrlTry
    * overload.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlFinally topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlFinally topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);


   /**
    * This overload takes NdPromSrlTry, the last rules-package statement overload before the
    * flow-package types begin.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromSrlTry topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromSrlTry topLevelNode, NdPromAstNode[] nodes,
                                         int index, NdVerifierCallback cb);


   /**
    * This is the first of the flow-package overloads. It takes NdPromFlowVariable, which is
    * distinct from the rules-package NdPromSrlVariable.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromFlowVariable topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromFlowVariable topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);


   /**
    * This overload takes NdPromFlowCondition. It is separate from NdPromSrlRuleCondition and from
    * the promx NdPromFlowBranchTestCondition.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromFlowCondition topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromFlowCondition topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromFlowInput, with the same context, expression and callback
    * parameters as every other overload.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromFlowInput topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromFlowInput topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);


   /**
    * This overload takes a single NdPromFlowAssignment. An NdPromFlowAssignment[] argument selects
    * the array overload below instead.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromFlowAssignment topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromFlowAssignment topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);


   /**
    * This array overload takes NdPromFlowAssignment[]. Java arrays are covariant, so an array
    * whose declared element type is a subtype of NdPromFlowAssignment also matches here.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromFlowAssignment[] topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   /**
    * topLevelNode is an array here as well. The interface does not link the length of that array
    * to nodes or to the range of index.
    */
   public boolean continueOnElementError(NdPromAstNode expression, NdPromFlowAssignment[] topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * This overload takes a single NdPromFlowEvent. The NdPromFlowEvent[] and NdPromFlowEventset
    * overloads below are separate entries.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromFlowEvent topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromFlowEvent topLevelNode, NdPromAstNode[] nodes,
                                         int index, NdVerifierCallback cb);


   /**
    * This overload takes NdPromFlowEventset. Despite the name, it is a single-node type, not one
    * of the array overloads.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromFlowEventset topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromFlowEventset topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * This overload takes an NdPromFlowEvent[] array. As with the other array overloads, a single
    * event never selects it.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromFlowEvent[] topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromFlowEvent[] topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromFlowFlow. It is resolved separately from NdPromFlowRuleflow and
    * NdPromFlowSubprocess.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromFlowFlow topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromFlowFlow topLevelNode, NdPromAstNode[] nodes,
                                         int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromFlowLoop from the flow package. It is distinct from the
    * rules-package NdPromSrlLoop overload.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromFlowLoop topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromFlowLoop topLevelNode, NdPromAstNode[] nodes,
                                         int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromFlowSubprocess. It is separate from the NdPromFlowFlow overload
    * unless one of the two types extends the other.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromFlowSubprocess topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromFlowSubprocess topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromFlowDecisionBranch. It is distinct from the NdPromFlowDecision
    * overload further down.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromFlowDecisionBranch topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromFlowDecisionBranch topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromFlowBranchTestCondition. Although its name starts like the
    * flow-package types, it is imported from the promx package.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromFlowBranchTestCondition topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromFlowBranchTestCondition topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromFlowDecision. An argument declared as NdPromFlowDecisionBranch does
    * not reach it unless that type is a subtype of NdPromFlowDecision.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromFlowDecision topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromFlowDecision topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromFlowTask, with the same exception contract as every getElements
    * overload.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromFlowTask topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromFlowTask topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromFlowRuleflow, the last of the flow-package overloads.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromFlowRuleflow topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   public boolean continueOnElementError(NdPromAstNode expression, NdPromFlowRuleflow topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * This overload takes NdPromRulesProject from the repository package root rather than one of
    * its objects subpackages.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdPromRulesProject topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;


   /**
    * Like every partner, this one declares its arguments in the order expression, top-level node,
    * nodes, index, callback. This order differs from getElements, which puts the context first.
    */
   public boolean continueOnElementError(NdPromAstNode expression, NdPromRulesProject topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);


   /**
    * This is the first of six overloads for promx model types. NdModelDecisionDAG and
    * NdModelDecisionDAGNode are separate entries, so a graph and one of its nodes route to
    * different bodies.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdModelDecisionDAG topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;

   public boolean continueOnElementError(NdPromAstNode expression, NdModelDecisionDAG topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * This overload takes NdModelDecisionDAGNode and is resolved independently of the
    * NdModelDecisionDAG overload.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdModelDecisionDAGNode topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;

   public boolean continueOnElementError(NdPromAstNode expression, NdModelDecisionDAGNode topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * This overload takes NdModelDecisionTree. It is separate from the NdModelDecisionTreeNode
    * overload and from the DAG overloads.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdModelDecisionTree topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;

   public boolean continueOnElementError(NdPromAstNode expression, NdModelDecisionTree topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * This overload takes NdModelDecisionTreeNode. A tree node selects this body only if it is
    * declared as this type or one of its subtypes.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdModelDecisionTreeNode topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;

   public boolean continueOnElementError(NdPromAstNode expression, NdModelDecisionTreeNode topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * This overload takes NdModelDecisionTable, and it follows the same contract as every other
    * getElements overload.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdModelDecisionTable topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;

   public boolean continueOnElementError(NdPromAstNode expression, NdModelDecisionTable topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);


   /**
    * This last overload takes NdModelScoreModel. A new node type added after it needs both a
    * getElements and a continueOnElementError declaration to keep the one-to-one pairing.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl context, NdPromAstNode expression,
                                      NdModelScoreModel topLevelNode, NdVerifierCallback cb)
      throws NdModelAstException;

   /**
    * This is the partner of the NdModelScoreModel overload. Like every continueOnElementError, it
    * returns a boolean and declares no checked exceptions.
    */
   public boolean continueOnElementError(NdPromAstNode expression, NdModelScoreModel topLevelNode,
                                         NdPromAstNode[] nodes, int index, NdVerifierCallback cb);

   /**
    * Interface fields are implicitly public, static and final. Class.getName() returns the fully
    * qualified binary name, here "com.quarilix.verifier.prom.NdModelAstPromAccessorVisitor". The
    * value is computed when the interface is initialised, not inlined as a compile-time constant,
    * so moving or renaming the interface updates it without recompiling users.
    */
   String NAME =  NdModelAstPromAccessorVisitor.class.getName();
}
