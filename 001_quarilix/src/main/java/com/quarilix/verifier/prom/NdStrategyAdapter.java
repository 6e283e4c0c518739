/*
 * Provides the base for static-analysis strategies. It holds the NdStaticAnalyzer a strategy works
 * with and adds verifier components to that analyzer. It also gives every flowFunc overload a
 * default that writes an optional trace line and returns the incoming token unchanged. The generic
 * flowFunc for an NdStateVertex passes the vertex and this adapter to NdStateTraverser.flowFunc.
 * The typed overloads cover begin and end states, rule elements, flow elements and model elements.
 * A subclass overrides only the kinds it analyses, and every other kind stays an identity step on
 * the token; setAnalyzer must run before add, because add calls the stored analyzer.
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
import com.quarilix.test.NdAssert;
import com.quarilix.verifier.NdIncompatibleComponentsException;
import com.quarilix.verifier.NdStaticAnalyzer;
import com.quarilix.verifier.NdStaticVerifierParameter;
import com.quarilix.verifier.NdStrategy;
import com.quarilix.verifier.NdToken;
import com.quarilix.verifier.NdUnsupportedVerifierException;
import com.quarilix.verifier.NdVerifier;
import com.quarilix.verifier.NdVerifierComponent;
import com.quarilix.verifier.cfg.NdBeginState;
import com.quarilix.verifier.cfg.NdEndState;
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
import com.quarilix.verifier.util.NdVerifierLog;

/**
 * Abstract, so it is used only through subclasses. The single instance field is the analyzer, and
 * the two static fields are shared by every subclass instance.
 */
public abstract class NdStrategyAdapter implements NdStrategyVisitor,
        NdStrategy {

    /**
     * Starts out null and changes only through setAnalyzer. add calls a method on it, so passing
     * an NdVerifier to add before setAnalyzer has run ends in a NullPointerException.
     */
    private NdStaticAnalyzer analyzer;
    /**
     * Built from NdStrategyAdapter.class rather than getClass(), so trace output from these
     * defaults is filed under this adapter's name even when a subclass instance runs them. The
     * same string is the key passed to isTraceEnabled.
     */
    private static final String className = NdStrategyAdapter.class.getName();

    /**
     * Returns whatever setAnalyzer last stored, or null if it has never been called.
     */
    public NdStaticAnalyzer getAnalyzer() {
        return analyzer;
    }

    public void setAnalyzer(NdStaticAnalyzer analyzer) {
        // The argument is checked before the field is written, so a failed check leaves any
        // earlier analyzer in place. A later call replaces the previous analyzer.
        NdAssert.assertNotNull(analyzer);
        this.analyzer = analyzer;
    }

    /**
     * Accepts only NdVerifier components and registers them with the analyzer. Any other kind, and
     * any verifier the analyzer refuses, is reported as NdIncompatibleComponentsException built
     * from this strategy's name first and the offered component's name second.
     */
    public void add(NdVerifierComponent sourceComponent)
            throws NdIncompatibleComponentsException {
        // A null sourceComponent fails this instanceof test and takes the else branch. There,
        // calling getComponentName on it throws NullPointerException instead of the declared
        // checked exception.
        if (sourceComponent instanceof NdVerifier) {
            try {
                // Whether this verifier is supported is decided by the analyzer, not here, so the
                // set of accepted verifiers depends on which analyzer setAnalyzer was given.
                analyzer.addVerifier((NdVerifier) sourceComponent);
            } catch (NdUnsupportedVerifierException e) {
                // The analyzer's refusal is converted so that add declares one exception type. The
                // caught exception is not passed to the new one, so its own message does not reach
                // the caller.
                throw new NdIncompatibleComponentsException(getComponentName(),
                        sourceComponent.getComponentName());
            }
        } else {
            // Components that are not verifiers are refused with the same exception and the same
            // pair of names. From the exception alone, a caller cannot tell whether the
            // component's kind or the analyzer caused the refusal.
            throw new NdIncompatibleComponentsException(getComponentName(),
                    sourceComponent.getComponentName());
        }
    }

    /**
     * A zero-length array has no slots that could be overwritten, so one static instance is shared
     * by every adapter and every call instead of a new array being allocated each time.
     */
    private static final NdStaticVerifierParameter[] EMPTY_PARAMETERS = new NdStaticVerifierParameter[0];

    /**
     * Reports that the strategy takes no configuration parameters. A subclass that takes some must
     * override this to return its own array.
     */
    public NdStaticVerifierParameter[] getSupportedParameters() {
        return EMPTY_PARAMETERS;
    }

    /**
     * Entry point for any vertex. It returns whatever NdStateTraverser.flowFunc yields for the
     * vertex, this adapter and the token, and adds nothing of its own. Java picks among the
     * flowFunc overloads by the compile-time type of the argument, so a vertex typed only as
     * NdStateVertex at the call site comes here, never to a typed overload.
     */
    public NdToken flowFunc(NdStateVertex stateVertex, NdToken input) {
        // The traverser receives the running instance, which is the subclass object rather than a
        // bare adapter.
        return NdStateTraverser.flowFunc(stateVertex, this, input);
    }

    /**
     * Two-argument default for the begin state. It has no lastStateVertex parameter, unlike the
     * element callbacks below.
     */
    public NdToken flowFunc(NdBeginState stateVertex, NdToken input) {
        // The guard skips the trace call when tracing is off for this class name. The label is a
        // constant, so only the call itself is saved.
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "BeginState");
        }
        // The same token reference comes back. Along a path of default vertices, for example
        // begin, NdPromSrlIf, end, a token T goes in and that same T comes out at the end.
        return input;
    }

    /**
     * Mirrors the begin-state default: two arguments, no preceding vertex, and the token handed
     * back untouched.
     */
    public NdToken flowFunc(NdEndState stateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "EndState");
        }
        return input;
    }

    /**
     * Default for NdPromSrlConstBuiltIn. Neither stateVertex nor lastStateVertex is read, so
     * either may be null without changing the result, which is the token received.
     */
    public NdToken flowFunc(NdPromSrlConstBuiltIn stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlConstBuiltIn");
        }
        return input;
    }

    /**
     * NdPromSrlConstDate gets the same identity step. A subclass that wants to act on it must
     * override this exact parameter list, because a method with a different parameter type would
     * be a new overload, not an override.
     */
    public NdToken flowFunc(NdPromSrlConstDate stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlConstDate");
        }
        return input;
    }

    /**
     * For NdPromSrlConstInteger the incoming token is the result. A chain of default vertices
     * therefore returns the very token the chain began with.
     */
    public NdToken flowFunc(NdPromSrlConstInteger stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlConstInteger");
        }
        return input;
    }

    /**
     * NdPromSrlConstMoney default. The trace label is the literal type name, so a trace log shows
     * which overload a vertex reached.
     */
    public NdToken flowFunc(NdPromSrlConstMoney stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlConstMoney");
        }
        return input;
    }

    /**
     * NdPromSrlConstReal passes straight through. Nothing here throws, so a traversal that reaches
     * this kind continues with the same token.
     */
    public NdToken flowFunc(NdPromSrlConstReal stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlConstReal");
        }
        return input;
    }

    /**
     * Identity for NdPromSrlConstString. With tracing off, the body amounts to returning input.
     */
    public NdToken flowFunc(NdPromSrlConstString stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlConstString");
        }
        return input;
    }

    /**
     * NdPromSrlConstTime default. It never touches the analyzer field, so it gives the same result
     * before or after setAnalyzer has been called.
     */
    public NdToken flowFunc(NdPromSrlConstTime stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlConstTime");
        }
        return input;
    }

    /**
     * NdPromSrlConstTimeStamp has an overload of its own, apart from NdPromSrlConstTime, so
     * overriding one leaves the other as this pass-through.
     */
    public NdToken flowFunc(NdPromSrlConstTimeStamp stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlConstTimeStamp");
        }
        return input;
    }

    /**
     * NdPromSrlParameter default. lastStateVertex belongs to the shared three-argument shape but
     * plays no part in the result.
     */
    public NdToken flowFunc(NdPromSrlParameter stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlParameter");
        }
        return input;
    }

    /**
     * NdPromSrlVariable returns input whether or not tracing is enabled, as every typed default
     * here does, so the logging level never changes what a default returns.
     */
    public NdToken flowFunc(NdPromSrlVariable stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlVariable");
        }
        return input;
    }

    /**
     * NdPromSrlCollection arrives as one vertex and this default does not look inside it. Its
     * size, including zero, makes no difference.
     */
    public NdToken flowFunc(NdPromSrlCollection stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlCollection");
        }
        return input;
    }

    /**
     * NdPromSrlConstraint default: an identity step on the token, traced under the adapter's own
     * class name.
     */
    public NdToken flowFunc(NdPromSrlConstraint stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlConstraint");
        }
        return input;
    }

    /**
     * NdPromSrlTest passes the token through. A subclass that handles this kind overrides this
     * signature.
     */
    public NdToken flowFunc(NdPromSrlTest stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlTest");
        }
        return input;
    }

    /**
     * NdPromClass comes from the bom package rather than the rules package, yet it gets the same
     * pass-through default.
     */
    public NdToken flowFunc(NdPromClass stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromClass");
        }
        return input;
    }

    /**
     * NdPromEnumeration, the other bom type accepted here, also returns the token untouched.
     */
    public NdToken flowFunc(NdPromEnumeration stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromEnumeration");
        }
        return input;
    }

    /**
     * NdPromSrlReasonCodeList default. No field is written, so visiting the same vertex repeatedly
     * gives the same result each time.
     */
    public NdToken flowFunc(NdPromSrlReasonCodeList stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlReasonCodeList");
        }
        return input;
    }

    /**
     * NdPromSrlFunction default. The method keeps no state between calls, so the order in which
     * vertices arrive does not affect what it returns.
     */
    public NdToken flowFunc(NdPromSrlFunction stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlFunction");
        }
        return input;
    }

    /**
     * NdPromSrlRuleset is passed through unchanged. Nothing here descends into the vertex, so
     * whether its contents are visited rests with the caller.
     */
    public NdToken flowFunc(NdPromSrlRuleset stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlRuleset");
        }
        return input;
    }

    /**
     * NdPromSrlEventRule default. It is a distinct overload from NdPromSrlRule, so each can be
     * overridden on its own.
     */
    public NdToken flowFunc(NdPromSrlEventRule stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlEventRule");
        }
        return input;
    }

    /**
     * NdPromSrlNamedObject identity. NdPromSrlLocalNamedObject has its own overload further down,
     * and a call that passes it with that static type lands there, not here.
     */
    public NdToken flowFunc(NdPromSrlNamedObject stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlNamedObject");
        }
        return input;
    }

    /**
     * NdPromSrlPattern default. Because input is never dereferenced, a null token comes back as
     * null rather than failing.
     */
    public NdToken flowFunc(NdPromSrlPattern stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlPattern");
        }
        return input;
    }

    /**
     * NdPromSrlTemporalConstraints default. It is separate from the NdPromSrlConstraint overload,
     * so the two kinds can be handled differently.
     */
    public NdToken flowFunc(NdPromSrlTemporalConstraints stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlTemporalConstraints");
        }
        return input;
    }

    /**
     * NdPromSrlRuleCondition passes through. With tracing on, each call writes exactly one trace
     * line before returning.
     */
    public NdToken flowFunc(NdPromSrlRuleCondition stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlRuleCondition");
        }
        return input;
    }

    /**
     * NdPromSrlRule default. A strategy that overrides only this callback still treats every other
     * rule-element kind as an identity step.
     */
    public NdToken flowFunc(NdPromSrlRule stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlRule");
        }
        return input;
    }

    /**
     * NdPromSrlVariableDeclaration passes through. Nothing about the declaration is carried to
     * later vertices except through the untouched token.
     */
    public NdToken flowFunc(NdPromSrlVariableDeclaration stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlVariableDeclaration");
        }
        return input;
    }

    /**
     * NdPromSrlBetween returns input. lastStateVertex is ignored, so the result is the same
     * whichever vertex is passed there.
     */
    public NdToken flowFunc(NdPromSrlBetween stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlBetween");
        }
        return input;
    }

    /**
     * NdPromSrlArithmetic identity step. No value is computed, so the token carries no arithmetic
     * result forward.
     */
    public NdToken flowFunc(NdPromSrlArithmetic stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlArithmetic");
        }
        return input;
    }

    /**
     * NdPromSrlComparison default. An override that returns a different token replaces input for
     * whatever uses the result.
     */
    public NdToken flowFunc(NdPromSrlComparison stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlComparison");
        }
        return input;
    }

    /**
     * NdPromSrlLogical passes through unchanged, traced under its own type name.
     */
    public NdToken flowFunc(NdPromSrlLogical stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlLogical");
        }
        return input;
    }

    /**
     * NdPromSrlCall default. The vertex is not inspected, so nothing it refers to is followed from
     * here.
     */
    public NdToken flowFunc(NdPromSrlCall stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlCall");
        }
        return input;
    }

    /**
     * NdPromSrlArg has its own overload, so it can be handled apart from NdPromSrlCall.
     */
    public NdToken flowFunc(NdPromSrlArg stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlArg");
        }
        return input;
    }

    /**
     * NdPromSrlBinding identity. Returning input keeps the token reference the caller already
     * holds.
     */
    public NdToken flowFunc(NdPromSrlBinding stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlBinding");
        }
        return input;
    }

    /**
     * NdPromSrlCast passes through. The vertex is neither cast nor checked here, so any
     * NdPromSrlCast, including null, yields input.
     */
    public NdToken flowFunc(NdPromSrlCast stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlCast");
        }
        return input;
    }

    /**
     * NdPromSrlClassTest default. The outcome of the test is not recorded in the token, which is
     * returned as received.
     */
    public NdToken flowFunc(NdPromSrlClassTest stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlClassTest");
        }
        return input;
    }

    /**
     * NdPromSrlConcat default returns input exactly as it came in.
     */
    public NdToken flowFunc(NdPromSrlConcat stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlConcat");
        }
        return input;
    }

    /**
     * NdPromSrlEveryIndexed has an overload apart from NdPromSrlIndexed. A call whose argument has
     * the NdPromSrlEveryIndexed static type reaches this one.
     */
    public NdToken flowFunc(NdPromSrlEveryIndexed stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlEveryIndexed");
        }
        return input;
    }

    /**
     * NdPromSrlIdentifier identity. No lookup happens, and the analyzer is not consulted.
     */
    public NdToken flowFunc(NdPromSrlIdentifier stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlIdentifier");
        }
        return input;
    }

    /**
     * NdPromSrlIndexed default, traced and returned unchanged.
     */
    public NdToken flowFunc(NdPromSrlIndexed stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlIndexed");
        }
        return input;
    }

    /**
     * NdPromSrlIndex passes the token through, separately from the NdPromSrlIndexed overload just
     * above.
     */
    public NdToken flowFunc(NdPromSrlIndex stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlIndex");
        }
        return input;
    }

    /**
     * NdPromSrlInstantiation default. The instantiation-assignment kinds further down have
     * overloads of their own.
     */
    public NdToken flowFunc(NdPromSrlInstantiation stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlInstantiation");
        }
        return input;
    }

    /**
     * NdPromSrlIt identity step with the usual trace label.
     */
    public NdToken flowFunc(NdPromSrlIt stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlIt");
        }
        return input;
    }

    /**
     * NdPromSrlMemberProperty default. The property is not resolved, so the token gains nothing
     * about it.
     */
    public NdToken flowFunc(NdPromSrlMemberProperty stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlMemberProperty");
        }
        return input;
    }

    /**
     * NdPromSrlMethod passes through. It is distinct from NdPromSrlCall above, so overriding one
     * leaves the other as identity.
     */
    public NdToken flowFunc(NdPromSrlMethod stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlMethod");
        }
        return input;
    }

    /**
     * NdPromSrlNew default returns input without reading the vertex.
     */
    public NdToken flowFunc(NdPromSrlNew stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlNew");
        }
        return input;
    }

    /**
     * NdPromSrlOld gets its own pass-through, identical in effect to the NdPromSrlNew default.
     */
    public NdToken flowFunc(NdPromSrlOld stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlOld");
        }
        return input;
    }

    /**
     * NdPromSrlQuantifiedTest default. NdPromSrlTest has a separate overload, so a strategy
     * handling both kinds must override both.
     */
    public NdToken flowFunc(NdPromSrlQuantifiedTest stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlQuantifiedTest");
        }
        return input;
    }

    /**
     * NdPromSrlQuantity passes through without reading the vertex or the preceding one.
     */
    public NdToken flowFunc(NdPromSrlQuantity stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlQuantity");
        }
        return input;
    }

    /**
     * NdPromSrlRaw default: the returned token is input, traced under the literal label
     * NdPromSrlRaw.
     */
    public NdToken flowFunc(NdPromSrlRaw stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlRaw");
        }
        return input;
    }

    /**
     * NdPromSrlAvailable identity step. Neither argument vertex affects the result.
     */
    public NdToken flowFunc(NdPromSrlAvailable stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlAvailable");
        }
        return input;
    }

    /**
     * NdPromSrlBlankStringTest default. It is one more test kind with its own overload, next to
     * NdPromSrlClassTest and NdPromSrlQuantifiedTest.
     */
    public NdToken flowFunc(NdPromSrlBlankStringTest stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlBlankStringTest");
        }
        return input;
    }

    /**
     * NdPromSrlNegatableUnaryExpression passes the token through. NdPromSrlNot below has an
     * overload of its own.
     */
    public NdToken flowFunc(NdPromSrlNegatableUnaryExpression stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlEmptyCollectionTest");
        }
        return input;
    }

    /**
     * NdPromSrlNot identity. Nothing the token holds is altered.
     */
    public NdToken flowFunc(NdPromSrlNot stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlNot");
        }
        return input;
    }

    /**
     * NdPromSrlPlusMinusUnary default returns input.
     */
    public NdToken flowFunc(NdPromSrlPlusMinusUnary stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlPlusMinusUnary");
        }
        return input;
    }

    /**
     * NdPromSrlWhile passes through. Nothing iterates in this default, so one call gives one trace
     * line at most.
     */
    public NdToken flowFunc(NdPromSrlWhile stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlWhile");
        }
        return input;
    }

    /**
     * NdPromSrlUntil default, separate from the NdPromSrlWhile and NdPromSrlDo overloads.
     */
    public NdToken flowFunc(NdPromSrlUntil stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlUntil");
        }
        return input;
    }

    /**
     * NdPromFlowTest is a flow-package type placed among the rule callbacks. It behaves the same
     * way and returns input.
     */
    public NdToken flowFunc(NdPromFlowTest stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromFlowTest");
        }
        return input;
    }

    /**
     * NdModelSrlStatementExpression, from the promx package, gets the same identity default.
     */
    public NdToken flowFunc(NdModelSrlStatementExpression stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdModelSrlStatementExpression");
        }
        return input;
    }

    /**
     * Takes a whole NdPromSrlStatement array as one vertex. The elements are not iterated, so a
     * null or empty array returns input just as a filled one does.
     */
    public NdToken flowFunc(NdPromSrlStatement[] stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlStatement[]");
        }
        return input;
    }

    /**
     * NdPromSrlCase default returns input.
     */
    public NdToken flowFunc(NdPromSrlCase stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlCase");
        }
        return input;
    }

    /**
     * NdPromSrlOtherwise passes through, separately from NdPromSrlCase.
     */
    public NdToken flowFunc(NdPromSrlOtherwise stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlOtherwise");
        }
        return input;
    }

    /**
     * NdPromSrlSelect default. No part of the vertex is visited here.
     */
    public NdToken flowFunc(NdPromSrlSelect stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlSelect");
        }
        return input;
    }

    /**
     * NdPromSrlLoop identity step, distinct from the flow-side NdPromFlowLoop further down.
     */
    public NdToken flowFunc(NdPromSrlLoop stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlLoop");
        }
        return input;
    }

    /**
     * NdPromSrlDo default returns input.
     */
    public NdToken flowFunc(NdPromSrlDo stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlDo");
        }
        return input;
    }

    /**
     * NdPromSrlArithmeticAssignment has an overload apart from NdPromSrlAssignment, so each can be
     * overridden alone.
     */
    public NdToken flowFunc(NdPromSrlArithmeticAssignment stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlArithmeticAssignment");
        }
        return input;
    }

    /**
     * NdPromSrlAssignment passes through. Nothing is written into the token, so the assignment is
     * not reflected in it.
     */
    public NdToken flowFunc(NdPromSrlAssignment stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlAssignment");
        }
        return input;
    }

    /**
     * NdPromSrlInstantiationAssignment default returns input.
     */
    public NdToken flowFunc(NdPromSrlInstantiationAssignment stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlInstantiationAssignment");
        }
        return input;
    }

    /**
     * NdModelSrlInstantiationAssignmentStatement, the promx type with a similar name, has a
     * separate pass-through default.
     */
    public NdToken flowFunc(NdModelSrlInstantiationAssignmentStatement stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdModelSrlInstantiationAssignmentStatement");
        }
        return input;
    }

    /**
     * NdPromSrlBlock default. The block is not opened here, and the token comes back unchanged.
     */
    public NdToken flowFunc(NdPromSrlBlock stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlBlock");
        }
        return input;
    }

    /**
     * NdPromSrlCreate identity step.
     */
    public NdToken flowFunc(NdPromSrlCreate stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlCreate");
        }
        return input;
    }

    /**
     * NdPromSrlDelete default returns input.
     */
    public NdToken flowFunc(NdPromSrlDelete stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlDelete");
        }
        return input;
    }

    /**
     * NdPromSrlForEach passes through without iterating anything.
     */
    public NdToken flowFunc(NdPromSrlForEach stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlForEach");
        }
        return input;
    }

    /**
     * NdPromSrlIf default. The token is neither split nor changed here.
     */
    public NdToken flowFunc(NdPromSrlIf stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlIf");
        }
        return input;
    }

    /**
     * NdPromSrlLocalNamedObject default returns input.
     */
    public NdToken flowFunc(NdPromSrlLocalNamedObject stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlLocalNamedObject");
        }
        return input;
    }

    /**
     * NdPromSrlCompositeInitializer comes from the promx package and gets the same pass-through as
     * the rule types.
     */
    public NdToken flowFunc(NdPromSrlCompositeInitializer stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlCompositeInitializer");
        }
        return input;
    }

    /**
     * NdPromSrlReturn default. The token continues unchanged to whatever uses the result.
     */
    public NdToken flowFunc(NdPromSrlReturn stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlReturn");
        }
        return input;
    }

    /**
     * NdPromSrlThrow identity. This callback itself raises no exception.
     */
    public NdToken flowFunc(NdPromSrlThrow stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlThrow");
        }
        return input;
    }

    /**
     * NdPromSrlCatch default returns input.
     */
    public NdToken flowFunc(NdPromSrlCatch stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlCatch");
        }
        return input;
    }

    /**
     * NdPromSrlFinally passes through.
     */
    public NdToken flowFunc(NdPromSrlFinally stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlFinally");
        }
        return input;
    }

    /**
     * NdPromSrlTry default. Overriding it leaves the NdPromSrlCatch and NdPromSrlFinally defaults
     * as they are.
     */
    public NdToken flowFunc(NdPromSrlTry stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromSrlTry");
        }
        return input;
    }

    /**
     * First of the flow-package callbacks: NdPromFlowVariable returns input.
     */
    public NdToken flowFunc(NdPromFlowVariable stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromFlowVariable");
        }
        return input;
    }

    /**
     * NdPromFlowCondition default, unrelated to the NdPromSrlRuleCondition overload.
     */
    public NdToken flowFunc(NdPromFlowCondition stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromFlowCondition");
        }
        return input;
    }

    /**
     * NdPromFlowInput identity step.
     */
    public NdToken flowFunc(NdPromFlowInput stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromFlowInput");
        }
        return input;
    }

    /**
     * NdPromFlowAssignment as a single element. The array form has the next overload.
     */
    public NdToken flowFunc(NdPromFlowAssignment stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromFlowAssignment");
        }
        return input;
    }

    /**
     * Takes an NdPromFlowAssignment array as one vertex. The elements are not visited, so an empty
     * or null array yields input.
     */
    public NdToken flowFunc(NdPromFlowAssignment[] stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromFlowAssignment[]");
        }
        return input;
    }

    /**
     * NdPromFlowEvent default for one event.
     */
    public NdToken flowFunc(NdPromFlowEvent stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromFlowEvent");
        }
        return input;
    }

    /**
     * NdPromFlowEventset passes through.
     */
    public NdToken flowFunc(NdPromFlowEventset stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromFlowEventset");
        }
        return input;
    }

    /**
     * NdPromFlowEvent array overload. Its contents are not read, including when it is empty.
     */
    public NdToken flowFunc(NdPromFlowEvent[] stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromFlowEvent[]");
        }
        return input;
    }

    /**
     * NdPromFlowFlow default returns input.
     */
    public NdToken flowFunc(NdPromFlowFlow stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromFlowFlow");
        }
        return input;
    }

    /**
     * NdPromFlowLoop identity step.
     */
    public NdToken flowFunc(NdPromFlowLoop stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromFlowLoop");
        }
        return input;
    }

    /**
     * NdPromFlowSubprocess passes through. Nothing is entered from here.
     */
    public NdToken flowFunc(NdPromFlowSubprocess stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromFlowSubprocess");
        }
        return input;
    }

    /**
     * NdPromFlowDecisionBranch default.
     */
    public NdToken flowFunc(NdPromFlowDecisionBranch stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromFlowDecisionBranch");
        }
        return input;
    }

    /**
     * NdPromFlowBranchTestCondition is a promx type and returns input.
     */
    public NdToken flowFunc(NdPromFlowBranchTestCondition stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromFlowBranchTestCondition");
        }
        return input;
    }

    /**
     * NdPromFlowDecision default, separate from the branch overload above.
     */
    public NdToken flowFunc(NdPromFlowDecision stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromFlowDecision");
        }
        return input;
    }

    /**
     * NdPromFlowTask identity step.
     */
    public NdToken flowFunc(NdPromFlowTask stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromFlowTask");
        }
        return input;
    }

    /**
     * NdPromFlowRuleflow default returns input.
     */
    public NdToken flowFunc(NdPromFlowRuleflow stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromFlowRuleflow");
        }
        return input;
    }

    /**
     * NdPromRulesProject, from the repository package, is accepted as a vertex too and passed
     * through unchanged.
     */
    public NdToken flowFunc(NdPromRulesProject stateVertex,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdPromRulesProject");
        }
        return input;
    }

    /**
     * First of the promx model callbacks: NdModelDecisionDAG returns input. As with its
     * neighbours, the vertex parameter is not read.
     */
    public NdToken flowFunc(NdModelDecisionDAG modelDecisoanDAG,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdModelDecisionDAG");
        }
        return input;
    }

    /**
     * NdModelDecisionDAGNode default, separate from the overload for the whole DAG.
     */
    public NdToken flowFunc(NdModelDecisionDAGNode modelDecisionDAGNode,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdModelDecisionDAGNode");
        }
        return input;
    }

    /**
     * NdModelDecisionTree passes through.
     */
    public NdToken flowFunc(NdModelDecisionTree modelDecisionTree,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdModelDecisionTree");
        }
        return input;
    }

    /**
     * NdModelDecisionTreeNode default returns input.
     */
    public NdToken flowFunc(NdModelDecisionTreeNode modelDecisionTreeNode,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdModelDecisionTreeNode");
        }
        return input;
    }

    /**
     * NdModelDecisionTable identity step.
     */
    public NdToken flowFunc(NdModelDecisionTable modelDecisionTable,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdModelDecisionTable");
        }
        return input;
    }

    /**
     * NdModelScoreModel, the last callback, also returns input unchanged. A strategy overriding
     * none of these callbacks hands every token back exactly as it received it.
     */
    public NdToken flowFunc(NdModelScoreModel modelScoreModel,
                            NdStateVertex lastStateVertex, NdToken input) {
        if (NdVerifierLog.isTraceEnabled(className)) {
            NdVerifierLog.trace(className, "NdModelScoreModel");
        }
        return input;
    }
}
