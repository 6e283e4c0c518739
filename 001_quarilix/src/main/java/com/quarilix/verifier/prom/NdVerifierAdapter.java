/*
 * Supplies a base verifier that walks a state graph and does nothing by default for the
 * rule-language, ruleflow and decision-model nodes it meets. The verify method that takes an entry
 * vertex hands the walk to NdStateTraverser, passing this object, the two tokens and the callback
 * along. Every node-specific verify overload here only makes a trace call with a fixed label when
 * tracing is on for NAME, and the loop, split and join hooks have empty bodies. Concrete
 * subclasses override just the overloads and hooks they need, and the rest stay silent. Components
 * given to add are accepted only when they are anomaly types, which get switched on.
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
import com.quarilix.verifier.NdAnomalyType;
import com.quarilix.verifier.NdIncompatibleComponentsException;
import com.quarilix.verifier.NdStaticVerifierParameter;
import com.quarilix.verifier.NdToken;
import com.quarilix.verifier.NdVerifier;
import com.quarilix.verifier.NdVerifierCallback;
import com.quarilix.verifier.NdVerifierComponent;
import com.quarilix.verifier.cfa.NdBranchAnnotation;
import com.quarilix.verifier.cfg.NdStateVertex;
import com.quarilix.verifier.er.NdExternalAstNode;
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
import com.quarilix.verifier.util.NdVerifierLog;

import java.util.List;

/**
 * Declared abstract although every method shown here has a body, so it can only be used through a
 * subclass. Because each visit overload leaves the callback untouched, a subclass reports nothing
 * for a node kind until it overrides that overload. State is limited to two static constants, so
 * instances share nothing mutable through this class.
 */
public abstract class NdVerifierAdapter implements NdVerifierVisitor, NdVerifier {

    /**
     * Built from the class literal rather than getClass(), so it is the same string for every
     * subclass. The trace checks below key on this name, which means enabling tracing under a
     * subclass's own name does not turn on these default traces.
     */
    public static final String NAME = NdVerifierAdapter.class.getName();
    /**
     * A zero-length array has no slots to overwrite, so one instance can be handed out on every
     * call and to every subclass without one caller's use affecting another.
     */
    private static final NdStaticVerifierParameter[] EMPTY_PARAMETERS = new NdStaticVerifierParameter[0];

    /**
     * Only chains to the superclass constructor and sets no fields; subclasses need no arguments
     * to build on it.
     */
    public NdVerifierAdapter() {
        super();
    }

    /**
     * Accepts a component by enabling it rather than storing it, so the same anomaly type added
     * twice is simply enabled twice and no list of added components is kept here. The instanceof
     * check decides the whole outcome, with no partial effect on a rejected component.
     */
    @Override
    public void add(NdVerifierComponent component) throws NdIncompatibleComponentsException {
        // A null component fails the instanceof test and falls to the else branch, where calling
        // getComponentName on it raises a NullPointerException instead of the declared exception.
        if (component instanceof NdAnomalyType) {
            ((NdAnomalyType) component).setEnabled(true);
        } else {
            // The exception carries both names, this verifier's first and the rejected component's
            // second, so the report shows which pairing was refused; nothing is enabled on this
            // path.
            throw new NdIncompatibleComponentsException(getComponentName(), component.getComponentName());
        }
    }

    /**
     * Returns the shared empty array, so a caller that builds a parameter form from it finds zero
     * entries; subclasses that take settings must override this to list them.
     */
    public NdStaticVerifierParameter[] getSupportedParameters() {
        return EMPTY_PARAMETERS;
    }

    /**
     * Entry point for one run. Each call starts a fresh traversal from entryVertex with the given
     * input and property tokens; any findings reach the caller only through callback, since this
     * method returns nothing.
     */
    @Override
    public void verify(NdStateVertex entryVertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        // Passes this adapter as the verifier, so whatever the traverser calls back on it lands in
        // the overloads below, including any a subclass has overridden.
        NdStateTraverser.verify(entryVertex, input, property, this, callback);
    }

    /**
     * Loop and branch hooks have empty bodies, so a subclass that does not override them gets no
     * effect at loop entry.
     */
    @Override
    public void verifyLoopBegin(NdExternalAstNode expression, NdToken token, NdVerifierCallback callback) {}

    /**
     * Also receives the branch annotation for the loop's exit; the default ignores it along with
     * the token and callback.
     */
    @Override
    public void verifyLoopEnd(NdExternalAstNode expression, NdToken token, NdBranchAnnotation branchAnnotation,
            NdVerifierCallback callback) {}

    /**
     * Exclusive split hook; left empty so only subclasses that track exclusive branching pay for
     * it.
     */
    @Override
    public void verifySplitXor(NdExternalAstNode expression, NdToken token, NdVerifierCallback callback) {}

    /**
     * Inclusive split hook; the default does nothing with the expression or token.
     */
    @Override
    public void verifySplitOr(NdExternalAstNode expression, NdToken token, NdVerifierCallback callback) {}

    /**
     * Exclusive join hook. The tokens list is a raw List, so an override must cast its elements
     * itself; the default never reads it.
     */
    @Override
    public void verifyJoinXor(NdExternalAstNode expression, NdToken token, List tokens, NdVerifierCallback callback) {}

    /**
     * Inclusive join hook with the same raw tokens list as the exclusive join; the default leaves
     * it unread.
     */
    @Override
    public void verifyJoinOr(NdExternalAstNode expression, NdToken token, List tokens, NdVerifierCallback callback) {}

    /**
     * Each visit overload has the same shape: the node, the vertex where it sits, the input and
     * property tokens, and the callback. The default reads none of them. Java picks among these
     * overloads by the argument's compile-time type, so a node held in a variable of a broader
     * type reaches the overload for that broader type, not the one for its runtime class.
     */
    @Override
    public void verify(NdPromSrlConstBuiltIn that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        // The isTraceEnabled guard skips the logging call entirely when tracing is off for NAME.
        // With tracing on, visiting a built-in constant makes one trace call labelled with the
        // literal string below and then returns.
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlConstBuiltIn");
        }
    }

    /**
     * Date constant node; only traces, so no check is made on the date value.
     */
    @Override
    public void verify(NdPromSrlConstDate that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlConstDate");
        }
    }

    /**
     * Integer constant node; the default raises no anomaly for any value.
     */
    @Override
    public void verify(NdPromSrlConstInteger that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlConstInteger");
        }
    }

    /**
     * Money constant node; traced and otherwise ignored.
     */
    @Override
    public void verify(NdPromSrlConstMoney that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlConstMoney");
        }
    }

    /**
     * Real constant node; a subclass checking numeric ranges would override here.
     */
    @Override
    public void verify(NdPromSrlConstReal that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlConstReal");
        }
    }

    /**
     * String constant node; the trace label is a fixed literal, not the string's content, so the
     * trace shows nothing about the value.
     */
    @Override
    public void verify(NdPromSrlConstString that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlConstString");
        }
    }

    /**
     * Time constant node; trace only.
     */
    @Override
    public void verify(NdPromSrlConstTime that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlConstTime");
        }
    }

    /**
     * Timestamp constant node; same trace-only default as the other constants.
     */
    @Override
    public void verify(NdPromSrlConstTimeStamp that, NdStateVertex vertex, NdToken input, NdToken property,
            NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlConstTimeStamp");
        }
    }

    /**
     * Parameter reference; the default neither reads nor binds the property token.
     */
    @Override
    public void verify(NdPromSrlParameter that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlParameter");
        }
    }

    /**
     * Variable reference; trace only, with vertex and tokens unused.
     */
    @Override
    public void verify(NdPromSrlVariable that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlVariable");
        }
    }

    /**
     * Collection node; traced, contents not visited here.
     */
    @Override
    public void verify(NdPromSrlCollection that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlCollection");
        }
    }

    /**
     * Constraint node; the default reports no violation whatever the constraint holds.
     */
    @Override
    public void verify(NdPromSrlConstraint that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlConstraint");
        }
    }

    /**
     * Test node; a subclass that wants to flag always-true or always-false tests must override
     * this, since the default passes nothing to the callback.
     */
    @Override
    public void verify(NdPromSrlTest that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlTest");
        }
    }

    /**
     * Business-object class definition; traced and otherwise skipped.
     */
    @Override
    public void verify(NdPromClass that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromClass");
        }
    }

    /**
     * Enumeration definition; the default does not inspect its values.
     */
    @Override
    public void verify(NdPromEnumeration that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromEnumeration");
        }
    }

    /**
     * Reason-code list; trace only.
     */
    @Override
    public void verify(NdPromSrlReasonCodeList that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlReasonCodeList");
        }
    }

    /**
     * Function definition; its body is not descended into by this default.
     */
    @Override
    public void verify(NdPromSrlFunction that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlFunction");
        }
    }

    /**
     * Ruleset node; the default does nothing beyond tracing, so any descent into contained rules
     * must come from the traverser or an override.
     */
    @Override
    public void verify(NdPromSrlRuleset that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlRuleset");
        }
    }

    /**
     * Event rule; trace only.
     */
    @Override
    public void verify(NdPromSrlEventRule that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlEventRule");
        }
    }

    /**
     * Named object reference; the default ignores the name.
     */
    @Override
    public void verify(NdPromSrlNamedObject that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlNamedObject");
        }
    }

    /**
     * Pattern node; traced, no matching is checked.
     */
    @Override
    public void verify(NdPromSrlPattern that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlPattern");
        }
    }

    /**
     * Temporal constraints node; trace only, with no time-window check.
     */
    @Override
    public void verify(NdPromSrlTemporalConstraints that, NdStateVertex vertex, NdToken input, NdToken property,
            NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlTemporalConstraints");
        }
    }

    /**
     * Rule condition; the default lets every condition pass without a report.
     */
    @Override
    public void verify(NdPromSrlRuleCondition that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlRuleCondition");
        }
    }

    /**
     * Rule node; trace only.
     */
    @Override
    public void verify(NdPromSrlRule that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlRule");
        }
    }

    /**
     * Variable declaration; the default records no declared name, so no state carries over to
     * later visits.
     */
    @Override
    public void verify(NdPromSrlVariableDeclaration that, NdStateVertex vertex, NdToken input, NdToken property,
            NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlVariableDeclaration");
        }
    }

    /**
     * Between test; range bounds are not compared by this default.
     */
    @Override
    public void verify(NdPromSrlBetween that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlBetween");
        }
    }

    /**
     * Arithmetic expression; no overflow or type check is made here.
     */
    @Override
    public void verify(NdPromSrlArithmetic that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlArithmetic");
        }
    }

    /**
     * Comparison; traced and otherwise ignored.
     */
    @Override
    public void verify(NdPromSrlComparison that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlComparison");
        }
    }

    /**
     * Logical expression; its operands are not visited from this default.
     */
    @Override
    public void verify(NdPromSrlLogical that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlLogical");
        }
    }

    /**
     * Call node; trace only.
     */
    @Override
    public void verify(NdPromSrlCall that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlCall");
        }
    }

    /**
     * Call argument; the default does not match arguments to parameters.
     */
    @Override
    public void verify(NdPromSrlArg that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlArg");
        }
    }

    /**
     * Binding node; traced only.
     */
    @Override
    public void verify(NdPromSrlBinding that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlBinding");
        }
    }

    /**
     * Cast node; no type compatibility is checked here.
     */
    @Override
    public void verify(NdPromSrlCast that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlCast");
        }
    }

    /**
     * Class test; trace only.
     */
    @Override
    public void verify(NdPromSrlClassTest that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlClassTest");
        }
    }

    /**
     * Concatenation; trace only.
     */
    @Override
    public void verify(NdPromSrlConcat that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlConcat");
        }
    }

    /**
     * Indexed quantifier over every element; the default does not walk the elements.
     */
    @Override
    public void verify(NdPromSrlEveryIndexed that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlEveryIndexed");
        }
    }

    /**
     * Identifier; traced, name unresolved.
     */
    @Override
    public void verify(NdPromSrlIdentifier that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlIdentifier");
        }
    }

    /**
     * Indexed access; trace only.
     */
    @Override
    public void verify(NdPromSrlIndexed that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlIndexed");
        }
    }

    /**
     * Index expression; no bounds check is made here.
     */
    @Override
    public void verify(NdPromSrlIndex that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlIndex");
        }
    }

    /**
     * Instantiation; the default records no created object.
     */
    @Override
    public void verify(NdPromSrlInstantiation that, NdStateVertex vertex, NdToken input, NdToken property,
            NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlInstantiation");
        }
    }

    /**
     * Implicit subject reference; trace only.
     */
    @Override
    public void verify(NdPromSrlIt that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlIt");
        }
    }

    /**
     * Member property access; the default does not resolve the member.
     */
    @Override
    public void verify(NdPromSrlMemberProperty that, NdStateVertex vertex, NdToken input, NdToken property,
            NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlMemberProperty");
        }
    }

    /**
     * Method call; trace only.
     */
    @Override
    public void verify(NdPromSrlMethod that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlMethod");
        }
    }

    /**
     * New-value reference; traced and otherwise unused.
     */
    @Override
    public void verify(NdPromSrlNew that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlNew");
        }
    }

    /**
     * Old-value reference; trace only.
     */
    @Override
    public void verify(NdPromSrlOld that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlOld");
        }
    }

    /**
     * Quantified test; the default does not count matches.
     */
    @Override
    public void verify(NdPromSrlQuantifiedTest that, NdStateVertex vertex, NdToken input, NdToken property,
            NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlQuantifiedTest");
        }
    }

    /**
     * Quantity node; trace only.
     */
    @Override
    public void verify(NdPromSrlQuantity that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlQuantity");
        }
    }

    /**
     * Raw node; its contents are passed over by this default.
     */
    @Override
    public void verify(NdPromSrlRaw that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlRaw");
        }
    }

    /**
     * Availability test; trace only.
     */
    @Override
    public void verify(NdPromSrlAvailable that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlAvailable");
        }
    }

    /**
     * Blank-string test; trace only.
     */
    @Override
    public void verify(NdPromSrlBlankStringTest that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlBlankStringTest");
        }
    }

    /**
     * Negatable unary expression; the trace label written below is the literal given there rather
     * than this parameter's type name, so trace output for this overload is found under that
     * literal.
     */
    @Override
    public void verify(NdPromSrlNegatableUnaryExpression that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlEmptyCollectionTest");
        }
    }

    /**
     * Negation node; its operand is not visited by this default.
     */
    @Override
    public void verify(NdPromSrlNot that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlNot");
        }
    }

    /**
     * Unary plus or minus; trace only.
     */
    @Override
    public void verify(NdPromSrlPlusMinusUnary that, NdStateVertex vertex, NdToken input, NdToken property,
            NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlPlusMinusUnary");
        }
    }

    /**
     * While loop; only traced here, separate from the verifyLoopBegin and verifyLoopEnd hooks
     * above.
     */
    @Override
    public void verify(NdPromSrlWhile that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlWhile");
        }
    }

    /**
     * Until loop; trace only.
     */
    @Override
    public void verify(NdPromSrlUntil that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlUntil");
        }
    }

    /**
     * Flow test; trace only.
     */
    @Override
    public void verify(NdPromFlowTest that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromFlowTest");
        }
    }

    /**
     * Statement-expression model node; trace only.
     */
    @Override
    public void verify(NdModelSrlStatementExpression that, NdStateVertex vertex, NdToken input, NdToken property,
            NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdModelSrlStatementExpression");
        }
    }

    /**
     * Array overload for a statement list. Since Java chooses overloads statically, an argument
     * typed as an array of statements comes here rather than to any single-statement overload; the
     * default does not loop over the elements.
     */
    @Override
    public void verify(NdPromSrlStatement[] that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlStatement[]");
        }
    }

    /**
     * Case branch of a select; trace only.
     */
    @Override
    public void verify(NdPromSrlCase that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlCase");
        }
    }

    /**
     * Otherwise branch; trace only.
     */
    @Override
    public void verify(NdPromSrlOtherwise that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlOtherwise");
        }
    }

    /**
     * Select statement; its cases are not visited by this default.
     */
    @Override
    public void verify(NdPromSrlSelect that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlSelect");
        }
    }

    /**
     * Loop statement; trace only.
     */
    @Override
    public void verify(NdPromSrlLoop that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlLoop");
        }
    }

    /**
     * Do statement; trace only.
     */
    @Override
    public void verify(NdPromSrlDo that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlDo");
        }
    }

    /**
     * Compound arithmetic assignment; the default does not update any tracked value.
     */
    @Override
    public void verify(NdPromSrlArithmeticAssignment that, NdStateVertex vertex, NdToken input, NdToken property,
            NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlArithmeticAssignment");
        }
    }

    /**
     * Plain assignment; trace only, so no value flows into the tokens.
     */
    @Override
    public void verify(NdPromSrlAssignment that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlAssignment");
        }
    }

    /**
     * Instantiation assignment; trace only.
     */
    @Override
    public void verify(NdPromSrlInstantiationAssignment that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlInstantiationAssignment");
        }
    }

    /**
     * Model form of an instantiation assignment statement; traced separately from the
     * rule-language form above under its own label.
     */
    @Override
    public void verify(NdModelSrlInstantiationAssignmentStatement that, NdStateVertex vertex, NdToken input,
            NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdModelSrlInstantiationAssignmentStatement");
        }
    }

    /**
     * Block; its statements are not walked from here.
     */
    @Override
    public void verify(NdPromSrlBlock that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlBlock");
        }
    }

    /**
     * Create statement; trace only.
     */
    @Override
    public void verify(NdPromSrlCreate that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlCreate");
        }
    }

    /**
     * Delete statement; trace only.
     */
    @Override
    public void verify(NdPromSrlDelete that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlDelete");
        }
    }

    /**
     * For-each statement; the default does not iterate.
     */
    @Override
    public void verify(NdPromSrlForEach that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlForEach");
        }
    }

    /**
     * If statement; neither branch is visited by this default.
     */
    @Override
    public void verify(NdPromSrlIf that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlIf");
        }
    }

    /**
     * Local named object; trace only.
     */
    @Override
    public void verify(NdPromSrlLocalNamedObject that, NdStateVertex vertex, NdToken input, NdToken property,
            NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlLocalNamedObject");
        }
    }

    /**
     * Composite initializer; trace only.
     */
    @Override
    public void verify(NdPromSrlCompositeInitializer that, NdStateVertex vertex, NdToken input, NdToken property,
            NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlCompositeInitializer");
        }
    }

    /**
     * Return statement; the default does not end the traversal.
     */
    @Override
    public void verify(NdPromSrlReturn that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlReturn");
        }
    }

    /**
     * Throw statement; no exceptional path is recorded here.
     */
    @Override
    public void verify(NdPromSrlThrow that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlThrow");
        }
    }

    /**
     * Catch clause; trace only.
     */
    @Override
    public void verify(NdPromSrlCatch that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlCatch");
        }
    }

    /**
     * Finally clause; trace only.
     */
    @Override
    public void verify(NdPromSrlFinally that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlFinally");
        }
    }

    /**
     * Try statement; its clauses are not visited by this default.
     */
    @Override
    public void verify(NdPromSrlTry that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromSrlTry");
        }
    }

    /**
     * Flow variable; trace only.
     */
    @Override
    public void verify(NdPromFlowVariable that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromFlowVariable");
        }
    }

    /**
     * Flow condition; trace only.
     */
    @Override
    public void verify(NdPromFlowCondition that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromFlowCondition");
        }
    }

    /**
     * Flow input; trace only.
     */
    @Override
    public void verify(NdPromFlowInput that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromFlowInput");
        }
    }

    /**
     * Single flow assignment; trace only.
     */
    @Override
    public void verify(NdPromFlowAssignment that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromFlowAssignment");
        }
    }

    /**
     * Array overload for flow assignments; an argument whose static type is the array reaches this
     * method, not the single-assignment one, and the default does not visit the elements.
     */
    @Override
    public void verify(NdPromFlowAssignment[] that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromFlowAssignment[]");
        }
    }

    /**
     * Single flow event; trace only.
     */
    @Override
    public void verify(NdPromFlowEvent that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromFlowEvent");
        }
    }

    /**
     * Event set; trace only.
     */
    @Override
    public void verify(NdPromFlowEventset that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromFlowEventset");
        }
    }

    /**
     * Array overload for flow events, chosen statically in the same way as the other array
     * overloads; elements are not visited.
     */
    @Override
    public void verify(NdPromFlowEvent[] that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromFlowEvent[]");
        }
    }

    /**
     * Flow node; trace only.
     */
    @Override
    public void verify(NdPromFlowFlow that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromFlowFlow");
        }
    }

    /**
     * Flow loop; trace only, independent of the loop hooks.
     */
    @Override
    public void verify(NdPromFlowLoop that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromFlowLoop");
        }
    }

    /**
     * Subprocess; the default does not enter it.
     */
    @Override
    public void verify(NdPromFlowSubprocess that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromFlowSubprocess");
        }
    }

    /**
     * Decision branch; trace only.
     */
    @Override
    public void verify(NdPromFlowDecisionBranch that, NdStateVertex vertex, NdToken input, NdToken property,
            NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromFlowDecisionBranch");
        }
    }

    /**
     * Branch test condition; trace only.
     */
    @Override
    public void verify(NdPromFlowBranchTestCondition that, NdStateVertex vertex, NdToken input, NdToken property,
            NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromFlowBranchTestCondition");
        }
    }

    /**
     * Flow decision; its branches are not visited by this default.
     */
    @Override
    public void verify(NdPromFlowDecision that, NdStateVertex vertex, NdToken input, NdToken property,
            NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromFlowDecision");
        }
    }

    /**
     * Task; trace only.
     */
    @Override
    public void verify(NdPromFlowTask that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromFlowTask");
        }
    }

    /**
     * Ruleflow; trace only.
     */
    @Override
    public void verify(NdPromFlowRuleflow that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromFlowRuleflow");
        }
    }

    /**
     * Whole rules project; the default does nothing project-wide beyond the trace.
     */
    @Override
    public void verify(NdPromRulesProject that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdPromRulesProject");
        }
    }

    /**
     * Decision graph model; its nodes are not walked from here.
     */
    @Override
    public void verify(NdModelDecisionDAG that, NdStateVertex vertex, NdToken input, NdToken property,
            NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdModelDecisionDAG");
        }
    }

    /**
     * Decision graph node; trace only.
     */
    @Override
    public void verify(NdModelDecisionDAGNode that, NdStateVertex vertex, NdToken input, NdToken property,
            NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdModelDecisionDAGNode");
        }
    }

    /**
     * Decision tree model; trace only.
     */
    @Override
    public void verify(NdModelDecisionTree that, NdStateVertex vertex, NdToken input, NdToken property,
            NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdModelDecisionTree");
        }
    }

    /**
     * Decision tree node; trace only.
     */
    @Override
    public void verify(NdModelDecisionTreeNode that, NdStateVertex vertex, NdToken input, NdToken property,
            NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdModelDecisionTreeNode");
        }
    }

    /**
     * Decision table; no overlap or gap check is made by this default.
     */
    @Override
    public void verify(NdModelDecisionTable that, NdStateVertex vertex, NdToken input, NdToken property,
            NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdModelDecisionTable");
        }
    }

    /**
     * Score model; the last overload, and like all the others it leaves the callback unused, so
     * this default reports nothing.
     */
    @Override
    public void verify(NdModelScoreModel that, NdStateVertex vertex, NdToken input, NdToken property, NdVerifierCallback callback) {
        if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "NdModelScoreModel");
        }
    }

}
