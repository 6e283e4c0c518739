/*
 * Declares the contract for computing an NdModelType for each kind of rules, flow,
 * business-object, project and decision-model node, with one abstract overload per target type.
 * Every overload takes the same surrounding context: the caller's naming scope, the caller's
 * current state vertex, the requesting node, an NdModelType array and a verifier callback. Only
 * the target parameter differs between overloads. The interface holds no instance state. Because
 * it extends NdStateTraverserPromSymbolTable, one implementing object must supply both these
 * typing methods and that interface's members.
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
 * Type-derivation visitor: one deriveType overload per node kind, all with the same parameter list
 * apart from the target, so each new node kind needs its own overload here and in every
 * implementation. Java picks the overload at compile time from the static type of target, not its
 * runtime class. A caller holding a node through a wider declared type reaches only the overload
 * for that wider type, or fails to compile if none fits. A bare null literal as target is
 * ambiguous across these many reference overloads and will not compile; it needs a cast to pick
 * one. NdPromAstNode, NdModelAstException and NdStateTraverserPromSymbolTable are not imported, so
 * they resolve from this package, and moving the interface needs imports for them. NAME is
 * implicitly public static final and holds the fully qualified name,
 * "com.quarilix.verifier.prom.NdModelAstPromTypeDerivatorVisitor", so renaming or moving the
 * interface changes that string for every reader of it.
 */
public interface NdModelAstPromTypeDerivatorVisitor
extends NdStateTraverserPromSymbolTable
{
	///////////////////////////////////////////////////
	//
	//                Public Data
	//
	///////////////////////////////////////////////////

	public final String NAME = NdModelAstPromTypeDerivatorVisitor.class.getName();

	///////////////////////////////////////////////////
	//
	//                Public Interface
	//
	///////////////////////////////////////////////////

	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlConstBuiltIn target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;

	/**
	 * This overload is chosen when the argument's declared type is NdPromSrlConstDate. The
	 * NdPromSrlConst* overloads next to it differ only in that one parameter type, so each
	 * constant class has its own entry point.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlConstDate target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * This is an abstract interface method with no body. A concrete implementation must declare it
	 * public. It may narrow the return type to a subtype of NdModelType or drop
	 * NdModelAstException from its throws clause, but it cannot add other checked exceptions.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlConstInteger target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * Parameter names are not part of the signature. An implementation may rename
	 * callersNamingScope, ctypes or verifier_cb freely, but the parameter types and their order
	 * must stay exactly as declared here.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlConstMoney target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * If an implementation reorders the parameters, for example putting target before caller, it
	 * declares a new method instead. This overload is then left unimplemented, and a concrete
	 * class will not compile.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlConstReal target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * Every argument except the target is the same kind across all overloads. The argument passed
	 * as caller is typed NdPromAstNode, so its concrete class never affects which overload is
	 * picked.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlConstString target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlConstTime and NdPromSrlConstTimeStamp have separate overloads. If one type extends
	 * the other, Java still picks the most specific applicable overload, so an argument declared
	 * as NdPromSrlConstTimeStamp goes to its own overload, not to this one.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlConstTime target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * Adding this overload, or removing it, changes which method existing callers reach. Calls
	 * whose argument is declared as NdPromSrlConstTimeStamp would fall back to any applicable
	 * supertype overload, or fail to compile if there is none.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlConstTimeStamp target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlParameter, NdPromSrlVariable and NdPromFlowVariable each have their own overload,
	 * so they enter the implementation through three separate methods even if that implementation
	 * shares logic between them.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlParameter target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlVariable comes from the rules package. NdPromFlowVariable, further down, comes from
	 * the flow package. Their simple names differ only in the Srl/Flow part, so a wrong import
	 * silently selects the other overload.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlVariable target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * ctypes is passed as an array reference. If an implementation writes into its elements, the
	 * caller sees those writes, because Java does not copy arrays passed as arguments.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlCollection target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlConstraint and NdPromSrlTemporalConstraints are separate overloads. Which one runs
	 * depends only on the declared type of the argument at the call site.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlConstraint target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlTest, NdPromSrlClassTest, NdPromSrlQuantifiedTest, NdPromSrlBlankStringTest and
	 * NdPromFlowTest each have their own overload. If one of these types extends another, the most
	 * specific applicable overload wins at the call site.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlTest target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromClass and NdPromEnumeration are the only target types here that are imported from the
	 * bom package.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromClass target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * If an argument's declared type implements or extends both NdPromEnumeration and another
	 * target type from this interface, with neither more specific than the other, the call is
	 * ambiguous and will not compile without a cast.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromEnumeration target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * The result is declared as NdModelType. An implementation may return a subtype, but callers
	 * that use this interface see only NdModelType unless they cast.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlReasonCodeList target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlFunction has its own overload, separate from NdPromSrlCall and NdPromSrlMethod, so
	 * each of these target types needs its own implementation.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlFunction target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlRuleset, NdPromSrlRule, NdPromSrlEventRule and NdPromSrlRuleCondition are four
	 * independent overloads. Adding a fifth rule-related type means adding a new overload here and
	 * in every implementation.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlRuleset target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlEventRule is picked only when the argument's declared type is NdPromSrlEventRule.
	 * An argument held as a supertype reaches that supertype's overload instead, if one exists.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlEventRule target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlNamedObject and NdPromSrlLocalNamedObject, further down, are separate overloads.
	 * The static type at the call site decides between them.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlNamedObject target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * Like every overload here, this one takes the caller's NdNamingScope, which comes from the
	 * cfa package, and an NdStateVertex, which comes from the cfg package. The implementation
	 * therefore sees the caller's context, not a context of its own.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlPattern target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlTemporalConstraints is plural in name, but the parameter is a single object, not an
	 * array.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlTemporalConstraints target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlRuleCondition is distinct from NdPromFlowCondition in the flow package. They are
	 * separate overloads despite their similar names.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlRuleCondition target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * Any exception an implementation raises must be NdModelAstException, one of its subtypes, or
	 * an unchecked exception. Otherwise it will not compile against this signature.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlRule target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlVariableDeclaration has its own overload, separate from NdPromSrlVariable, so the
	 * declaration and the variable are typed through different methods.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlVariableDeclaration target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * The verifier_cb argument is an NdVerifierCallback from the verifier package. It is passed to
	 * every overload alongside the target.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlBetween target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlArithmetic and NdPromSrlArithmeticAssignment are separate overloads. The static
	 * type of the argument chooses between them.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlArithmetic target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlComparison, NdPromSrlLogical and NdPromSrlBetween each have their own overload and
	 * take the same context parameters.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlComparison target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * When a null reference is cast to NdPromSrlLogical and passed as target, the call resolves
	 * here. What happens next depends entirely on the implementation.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlLogical target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlCall and NdPromSrlArg are separate overloads. An argument node passed as target
	 * reaches only this interface's NdPromSrlArg overload.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlCall target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlArg is typed through its own overload, independent of whatever call node contains
	 * it.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlArg target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlBinding is picked when the argument's declared type is NdPromSrlBinding.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlBinding target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlCast has its own overload. A cast node's type is obtained through this method, not
	 * through the overload for the expression inside it.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlCast target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlClassTest is one of the several test-named target types. If it extends
	 * NdPromSrlTest, this overload still wins for arguments declared as NdPromSrlClassTest.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlClassTest target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlConcat is selected only through its declared type. Holding the node as a wider type
	 * skips this overload.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlConcat target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlEveryIndexed and NdPromSrlIndexed are distinct overloads. If one type extends the
	 * other, the more specific declared type decides which overload runs.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlEveryIndexed target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlIdentifier has its own overload, and it is given the caller's naming scope like
	 * every other overload.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlIdentifier target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlIndexed, NdPromSrlIndex and NdPromSrlEveryIndexed are three separate overloads with
	 * near-identical names. A wrong import changes which method is called.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlIndexed target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlIndex is reached only when the argument is declared as NdPromSrlIndex.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlIndex target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlInstantiation, NdPromSrlInstantiationAssignment and
	 * NdModelSrlInstantiationAssignmentStatement each have their own overload. The last of these
	 * is imported from the promx package.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlInstantiation target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlIt has its own overload and receives the same caller, state and scope arguments as
	 * the others.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlIt target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlMemberProperty and NdPromSrlMethod are separate overloads, so member access and
	 * method nodes are typed through different methods.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlMemberProperty target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;

	/**
	 * NdPromSrlMethod is a different type from NdPromSrlCall and NdPromSrlFunction, and each of
	 * the three has its own overload.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlMethod target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlNew and NdPromSrlOld are paired overloads with the same parameter list apart from
	 * the target type.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlNew target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlOld is selected only when the argument's static type is NdPromSrlOld.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlOld target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlQuantifiedTest and NdPromSrlQuantity are separate overloads despite their similar
	 * names.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlQuantifiedTest target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;

	/**
	 * NdPromSrlQuantity is reached only when the argument's declared type is NdPromSrlQuantity.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlQuantity target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlRaw has its own overload. A raw node still passes through the same typing contract
	 * and can throw NdModelAstException.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlRaw target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlAvailable has its own overload and takes the same context arguments as every other
	 * target type.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlAvailable target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlBlankStringTest is another of the test-named target types. The most specific
	 * applicable overload is the one chosen.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlBlankStringTest target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlNegatableUnaryExpression, NdPromSrlNot and NdPromSrlPlusMinusUnary each have an
	 * overload. If NdPromSrlNot or NdPromSrlPlusMinusUnary extends
	 * NdPromSrlNegatableUnaryExpression, arguments of those narrower declared types still reach
	 * their own overloads, and only arguments held as the wider type land here.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlNegatableUnaryExpression target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * If this overload were removed, arguments declared as NdPromSrlNot would silently move to an
	 * applicable supertype overload, if there is one, instead of failing to compile.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlNot target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlPlusMinusUnary has its own overload and is chosen by its static type.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlPlusMinusUnary target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlWhile and NdPromSrlUntil are separate overloads, and both are distinct from
	 * NdPromSrlLoop and NdPromSrlDo.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlWhile target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlUntil is reached only when the argument is declared as NdPromSrlUntil.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlUntil target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromFlowTest comes from the flow package. It is a separate overload from NdPromSrlTest in
	 * the rules package.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromFlowTest target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;

	/**
	 * NdModelSrlStatementExpression is imported from the promx package, not from the rules package
	 * where most NdPromSrl target types live.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdModelSrlStatementExpression target , NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * This overload takes an array, and the parameter is not varargs, so callers must build an
	 * NdPromSrlStatement[] themselves. Java arrays are covariant, so an array of any subtype of
	 * NdPromSrlStatement also matches here. This interface has no overload that takes a single
	 * NdPromSrlStatement.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlStatement[] target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlCase, NdPromSrlOtherwise and NdPromSrlSelect are three separate overloads. Each is
	 * chosen by the declared type at the call site.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlCase target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlOtherwise is reached only through its own declared type.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlOtherwise target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlSelect has its own overload, independent of the NdPromSrlCase and
	 * NdPromSrlOtherwise overloads.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlSelect target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlLoop in the rules package and NdPromFlowLoop in the flow package are separate
	 * overloads with similar simple names.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlLoop target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlDo has its own overload, separate from NdPromSrlWhile and NdPromSrlUntil.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlDo target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlArithmeticAssignment and NdPromSrlAssignment are distinct overloads. If one type
	 * extends the other, the more specific declared type decides which one runs.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlArithmeticAssignment target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlAssignment in the rules package and NdPromFlowAssignment in the flow package have
	 * separate overloads, and the flow one also has an array form.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlAssignment target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlInstantiationAssignment, from the rules package, is a different type from
	 * NdModelSrlInstantiationAssignmentStatement in the next overload.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlInstantiationAssignment target, NdModelType[] ctypes , 
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdModelSrlInstantiationAssignmentStatement is imported from the promx package. Its overload
	 * is separate from the NdPromSrlStatement[] overload, so a single statement of this type comes
	 * here.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdModelSrlInstantiationAssignmentStatement target, NdModelType[] ctypes , 
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlBlock is typed through this single-object overload. It is distinct from the
	 * NdPromSrlStatement[] array overload.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlBlock target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlCreate and NdPromSrlDelete are paired overloads that differ only in their target
	 * type.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlCreate target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlDelete is reached only when the argument's declared type is NdPromSrlDelete.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlDelete target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlForEach has its own overload, separate from NdPromSrlLoop and the while/until/do
	 * overloads.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlForEach target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlIf is chosen by its static type. No wider overload takes over here unless the
	 * caller holds the node as a wider type.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlIf target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlLocalNamedObject and NdPromSrlNamedObject are separate overloads. If one extends
	 * the other, the most specific declared type wins.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlLocalNamedObject target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlCompositeInitializer is imported from the promx package despite its Srl prefix, so
	 * moving or renaming it changes this import.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlCompositeInitializer target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlReturn and NdPromSrlThrow each have their own overload.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlReturn target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlThrow is reached only when the argument is declared as NdPromSrlThrow.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlThrow target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlCatch, NdPromSrlFinally and NdPromSrlTry are three separate overloads. Typing a try
	 * node through this interface does not itself call the catch or finally overloads; any such
	 * calls are up to the implementation.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlCatch target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlFinally has its own overload, chosen only by its declared type.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlFinally target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromSrlTry is selected when the argument is declared as NdPromSrlTry.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromSrlTry target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromFlowVariable comes from the flow package and is a different overload from
	 * NdPromSrlVariable.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromFlowVariable target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromFlowCondition from the flow package is separate from NdPromSrlRuleCondition and from
	 * NdPromFlowBranchTestCondition in the promx package.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromFlowCondition target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromFlowInput has its own overload and takes the same context parameters as the rules-side
	 * overloads.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromFlowInput target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromFlowAssignment and NdPromFlowAssignment[] are unrelated types for overloading
	 * purposes. A single assignment can never reach the array overload, and an array can never
	 * reach this one.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromFlowAssignment target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * This is the array form for flow assignments. Because arrays are covariant, an array whose
	 * component type is a subtype of NdPromFlowAssignment also matches here. The parameter is not
	 * varargs, so callers must build the array themselves.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromFlowAssignment[] target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromFlowEvent has both this single-object overload and an array overload further down,
	 * plus a separate NdPromFlowEventset overload.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromFlowEvent target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromFlowEventset is its own target type and is distinct from the NdPromFlowEvent[] array
	 * overload.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromFlowEventset target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * This is the array form for flow events. A null argument needs a cast to NdPromFlowEvent[] to
	 * resolve here rather than being ambiguous.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromFlowEvent[] target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromFlowFlow is chosen only when the argument's declared type is NdPromFlowFlow.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromFlowFlow target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromFlowLoop is the flow-package type, separate from NdPromSrlLoop in the rules package.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromFlowLoop target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromFlowSubprocess has its own overload, distinct from NdPromFlowRuleflow and
	 * NdPromFlowTask.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller , 
	                               NdPromFlowSubprocess target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromFlowDecisionBranch, NdPromFlowBranchTestCondition and NdPromFlowDecision are three
	 * separate overloads, each chosen by declared type.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromFlowDecisionBranch target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromFlowBranchTestCondition is imported from the promx package, not the flow package,
	 * despite its NdPromFlow prefix.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromFlowBranchTestCondition target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromFlowDecision is reached only when the argument's declared type is NdPromFlowDecision.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromFlowDecision target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromFlowTask has its own overload, separate from NdPromFlowSubprocess and
	 * NdPromFlowRuleflow.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromFlowTask target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromFlowRuleflow is chosen by its static type, like every other overload here.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromFlowRuleflow target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdPromRulesProject is imported from the top-level template repository package. It is the
	 * only target type here that comes from there.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdPromRulesProject target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdModelDecisionDAG and NdModelDecisionDAGNode are separate overloads, so the graph and its
	 * nodes are typed through different methods.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdModelDecisionDAG target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdModelDecisionDAGNode is imported from the promx package and is reached only through its
	 * own declared type.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdModelDecisionDAGNode target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdModelDecisionTable, from the promx package, has its own overload, independent of the
	 * NdModelDecisionDAG ones.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdModelDecisionTable target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
	
	/**
	 * NdModelScoreModel is the last of the promx decision-model target types. Adding another model
	 * type requires a new overload here and in every implementation.
	 */
	public NdModelType deriveType( NdNamingScope callersNamingScope , NdStateVertex callersCurrentState ,
	                               NdPromAstNode caller ,
	                               NdModelScoreModel target, NdModelType[] ctypes ,
	                               NdVerifierCallback verifier_cb )
	throws NdModelAstException;
}
