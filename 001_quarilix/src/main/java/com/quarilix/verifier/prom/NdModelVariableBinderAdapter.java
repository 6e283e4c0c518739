/*
 * Supplies a do-nothing implementation of NdModelVariableBinderVisitor. Every bindVariable
 * overload here ignores its five arguments and returns null, so a concrete subclass overrides only
 * the node kinds it binds and inherits null for the rest. The overloads share one name and arity
 * and differ only in the type of the second argument. Java therefore picks the overload from that
 * argument's compile-time type, and the runtime class of the binder then decides whether a
 * subclass override replaces the default. The class keeps no instance state and needs no call
 * order; its only field is the constant NAME.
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

public abstract class NdModelVariableBinderAdapter implements NdModelVariableBinderVisitor {
    /**
     * Applies to every overload that follows: none reads vertex, object, parent, parameters or
     * callback, so null in any of them is accepted here, and none throws NdModelAstException even
     * though it is declared. A caller holding this type or the interface must still catch or
     * declare that checked exception, because the compiler goes by the declaration and not by the
     * body.
     */
    @Override
    public NdModelVariable bindVariable(
            NdStateVertex vertex,
            NdPromSrlConstBuiltIn object,
            NdModelVariable parent,
            NdModelVariable[] parameters,
            NdVerifierCallback callback) throws NdModelAstException {
        // Calling super.bindVariable from an override lands here and yields null, so delegating to
        // the adapter gives no fallback binding. An override must build its own NdModelVariable or
        // decide what null means for its callers.
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlConstDate object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    /**
     * Because the result is null, a caller cannot tell an unhandled node kind from an override
     * that also returns null. A caller that feeds the result on, for example as the parent
     * argument of a nested call, passes null down, which these defaults accept without complaint.
     */
    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlConstInteger object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    /**
     * Overriding one overload does not hide the others, because Java inherits each signature
     * separately. A subclass that overrides only this NdPromSrlConstMoney version still gets the
     * adapter's null defaults for every other object type.
     */
    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlConstMoney object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlConstReal object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    /**
     * An override may narrow the throws clause or drop it, but may not declare a checked exception
     * broader than NdModelAstException. It may also declare a return type that is a subtype of
     * NdModelVariable.
     */
    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlConstString object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlConstTime object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlConstTimeStamp object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    /**
     * The parameters array is neither read nor stored here, so null and a zero-length array behave
     * alike. An override that indexes into it, for example parameters[0], must check the length
     * first, or an empty array makes it throw ArrayIndexOutOfBoundsException.
     */
    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlParameter object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlVariable object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlCollection object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlConstraint object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    /**
     * The defaults never invoke callback, so an unhandled node kind produces no report through it.
     * Any diagnostic for such kinds has to come from an override or from the code that calls
     * bindVariable.
     */
    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlTest object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromClass object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromEnumeration object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlReasonCodeList object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    /**
     * vertex is passed in but untouched: the default neither reads it nor records a binding
     * against it, so this call leaves the NdStateVertex exactly as it found it.
     */
    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlFunction object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlRuleset object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlEventRule object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    /**
     * Which overload runs depends on the argument's declared type at the call site, not on its
     * runtime class. If a caller holds a node in a variable of a wider type, the compiler picks
     * the overload for that wider type. An override written for the narrower type is then not
     * reached from that call.
     */
    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlNamedObject object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlPattern object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlTemporalConstraints object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlRuleCondition object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    /**
     * The methods are not final, so an override in one subclass can be overridden again further
     * down. A call to super moves up the chain to the nearest override, and it reaches this null
     * default only when no class in between overrides the same signature.
     */
    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlRule object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlVariableDeclaration object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlBetween object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlArithmetic object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlComparison object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlLogical object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    /**
     * A subclass that binds a composite node by calling bindVariable on its children inherits null
     * for any child kind it has not overridden. The composing code therefore needs a null check on
     * each child result before using it.
     */
    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlCall object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlArg object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlBinding object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlCast object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlClassTest object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    /**
     * Returning null instead of throwing lets an unexpected node kind pass silently. Code that
     * wants unsupported kinds to fail has to throw NdModelAstException from an override, which the
     * declared throws clause allows without any wrapping.
     */
    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlConcat object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlEveryIndexed object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    /**
     * Adding a bindVariable overload in a subclass for a type the interface does not declare
     * creates a method that callers holding only the interface type cannot select. That method is
     * reachable only through the subclass's own static type.
     */
    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlIdentifier object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlIndexed object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlIndex object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlInstantiation object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlIt object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    /**
     * Adding such an extra overload can also change which method existing call sites in the
     * subclass compile to. After recompilation, a newly declared overload for a more specific type
     * wins resolution for arguments of that type.
     */
    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlMemberProperty object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlMethod object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlNew object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlOld object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlQuantifiedTest object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlQuantity object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    /**
     * Apart from the static NAME, the adapter has no fields, so instances carry no binding state.
     * Any tables, caches or counters a binder needs live in the subclass, and two instances of a
     * subclass that overrides nothing behave identically.
     */
    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlRaw object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlAvailable object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlBlankStringTest object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlNegatableUnaryExpression object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlNot object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlPlusMinusUnary object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    /**
     * The defaults do no work and no recursion, so this call visits nothing beneath a
     * NdPromSrlWhile or NdPromSrlUntil node. Any walk into the node's parts happens only in an
     * override.
     */
    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlWhile object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlUntil object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromFlowTest object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdModelSrlStatementExpression object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    /**
     * This overload takes a whole NdPromSrlStatement[] and is separate from any single-element
     * overload. An array argument selects it, so overriding a single-element overload does not
     * change how whole arrays are bound. The default does not iterate, so an empty array and a
     * populated one both give null.
     */
    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlStatement[] object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlCase object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlOtherwise object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlSelect object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlLoop object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlDo object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlArithmeticAssignment object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    /**
     * The four assignment kinds, NdPromSrlArithmeticAssignment, NdPromSrlAssignment,
     * NdPromSrlInstantiationAssignment and NdModelSrlInstantiationAssignmentStatement, each have
     * their own overload. Overriding one leaves the other three at null, so a subclass that treats
     * them alike must override each signature.
     */
    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlAssignment object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlInstantiationAssignment object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdModelSrlInstantiationAssignmentStatement object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlBlock object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlCreate object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlDelete object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    /**
     * Since object is never dereferenced here, the defaults do not fail on a null passed with a
     * cast, such as (NdPromSrlForEach) null. An override that reads the node should check it for
     * null first.
     */
    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlForEach object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlIf object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlLocalNamedObject object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlCompositeInitializer object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlReturn object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlThrow object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    /**
     * NdPromSrlTry, NdPromSrlCatch and NdPromSrlFinally are separate overloads, and an override
     * for the NdPromSrlTry signature is not called for a NdPromSrlCatch argument. Handling of the
     * inner parts has to be written for each type, or dispatched by the override itself.
     */
    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlCatch object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlFinally object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlTry object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromFlowVariable object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromFlowCondition object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromFlowInput object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromFlowAssignment object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    /**
     * With array overloads like this one beside unrelated class types, a bare null as the object
     * argument matches many overloads and none is most specific. The compiler rejects such a call
     * as ambiguous, so a cast is needed to pick the overload.
     */
    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromFlowAssignment[] object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromFlowEvent object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromFlowEventset object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    /**
     * The NdPromFlowEvent[] overload is independent of both the single NdPromFlowEvent overload
     * and the NdPromFlowEventset one. A subclass that covers events must override whichever of the
     * three its callers actually pass.
     */
    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromFlowEvent[] object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromFlowFlow object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromFlowLoop object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromFlowSubprocess object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromFlowDecisionBranch object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromFlowBranchTestCondition object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromFlowDecision object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromFlowTask object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromFlowRuleflow object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    /**
     * NdPromRulesProject gets the same null default as the smallest node kinds, because the
     * adapter treats no type specially. A caller that starts a bind from the project object gets
     * null unless a subclass overrides this exact signature.
     */
    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromRulesProject object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdModelDecisionDAG object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    /**
     * The decision DAG, tree, table and score model overloads follow the same null default.
     * Overriding the NdModelDecisionDAG version does not cover NdModelDecisionDAGNode, and the
     * same holds for the tree and its node. A subclass that descends from a graph into its nodes
     * must override both signatures.
     */
    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdModelDecisionDAGNode object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdModelDecisionTree object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdModelDecisionTreeNode object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdModelDecisionTable object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    /**
     * The adapter has no single catch-all method that every unhandled kind passes through. A
     * subclass that wants unhandled kinds reported, rather than silently yielding null, must
     * therefore override each relevant overload.
     */
    @Override
    public NdModelVariable bindVariable(NdStateVertex vertex, NdModelScoreModel object, NdModelVariable parent, NdModelVariable[] parameters, NdVerifierCallback callback) throws NdModelAstException {
        return null;
    }

    /**
     * The class literal fixes this value to the adapter's own name,
     * "com.quarilix.verifier.prom.NdModelVariableBinderAdapter", whatever subclass is in use. A
     * subclass that needs its own name must declare its own constant.
     */
    public static final String NAME = NdModelVariableBinderAdapter.class.getName();
}
