/*
 * Supplies a default answer for the continueOnElementError callbacks of
 * NdModelAstPromAccessorVisitor, with one overload per source element type. The types cover
 * rule-language nodes, flow nodes, business-object classes and enumerations, the rules project and
 * the decision models, plus three array forms. Every overload takes a model node, a source
 * element, a target node array, an index and a verifier callback, reads none of them, and returns
 * false. The class keeps no instance state beyond the constant NAME, so its answers never depend
 * on earlier calls or on call order. A subclass changes the answer for one element type by
 * overriding that exact signature and keeps false for every other type.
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
 * Default adapter for this interface.
 */
public abstract class NdModelAstPromAccessorAdapter
    implements NdModelAstPromAccessorVisitor
{
/**
 * The fully qualified name of this class.
 */
    public static final String NAME = NdModelAstPromAccessorAdapter.class.getName();


    /**
     * Every overload below has the same five-parameter shape and differs only in the declared type
     * of p_source. This one handles built-in constants and, like the rest, ignores all five
     * arguments.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlConstBuiltIn p_source,
            NdPromAstNode[] p_target, int a_index, NdVerifierCallback a_context)
    {
        // No argument is dereferenced. A null model, null source, null target array or null
        // callback therefore still yields false rather than a NullPointerException.
        return false;
    }


    /**
     * To change the answer for date constants alone, override this exact signature. An override
     * that declares a wider source type adds a new overload instead, and date constants keep
     * getting false from here.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlConstDate p_source,
            NdPromAstNode[] p_target, int a_index, NdVerifierCallback a_context)
    {
        // The index is never checked against the target array. An a_index of -1, or of 10 on a
        // three-element p_target, still returns false and raises no
        // ArrayIndexOutOfBoundsException.
        return false;
    }


    /**
     * Integer constants get their own overload, separate from the real, money and string constant
     * ones. Each constant kind can therefore be overridden on its own.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlConstInteger p_source,
            NdPromAstNode[] p_target, int a_index, NdVerifierCallback a_context)
    {
        // No instance field is read or written here, so concurrent calls on one adapter instance
        // cannot interfere through this method.
        return false;
    }


    /**
     * Java picks among these overloads at compile time from the static type of the second
     * argument. A value declared as a money constant reaches this method even if its runtime class
     * is a subclass.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlConstMoney p_source,
            NdPromAstNode[] p_target, int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * Because overload choice uses the declared type and not the runtime type, a real constant
     * held in a variable of a wider declared type does not reach this overload. It goes to
     * whichever overload matches that declared type, if one exists.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlConstReal p_source,
            NdPromAstNode[] p_target, int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * A bare null literal as the source would fit many reference-type overloads at once, including
     * the array forms, and fails to compile as ambiguous. A cast such as (NdPromSrlConstString)
     * null selects this overload.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlConstString p_source,
            NdPromAstNode[] p_target, int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * The time, timestamp and date constants each have their own overload, so overriding one of
     * them leaves the other two at false.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlConstTime p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * A subclass that calls super for timestamp constants gets false, since the base body is a
     * constant return.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlConstTimeStamp p_source,
            NdPromAstNode[] p_target, int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * Parameters and variables are separate overloads, so a subclass may answer differently for
     * each.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlParameter p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * The result is computed from nothing, so the same false comes back however many times this is
     * called with the same or different arguments.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlVariable p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * The collection overload receives the collection element itself. Its contents are not
     * inspected, so an empty or null collection makes no difference to the answer.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlCollection p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * Constraint elements share the constant default. Nothing here consults the verifier callback,
     * so no error is reported or recorded for them.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlConstraint p_source,
            NdPromAstNode[] p_target, int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * NdPromSrlTest and NdPromFlowTest come from different packages and have separate overloads. A
     * subclass must override each one separately to cover both kinds of test.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlTest p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * Business-object classes from the bom package are covered here. The enumeration overload
     * below is independent of this one.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromClass p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * Enumerations receive the same five arguments as every other element kind, and none of them
     * changes the false result.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromEnumeration p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * Reason code lists are handled by their own overload and answer false like the rest.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlReasonCodeList p_source,
            NdPromAstNode[] p_target, int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * Functions and rulesets are separate element kinds, each with its own constant default.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlFunction p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlRuleset p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * Event rules and plain rules are separate overloads, so overriding the plain rule version
     * does not affect event rules.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlEventRule p_source,
            NdPromAstNode[] p_target, int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * Named objects are distinct from local named objects further down, and each keeps its own
     * default until overridden.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlNamedObject p_source,
            NdPromAstNode[] p_target, int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * Patterns, temporal constraints and rule conditions each get their own overload. A subclass
     * can tune them one at a time.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlPattern p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlTemporalConstraints p_source,
            NdPromAstNode[] p_target, int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlRuleCondition p_source,
            NdPromAstNode[] p_target, int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * The rule overload ignores p_model just as the others do. The enclosing node passed in has no
     * effect on the answer.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlRule p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * Variable declarations are distinct from the variable overload above and fall back to false
     * independently of it.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlVariableDeclaration p_source,
            NdPromAstNode[] p_target, int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * Between, arithmetic, comparison and logical expressions each have separate overloads, so
     * overriding one leaves the others at false.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlBetween p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlArithmetic p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlComparison p_source,
            NdPromAstNode[] p_target, int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlLogical p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * Calls and their arguments, NdPromSrlCall and NdPromSrlArg, are separate overloads.
     * Overriding the call version does not change how argument elements are answered.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlCall p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlArg p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlBinding p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * Casts and class tests are covered separately and answer false by default.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlCast p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlClassTest p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlConcat p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * NdPromSrlEveryIndexed, NdPromSrlIndexed and NdPromSrlIndex are three distinct overloads. A
     * call resolves to exactly one of them, chosen from the argument's declared type.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlEveryIndexed p_source,
            NdPromAstNode[] p_target, int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlIdentifier p_source,
            NdPromAstNode[] p_target, int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlIndexed p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlIndex p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * Instantiation is separate from the instantiation-assignment overloads further down, and each
     * one needs its own override.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlInstantiation p_source,
            NdPromAstNode[] p_target, int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlIt p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * Member properties and methods each return the constant default until a subclass supplies its
     * own body for that exact type.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlMemberProperty p_source,
            NdPromAstNode[] p_target, int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlMethod p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlNew p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * NdPromSrlOld and NdPromSrlNew are separate overloads and answer identically here.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlOld p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * Quantified tests and quantities both answer false. The index argument is never used to
     * choose between them or to alter the result.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlQuantifiedTest p_source,
            NdPromAstNode[] p_target, int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlQuantity p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlRaw p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * Availability and blank-string tests are independent overloads with the same constant answer.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlAvailable p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlBlankStringTest p_source,
            NdPromAstNode[] p_target, int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * If NdPromSrlNot or NdPromSrlPlusMinusUnary is a subtype of
     * NdPromSrlNegatableUnaryExpression, a call whose argument is declared as one of them picks
     * that more specific overload. Overriding only this wider overload would then leave those
     * calls at false.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlNegatableUnaryExpression p_source,
            NdPromAstNode[] p_target, int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * The not overload returns false on its own, whatever the wider unary-expression overload is
     * made to return.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlNot p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlPlusMinusUnary p_source,
            NdPromAstNode[] p_target, int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * While and until loops are separate overloads, and neither one's answer affects the other.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlWhile p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlUntil p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * This is the flow test overload from the flow package, distinct from the rule-language test
     * overload earlier.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromFlowTest p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * Statement expressions of the promx model type get their own overload and the same constant
     * result.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdModelSrlStatementExpression p_source,
            NdPromAstNode[] p_target, int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * This overload takes a whole statement array instead of one statement, with a_index passed
     * separately. An empty or null array, or any index, still gives false.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlStatement[] p_source,
            NdPromAstNode[] p_target, int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * Case, otherwise and select elements are three overloads that each answer false by default.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlCase p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlOtherwise p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlSelect p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * Generic loops and do loops are separate from the while and until overloads, so each loop
     * form must be overridden on its own.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlLoop p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlDo p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * Arithmetic assignments and plain assignments are distinct overloads, and overriding one does
     * not cover the other.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlArithmeticAssignment p_source,
            NdPromAstNode[] p_target, int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlAssignment p_source,
            NdPromAstNode[] p_target, int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * The rules-package instantiation assignment is covered here. The promx statement form below
     * is a different type with its own overload.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlInstantiationAssignment p_source,
            NdPromAstNode[] p_target, int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * The statement form of instantiation assignment comes from the promx package and keeps false
     * until a subclass overrides this signature.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdModelSrlInstantiationAssignmentStatement p_source,
            NdPromAstNode[] p_target, int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * Blocks, creation and deletion each have separate overloads sharing the constant default.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlBlock p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlCreate p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlDelete p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * For-each and if statements answer false without looking at the target array or its length.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlForEach p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlIf p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * Local named objects are separate from the named-object overload above and need their own
     * override.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlLocalNamedObject p_source,
            NdPromAstNode[] p_target, int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * The composite initializer type comes from the promx package rather than the rules package,
     * and it has its own overload here.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlCompositeInitializer p_source,
            NdPromAstNode[] p_target, int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * Return and throw statements are separate overloads with the same default answer.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlReturn p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlThrow p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * The catch, finally and try overloads are independent. Overriding the try overload does not
     * change the answer for its catch or finally parts.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlCatch p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlFinally p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    public boolean continueOnElementError(NdPromAstNode p_model, NdPromSrlTry p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * The flow-package overloads start here, beginning with flow variables, which are separate
     * from the rule-language variable overload.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromFlowVariable p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * Flow conditions and flow inputs each answer false and use no argument.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromFlowCondition p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    public boolean continueOnElementError(NdPromAstNode p_model, NdPromFlowInput p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * A single flow assignment reaches this overload. An array of them goes to the array overload
     * that follows, because the two parameter types are unrelated.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromFlowAssignment p_source,
            NdPromAstNode[] p_target, int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * Array form for flow assignments. Its whole array arrives as p_source, so a null or empty
     * array still yields false.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromFlowAssignment[] p_source,
            NdPromAstNode[] p_target, int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * Single flow events, event sets and event arrays are three separate overloads. An
     * NdPromFlowEvent[] argument never reaches this single-event version.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromFlowEvent p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    public boolean continueOnElementError(NdPromAstNode p_model, NdPromFlowEventset p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * Array form for flow events, independent of the single-event and event-set overloads.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromFlowEvent[] p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * Flows, flow loops and subprocesses each have their own overload with the constant default.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromFlowFlow p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    public boolean continueOnElementError(NdPromAstNode p_model, NdPromFlowLoop p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    public boolean continueOnElementError(NdPromAstNode p_model, NdPromFlowSubprocess p_source,
            NdPromAstNode[] p_target, int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * Decision branches and branch test conditions are separate, and the branch test condition
     * type comes from the promx package.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromFlowDecisionBranch p_source,
            NdPromAstNode[] p_target, int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    public boolean continueOnElementError(NdPromAstNode p_model, NdPromFlowBranchTestCondition p_source,
            NdPromAstNode[] p_target, int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * Decisions, tasks and ruleflows all return false, and nothing here is recorded through the
     * callback.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromFlowDecision p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    public boolean continueOnElementError(NdPromAstNode p_model, NdPromFlowTask p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    public boolean continueOnElementError(NdPromAstNode p_model, NdPromFlowRuleflow p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * The rules project from the repository package has its own overload. It answers false like
     * the individual elements it contains.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdPromRulesProject p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * The decision DAG and its nodes are separate overloads, so a DAG node is not answered by the
     * DAG version.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdModelDecisionDAG p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    public boolean continueOnElementError(NdPromAstNode p_model, NdModelDecisionDAGNode p_source,
            NdPromAstNode[] p_target, int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * Decision trees and tree nodes follow the same split as the DAG overloads, with one overload
     * for the whole structure and one for a node.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdModelDecisionTree p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    public boolean continueOnElementError(NdPromAstNode p_model, NdModelDecisionTreeNode p_source,
            NdPromAstNode[] p_target, int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * Decision tables receive the same constant answer, whatever the index into the target array.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdModelDecisionTable p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        return false;
    }


    /**
     * Score models are the last element type covered and answer false like every other overload
     * here.
     */
    public boolean continueOnElementError(NdPromAstNode p_model, NdModelScoreModel p_source, NdPromAstNode[] p_target,
            int a_index, NdVerifierCallback a_context)
    {
        // Constant result. A subclass needs to override this signature only when score models need
        // a different answer.
        return false;
    }
    
} // NdModelAstPromAccessorAdapter
