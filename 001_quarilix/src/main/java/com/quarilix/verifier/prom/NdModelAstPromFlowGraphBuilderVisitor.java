/*
 * Declares a callback contract over many model element types that returns NdControlFlowGraph
 * values. Each type has an overloaded pair. enterBranchingScope takes the AST node, the typed
 * element and an NdFlowContext. leaveBranchingScope takes the same three plus an array of child
 * NdControlFlowGraph values and returns one NdControlFlowGraph. Java fixes which overload runs at
 * compile time from the declared type of the target argument, not from its runtime class. Only
 * enter has no result, so anything it prepares must travel through the context or the implementing
 * object. The interface sets no call order between enter and leave, and it also inherits every
 * member of NdStateTraverserPromSymbolTable.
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
import com.quarilix.verifier.cfa.NdFlowContext;
import com.quarilix.verifier.cfg.NdControlFlowGraph;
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
 * Every method is marked public explicitly, which interface methods already are implicitly, and an
 * implementing class must still declare each override public because Java forbids narrowing
 * access. There are many abstract methods and no default bodies here, so this type cannot be the
 * target of a lambda. Any implementation is a class, possibly abstract, that must also supply
 * whatever NdStateTraverserPromSymbolTable leaves abstract.
 */
public interface NdModelAstPromFlowGraphBuilderVisitor extends NdStateTraverserPromSymbolTable
{
   /**
    * Interface fields are implicitly public static final. getName returns the fully qualified
    * binary name, "com.quarilix.verifier.prom.NdModelAstPromFlowGraphBuilderVisitor". If the
    * interface is renamed or moved, this value changes with it, and so does any lookup keyed by
    * it.
    */
   public static final String NAME = NdModelAstPromFlowGraphBuilderVisitor.class.getName();
   
   // Expressions

   public void enterBranchingScope( NdPromAstNode node, NdPromSrlConstBuiltIn target, NdFlowContext flowContext );
   /**
    * leave receives the same node, target and context as enter plus childFlows, and hands back one
    * graph. The signature fixes no length, order or null rule for childFlows and does not forbid a
    * null result. A caller that reads the returned graph, or an implementation that reads
    * childFlows[0], depends on the other side's behaviour rather than on this contract.
    */
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlConstBuiltIn target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );

   /**
    * enter returns nothing, so any state it sets up for a later leave must live in the
    * implementing object or in flowContext; the caller gets no handle back from this call.
    */
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlConstDate target, NdFlowContext flowContext );
   /**
    * Binding is static. In leaveBranchingScope(n, d, ctx, kids) with d declared as
    * NdPromSrlConstDate, Java picks this overload at compile time. If d were declared as some
    * wider type, the same call would bind to whichever overload accepts that type, or fail to
    * compile, whatever class d holds at run time.
    */
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlConstDate target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );

   public void enterBranchingScope( NdPromAstNode node, NdPromSrlConstInteger target, NdFlowContext flowContext );
   /**
    * A literal null as target does not compile, because it fits this overload, the array overloads
    * and the others equally. Writing (NdPromSrlConstInteger) null binds here, and the
    * implementation then receives a null target.
    */
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlConstInteger target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );

   public void enterBranchingScope( NdPromAstNode node, NdPromSrlConstMoney target, NdFlowContext flowContext );
   /**
    * childFlows arrives as a reference to the caller's own array. If an implementation stores into
    * it, for example childFlows[0] = g, the caller sees that change after the call returns.
    */
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlConstMoney target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );

   public void enterBranchingScope( NdPromAstNode node, NdPromSrlConstReal target, NdFlowContext flowContext );
   /**
    * An implementation may declare a narrower return type than NdControlFlowGraph for this or any
    * other leave overload, since Java allows covariant returns. Callers going through this
    * interface still see only NdControlFlowGraph.
    */
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlConstReal target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );

   public void enterBranchingScope( NdPromAstNode node, NdPromSrlConstString target, NdFlowContext flowContext );
   /**
    * NdPromSrlConstString is its own type, and no overload here takes java.lang.String, so a plain
    * Java string cannot be passed as target at all.
    */
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlConstString target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlConstTime target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlConstTime target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlConstTimeStamp target, NdFlowContext flowContext );
   /**
    * NdPromSrlConstTime and NdPromSrlConstTimeStamp each get an overload. If one were a subtype of
    * the other, an argument declared as the narrower type would bind to its own overload as the
    * more specific one. The same object held in a variable of the wider type would bind to the
    * wider overload instead.
    */
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlConstTimeStamp target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );

   public void enterBranchingScope( NdPromAstNode node, NdPromSrlParameter target, NdFlowContext flowContext );
   /**
    * node and target are passed separately, and nothing in the signature ties one to the other;
    * keeping the two consistent rests with the caller.
    */
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlParameter target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );

   public void enterBranchingScope( NdPromAstNode node, NdPromSrlVariable target, NdFlowContext flowContext );
   /**
    * NdPromSrlVariable here and NdPromFlowVariable in the flow group come from different packages
    * and are different parameter types. A call therefore reaches one or the other purely by which
    * of the two types its argument is declared as.
    */
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlVariable target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );

   public void enterBranchingScope( NdPromAstNode node, NdPromSrlCollection target, NdFlowContext flowContext );
   /**
    * flowContext has the same type in enter and leave. When a caller passes one instance to both,
    * changes that enter makes to its fields are visible in leave, because only the reference is
    * copied.
    */
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlCollection target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlConstraint target, NdFlowContext flowContext );
   /**
    * None of these declarations has a default body. Adding another target type as a new overload
    * makes any concrete implementing class that does not inherit a body for it fail to compile
    * until it overrides the new method.
    */
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlConstraint target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlTest target, NdFlowContext flowContext );
   /**
    * Adding an overload whose parameter type is a subtype of an existing one, such as a subtype of
    * NdPromSrlTest, can quietly change which method existing call sites reach once they are
    * recompiled. Java then picks the most specific applicable overload, so calls declared with the
    * subtype move to the new method.
    */
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlTest target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );

   // Model Classes
   
   public void enterBranchingScope( NdPromAstNode node, NdPromClass target, NdFlowContext flowContext );
   /**
    * Removing an overload such as this one does not always break callers. If another overload
    * accepts a supertype of the argument's declared type, the call silently binds to that one
    * after recompilation.
    */
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromClass target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromEnumeration target, NdFlowContext flowContext );
   /**
    * Nothing in the interface forces enter to run before leave for the same target, or to run at
    * all. An implementation that relies on state set in enter depends on the caller keeping that
    * order.
    */
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromEnumeration target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );

   // Functions
   
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlReasonCodeList target, NdFlowContext flowContext );
   /**
    * No throws clause is declared, so an override can throw only unchecked exceptions. Any checked
    * failure inside an implementation has to be caught or wrapped before it leaves this method.
    */
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlReasonCodeList target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );

   public void enterBranchingScope( NdPromAstNode node, NdPromSrlFunction target, NdFlowContext flowContext );
   /**
    * childFlows is a plain array parameter, not varargs, so a caller must build it explicitly, for
    * example new NdControlFlowGraph[] { a, b }. Passing the graphs as separate arguments does not
    * compile.
    */
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlFunction target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );

   // Rules
   
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlRuleset target, NdFlowContext flowContext );
   /**
    * Section comments such as Rules only group declarations for reading. Java resolves these
    * overloads from parameter types alone, so moving a pair to another section changes no
    * behaviour.
    */
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlRuleset target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );

   public void enterBranchingScope( NdPromAstNode node, NdPromSrlEventRule target, NdFlowContext flowContext );
   /**
    * Looking up one of these methods by reflection needs the exact parameter classes, for example
    * NdPromSrlEventRule.class and NdControlFlowGraph[].class, because the name alone matches every
    * overload.
    */
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlEventRule target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );

   public void enterBranchingScope( NdPromAstNode node, NdPromSrlNamedObject target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlNamedObject target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlPattern target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlPattern target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlTemporalConstraints target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlTemporalConstraints target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlRuleCondition target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlRuleCondition target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlRule target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlRule target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );

   public void enterBranchingScope( NdPromAstNode node, NdPromSrlVariableDeclaration target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlVariableDeclaration target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );

   // SRL Statements

   public void enterBranchingScope( NdPromAstNode node, NdPromSrlBetween target, NdFlowContext flowContext );
   /**
    * Every pair shares the same two method names, so a stack trace through an implementation shows
    * only enterBranchingScope or leaveBranchingScope. The source position is what tells the
    * overloads apart.
    */
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlBetween target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );

   public void enterBranchingScope( NdPromAstNode node, NdPromSrlArithmetic target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlArithmetic target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlComparison target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlComparison target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );

   public void enterBranchingScope( NdPromAstNode node, NdPromSrlLogical target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlLogical target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlCall target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlCall target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlArg target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlArg target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );

   public void enterBranchingScope( NdPromAstNode node, NdPromSrlBinding target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlBinding target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlCast target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlCast target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlClassTest target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlClassTest target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlConcat target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlConcat target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlEveryIndexed target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlEveryIndexed target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlIdentifier target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlIdentifier target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlIndexed target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlIndexed target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlIndex target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlIndex target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlInstantiation target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlInstantiation target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlIt target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlIt target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlMemberProperty target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlMemberProperty target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlMethod target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlMethod target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlNew target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlNew target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlOld target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlOld target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlQuantifiedTest target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlQuantifiedTest target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
  
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlQuantity target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlQuantity target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlRaw target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlRaw target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
  
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlAvailable target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlAvailable target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlBlankStringTest target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlBlankStringTest target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlNegatableUnaryExpression target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlNegatableUnaryExpression target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlNot target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlNot target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
  
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlPlusMinusUnary target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlPlusMinusUnary target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlWhile target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlWhile target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlUntil target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlUntil target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromFlowTest target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromFlowTest target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );

   public void enterBranchingScope( NdPromAstNode node, NdModelSrlStatementExpression target, NdFlowContext flowContext );
   /**
    * NdModelSrlStatementExpression comes from the verifier's promx package, not from the template
    * repository objects, so an argument binds here only if it is declared as that type.
    */
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdModelSrlStatementExpression target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   /**
    * An empty NdPromSrlStatement[] is a valid target, and the signature does not single it out.
    * How a zero-length statement list is handled is decided by the implementation.
    */
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlStatement[] target, NdFlowContext flowContext );
   /**
    * Both target and childFlows are arrays in this overload, but nothing ties their lengths
    * together. For example, three statements need not come with three child graphs.
    */
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlStatement[] target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );

   public void enterBranchingScope( NdPromAstNode node, NdPromSrlCase target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlCase target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlOtherwise target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlOtherwise target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );

   public void enterBranchingScope( NdPromAstNode node, NdPromSrlSelect target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlSelect target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlLoop target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlLoop target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlDo target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlDo target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlArithmeticAssignment target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlArithmeticAssignment target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlAssignment target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlAssignment target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlInstantiationAssignment target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlInstantiationAssignment target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdModelSrlInstantiationAssignmentStatement target, NdFlowContext flowContext );
   /**
    * NdPromSrlInstantiationAssignment and NdModelSrlInstantiationAssignmentStatement each have
    * their own pair. An implementation that wants both to behave alike must override both, because
    * neither method delegates to the other in this contract.
    */
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdModelSrlInstantiationAssignmentStatement target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlBlock target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlBlock target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlCreate target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlCreate target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlDelete target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlDelete target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlForEach target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlForEach target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlIf target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlIf target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlLocalNamedObject target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlLocalNamedObject target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlCompositeInitializer target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlCompositeInitializer target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlReturn target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlReturn target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );

   public void enterBranchingScope( NdPromAstNode node, NdPromSrlThrow target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlThrow target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );

   public void enterBranchingScope( NdPromAstNode node, NdPromSrlCatch target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlCatch target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );

   public void enterBranchingScope( NdPromAstNode node, NdPromSrlFinally target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlFinally target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromSrlTry target, NdFlowContext flowContext );
   /**
    * Try, Catch and Finally each get their own pair, so an implementation sees them as separate
    * calls. No signature here passes one of them to another, so relating them is up to the
    * implementation or the flowContext.
    */
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromSrlTry target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   // Flow
   
   public void enterBranchingScope( NdPromAstNode node, NdPromFlowVariable target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromFlowVariable target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );

   public void enterBranchingScope( NdPromAstNode node, NdPromFlowCondition target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromFlowCondition target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromFlowInput target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromFlowInput target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromFlowAssignment target, NdFlowContext flowContext );
   /**
    * A single NdPromFlowAssignment binds to this overload and an array binds to the array overload
    * below. Since neither is varargs, Java never wraps a lone assignment into an array to reach
    * the other method.
    */
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromFlowAssignment target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );

   public void enterBranchingScope( NdPromAstNode node, NdPromFlowAssignment[] target, NdFlowContext flowContext );
   /**
    * Arrays are covariant, so an array whose runtime type is a subtype of NdPromFlowAssignment[]
    * is also accepted. Storing an element of the wrong subtype into such an array inside an
    * implementation throws ArrayStoreException.
    */
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromFlowAssignment[] target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromFlowEvent target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromFlowEvent target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );

   public void enterBranchingScope( NdPromAstNode node, NdPromFlowEventset target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromFlowEventset target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromFlowEvent[] target, NdFlowContext flowContext );
   /**
    * NdPromFlowEventset and NdPromFlowEvent[] are unrelated parameter types. An event set object
    * reaches only its own overload, and an array of events reaches only this one.
    */
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromFlowEvent[] target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromFlowFlow target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromFlowFlow target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromFlowLoop target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromFlowLoop target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromFlowSubprocess target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromFlowSubprocess target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );

   public void enterBranchingScope( NdPromAstNode node, NdPromFlowDecisionBranch target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromFlowDecisionBranch target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromFlowBranchTestCondition target, NdFlowContext flowContext );
   /**
    * NdPromFlowBranchTestCondition is imported from the verifier's promx package, unlike the other
    * flow targets, so it binds here only when declared as that type.
    */
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromFlowBranchTestCondition target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromFlowDecision target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromFlowDecision target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromFlowTask target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromFlowTask target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdPromFlowRuleflow target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromFlowRuleflow target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );

   public void enterBranchingScope( NdPromAstNode node, NdPromRulesProject target, NdFlowContext flowContext );
   /**
    * NdPromRulesProject is imported from the repository package itself rather than from its
    * objects subpackages; its overload is chosen the same way as the others, from the declared
    * type.
    */
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdPromRulesProject target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );

   public void enterBranchingScope( NdPromAstNode node, NdModelDecisionDAG target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdModelDecisionDAG target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdModelDecisionDAGNode target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdModelDecisionDAGNode target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdModelDecisionTree target, NdFlowContext flowContext );
   /**
    * The tree type and its node type, like the DAG pair above, have separate overloads, so
    * handling a whole NdModelDecisionTree and handling one NdModelDecisionTreeNode are different
    * methods. Nothing here makes one call the other.
    */
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdModelDecisionTree target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdModelDecisionTreeNode target, NdFlowContext flowContext );
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdModelDecisionTreeNode target, NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
   
   public void enterBranchingScope( NdPromAstNode node, NdModelDecisionTable decisionTable, NdFlowContext flowContext );
   /**
    * The parameter is named decisionTable instead of target, which has no effect: parameter names
    * are not part of a method signature, so implementations may use any name and still override
    * this method.
    */
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdModelDecisionTable decisionTable, NdFlowContext flowContext,  NdControlFlowGraph[] childFlows );

   public void enterBranchingScope( NdPromAstNode node, NdModelScoreModel scoreModel, NdFlowContext flowContext );
   /**
    * As with the decision table above, the scoreModel name is free to change in implementations.
    * Only the parameter types NdPromAstNode, NdModelScoreModel, NdFlowContext and
    * NdControlFlowGraph[] decide what overrides this method.
    */
   public NdControlFlowGraph leaveBranchingScope( NdPromAstNode node, NdModelScoreModel scoreModel,  NdFlowContext flowContext, NdControlFlowGraph[] childFlows );
}
