/*
 * Routes a generic NdPromAstNode wrapper to type-specific visitor overloads by casting the
 * wrapper's source object to one fixed type per delegate. The handlers array holds one stateless
 * AccessorDelegate per source type, and every delegate implements the same six operations:
 * collecting elements, deciding whether to continue after an element error, entering a naming
 * scope, binding a variable, and entering and leaving a branching scope. A caller holding the
 * delegate that matches a node's source type calls it with one of four visitor objects, and the
 * cast fixes at compile time which overload of that visitor runs. Only leaveBranchingScope does
 * extra work, stamping the returned control-flow graph with the wrapper node.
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
import com.quarilix.template.repository.objects.rules.NdPromSrlInstantiationAssignment;
import com.quarilix.template.repository.objects.rules.NdPromSrlIt;
import com.quarilix.template.repository.objects.rules.NdPromSrlLocalNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlLogical;
import com.quarilix.template.repository.objects.rules.NdPromSrlLoop;
import com.quarilix.template.repository.objects.rules.NdPromSrlMemberProperty;
import com.quarilix.template.repository.objects.rules.NdPromSrlMethod;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlNegatableUnaryExpression;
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
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableDeclaration;
import com.quarilix.template.repository.objects.rules.NdPromSrlWhile;
import com.quarilix.verifier.NdVerifierCallback;
import com.quarilix.verifier.cfa.NdFlowContext;
import com.quarilix.verifier.cfa.NdModelVariable;
import com.quarilix.verifier.cfg.NdControlFlowGraph;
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
 * Declares no instance fields or methods, so all use goes through the static handlers table and
 * the nested AccessorDelegate interface. NdPromAstNode, NdVerificationAdvisorContextImpl,
 * NdModelAstException and the four visitor classes are not imported, so they resolve from this
 * same package.
 */
public class NdModelAstPromAccessorDelegateArray {

	// One delegate per source node type: each casts the node's source object and dispatches to the matching visitor overload.
	static AccessorDelegate[] handlers = new AccessorDelegate[] {
		new AccessorDelegate() {
			// Returns exactly what the NdPromSrlConstBuiltIn overload of getElements returns. The
			// wrapper goes along as expression, so the visitor sees both the wrapper and its cast
			// source object, and any NdModelAstException from it propagates uncaught.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				// If getSourceAstNode returns anything that is not an NdPromSrlConstBuiltIn, this
				// cast throws ClassCastException before the visitor runs. A null source passes the
				// cast and reaches the overload as null.
				return advisor.getElements(context,expression,(NdPromSrlConstBuiltIn)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The curated array and errorIndex are forwarded as the same reference and value,
				// so whatever the overload writes into the array is visible to the caller
				// afterwards.
				return advisor.continueOnElementError(expression,(NdPromSrlConstBuiltIn)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlConstBuiltIn)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// Unlike the other five operations, binding forwards only the cast source object
				// and not the wrapper, so the binder's NdPromSrlConstBuiltIn overload cannot reach
				// the NdPromAstNode through this call.
				return binder.bindVariable(state,(NdPromSrlConstBuiltIn)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				builder.enterBranchingScope(statement,(NdPromSrlConstBuiltIn)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlConstBuiltIn)statement.getSourceAstNode(),context,branches);
				// Stamps the returned graph with the wrapper rather than the cast source object,
				// so later code can map the graph back to its NdPromAstNode. The builder must
				// return a non-null graph, because this call runs unconditionally.
				graph.setAstToken(statement);
				// Returns the same graph object the builder produced, now carrying the token; no
				// copy is made here.
				return graph;
			}
		},
		new AccessorDelegate() {
			// Delegate for NdPromSrlConstDate sources. The static cast picks the getElements
			// overload at compile time, not by runtime dispatch on the argument's class.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlConstDate)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// Error continuation takes no verification context: it gets only the wrapper, the
				// cast NdPromSrlConstDate, the partly built array and the failing index, and it
				// returns the overload's boolean as is.
				return advisor.continueOnElementError(expression,(NdPromSrlConstDate)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				// The namespace context and the flow context are separate arguments, passed after
				// the wrapper and source and before the callback. Swapping them would not compile
				// because their types differ.
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlConstDate)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.bindVariable(state,(NdPromSrlConstDate)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering a branching scope returns nothing, takes no callback and declares no
				// checked exception, so the NdPromSrlConstDate overload can affect the caller only
				// through the objects it is handed.
				builder.enterBranchingScope(statement,(NdPromSrlConstDate)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlConstDate)statement.getSourceAstNode(),context,branches);
				// Tagging happens after the builder returns, so any token the builder itself set
				// on the graph is overwritten with this wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Collection for NdPromSrlConstInteger sources. The anonymous class is created in a
			// static initializer, so it has no enclosing instance and no fields that could differ
			// between calls.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				// getSourceAstNode is called again in each of the six methods rather than cached,
				// so each call relies on the wrapper still holding an NdPromSrlConstInteger at
				// that moment.
				return advisor.getElements(context,expression,(NdPromSrlConstInteger)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				return advisor.continueOnElementError(expression,(NdPromSrlConstInteger)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				// The returned NdModelVariable is handed straight back, null included; this entry
				// adds no check or fallback around the naming-scope result.
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlConstInteger)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.bindVariable(state,(NdPromSrlConstInteger)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Only a compile-time cast sets this apart from the other entries: the builder's
				// NdPromSrlConstInteger overload is chosen statically, not by the runtime class of
				// the source.
				builder.enterBranchingScope(statement,(NdPromSrlConstInteger)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlConstInteger)statement.getSourceAstNode(),context,branches);
				// Any graph leaving through this entry carries the wrapper passed in as statement
				// as its AST token, whatever the builder put there.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// The final modifiers on these parameters only stop the forwarding body from
			// reassigning them. Callers see no difference, and the interface declares the same
			// parameters without final.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlConstMoney)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The overload gets the same curated array reference, so errorIndex is meaningful
				// only against that array. Nothing here checks that the index is inside its
				// bounds.
				return advisor.continueOnElementError(expression,(NdPromSrlConstMoney)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlConstMoney)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// variableRefs is passed as the same array reference, so any element the binder's
				// NdPromSrlConstMoney overload stores into it is visible to the caller after this
				// returns.
				return binder.bindVariable(state,(NdPromSrlConstMoney)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				builder.enterBranchingScope(statement,(NdPromSrlConstMoney)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				// The branches array reaches the builder unchanged and in the caller's order; this
				// method neither filters nor copies it before the NdPromSrlConstMoney overload
				// builds the result graph.
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlConstMoney)statement.getSourceAstNode(),context,branches);
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Like every entry, this needs NdModelAstPromAccessorVisitor to declare a getElements
			// overload whose third parameter accepts NdPromSrlConstReal. Without an exact match
			// the compiler would pick a supertype overload or reject the call.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlConstReal)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// Declared without a throws clause, so the continueOnElementError overload reached
				// here can raise only unchecked exceptions, which then pass straight through to
				// the caller.
				return advisor.continueOnElementError(expression,(NdPromSrlConstReal)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				// The binder receives the wrapper and its NdPromSrlConstReal source side by side,
				// so it can consult both; the callback goes last, unchanged.
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlConstReal)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.bindVariable(state,(NdPromSrlConstReal)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// With no return value, the only effects of entering this branching scope are what
				// the builder's NdPromSrlConstReal overload does to the flow context or other
				// objects it can reach.
				builder.enterBranchingScope(statement,(NdPromSrlConstReal)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlConstReal)statement.getSourceAstNode(),context,branches);
				// The token is set on the exact object the builder returned, so if that graph is
				// shared elsewhere the token change is seen there too.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Collects elements for an NdPromSrlConstString source. The verification context is
			// passed first, ahead of the wrapper, matching the parameter order of every other
			// getElements call in this table.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlConstString)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// Returns the overload's answer unchanged; this layer adds no default when the
				// overload decides to stop.
				return advisor.continueOnElementError(expression,(NdPromSrlConstString)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlConstString)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// The state vertex comes first and the single variableRef precedes the
				// variableRefs array; both are forwarded without inspection to the
				// NdPromSrlConstString overload.
				return binder.bindVariable(state,(NdPromSrlConstString)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// A mismatched source here throws ClassCastException from inside
				// enterBranchingScope, which declares no exceptions; the unchecked exception still
				// reaches the caller.
				builder.enterBranchingScope(statement,(NdPromSrlConstString)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlConstString)statement.getSourceAstNode(),context,branches);
				// Runs only if leaveBranchingScope on the builder returned normally; if it threw,
				// no token is set and the exception leaves this method.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Element collection for NdPromSrlConstTime sources. The callback is forwarded as is,
			// so any problem the overload reports goes to the caller's callback object, not to
			// anything held here.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlConstTime)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The boolean decides, for the caller, whether work continues after the element at
				// errorIndex failed; this delegate only relays it from the NdPromSrlConstTime
				// overload.
				return advisor.continueOnElementError(expression,(NdPromSrlConstTime)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlConstTime)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// The wrapper is not forwarded to the binder; for an NdPromSrlConstTime source the
				// binder works from the cast source, the state vertex and the variable references
				// alone.
				return binder.bindVariable(state,(NdPromSrlConstTime)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				builder.enterBranchingScope(statement,(NdPromSrlConstTime)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				// The builder receives the wrapper, the NdPromSrlConstTime source, the flow
				// context and the branches, in that order; this is the only builder call in the
				// entry that returns a value.
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlConstTime)statement.getSourceAstNode(),context,branches);
				graph.setAstToken(statement);
				// Returns the tagged graph; callers get back the builder's object, not a wrapper
				// around it.
				return graph;
			}
		},
		new AccessorDelegate() {
			// Delegate for NdPromSrlConstTimeStamp sources. It sits in its own entry separate from
			// the NdPromSrlConstTime one, and the visitor overload used depends on which entry the
			// caller invokes, not on the runtime class alone.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlConstTimeStamp)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// If the source is null, the cast succeeds and the NdPromSrlConstTimeStamp
				// overload receives null for its source parameter along with the non-null wrapper.
				return advisor.continueOnElementError(expression,(NdPromSrlConstTimeStamp)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				// NdModelAstException thrown while entering this naming scope is not caught, so
				// the caller sees the scope entry abort with no partial result returned.
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlConstTimeStamp)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.bindVariable(state,(NdPromSrlConstTimeStamp)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Pairs with leaveBranchingScope below: the caller is expected to enter before
				// building the branches it later passes to leave, since the builder gets the same
				// wrapper and flow context both times.
				builder.enterBranchingScope(statement,(NdPromSrlConstTimeStamp)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlConstTimeStamp)statement.getSourceAstNode(),context,branches);
				// Every entry in the array ends leaveBranchingScope with this step, so the
				// graph-to-wrapper link holds for all source types alike.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Handles NdPromSrlParameter sources. getElements gets the verification context, the
			// wrapper, the cast parameter and the callback, and its array result is returned
			// unfiltered.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlParameter)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// curated is whatever array the caller built before the failure; passing it lets
				// the NdPromSrlParameter overload look at the elements gathered so far when it
				// decides.
				return advisor.continueOnElementError(expression,(NdPromSrlParameter)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				// The flow context given here is the same object later passed to the
				// branching-scope calls only if the caller passes it so; this entry does not hold
				// it between calls.
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlParameter)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.bindVariable(state,(NdPromSrlParameter)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// The cast source and the wrapper both reach the builder, so the
				// NdPromSrlParameter overload can read source data while recording graph state
				// against the wrapper.
				builder.enterBranchingScope(statement,(NdPromSrlParameter)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlParameter)statement.getSourceAstNode(),context,branches);
				// Sets the token on the result even when branches was empty or null; the builder
				// alone decides what graph to return in that case.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Delegate for NdPromSrlVariable from the rules package, which is a distinct class
			// from NdPromFlowVariable in the flow package and so has its own entry further down.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlVariable)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The NdPromSrlVariable overload of continueOnElementError decides the outcome;
				// this method neither logs nor inspects the error index.
				return advisor.continueOnElementError(expression,(NdPromSrlVariable)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlVariable)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// Binding an NdPromSrlVariable source passes variableRef and variableRefs straight
				// through; whatever NdModelVariable the binder returns, null included, comes back
				// unchanged.
				return binder.bindVariable(state,(NdPromSrlVariable)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Casting to NdPromSrlVariable here rather than to NdPromFlowVariable selects the
				// rules-side overload on the builder; using the wrong entry for a flow variable
				// would throw ClassCastException.
				builder.enterBranchingScope(statement,(NdPromSrlVariable)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlVariable)statement.getSourceAstNode(),context,branches);
				// The graph returned for an NdPromSrlVariable source is tagged with the wrapper,
				// so graph consumers see the NdPromAstNode rather than the rules object.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Collects elements of an NdPromSrlCollection source by forwarding to the matching
			// getElements overload; the array returned is the overload's own, not a copy.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlCollection)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The NdPromSrlCollection overload receives the index of the failed element within
				// curated and returns whether collection should go on past it.
				return advisor.continueOnElementError(expression,(NdPromSrlCollection)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				// Entering a naming scope for an NdPromSrlCollection source yields whatever
				// NdModelVariable the binder's overload produces, with its NdModelAstException
				// left to propagate.
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlCollection)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.bindVariable(state,(NdPromSrlCollection)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// No result and no callback: the builder's NdPromSrlCollection overload can only
				// record scope entry in the flow context or in its own fields.
				builder.enterBranchingScope(statement,(NdPromSrlCollection)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlCollection)statement.getSourceAstNode(),context,branches);
				// The token is set on the returned graph object, which is also what the method
				// returns, so the tag is visible to whoever keeps that graph.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Entry for NdPromSrlConstraint, a class separate from NdPromSrlTemporalConstraints,
			// which has its own entry; the cast type alone decides which getElements overload
			// runs.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlConstraint)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// Passes no verification context into error continuation; the NdPromSrlConstraint
				// overload judges only from the wrapper, the source, the array and the index.
				return advisor.continueOnElementError(expression,(NdPromSrlConstraint)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlConstraint)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// NdModelAstException from the NdPromSrlConstraint bind overload propagates
				// unchanged, so a failed bind returns no variable to the caller.
				return binder.bindVariable(state,(NdPromSrlConstraint)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// The builder is told the wrapper, the cast NdPromSrlConstraint and the flow
				// context; no branch information exists yet at entry, so none is passed.
				builder.enterBranchingScope(statement,(NdPromSrlConstraint)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlConstraint)statement.getSourceAstNode(),context,branches);
				// Overwrites any earlier token on the graph with this wrapper; code that reads the
				// token afterwards sees the NdPromAstNode for the constraint.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Delegate for NdPromSrlTest from the rules package, distinct from NdPromFlowTest in
			// the flow package, which is handled by a separate entry with its own overloads.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlTest)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The wrapper and the NdPromSrlTest source are passed together, so the overload
				// can report the error against the wrapper while reading details from the source.
				return advisor.continueOnElementError(expression,(NdPromSrlTest)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				// Forwards to the binder's NdPromSrlTest overload; the namespace context comes
				// first, followed by the wrapper, the cast source, the flow context and the
				// callback.
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlTest)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.bindVariable(state,(NdPromSrlTest)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// For a mismatched source, the ClassCastException is raised from this line before
				// the builder is reached, leaving the flow context untouched by this call.
				builder.enterBranchingScope(statement,(NdPromSrlTest)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlTest)statement.getSourceAstNode(),context,branches);
				// Tags the result graph for an NdPromSrlTest source with its wrapper; the branches
				// array passed to the builder is not used again here.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Handles NdPromClass sources, which come from the bom package rather than the rules
			// or flow packages; the same six-operation forwarding applies unchanged.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				// getSourceAstNode is cast to a bom type here and to array types in other entries,
				// so its declared return type must be Object, Cloneable or Serializable for all of
				// these casts to compile.
				return advisor.getElements(context,expression,(NdPromClass)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// Error continuation for an NdPromClass source returns the overload's boolean
				// directly; no default applies when the source is null.
				return advisor.continueOnElementError(expression,(NdPromClass)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromClass)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// The binder's NdPromClass overload receives the state vertex and both variable
				// references but not the wrapper, since bindVariable never forwards statement.
				return binder.bindVariable(state,(NdPromClass)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				builder.enterBranchingScope(statement,(NdPromClass)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromClass)statement.getSourceAstNode(),context,branches);
				// Even for NdPromClass sources, the graph built on leaving the scope is tied to
				// the wrapper, keeping graph tokens uniform across bom, rules and flow sources.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Delegate for NdPromEnumeration, the second bom-package type in this table;
			// collection forwards the verification context, wrapper, cast source and callback.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromEnumeration)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// If getSourceAstNode does not return an NdPromEnumeration, the ClassCastException
				// thrown here escapes a method that declares no exceptions, as unchecked
				// exceptions may.
				return advisor.continueOnElementError(expression,(NdPromEnumeration)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				// The NdModelVariable from the NdPromEnumeration overload is returned without
				// change; this delegate keeps no record of scopes entered.
				return binder.enterNamingScope(namespaceContext,statement,(NdPromEnumeration)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.bindVariable(state,(NdPromEnumeration)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering a branching scope for an NdPromEnumeration passes the wrapper and
				// source to the builder; nothing is returned to confirm entry.
				builder.enterBranchingScope(statement,(NdPromEnumeration)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromEnumeration)statement.getSourceAstNode(),context,branches);
				// Marks the NdPromEnumeration result graph with its wrapper so that its origin
				// stays traceable after the builder returns.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Collection for NdPromSrlReasonCodeList sources. The overload's result array is
			// returned as the same reference, so callers and the visitor share it.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlReasonCodeList)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The failed element's position is errorIndex within curated; the
				// NdPromSrlReasonCodeList overload gets both and decides alone whether to
				// continue.
				return advisor.continueOnElementError(expression,(NdPromSrlReasonCodeList)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlReasonCodeList)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// Binding forwards the NdPromSrlReasonCodeList source with the state vertex first;
				// NdModelAstException from the binder leaves this method unhandled.
				return binder.bindVariable(state,(NdPromSrlReasonCodeList)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// The builder's NdPromSrlReasonCodeList overload is the one chosen, because the
				// static type of the second argument after the cast is NdPromSrlReasonCodeList.
				builder.enterBranchingScope(statement,(NdPromSrlReasonCodeList)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlReasonCodeList)statement.getSourceAstNode(),context,branches);
				// Sets the wrapper as the graph's token for a reason-code-list source, matching
				// every other entry's leave step.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Delegate for NdPromSrlFunction sources. Any NdModelAstException thrown by its
			// getElements overload passes through, since this method declares it and catches
			// nothing.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlFunction)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The error decision for an NdPromSrlFunction source is taken by the visitor
				// overload; this method only performs the cast and relays the boolean.
				return advisor.continueOnElementError(expression,(NdPromSrlFunction)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				// Naming-scope entry for an NdPromSrlFunction forwards both contexts, so the
				// binder can use the namespace context and the flow context side by side.
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlFunction)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.bindVariable(state,(NdPromSrlFunction)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope of an NdPromSrlFunction source yields no value; the
				// caller cannot tell from this call alone what the builder recorded.
				builder.enterBranchingScope(statement,(NdPromSrlFunction)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlFunction)statement.getSourceAstNode(),context,branches);
				// The graph for an NdPromSrlFunction is tagged with the wrapper after
				// construction, so the builder need not set the token itself.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Entry for NdPromSrlRuleset sources; getElements runs with the caller's verification
			// context, which this delegate neither stores nor changes.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlRuleset)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// Passes the same curated array the caller holds, so if the NdPromSrlRuleset
				// overload changes entries in it, the caller sees those changes on return.
				return advisor.continueOnElementError(expression,(NdPromSrlRuleset)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlRuleset)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// The binder's NdPromSrlRuleset overload is called without the wrapper, so
				// anything it needs from the NdPromAstNode must come from the other arguments.
				return binder.bindVariable(state,(NdPromSrlRuleset)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Enter and leave for a ruleset both receive the same wrapper and flow context
				// only if the caller passes the same objects; nothing here links the two calls.
				builder.enterBranchingScope(statement,(NdPromSrlRuleset)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlRuleset)statement.getSourceAstNode(),context,branches);
				// Tags the ruleset's result graph with its wrapper; the method then returns that
				// same graph object.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Delegate for NdPromSrlEventRule, which has its own entry separate from
			// NdPromSrlRule; a source of one type fails the cast in the other's entry unless one
			// class extends the other.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlEventRule)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The NdPromSrlEventRule overload decides whether to go on after the element at
				// errorIndex; no context argument is available to it through this call.
				return advisor.continueOnElementError(expression,(NdPromSrlEventRule)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				// The returned NdModelVariable may be null; this method passes it back as is
				// without checking.
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlEventRule)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.bindVariable(state,(NdPromSrlEventRule)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// A null source passes this cast and reaches the builder's NdPromSrlEventRule
				// overload as null, alongside the non-null wrapper.
				builder.enterBranchingScope(statement,(NdPromSrlEventRule)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlEventRule)statement.getSourceAstNode(),context,branches);
				// Ensures the event rule's graph carries its wrapper as the AST token before it is
				// handed back.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Collection for NdPromSrlNamedObject sources, a class distinct from
			// NdPromSrlLocalNamedObject, which is routed by a later entry with its own overload.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlNamedObject)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// Relays the boolean from the NdPromSrlNamedObject overload of
				// continueOnElementError; the wrapper and source are both provided.
				return advisor.continueOnElementError(expression,(NdPromSrlNamedObject)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlNamedObject)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// Binding an NdPromSrlNamedObject source gets the state vertex and both variable
				// references; the wrapper itself is not part of this call.
				return binder.bindVariable(state,(NdPromSrlNamedObject)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Casting to NdPromSrlNamedObject rather than NdPromSrlLocalNamedObject fixes the
				// overload at compile time, even if the runtime object were of a subclass.
				builder.enterBranchingScope(statement,(NdPromSrlNamedObject)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlNamedObject)statement.getSourceAstNode(),context,branches);
				// Sets the wrapper as the token on the named-object graph, overriding any token
				// set during building.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Delegate for NdPromSrlPattern sources; the getElements call passes the verification
			// context, wrapper, cast pattern and callback in that order.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlPattern)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// curated and errorIndex go to the NdPromSrlPattern overload unchanged; nothing
				// here checks that errorIndex is inside the array.
				return advisor.continueOnElementError(expression,(NdPromSrlPattern)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				// Naming-scope entry for an NdPromSrlPattern source; NdModelAstException
				// propagates, so the caller gets either a variable or an exception.
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlPattern)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.bindVariable(state,(NdPromSrlPattern)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// No return, no callback and no checked exceptions: the builder's NdPromSrlPattern
				// overload is limited to effects on the objects it receives.
				builder.enterBranchingScope(statement,(NdPromSrlPattern)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlPattern)statement.getSourceAstNode(),context,branches);
				// Tags the pattern's result graph with its wrapper and returns it unchanged
				// otherwise.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Entry for NdPromSrlTemporalConstraints; its cast selects the getElements overload
			// for that class, separate from the NdPromSrlConstraint entry.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlTemporalConstraints)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The NdPromSrlTemporalConstraints overload returns whether to continue after a
				// failed element; this delegate forwards the value unchanged.
				return advisor.continueOnElementError(expression,(NdPromSrlTemporalConstraints)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlTemporalConstraints)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// Binding forwards the cast temporal-constraints source and the state vertex; any
				// NdModelAstException surfaces to the caller.
				return binder.bindVariable(state,(NdPromSrlTemporalConstraints)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// The builder's NdPromSrlTemporalConstraints overload receives the wrapper and
				// flow context on entry, without the branches that only exist on leave.
				builder.enterBranchingScope(statement,(NdPromSrlTemporalConstraints)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlTemporalConstraints)statement.getSourceAstNode(),context,branches);
				// The temporal-constraints graph gets its wrapper as token, just as graphs from
				// every other entry do.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Collection for NdPromSrlRuleCondition sources; the result array comes from the
			// overload and is returned as is.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlRuleCondition)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// Error continuation for a rule condition is decided by the overload given the
				// wrapper, the cast source, the array and the failing index.
				return advisor.continueOnElementError(expression,(NdPromSrlRuleCondition)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				// Enters the naming scope of an NdPromSrlRuleCondition; the binder's overload
				// result is returned with no change.
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlRuleCondition)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.bindVariable(state,(NdPromSrlRuleCondition)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// A ClassCastException here means the wrapper's source is not an
				// NdPromSrlRuleCondition; the builder is then never called for this entry.
				builder.enterBranchingScope(statement,(NdPromSrlRuleCondition)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlRuleCondition)statement.getSourceAstNode(),context,branches);
				// Tags the rule condition's graph with its wrapper for later lookup from graph to
				// AST node.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Delegate for NdPromSrlRule sources, handled apart from NdPromSrlRuleCondition and
			// NdPromSrlEventRule, each of which has its own entry and overloads.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlRule)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// Returns the NdPromSrlRule overload's decision; if it throws an unchecked
				// exception, the exception passes through this method.
				return advisor.continueOnElementError(expression,(NdPromSrlRule)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				// The binder's NdPromSrlRule overload gets both contexts plus the wrapper and
				// source, so naming can take account of the wrapper as well as the rule.
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlRule)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.bindVariable(state,(NdPromSrlRule)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering a rule's branching scope passes the wrapper, the cast rule and the flow
				// context; nothing is returned.
				builder.enterBranchingScope(statement,(NdPromSrlRule)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlRule)statement.getSourceAstNode(),context,branches);
				// The rule's result graph is linked to its wrapper here; without this step the
				// graph would carry only what the builder set.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Collection for NdPromSrlVariableDeclaration sources, separate from the
			// NdPromSrlVariable entry; the cast determines which getElements overload runs.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlVariableDeclaration)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The NdPromSrlVariableDeclaration overload receives the partly filled array and
				// the failing index and decides whether collection goes on.
				return advisor.continueOnElementError(expression,(NdPromSrlVariableDeclaration)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlVariableDeclaration)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// Binding for a variable declaration passes variableRef and variableRefs
				// unchanged; whatever NdModelVariable the overload returns comes back to the
				// caller.
				return binder.bindVariable(state,(NdPromSrlVariableDeclaration)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// The builder's NdPromSrlVariableDeclaration overload is the one invoked on entry,
				// fixed by the cast's static type.
				builder.enterBranchingScope(statement,(NdPromSrlVariableDeclaration)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlVariableDeclaration)statement.getSourceAstNode(),context,branches);
				// Tags the declaration's graph with its wrapper, keeping the link back to the
				// NdPromAstNode.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Entry for NdPromSrlBetween sources; getElements for this type is reached only
			// through this cast.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlBetween)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The boolean for an NdPromSrlBetween source comes straight from the overload; no
				// fallback applies if the source is null.
				return advisor.continueOnElementError(expression,(NdPromSrlBetween)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlBetween)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// Binding an NdPromSrlBetween forwards the state vertex and variable references;
				// NdModelAstException passes through uncaught.
				return binder.bindVariable(state,(NdPromSrlBetween)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering a branching scope for a between-expression source forwards wrapper,
				// source and flow context to the builder.
				builder.enterBranchingScope(statement,(NdPromSrlBetween)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlBetween)statement.getSourceAstNode(),context,branches);
				// The graph for an NdPromSrlBetween source is tagged with its wrapper before
				// return.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Collection for NdPromSrlArithmetic sources, distinct from the
			// NdPromSrlArithmeticAssignment entry later in the array.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlArithmetic)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The NdPromSrlArithmetic overload decides whether to continue after the element
				// at errorIndex; this method adds no logic.
				return advisor.continueOnElementError(expression,(NdPromSrlArithmetic)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				// Naming-scope entry for an NdPromSrlArithmetic; the result or exception of the
				// binder's overload passes straight to the caller.
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlArithmetic)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.bindVariable(state,(NdPromSrlArithmetic)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// No value comes back from entering the scope; the builder's NdPromSrlArithmetic
				// overload works only through its arguments and its own fields.
				builder.enterBranchingScope(statement,(NdPromSrlArithmetic)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlArithmetic)statement.getSourceAstNode(),context,branches);
				// Assigns the wrapper as the token of the arithmetic graph and returns the same
				// object.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Delegate for NdPromSrlComparison sources; the getElements overload for comparisons
			// is chosen statically by this cast.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlComparison)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// Error continuation passes the comparison source and wrapper together with
				// curated and errorIndex; the overload's boolean is returned.
				return advisor.continueOnElementError(expression,(NdPromSrlComparison)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlComparison)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// The binder's NdPromSrlComparison overload sees no wrapper, only the cast
				// comparison, state vertex and references.
				return binder.bindVariable(state,(NdPromSrlComparison)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering a comparison's branching scope returns nothing; a mismatched source
				// throws ClassCastException before the builder runs.
				builder.enterBranchingScope(statement,(NdPromSrlComparison)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlComparison)statement.getSourceAstNode(),context,branches);
				// Tags the comparison's graph with its wrapper, so graph users can find the
				// NdPromAstNode.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Collection for NdPromSrlLogical sources through the matching getElements overload;
			// the returned array is not copied.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlLogical)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The NdPromSrlLogical overload returns whether work continues after a failed
				// element; this delegate relays it.
				return advisor.continueOnElementError(expression,(NdPromSrlLogical)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				// Enters the naming scope of an NdPromSrlLogical source; a null result is returned
				// as is.
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlLogical)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.bindVariable(state,(NdPromSrlLogical)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// The builder's NdPromSrlLogical overload gets the wrapper, the cast source and
				// the flow context on entry.
				builder.enterBranchingScope(statement,(NdPromSrlLogical)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlLogical)statement.getSourceAstNode(),context,branches);
				// Tags the logical expression's graph with its wrapper before returning it.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Entry for NdPromSrlCall sources. Collection forwards the callback too, so any
			// problems found while gathering call elements reach the caller's callback.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlCall)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The NdPromSrlCall overload decides error continuation from the wrapper, source,
				// array and index; no verification context is passed.
				return advisor.continueOnElementError(expression,(NdPromSrlCall)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlCall)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// Binding for a call source forwards the state vertex and both references; the
				// wrapper is not included.
				return binder.bindVariable(state,(NdPromSrlCall)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope of an NdPromSrlCall forwards to its builder
				// overload; the method itself keeps nothing.
				builder.enterBranchingScope(statement,(NdPromSrlCall)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlCall)statement.getSourceAstNode(),context,branches);
				// The call's result graph carries its wrapper as token once this line runs.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Delegate for NdPromSrlArg sources, which have an entry separate from NdPromSrlCall;
			// the cast determines the overload for arguments.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlArg)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The NdPromSrlArg overload's boolean comes back unchanged; unchecked exceptions
				// from it pass through.
				return advisor.continueOnElementError(expression,(NdPromSrlArg)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				// Naming-scope entry for an NdPromSrlArg; the NdModelVariable result is returned
				// as given.
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlArg)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.bindVariable(state,(NdPromSrlArg)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering a branching scope for an argument forwards wrapper and source; no
				// checked exception can come from this call.
				builder.enterBranchingScope(statement,(NdPromSrlArg)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlArg)statement.getSourceAstNode(),context,branches);
				// Tags the argument's graph with its wrapper, as for every other source type.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Collection for NdPromSrlBinding sources via the matching getElements overload.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlBinding)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// Error continuation for a binding source relays the overload's decision; curated
				// is passed as the caller's own array.
				return advisor.continueOnElementError(expression,(NdPromSrlBinding)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlBinding)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// The binder's NdPromSrlBinding overload receives the state vertex and references;
				// NdModelAstException propagates to the caller.
				return binder.bindVariable(state,(NdPromSrlBinding)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering a binding's branching scope passes the wrapper and cast source to the
				// builder and returns nothing.
				builder.enterBranchingScope(statement,(NdPromSrlBinding)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlBinding)statement.getSourceAstNode(),context,branches);
				// Sets the binding's wrapper as the graph token before returning the graph.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Entry for NdPromSrlCast sources; the cast to NdPromSrlCast here selects the
			// getElements overload for that class.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlCast)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The NdPromSrlCast overload returns whether to continue after the element at
				// errorIndex.
				return advisor.continueOnElementError(expression,(NdPromSrlCast)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				// Naming-scope entry for an NdPromSrlCast source, forwarding both contexts and the
				// callback.
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlCast)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.bindVariable(state,(NdPromSrlCast)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// The builder's NdPromSrlCast overload is reached with the wrapper, the cast
				// source and the flow context.
				builder.enterBranchingScope(statement,(NdPromSrlCast)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlCast)statement.getSourceAstNode(),context,branches);
				// Tags the cast expression's graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Collection for NdPromSrlClassTest sources; its getElements overload sees the
			// verification context and the wrapper.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlClassTest)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The NdPromSrlClassTest overload judges whether to continue from the array built
				// so far and the failing index.
				return advisor.continueOnElementError(expression,(NdPromSrlClassTest)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlClassTest)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// Binding a class-test source forwards the cast object and the state vertex; the
				// wrapper is left out.
				return binder.bindVariable(state,(NdPromSrlClassTest)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering a class test's branching scope returns nothing; the builder overload
				// for NdPromSrlClassTest handles the rest.
				builder.enterBranchingScope(statement,(NdPromSrlClassTest)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlClassTest)statement.getSourceAstNode(),context,branches);
				// The class test's result graph is tagged with its wrapper here.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Delegate for NdPromSrlConcat sources; the result array from getElements is returned
			// as the overload produced it.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlConcat)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// Returns the NdPromSrlConcat overload's decision on continuing after a failed
				// element.
				return advisor.continueOnElementError(expression,(NdPromSrlConcat)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				// Enters the naming scope of an NdPromSrlConcat source; NdModelAstException
				// propagates uncaught.
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlConcat)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.bindVariable(state,(NdPromSrlConcat)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope of a concat source forwards to the builder; a null
				// source arrives as null.
				builder.enterBranchingScope(statement,(NdPromSrlConcat)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlConcat)statement.getSourceAstNode(),context,branches);
				// Tags the concat graph with its wrapper before returning.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Entry for NdPromSrlEveryIndexed, a class separate from NdPromSrlIndexed and
			// NdPromSrlIndex, each of which has its own entry and overloads.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlEveryIndexed)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The NdPromSrlEveryIndexed overload decides whether to continue after the element
				// at errorIndex.
				return advisor.continueOnElementError(expression,(NdPromSrlEveryIndexed)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlEveryIndexed)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// Binding for this source passes variableRef and variableRefs through; the
				// binder's result is returned unchanged.
				return binder.bindVariable(state,(NdPromSrlEveryIndexed)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// The builder overload for NdPromSrlEveryIndexed is chosen statically here,
				// whatever the runtime class beyond the cast type.
				builder.enterBranchingScope(statement,(NdPromSrlEveryIndexed)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlEveryIndexed)statement.getSourceAstNode(),context,branches);
				// Tags the graph with its wrapper for this source type too.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Collection for NdPromSrlIdentifier sources via the matching overload;
			// NdModelAstException passes straight through.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlIdentifier)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The identifier overload's boolean decides continuation and is returned directly.
				return advisor.continueOnElementError(expression,(NdPromSrlIdentifier)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				// Naming-scope entry for an NdPromSrlIdentifier forwards both contexts, the
				// wrapper, the cast source and the callback.
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlIdentifier)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.bindVariable(state,(NdPromSrlIdentifier)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering a branching scope for an identifier source yields nothing; only the
				// builder's overload acts.
				builder.enterBranchingScope(statement,(NdPromSrlIdentifier)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlIdentifier)statement.getSourceAstNode(),context,branches);
				// Tags the identifier's graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Delegate for NdPromSrlIndexed sources; its cast keeps it separate from
			// NdPromSrlIndex and NdPromSrlEveryIndexed.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlIndexed)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The NdPromSrlIndexed overload gets the partly built array and the failing index
				// and returns its decision.
				return advisor.continueOnElementError(expression,(NdPromSrlIndexed)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlIndexed)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// Binding for an indexed source forwards state, cast source and references; the
				// wrapper is not passed.
				return binder.bindVariable(state,(NdPromSrlIndexed)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the scope for an NdPromSrlIndexed source passes the wrapper and flow
				// context to its builder overload.
				builder.enterBranchingScope(statement,(NdPromSrlIndexed)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlIndexed)statement.getSourceAstNode(),context,branches);
				// Tags the indexed expression's graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Entry for NdPromSrlIndex sources; the getElements overload for this class runs
			// through this cast.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlIndex)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// Relays the NdPromSrlIndex overload's answer on continuing after an element
				// error.
				return advisor.continueOnElementError(expression,(NdPromSrlIndex)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				// Naming-scope entry for an NdPromSrlIndex source; the binder's NdModelVariable is
				// returned as is.
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlIndex)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.bindVariable(state,(NdPromSrlIndex)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope of an index source forwards to the builder's
				// NdPromSrlIndex overload.
				builder.enterBranchingScope(statement,(NdPromSrlIndex)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlIndex)statement.getSourceAstNode(),context,branches);
				// Tags the index graph with its wrapper and returns it.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Collection for NdPromSrlInstantiation sources, separate from
			// NdPromSrlInstantiationAssignment and NdPromSrlNew, each routed by its own entry.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlInstantiation)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The NdPromSrlInstantiation overload decides whether collection continues past
				// errorIndex.
				return advisor.continueOnElementError(expression,(NdPromSrlInstantiation)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlInstantiation)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// Binding for an instantiation forwards the state vertex and references;
				// NdModelAstException propagates.
				return binder.bindVariable(state,(NdPromSrlInstantiation)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// The builder's NdPromSrlInstantiation overload is reached on entry with the
				// wrapper and flow context.
				builder.enterBranchingScope(statement,(NdPromSrlInstantiation)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlInstantiation)statement.getSourceAstNode(),context,branches);
				// Tags the instantiation's graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Delegate for NdPromSrlIt sources; getElements for this type receives the context,
			// wrapper, cast source and callback.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlIt)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// Returns the NdPromSrlIt overload's decision without change.
				return advisor.continueOnElementError(expression,(NdPromSrlIt)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				// Naming-scope entry for an NdPromSrlIt source; the binder sees both the wrapper
				// and the cast source.
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlIt)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.bindVariable(state,(NdPromSrlIt)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering a branching scope for this source passes wrapper and source to the
				// builder and returns nothing.
				builder.enterBranchingScope(statement,(NdPromSrlIt)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlIt)statement.getSourceAstNode(),context,branches);
				// Tags the graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Collection for NdPromSrlMemberProperty sources through their getElements overload.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlMemberProperty)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The member-property overload receives curated and errorIndex and decides whether
				// to continue.
				return advisor.continueOnElementError(expression,(NdPromSrlMemberProperty)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlMemberProperty)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// Binding for a member property forwards the cast source, state vertex and both
				// references.
				return binder.bindVariable(state,(NdPromSrlMemberProperty)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering a member property's branching scope forwards to its builder overload;
				// no result is produced.
				builder.enterBranchingScope(statement,(NdPromSrlMemberProperty)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlMemberProperty)statement.getSourceAstNode(),context,branches);
				// Tags the member property's graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Entry for NdPromSrlMethod sources; its getElements overload is selected by this
			// cast.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlMethod)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// Relays the NdPromSrlMethod overload's boolean for continuing after an element
				// error.
				return advisor.continueOnElementError(expression,(NdPromSrlMethod)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				// Enters the naming scope of an NdPromSrlMethod source; both contexts reach the
				// binder.
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlMethod)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.bindVariable(state,(NdPromSrlMethod)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// The builder's NdPromSrlMethod overload is called on entry with the wrapper and
				// cast source.
				builder.enterBranchingScope(statement,(NdPromSrlMethod)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlMethod)statement.getSourceAstNode(),context,branches);
				// Tags the method's graph with its wrapper before returning.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Delegate for NdPromSrlNew sources, distinct from the NdPromSrlInstantiation and
			// NdPromSrlCreate entries.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlNew)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The NdPromSrlNew overload decides error continuation from the wrapper, source,
				// array and index.
				return advisor.continueOnElementError(expression,(NdPromSrlNew)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlNew)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// Binding for an NdPromSrlNew source forwards state and references; the result
				// returns unchanged.
				return binder.bindVariable(state,(NdPromSrlNew)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope of this source forwards to the builder's
				// NdPromSrlNew overload.
				builder.enterBranchingScope(statement,(NdPromSrlNew)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlNew)statement.getSourceAstNode(),context,branches);
				// Tags the graph for an NdPromSrlNew source with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Collection for NdPromSrlOld sources via the matching overload.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlOld)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// Returns the NdPromSrlOld overload's decision on continuing.
				return advisor.continueOnElementError(expression,(NdPromSrlOld)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				// Naming-scope entry for an NdPromSrlOld source; NdModelAstException passes
				// through.
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlOld)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.bindVariable(state,(NdPromSrlOld)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the scope forwards the wrapper and cast NdPromSrlOld to the builder.
				builder.enterBranchingScope(statement,(NdPromSrlOld)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlOld)statement.getSourceAstNode(),context,branches);
				// Tags the graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Entry for NdPromSrlQuantifiedTest sources, which have their own entry apart from
			// NdPromSrlTest.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlQuantifiedTest)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The NdPromSrlQuantifiedTest overload decides whether to continue after the
				// element at errorIndex.
				return advisor.continueOnElementError(expression,(NdPromSrlQuantifiedTest)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlQuantifiedTest)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// Binding for a quantified test forwards the state vertex and references; the
				// wrapper is not included.
				return binder.bindVariable(state,(NdPromSrlQuantifiedTest)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering a quantified test's branching scope passes wrapper, source and flow
				// context to the builder.
				builder.enterBranchingScope(statement,(NdPromSrlQuantifiedTest)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlQuantifiedTest)statement.getSourceAstNode(),context,branches);
				// Tags the quantified test's graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Collection for NdPromSrlQuantity sources, a class routed separately from
			// NdPromSrlQuantifiedTest.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlQuantity)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// Relays the NdPromSrlQuantity overload's continuation decision.
				return advisor.continueOnElementError(expression,(NdPromSrlQuantity)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				// Enters the naming scope of an NdPromSrlQuantity source through the binder's
				// matching overload.
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlQuantity)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.bindVariable(state,(NdPromSrlQuantity)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope for this source calls the builder's
				// NdPromSrlQuantity overload and returns nothing.
				builder.enterBranchingScope(statement,(NdPromSrlQuantity)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlQuantity)statement.getSourceAstNode(),context,branches);
				// Tags the quantity's graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Delegate for NdPromSrlRaw sources; getElements for this type is reached only via
			// this cast.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlRaw)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The NdPromSrlRaw overload returns whether collection continues after the failed
				// element.
				return advisor.continueOnElementError(expression,(NdPromSrlRaw)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlRaw)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// Binding for a raw source forwards the cast object, state and references.
				return binder.bindVariable(state,(NdPromSrlRaw)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope for this source forwards to the builder's
				// NdPromSrlRaw overload.
				builder.enterBranchingScope(statement,(NdPromSrlRaw)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlRaw)statement.getSourceAstNode(),context,branches);
				// Tags the graph for an NdPromSrlRaw source with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Collection for NdPromSrlAvailable sources through the matching getElements overload.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlAvailable)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// Returns the NdPromSrlAvailable overload's decision unchanged.
				return advisor.continueOnElementError(expression,(NdPromSrlAvailable)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				// Naming-scope entry for an NdPromSrlAvailable source; the binder's result or
				// exception goes to the caller.
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlAvailable)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.bindVariable(state,(NdPromSrlAvailable)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering this source's branching scope forwards wrapper and source to the
				// builder.
				builder.enterBranchingScope(statement,(NdPromSrlAvailable)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlAvailable)statement.getSourceAstNode(),context,branches);
				// Tags the graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Entry for NdPromSrlBlankStringTest sources; its own getElements overload is chosen
			// by this cast.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlBlankStringTest)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The NdPromSrlBlankStringTest overload judges whether to continue after the
				// element at errorIndex.
				return advisor.continueOnElementError(expression,(NdPromSrlBlankStringTest)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlBlankStringTest)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// Binding for this source forwards the state vertex and both references; no
				// wrapper is passed.
				return binder.bindVariable(state,(NdPromSrlBlankStringTest)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope forwards to the builder's NdPromSrlBlankStringTest
				// overload.
				builder.enterBranchingScope(statement,(NdPromSrlBlankStringTest)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlBlankStringTest)statement.getSourceAstNode(),context,branches);
				// Tags the graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Delegate for NdPromSrlNegatableUnaryExpression. Whether NdPromSrlNot or
			// NdPromSrlPlusMinusUnary is a subtype of it is not visible here; either way the
			// overload run is the one for this entry's cast type.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlNegatableUnaryExpression)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// Relays the continuation decision from the NdPromSrlNegatableUnaryExpression
				// overload.
				return advisor.continueOnElementError(expression,(NdPromSrlNegatableUnaryExpression)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				// Naming-scope entry for this source forwards both contexts and the callback to
				// the binder.
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlNegatableUnaryExpression)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.bindVariable(state,(NdPromSrlNegatableUnaryExpression)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope calls the builder's overload for
				// NdPromSrlNegatableUnaryExpression.
				builder.enterBranchingScope(statement,(NdPromSrlNegatableUnaryExpression)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlNegatableUnaryExpression)statement.getSourceAstNode(),context,branches);
				// Tags the graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Collection for NdPromSrlNot sources; the overload for NdPromSrlNot runs here,
			// whatever other entries a subclass could also pass.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlNot)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// Returns the NdPromSrlNot overload's boolean for continuing after an element
				// error.
				return advisor.continueOnElementError(expression,(NdPromSrlNot)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlNot)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// Binding for an NdPromSrlNot source forwards state and references;
				// NdModelAstException propagates.
				return binder.bindVariable(state,(NdPromSrlNot)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope forwards the wrapper and cast NdPromSrlNot to the
				// builder.
				builder.enterBranchingScope(statement,(NdPromSrlNot)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlNot)statement.getSourceAstNode(),context,branches);
				// Tags the graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Entry for NdPromSrlPlusMinusUnary sources, each routed to the overloads for exactly
			// that class.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlPlusMinusUnary)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The NdPromSrlPlusMinusUnary overload decides whether to continue after the
				// failed element.
				return advisor.continueOnElementError(expression,(NdPromSrlPlusMinusUnary)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				// Naming-scope entry for this source; the returned NdModelVariable passes through
				// unchanged.
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlPlusMinusUnary)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.bindVariable(state,(NdPromSrlPlusMinusUnary)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope forwards to the builder's NdPromSrlPlusMinusUnary
				// overload.
				builder.enterBranchingScope(statement,(NdPromSrlPlusMinusUnary)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlPlusMinusUnary)statement.getSourceAstNode(),context,branches);
				// Tags the graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Delegate for NdPromSrlWhile sources; getElements for this type receives the context,
			// wrapper and callback.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlWhile)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The NdPromSrlWhile overload decides continuation from the array built so far and
				// the failing index.
				return advisor.continueOnElementError(expression,(NdPromSrlWhile)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlWhile)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// Binding for a while source forwards the cast object, the state vertex and the
				// references.
				return binder.bindVariable(state,(NdPromSrlWhile)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering a while source's branching scope hands the wrapper and flow context to
				// the builder; the branches arrive later at leave.
				builder.enterBranchingScope(statement,(NdPromSrlWhile)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlWhile)statement.getSourceAstNode(),context,branches);
				// Tags the graph built for an NdPromSrlWhile source with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Collection for NdPromSrlUntil sources, which have an entry separate from
			// NdPromSrlWhile.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlUntil)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// Relays the NdPromSrlUntil overload's continuation decision.
				return advisor.continueOnElementError(expression,(NdPromSrlUntil)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				// Naming-scope entry for an NdPromSrlUntil source; exceptions from the binder
				// propagate.
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlUntil)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.bindVariable(state,(NdPromSrlUntil)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope forwards to the builder's NdPromSrlUntil overload.
				builder.enterBranchingScope(statement,(NdPromSrlUntil)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlUntil)statement.getSourceAstNode(),context,branches);
				// Tags the until graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Entry for NdPromFlowTest from the flow package, distinct from NdPromSrlTest in the
			// rules package, which has its own earlier entry and overloads.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromFlowTest)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The NdPromFlowTest overload decides whether to continue; using the rules-side
				// entry for this source would throw ClassCastException instead.
				return advisor.continueOnElementError(expression,(NdPromFlowTest)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromFlowTest)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// Binding for a flow test forwards the state vertex and references to the
				// flow-side overload.
				return binder.bindVariable(state,(NdPromFlowTest)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope of an NdPromFlowTest source calls the builder's
				// flow-test overload.
				builder.enterBranchingScope(statement,(NdPromFlowTest)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromFlowTest)statement.getSourceAstNode(),context,branches);
				// Tags the flow test's graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Delegate for NdModelSrlStatementExpression, a type from the verifier's promx package
			// rather than the template repository, handled the same way as the repository types.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdModelSrlStatementExpression)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// Relays the NdModelSrlStatementExpression overload's decision on continuing.
				return advisor.continueOnElementError(expression,(NdModelSrlStatementExpression)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				// Naming-scope entry for this promx type forwards both contexts and the callback.
				return binder.enterNamingScope(namespaceContext,statement,(NdModelSrlStatementExpression)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.bindVariable(state,(NdModelSrlStatementExpression)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope forwards to the builder's
				// NdModelSrlStatementExpression overload.
				builder.enterBranchingScope(statement,(NdModelSrlStatementExpression)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdModelSrlStatementExpression)statement.getSourceAstNode(),context,branches);
				// Tags the graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Handles a source that is an NdPromSrlStatement array rather than a single node, so
			// getElements receives the whole array through its array-typed overload.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				// Casting to an array type compiles only because getSourceAstNode's declared type
				// can hold an array; a single NdPromSrlStatement here would throw
				// ClassCastException.
				return advisor.getElements(context,expression,(NdPromSrlStatement[])expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The array-typed overload receives the statements array and the curated array
				// together, with errorIndex pointing into curated, not necessarily into the
				// statements array.
				return advisor.continueOnElementError(expression,(NdPromSrlStatement[])expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlStatement[])statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// Binding forwards the whole NdPromSrlStatement array as one argument; the
				// binder's array overload decides how to treat its elements.
				return binder.bindVariable(state,(NdPromSrlStatement[])statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering a branching scope for a statement array passes the array as a single
				// source argument to the builder.
				builder.enterBranchingScope(statement,(NdPromSrlStatement[])statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlStatement[])statement.getSourceAstNode(),context,branches);
				// The graph built from a statement array is tagged with the one wrapper that held
				// the array, not with any individual statement.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Collection for NdPromSrlCase sources through their getElements overload.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlCase)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The NdPromSrlCase overload decides whether to continue after the element at
				// errorIndex.
				return advisor.continueOnElementError(expression,(NdPromSrlCase)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlCase)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// Binding for a case source forwards state and references; NdModelAstException
				// propagates.
				return binder.bindVariable(state,(NdPromSrlCase)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering a case's branching scope forwards the wrapper and cast source to the
				// builder.
				builder.enterBranchingScope(statement,(NdPromSrlCase)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlCase)statement.getSourceAstNode(),context,branches);
				// Tags the case graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Entry for NdPromSrlOtherwise sources, routed apart from NdPromSrlCase by their own
			// cast.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlOtherwise)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// Relays the NdPromSrlOtherwise overload's continuation decision.
				return advisor.continueOnElementError(expression,(NdPromSrlOtherwise)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				// Naming-scope entry for this source forwards to the binder's NdPromSrlOtherwise
				// overload.
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlOtherwise)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.bindVariable(state,(NdPromSrlOtherwise)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope calls the builder's NdPromSrlOtherwise overload and
				// returns nothing.
				builder.enterBranchingScope(statement,(NdPromSrlOtherwise)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlOtherwise)statement.getSourceAstNode(),context,branches);
				// Tags the graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Delegate for NdPromSrlSelect sources; the getElements overload for selects is chosen
			// here.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlSelect)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The NdPromSrlSelect overload decides whether to continue from the partial array
				// and the failing index.
				return advisor.continueOnElementError(expression,(NdPromSrlSelect)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlSelect)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// Binding for a select forwards the cast source, state vertex and references.
				return binder.bindVariable(state,(NdPromSrlSelect)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering a select's branching scope passes wrapper, source and flow context to
				// the builder.
				builder.enterBranchingScope(statement,(NdPromSrlSelect)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlSelect)statement.getSourceAstNode(),context,branches);
				// Tags the select's graph with its wrapper before it is returned.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Entry for NdPromSrlLoop from the rules package, separate from NdPromFlowLoop in the
			// flow package, which has its own entry.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlLoop)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// Relays the NdPromSrlLoop overload's decision on continuing.
				return advisor.continueOnElementError(expression,(NdPromSrlLoop)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				// Naming-scope entry for a rules loop forwards both contexts to the binder's
				// NdPromSrlLoop overload.
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlLoop)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.bindVariable(state,(NdPromSrlLoop)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope calls the rules-loop builder overload; a flow loop
				// here would fail the cast.
				builder.enterBranchingScope(statement,(NdPromSrlLoop)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlLoop)statement.getSourceAstNode(),context,branches);
				// Tags the loop graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Collection for NdPromSrlDo sources via their getElements overload.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlDo)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The NdPromSrlDo overload decides whether to continue after a failed element.
				return advisor.continueOnElementError(expression,(NdPromSrlDo)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlDo)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// Binding for a do source forwards the state vertex and both references.
				return binder.bindVariable(state,(NdPromSrlDo)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope forwards to the builder's NdPromSrlDo overload.
				builder.enterBranchingScope(statement,(NdPromSrlDo)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlDo)statement.getSourceAstNode(),context,branches);
				// Tags the graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Delegate for NdPromSrlArithmeticAssignment, routed separately from both
			// NdPromSrlArithmetic and NdPromSrlAssignment.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlArithmeticAssignment)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// Returns the NdPromSrlArithmeticAssignment overload's continuation decision.
				return advisor.continueOnElementError(expression,(NdPromSrlArithmeticAssignment)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				// Naming-scope entry for this source forwards the wrapper and cast source with
				// both contexts.
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlArithmeticAssignment)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.bindVariable(state,(NdPromSrlArithmeticAssignment)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope calls the builder's NdPromSrlArithmeticAssignment
				// overload.
				builder.enterBranchingScope(statement,(NdPromSrlArithmeticAssignment)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlArithmeticAssignment)statement.getSourceAstNode(),context,branches);
				// Tags the graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Entry for NdPromSrlAssignment from the rules package, distinct from
			// NdPromFlowAssignment and its array form in the flow entries.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlAssignment)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The NdPromSrlAssignment overload decides whether to continue after the element
				// at errorIndex.
				return advisor.continueOnElementError(expression,(NdPromSrlAssignment)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlAssignment)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// Binding for a rules assignment forwards the state vertex and references; the
				// binder's result returns unchanged.
				return binder.bindVariable(state,(NdPromSrlAssignment)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope forwards to the rules-side assignment overload of
				// the builder.
				builder.enterBranchingScope(statement,(NdPromSrlAssignment)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlAssignment)statement.getSourceAstNode(),context,branches);
				// Tags the assignment's graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Collection for NdPromSrlInstantiationAssignment sources, distinct from the promx
			// type NdModelSrlInstantiationAssignmentStatement in the next entry.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlInstantiationAssignment)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// Relays the NdPromSrlInstantiationAssignment overload's decision.
				return advisor.continueOnElementError(expression,(NdPromSrlInstantiationAssignment)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlInstantiationAssignment)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// Binding for this source forwards the cast object and state; NdModelAstException
				// propagates.
				return binder.bindVariable(state,(NdPromSrlInstantiationAssignment)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope calls the builder's
				// NdPromSrlInstantiationAssignment overload.
				builder.enterBranchingScope(statement,(NdPromSrlInstantiationAssignment)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlInstantiationAssignment)statement.getSourceAstNode(),context,branches);
				// Tags the graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Delegate for NdModelSrlInstantiationAssignmentStatement from the promx package; its
			// overloads are separate from those for the repository's
			// NdPromSrlInstantiationAssignment.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdModelSrlInstantiationAssignmentStatement)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The promx overload decides whether to continue after the failed element.
				return advisor.continueOnElementError(expression,(NdModelSrlInstantiationAssignmentStatement)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				// Naming-scope entry for this promx statement type forwards both contexts and the
				// callback.
				return binder.enterNamingScope(namespaceContext,statement,(NdModelSrlInstantiationAssignmentStatement)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.bindVariable(state,(NdModelSrlInstantiationAssignmentStatement)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope forwards to the builder's overload for this promx
				// statement type.
				builder.enterBranchingScope(statement,(NdModelSrlInstantiationAssignmentStatement)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdModelSrlInstantiationAssignmentStatement)statement.getSourceAstNode(),context,branches);
				// Tags the graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Collection for NdPromSrlBlock sources through their getElements overload.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlBlock)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The NdPromSrlBlock overload decides continuation from the partial array and the
				// failing index.
				return advisor.continueOnElementError(expression,(NdPromSrlBlock)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlBlock)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// Binding for a block forwards the state vertex and both references; the wrapper
				// is not passed.
				return binder.bindVariable(state,(NdPromSrlBlock)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering a block's branching scope forwards the wrapper, source and flow context
				// to the builder.
				builder.enterBranchingScope(statement,(NdPromSrlBlock)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlBlock)statement.getSourceAstNode(),context,branches);
				// Tags the block's graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Entry for NdPromSrlCreate sources, routed apart from NdPromSrlNew and
			// NdPromSrlInstantiation.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlCreate)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// Relays the NdPromSrlCreate overload's continuation decision.
				return advisor.continueOnElementError(expression,(NdPromSrlCreate)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				// Naming-scope entry for a create source forwards to the binder's matching
				// overload.
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlCreate)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.bindVariable(state,(NdPromSrlCreate)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope calls the builder's NdPromSrlCreate overload.
				builder.enterBranchingScope(statement,(NdPromSrlCreate)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlCreate)statement.getSourceAstNode(),context,branches);
				// Tags the create graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Delegate for NdPromSrlDelete sources; getElements for this type runs through this
			// cast.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlDelete)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The NdPromSrlDelete overload decides whether to continue after the element at
				// errorIndex.
				return advisor.continueOnElementError(expression,(NdPromSrlDelete)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlDelete)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// Binding for a delete source forwards state and references; NdModelAstException
				// propagates.
				return binder.bindVariable(state,(NdPromSrlDelete)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope forwards to the builder's NdPromSrlDelete overload.
				builder.enterBranchingScope(statement,(NdPromSrlDelete)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlDelete)statement.getSourceAstNode(),context,branches);
				// Tags the graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Collection for NdPromSrlForEach sources via their getElements overload.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlForEach)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// Relays the NdPromSrlForEach overload's continuation decision.
				return advisor.continueOnElementError(expression,(NdPromSrlForEach)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				// Naming-scope entry for a for-each source forwards both contexts to the binder.
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlForEach)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.bindVariable(state,(NdPromSrlForEach)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope passes the wrapper and cast NdPromSrlForEach to the
				// builder.
				builder.enterBranchingScope(statement,(NdPromSrlForEach)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlForEach)statement.getSourceAstNode(),context,branches);
				// Tags the for-each graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Entry for NdPromSrlIf sources; the cast picks the getElements overload for this
			// class.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlIf)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The NdPromSrlIf overload decides whether to continue after a failed element.
				return advisor.continueOnElementError(expression,(NdPromSrlIf)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlIf)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// Binding for an if source forwards the state vertex and references to the
				// NdPromSrlIf overload.
				return binder.bindVariable(state,(NdPromSrlIf)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope of an if source passes wrapper and flow context;
				// its branches are supplied later to leaveBranchingScope.
				builder.enterBranchingScope(statement,(NdPromSrlIf)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlIf)statement.getSourceAstNode(),context,branches);
				// Tags the graph built from the branches of an NdPromSrlIf source with its
				// wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Delegate for NdPromSrlLocalNamedObject, routed separately from NdPromSrlNamedObject
			// by its own cast.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlLocalNamedObject)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// Relays the NdPromSrlLocalNamedObject overload's decision.
				return advisor.continueOnElementError(expression,(NdPromSrlLocalNamedObject)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				// Naming-scope entry for this source forwards to the binder's
				// NdPromSrlLocalNamedObject overload.
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlLocalNamedObject)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.bindVariable(state,(NdPromSrlLocalNamedObject)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope calls the builder's overload for local named
				// objects.
				builder.enterBranchingScope(statement,(NdPromSrlLocalNamedObject)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlLocalNamedObject)statement.getSourceAstNode(),context,branches);
				// Tags the graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Collection for NdPromSrlCompositeInitializer, which is imported from the verifier's
			// promx package despite its NdPromSrl prefix.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlCompositeInitializer)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The NdPromSrlCompositeInitializer overload decides whether to continue after the
				// element at errorIndex.
				return advisor.continueOnElementError(expression,(NdPromSrlCompositeInitializer)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlCompositeInitializer)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// Binding for this promx type forwards the state vertex and references; the
				// wrapper is not passed.
				return binder.bindVariable(state,(NdPromSrlCompositeInitializer)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope forwards to the builder's
				// NdPromSrlCompositeInitializer overload.
				builder.enterBranchingScope(statement,(NdPromSrlCompositeInitializer)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlCompositeInitializer)statement.getSourceAstNode(),context,branches);
				// Tags the graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Entry for NdPromSrlReturn sources via their getElements overload.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlReturn)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// Relays the NdPromSrlReturn overload's continuation decision.
				return advisor.continueOnElementError(expression,(NdPromSrlReturn)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				// Naming-scope entry for a return source; the binder's result or exception passes
				// to the caller.
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlReturn)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.bindVariable(state,(NdPromSrlReturn)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope forwards to the builder's NdPromSrlReturn overload.
				builder.enterBranchingScope(statement,(NdPromSrlReturn)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlReturn)statement.getSourceAstNode(),context,branches);
				// Tags the return's graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Delegate for NdPromSrlThrow sources; the cast selects the getElements overload for
			// this class.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlThrow)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The NdPromSrlThrow overload decides whether to continue after the failed
				// element.
				return advisor.continueOnElementError(expression,(NdPromSrlThrow)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlThrow)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// Binding for a throw source forwards state and references to its overload.
				return binder.bindVariable(state,(NdPromSrlThrow)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope passes the wrapper and cast NdPromSrlThrow to the
				// builder.
				builder.enterBranchingScope(statement,(NdPromSrlThrow)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlThrow)statement.getSourceAstNode(),context,branches);
				// Tags the throw's graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Collection for NdPromSrlCatch sources, which have their own entry apart from
			// NdPromSrlTry and NdPromSrlFinally.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlCatch)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// Relays the NdPromSrlCatch overload's continuation decision.
				return advisor.continueOnElementError(expression,(NdPromSrlCatch)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				// Naming-scope entry for a catch source forwards both contexts and the callback to
				// the binder.
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlCatch)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.bindVariable(state,(NdPromSrlCatch)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope forwards to the builder's NdPromSrlCatch overload.
				builder.enterBranchingScope(statement,(NdPromSrlCatch)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlCatch)statement.getSourceAstNode(),context,branches);
				// Tags the catch graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Entry for NdPromSrlFinally sources via their getElements overload.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlFinally)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The NdPromSrlFinally overload decides whether to continue after the element at
				// errorIndex.
				return advisor.continueOnElementError(expression,(NdPromSrlFinally)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlFinally)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// Binding for a finally source forwards the state vertex and references.
				return binder.bindVariable(state,(NdPromSrlFinally)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope calls the builder's NdPromSrlFinally overload.
				builder.enterBranchingScope(statement,(NdPromSrlFinally)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlFinally)statement.getSourceAstNode(),context,branches);
				// Tags the finally graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Delegate for NdPromSrlTry sources; catch and finally parts, if present as separate
			// nodes, go through their own entries.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromSrlTry)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// Relays the NdPromSrlTry overload's continuation decision.
				return advisor.continueOnElementError(expression,(NdPromSrlTry)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				// Naming-scope entry for a try source forwards to the binder's NdPromSrlTry
				// overload.
				return binder.enterNamingScope(namespaceContext,statement,(NdPromSrlTry)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.bindVariable(state,(NdPromSrlTry)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering a try's branching scope forwards wrapper, source and flow context to
				// the builder.
				builder.enterBranchingScope(statement,(NdPromSrlTry)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromSrlTry)statement.getSourceAstNode(),context,branches);
				// Tags the try graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Entry for NdPromFlowVariable from the flow package, separate from the rules-side
			// NdPromSrlVariable entry.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromFlowVariable)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The NdPromFlowVariable overload decides whether to continue after a failed
				// element.
				return advisor.continueOnElementError(expression,(NdPromFlowVariable)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromFlowVariable)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// Binding for a flow variable forwards state and references to the flow-side
				// overload.
				return binder.bindVariable(state,(NdPromFlowVariable)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope calls the builder's NdPromFlowVariable overload.
				builder.enterBranchingScope(statement,(NdPromFlowVariable)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromFlowVariable)statement.getSourceAstNode(),context,branches);
				// Tags the flow variable's graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Collection for NdPromFlowCondition sources via their getElements overload.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromFlowCondition)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// Relays the NdPromFlowCondition overload's continuation decision.
				return advisor.continueOnElementError(expression,(NdPromFlowCondition)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				// Naming-scope entry for a flow condition forwards both contexts to the binder.
				return binder.enterNamingScope(namespaceContext,statement,(NdPromFlowCondition)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.bindVariable(state,(NdPromFlowCondition)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope forwards to the builder's NdPromFlowCondition
				// overload.
				builder.enterBranchingScope(statement,(NdPromFlowCondition)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromFlowCondition)statement.getSourceAstNode(),context,branches);
				// Tags the graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Delegate for NdPromFlowInput sources; the cast selects their getElements overload.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromFlowInput)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The NdPromFlowInput overload decides whether to continue after the element at
				// errorIndex.
				return advisor.continueOnElementError(expression,(NdPromFlowInput)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromFlowInput)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// Binding for a flow input forwards the state vertex and both references.
				return binder.bindVariable(state,(NdPromFlowInput)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope calls the builder's NdPromFlowInput overload.
				builder.enterBranchingScope(statement,(NdPromFlowInput)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromFlowInput)statement.getSourceAstNode(),context,branches);
				// Tags the graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Handles a single NdPromFlowAssignment; an array of them is a different runtime class
			// and goes through the next entry instead.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromFlowAssignment)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// Relays the single-assignment overload's continuation decision.
				return advisor.continueOnElementError(expression,(NdPromFlowAssignment)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromFlowAssignment)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// Binding for one flow assignment forwards state and references to the singular
				// overload.
				return binder.bindVariable(state,(NdPromFlowAssignment)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope forwards one NdPromFlowAssignment to the builder.
				builder.enterBranchingScope(statement,(NdPromFlowAssignment)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromFlowAssignment)statement.getSourceAstNode(),context,branches);
				// Tags the graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Handles an NdPromFlowAssignment array; casting it with the previous, singular entry
			// would throw ClassCastException.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				// The array cast compiles only because getSourceAstNode's declared type can hold
				// an array, and it sends the whole array to the array-typed getElements overload.
				return advisor.getElements(context,expression,(NdPromFlowAssignment[])expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// curated and errorIndex refer to the elements collected, which need not line up
				// one to one with the assignments array passed beside them.
				return advisor.continueOnElementError(expression,(NdPromFlowAssignment[])expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromFlowAssignment[])statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// Binding passes the entire assignments array as one argument to the binder's
				// array overload.
				return binder.bindVariable(state,(NdPromFlowAssignment[])statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope hands the whole assignments array to the builder in
				// a single call.
				builder.enterBranchingScope(statement,(NdPromFlowAssignment[])statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromFlowAssignment[])statement.getSourceAstNode(),context,branches);
				// The graph for an assignments array carries the one wrapper that holds the array
				// as its token.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Handles a single NdPromFlowEvent; NdPromFlowEventset and NdPromFlowEvent arrays each
			// have their own entries.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromFlowEvent)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// Relays the single-event overload's continuation decision.
				return advisor.continueOnElementError(expression,(NdPromFlowEvent)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromFlowEvent)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// Binding for one flow event forwards state and references to the singular
				// overload.
				return binder.bindVariable(state,(NdPromFlowEvent)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope forwards one NdPromFlowEvent to the builder.
				builder.enterBranchingScope(statement,(NdPromFlowEvent)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromFlowEvent)statement.getSourceAstNode(),context,branches);
				// Tags the event's graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Entry for NdPromFlowEventset, a class separate from both a single NdPromFlowEvent
			// and an array of them.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromFlowEventset)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The NdPromFlowEventset overload decides whether to continue after a failed
				// element.
				return advisor.continueOnElementError(expression,(NdPromFlowEventset)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromFlowEventset)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// Binding for an event set forwards the state vertex and references.
				return binder.bindVariable(state,(NdPromFlowEventset)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope calls the builder's NdPromFlowEventset overload.
				builder.enterBranchingScope(statement,(NdPromFlowEventset)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromFlowEventset)statement.getSourceAstNode(),context,branches);
				// Tags the event set's graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Handles an NdPromFlowEvent array as one source; a single event would fail this array
			// cast.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromFlowEvent[])expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The array overload receives the events array with curated and errorIndex; the
				// index refers to curated.
				return advisor.continueOnElementError(expression,(NdPromFlowEvent[])expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromFlowEvent[])statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// Binding passes the whole events array to the binder's array-typed overload.
				return binder.bindVariable(state,(NdPromFlowEvent[])statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope hands the events array to the builder as a single
				// argument.
				builder.enterBranchingScope(statement,(NdPromFlowEvent[])statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromFlowEvent[])statement.getSourceAstNode(),context,branches);
				// The graph for an events array is tagged with the single wrapper that holds the
				// array.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Collection for NdPromFlowFlow sources via their getElements overload.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromFlowFlow)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// Relays the NdPromFlowFlow overload's continuation decision.
				return advisor.continueOnElementError(expression,(NdPromFlowFlow)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				// Naming-scope entry for this source forwards both contexts to the binder's
				// NdPromFlowFlow overload.
				return binder.enterNamingScope(namespaceContext,statement,(NdPromFlowFlow)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.bindVariable(state,(NdPromFlowFlow)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope forwards to the builder's NdPromFlowFlow overload.
				builder.enterBranchingScope(statement,(NdPromFlowFlow)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromFlowFlow)statement.getSourceAstNode(),context,branches);
				// Tags the graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Entry for NdPromFlowLoop from the flow package, distinct from the rules-side
			// NdPromSrlLoop entry.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromFlowLoop)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The NdPromFlowLoop overload decides whether to continue after the element at
				// errorIndex.
				return advisor.continueOnElementError(expression,(NdPromFlowLoop)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromFlowLoop)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// Binding for a flow loop forwards state and references to the flow-side overload.
				return binder.bindVariable(state,(NdPromFlowLoop)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope calls the builder's NdPromFlowLoop overload; a
				// rules loop would fail this cast.
				builder.enterBranchingScope(statement,(NdPromFlowLoop)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromFlowLoop)statement.getSourceAstNode(),context,branches);
				// Tags the flow loop's graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Delegate for NdPromFlowSubprocess sources; the cast selects their getElements
			// overload.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromFlowSubprocess)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// Relays the NdPromFlowSubprocess overload's continuation decision.
				return advisor.continueOnElementError(expression,(NdPromFlowSubprocess)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromFlowSubprocess)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// Binding for a subprocess forwards the state vertex and references.
				return binder.bindVariable(state,(NdPromFlowSubprocess)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope forwards to the builder's NdPromFlowSubprocess
				// overload.
				builder.enterBranchingScope(statement,(NdPromFlowSubprocess)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromFlowSubprocess)statement.getSourceAstNode(),context,branches);
				// Tags the subprocess graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Entry for NdPromFlowDecisionBranch, routed separately from NdPromFlowDecision and
			// NdPromFlowBranchTestCondition.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromFlowDecisionBranch)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The NdPromFlowDecisionBranch overload decides whether to continue after a failed
				// element.
				return advisor.continueOnElementError(expression,(NdPromFlowDecisionBranch)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromFlowDecisionBranch)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// Binding for a decision branch forwards state and references to its overload.
				return binder.bindVariable(state,(NdPromFlowDecisionBranch)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope calls the builder's NdPromFlowDecisionBranch
				// overload.
				builder.enterBranchingScope(statement,(NdPromFlowDecisionBranch)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromFlowDecisionBranch)statement.getSourceAstNode(),context,branches);
				// Tags the decision branch's graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Collection for NdPromFlowBranchTestCondition, which is imported from the verifier's
			// promx package although it carries the NdPromFlow prefix.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromFlowBranchTestCondition)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// Relays the NdPromFlowBranchTestCondition overload's continuation decision.
				return advisor.continueOnElementError(expression,(NdPromFlowBranchTestCondition)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromFlowBranchTestCondition)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// Binding for this promx type forwards the state vertex and references.
				return binder.bindVariable(state,(NdPromFlowBranchTestCondition)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope forwards to the builder's
				// NdPromFlowBranchTestCondition overload.
				builder.enterBranchingScope(statement,(NdPromFlowBranchTestCondition)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromFlowBranchTestCondition)statement.getSourceAstNode(),context,branches);
				// Tags the graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Delegate for NdPromFlowDecision sources; branch and branch-test types reach their
			// own overloads through other entries.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromFlowDecision)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The NdPromFlowDecision overload decides whether to continue after the element at
				// errorIndex.
				return advisor.continueOnElementError(expression,(NdPromFlowDecision)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromFlowDecision)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// Binding for a flow decision forwards state and references.
				return binder.bindVariable(state,(NdPromFlowDecision)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering a decision's branching scope forwards wrapper, source and flow context
				// to the builder.
				builder.enterBranchingScope(statement,(NdPromFlowDecision)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromFlowDecision)statement.getSourceAstNode(),context,branches);
				// Tags the graph built from the decision's branches with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Entry for NdPromFlowTask sources via their getElements overload.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromFlowTask)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// Relays the NdPromFlowTask overload's continuation decision.
				return advisor.continueOnElementError(expression,(NdPromFlowTask)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdPromFlowTask)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// Binding for a task forwards the state vertex and both references.
				return binder.bindVariable(state,(NdPromFlowTask)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope calls the builder's NdPromFlowTask overload.
				builder.enterBranchingScope(statement,(NdPromFlowTask)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromFlowTask)statement.getSourceAstNode(),context,branches);
				// Tags the task's graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Collection for NdPromFlowRuleflow sources through the matching overload.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromFlowRuleflow)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The NdPromFlowRuleflow overload decides whether to continue after a failed
				// element.
				return advisor.continueOnElementError(expression,(NdPromFlowRuleflow)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				// Naming-scope entry for a ruleflow forwards both contexts and the callback.
				return binder.enterNamingScope(namespaceContext,statement,(NdPromFlowRuleflow)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.bindVariable(state,(NdPromFlowRuleflow)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope forwards to the builder's NdPromFlowRuleflow
				// overload.
				builder.enterBranchingScope(statement,(NdPromFlowRuleflow)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromFlowRuleflow)statement.getSourceAstNode(),context,branches);
				// Tags the ruleflow graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Entry for NdPromRulesProject, imported from the repository package itself rather
			// than from its bom, rules or flow subpackages.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdPromRulesProject)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// Relays the NdPromRulesProject overload's continuation decision.
				return advisor.continueOnElementError(expression,(NdPromRulesProject)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				// Naming-scope entry for a rules project forwards the namespace context, wrapper,
				// project, flow context and callback.
				return binder.enterNamingScope(namespaceContext,statement,(NdPromRulesProject)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.bindVariable(state,(NdPromRulesProject)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope calls the builder's NdPromRulesProject overload.
				builder.enterBranchingScope(statement,(NdPromRulesProject)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdPromRulesProject)statement.getSourceAstNode(),context,branches);
				// Tags the project's graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Delegate for NdModelDecisionDAG from the promx package; its nodes,
			// NdModelDecisionDAGNode, go through the next entry.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdModelDecisionDAG)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The NdModelDecisionDAG overload decides whether to continue after the element at
				// errorIndex.
				return advisor.continueOnElementError(expression,(NdModelDecisionDAG)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdModelDecisionDAG)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// Binding for a decision DAG forwards state and references to its overload.
				return binder.bindVariable(state,(NdModelDecisionDAG)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope forwards to the builder's NdModelDecisionDAG
				// overload.
				builder.enterBranchingScope(statement,(NdModelDecisionDAG)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdModelDecisionDAG)statement.getSourceAstNode(),context,branches);
				// Tags the DAG's graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Entry for NdModelDecisionDAGNode, routed apart from the whole NdModelDecisionDAG.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdModelDecisionDAGNode)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// Relays the NdModelDecisionDAGNode overload's continuation decision.
				return advisor.continueOnElementError(expression,(NdModelDecisionDAGNode)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdModelDecisionDAGNode)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// Binding for a DAG node forwards the state vertex and references.
				return binder.bindVariable(state,(NdModelDecisionDAGNode)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope calls the builder's NdModelDecisionDAGNode
				// overload.
				builder.enterBranchingScope(statement,(NdModelDecisionDAGNode)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdModelDecisionDAGNode)statement.getSourceAstNode(),context,branches);
				// Tags the DAG node's graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Delegate for NdModelDecisionTree; tree nodes, NdModelDecisionTreeNode, have their
			// own entry next.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdModelDecisionTree)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The NdModelDecisionTree overload decides whether to continue after a failed
				// element.
				return advisor.continueOnElementError(expression,(NdModelDecisionTree)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdModelDecisionTree)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// Binding for a decision tree forwards state and references.
				return binder.bindVariable(state,(NdModelDecisionTree)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope forwards to the builder's NdModelDecisionTree
				// overload.
				builder.enterBranchingScope(statement,(NdModelDecisionTree)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdModelDecisionTree)statement.getSourceAstNode(),context,branches);
				// Tags the tree's graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Entry for NdModelDecisionTreeNode sources, separate from the whole
			// NdModelDecisionTree.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdModelDecisionTreeNode)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// Relays the NdModelDecisionTreeNode overload's continuation decision.
				return advisor.continueOnElementError(expression,(NdModelDecisionTreeNode)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdModelDecisionTreeNode)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// Binding for a tree node forwards the state vertex and both references.
				return binder.bindVariable(state,(NdModelDecisionTreeNode)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope calls the builder's NdModelDecisionTreeNode
				// overload.
				builder.enterBranchingScope(statement,(NdModelDecisionTreeNode)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdModelDecisionTreeNode)statement.getSourceAstNode(),context,branches);
				// Tags the tree node's graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Delegate for NdModelDecisionTable from the promx package, via its getElements
			// overload.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdModelDecisionTable)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// The NdModelDecisionTable overload decides whether to continue after the element
				// at errorIndex.
				return advisor.continueOnElementError(expression,(NdModelDecisionTable)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.enterNamingScope(namespaceContext,statement,(NdModelDecisionTable)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				// Binding for a decision table forwards state and references.
				return binder.bindVariable(state,(NdModelDecisionTable)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope forwards to the builder's NdModelDecisionTable
				// overload.
				builder.enterBranchingScope(statement,(NdModelDecisionTable)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdModelDecisionTable)statement.getSourceAstNode(),context,branches);
				// Tags the table's graph with its wrapper.
				graph.setAstToken(statement);
				return graph;
			}
		},
		new AccessorDelegate() {
			// Last entry, for NdModelScoreModel from the promx package; like the others, it
			// forwards collection through a cast-selected overload.
			public NdPromAstNode[] collectElements(final NdModelAstPromAccessorVisitor advisor,final NdVerificationAdvisorContextImpl context,final NdPromAstNode expression,final NdVerifierCallback callback)throws NdModelAstException{
				return advisor.getElements(context,expression,(NdModelScoreModel)expression.getSourceAstNode(),callback);
			}
			public boolean continueAfterElementError(final NdModelAstPromAccessorVisitor advisor,final NdPromAstNode expression,final NdPromAstNode[] curated,final int errorIndex,final NdVerifierCallback callback){
				// Relays the NdModelScoreModel overload's continuation decision.
				return advisor.continueOnElementError(expression,(NdModelScoreModel)expression.getSourceAstNode(),curated,errorIndex,callback);
			}
			public NdModelVariable enterNamingScope(final NdModelAstPromNamingScopeBuilderVisitor binder,final NdVerificationAdvisorContextImpl namespaceContext,final NdPromAstNode statement,final NdFlowContext context,final NdVerifierCallback callback)throws NdModelAstException{
				// Naming-scope entry for a score model forwards both contexts and the callback.
				return binder.enterNamingScope(namespaceContext,statement,(NdModelScoreModel)statement.getSourceAstNode(),context,callback);
			}
			public NdModelVariable bindVariable(final NdModelVariableBinderVisitor binder,final NdStateVertex state,final NdPromAstNode statement,final NdModelVariable variableRef,final NdModelVariable[] variableRefs,final NdVerifierCallback callback)throws NdModelAstException{
				return binder.bindVariable(state,(NdModelScoreModel)statement.getSourceAstNode(),variableRef,variableRefs,callback);
			}
			public void enterBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context){
				// Entering the branching scope calls the builder's NdModelScoreModel overload.
				builder.enterBranchingScope(statement,(NdModelScoreModel)statement.getSourceAstNode(),context);
			}
			public NdControlFlowGraph leaveBranchingScope(final NdModelAstPromFlowGraphBuilderVisitor builder,final NdPromAstNode statement,final NdFlowContext context,final NdControlFlowGraph[] branches){
				NdControlFlowGraph graph=builder.leaveBranchingScope(statement,(NdModelScoreModel)statement.getSourceAstNode(),context,branches);
				// Tags the score model's graph with its wrapper, the final step shared by every
				// entry.
				graph.setAstToken(statement);
				return graph;
			}
		}
	};

	/**
	 * Package-private contract that every handlers entry implements. Because each entry is an
	 * anonymous class, the compiler rejects any entry that leaves one of these six methods
	 * unimplemented or gets a signature wrong.
	 */
	interface AccessorDelegate {
		/**
		 * Gathers element nodes for expression using the accessor visitor and the verification
		 * context. NdModelAstException is declared, so visitor failures reach the caller
		 * unwrapped.
		 */
		NdPromAstNode[] collectElements(NdModelAstPromAccessorVisitor advisor,NdVerificationAdvisorContextImpl context,NdPromAstNode expression,NdVerifierCallback callback)throws NdModelAstException;

		/**
		 * Decides whether to continue after the element at errorIndex in curated has failed. With
		 * no throws clause, implementations and the overloads they call may raise only unchecked
		 * exceptions.
		 */
		boolean continueAfterElementError(NdModelAstPromAccessorVisitor advisor,NdPromAstNode expression,NdPromAstNode[] curated,int errorIndex,NdVerifierCallback callback);

		/**
		 * Takes both a namespace context and a flow context and returns the NdModelVariable the
		 * naming-scope visitor produces for statement's source, which may be null.
		 */
		NdModelVariable enterNamingScope(NdModelAstPromNamingScopeBuilderVisitor binder,NdVerificationAdvisorContextImpl namespaceContext,NdPromAstNode statement,NdFlowContext context,NdVerifierCallback callback)throws NdModelAstException;

		/**
		 * statement is used only to reach its source object; implementations never forward
		 * statement itself to the binder visitor.
		 */
		NdModelVariable bindVariable(NdModelVariableBinderVisitor binder,NdStateVertex state,NdPromAstNode statement,NdModelVariable variableRef,NdModelVariable[] variableRefs,NdVerifierCallback callback)throws NdModelAstException;

		/**
		 * Marks entry into a branching scope; it returns nothing, takes no callback and declares
		 * no checked exception.
		 */
		void enterBranchingScope(NdModelAstPromFlowGraphBuilderVisitor builder,NdPromAstNode statement,NdFlowContext context);

		/**
		 * Builds one graph from the branch graphs; every implementation sets statement as the
		 * returned graph's AST token before handing it back.
		 */
		NdControlFlowGraph leaveBranchingScope(NdModelAstPromFlowGraphBuilderVisitor builder,NdPromAstNode statement,NdFlowContext context,NdControlFlowGraph[] branches);
	}
}
