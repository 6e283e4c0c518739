/*
 * Holds a fixed table of accessor objects that turn an untyped node into a typed visitor call.
 * Each entry casts the Object it receives to one concrete node class, or to an array of one, and
 * forwards it either to NdStrategyVisitor.flowFunc or to NdVerifierVisitor.verify, passing the
 * vertex, tokens and callback through unchanged. Java picks overloads at compile time, so the cast
 * in each entry is what selects the visitor overload; a node of the wrong class makes the cast
 * throw ClassCastException before the visitor runs. The entries hold no fields, so the only shared
 * data is the static array, and each entry's position is fixed by its place in the initializer.
 * applyFlow hands back whatever token flowFunc returns, while applyVerify returns nothing.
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
import com.quarilix.verifier.NdToken;
import com.quarilix.verifier.NdVerifierCallback;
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
 * One accessor per node type, each casting the node and dispatching to the
 * matching typed flow and verify overloads of the visitors.
 */
public class NdStateTraverserFlowAccessorDelegateArray {

    /**
     * Static, package-visible table of 102 accessors, numbered 0 to 101 in source order.
     * NdPromSrlConstBuiltIn is at index 0, NdPromSrlWhile is at 53 after the 53 expression slots,
     * and NdModelScoreModel is last at 101. Nothing in this class maps a node to its index, so any
     * code that picks an entry must use this same numbering. Inserting an entry in the middle
     * shifts every later index by one, and swapping two entries swaps which cast each index
     * performs. An index outside 0..101 throws ArrayIndexOutOfBoundsException. The array and its
     * entries are built once, when the class is initialized, and all callers share them.
     */
    static NdStateTraverser.NdStateFlowAccessor[] dispatchers = new NdStateTraverser.NdStateFlowAccessor[]{

            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 0. The cast runs before the call, so an object of any other class throws
                // ClassCastException and flowFunc never starts. A null passes the cast and reaches
                // flowFunc as null.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlConstBuiltIn) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // The verify side takes state before the node, the reverse of applyFlow. tprev
                    // and callback are forwarded as received, and this accessor reads neither.
                    visitor.verify((NdPromSrlConstBuiltIn) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 1. The token is whatever flowFunc returns, handed back without being read
                // or replaced.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlConstDate) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // applyVerify is void, so anything verify reports has to leave through the
                    // callback, the visitor itself or an exception.
                    visitor.verify((NdPromSrlConstDate) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 2. The static type given by the cast picks the flowFunc overload at
                // compile time; the runtime subclass of the node does not change which overload
                // runs.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlConstInteger) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // If the visitor lost its NdPromSrlConstInteger overload of verify, this call
                    // would bind to the most specific remaining overload that accepts the type, or
                    // stop compiling.
                    visitor.verify((NdPromSrlConstInteger) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 3. Both methods in this entry cast to NdPromSrlConstMoney, so the flow
                // pass and the verify pass at this slot see the node as the same type.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlConstMoney) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // The state vertex is forwarded as given; the accessor keeps no reference to
                    // it between calls.
                    visitor.verify((NdPromSrlConstMoney) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 4. Only an NdPromSrlConstReal or a subclass of it passes this cast, so a
                // neighbouring constant class handed to this slot throws.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlConstReal) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // t and tprev both pass through unread, in the same order in which they
                    // arrived.
                    visitor.verify((NdPromSrlConstReal) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 5. Each accessor is a separate anonymous class with no fields, so entries
                // can be called repeatedly and in any order without affecting one another.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlConstString) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // A null node reaches verify unchanged, because casting null never throws; any
                    // handling of null is left to the visitor overload.
                    visitor.verify((NdPromSrlConstString) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 6. Exceptions thrown inside flowFunc are not caught here and reach the
                // caller of applyFlow unchanged.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlConstTime) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // Java evaluates the cast argument before it checks the visitor for null. So
                    // if the visitor is null and the node also has the wrong class,
                    // ClassCastException is raised rather than NullPointerException.
                    visitor.verify((NdPromSrlConstTime) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 7, the last of the eight NdPromSrlConst slots that open the table at
                // indices 0 through 7.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlConstTimeStamp) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // With a null visitor and a node of the right class, the cast succeeds and the
                    // call itself throws NullPointerException.
                    visitor.verify((NdPromSrlConstTimeStamp) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 8. The accessor adds no logic of its own, so the whole flow behaviour for
                // parameters is whatever the NdPromSrlParameter overload of flowFunc does.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlParameter) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // The callback object is passed by reference; any calls verify makes on it are
                    // seen directly by whoever supplied it.
                    visitor.verify((NdPromSrlParameter) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 9, which is distinct from NdPromFlowVariable at 79 and from
                // NdPromSrlVariableDeclaration at 24. Handing either of those classes to this slot
                // fails the cast.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlVariable) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // Verification for this class goes only through the NdPromSrlVariable
                    // overload; nothing here checks the node's contents first.
                    visitor.verify((NdPromSrlVariable) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 10. The node is cast as a single NdPromSrlCollection object, not as a Java
                // array, so a plain Object[] sent here throws.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlCollection) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // The parameters keep the order state, node, t, tprev, callback shared by
                    // every applyVerify in the table.
                    visitor.verify((NdPromSrlCollection) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 11. Because the cast names the exact class, a mismatch shows up at run
                // time as ClassCastException, not as a wrong overload silently running.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlConstraint) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // Verify receives the same NdPromSrlConstraint reference that came in; no copy
                    // is made here.
                    visitor.verify((NdPromSrlConstraint) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 12. NdPromSrlTest here and NdPromFlowTest at 55 are separate slots with
                // separate casts.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlTest) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // Any exception from this verify overload propagates to the caller; the
                    // accessor catches nothing.
                    visitor.verify((NdPromSrlTest) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 13. NdPromClass comes from the bom package rather than the rules package,
                // yet it sits among the rule expression slots and is dispatched the same way.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromClass) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // The verify call binds at compile time to the overload taking NdPromClass.
                    visitor.verify((NdPromClass) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 14, the second bom-package slot, directly after NdPromClass.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromEnumeration) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // The tokens t and tprev reach verify in the order in which they arrived.
                    visitor.verify((NdPromEnumeration) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 15. The value flowFunc returns for an NdPromSrlReasonCodeList is passed
                // straight back to the caller.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlReasonCodeList) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // No result is returned from the verify side, in keeping with the other
                    // entries.
                    visitor.verify((NdPromSrlReasonCodeList) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 16. An NdPromSrlFunction object passes the cast; anything else throws
                // before flowFunc is reached.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlFunction) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // The state vertex given to verify is the same object that the caller passed
                    // in.
                    visitor.verify((NdPromSrlFunction) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 17. If a more specific flowFunc overload existed for a subclass of
                // NdPromSrlRuleset, it would not be used here, because the cast fixes the static
                // type at NdPromSrlRuleset.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlRuleset) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // Verify for rulesets gets the callback exactly as received, so it can report
                    // through the caller's own object.
                    visitor.verify((NdPromSrlRuleset) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 18. The accessor reads no state from the node before dispatching; every
                // decision about an NdPromSrlEventRule is left to the visitor.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlEventRule) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // Cast failure here happens before verify runs, so the visitor never sees a
                    // half-typed call.
                    visitor.verify((NdPromSrlEventRule) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 19. NdPromSrlNamedObject at 19 and NdPromSrlLocalNamedObject at 72 are
                // different casts, so each class must be sent to its own slot.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlNamedObject) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // With a null node the cast passes and verify receives null for the named
                    // object.
                    visitor.verify((NdPromSrlNamedObject) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 20. The token returned by flowFunc for a pattern becomes the return value
                // of applyFlow without change.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlPattern) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // Both tokens and the callback flow straight into verify; this accessor holds
                    // none of them afterwards.
                    visitor.verify((NdPromSrlPattern) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 21. Only NdPromSrlTemporalConstraints, or a subclass of it, is accepted at
                // this slot.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlTemporalConstraints) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // The visitor's overload for this class alone decides what verification means
                    // here.
                    visitor.verify((NdPromSrlTemporalConstraints) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 22. The cast to NdPromSrlRuleCondition comes before the call, so a
                // mismatched node stops at this line.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlRuleCondition) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // Verify receives the condition, the vertex and both tokens in the shared
                    // applyVerify argument order.
                    visitor.verify((NdPromSrlRuleCondition) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 23, placed directly after the rule-condition slot at 22 and before
                // variable declarations at 24.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlRule) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // An exception from verify on a rule propagates out of applyVerify unchanged.
                    visitor.verify((NdPromSrlRule) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 24. NdPromSrlVariableDeclaration has its own slot, separate from
                // NdPromSrlVariable at 9.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlVariableDeclaration) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // The declaration node is passed by reference to verify; nothing is copied.
                    visitor.verify((NdPromSrlVariableDeclaration) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 25. This slot is the first of a run of operator-like classes that
                // continues through 28 with arithmetic, comparison and logical nodes.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlBetween) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // Verify for NdPromSrlBetween binds at compile time through the cast type.
                    visitor.verify((NdPromSrlBetween) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 26. NdPromSrlArithmetic and NdPromSrlArithmeticAssignment at 63 are
                // separate casts, so neither can be handled at the other's slot.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlArithmetic) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // No value comes back from verify; the result of checking an arithmetic node
                    // is whatever verify does with the callback or visitor.
                    visitor.verify((NdPromSrlArithmetic) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 27. The token comes back exactly as flowFunc returns it, and a null return
                // would reach the caller as null.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlComparison) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // The callback reaches the comparison overload unchanged.
                    visitor.verify((NdPromSrlComparison) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 28, the last slot in the operator run that starts at 25.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlLogical) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // The accessor reads nothing from the logical node before verify runs.
                    visitor.verify((NdPromSrlLogical) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 29. NdPromSrlCall is followed by NdPromSrlArg at 30, so arguments are
                // handled as separate nodes by their own slot.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlCall) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // A null call node passes the cast and reaches verify as null.
                    visitor.verify((NdPromSrlCall) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 30. Only an NdPromSrlArg passes here, so sending a call node to this slot
                // throws ClassCastException.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlArg) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // Verify receives the argument node with the state vertex ahead of it,
                    // following the shared applyVerify order.
                    visitor.verify((NdPromSrlArg) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 31. The binding node is cast and forwarded unchanged along with the
                // incoming token.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlBinding) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // The cast here binds the NdPromSrlBinding overload of verify at compile time.
                    visitor.verify((NdPromSrlBinding) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 32. This accessor performs a Java cast of the NdPromSrlCast node itself;
                // it does not evaluate the cast the node describes.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlCast) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // A node of another class fails the Java cast before verify is reached.
                    visitor.verify((NdPromSrlCast) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 33. The flow result for a class test is whatever flowFunc returns for
                // NdPromSrlClassTest.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlClassTest) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // tprev passes through to verify unused by the accessor.
                    visitor.verify((NdPromSrlClassTest) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 34. NdPromSrlConcat objects only; any other class throws at the cast.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlConcat) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // Verify for concatenation gets the caller's callback object, not a copy.
                    visitor.verify((NdPromSrlConcat) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 35. NdPromSrlEveryIndexed, NdPromSrlIndexed at 37 and NdPromSrlIndex at 38
                // are three distinct casts.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlEveryIndexed) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // Exceptions from verify on this node are not caught here.
                    visitor.verify((NdPromSrlEveryIndexed) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 36. The identifier node is forwarded as is, and the accessor does not look
                // up what it names.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlIdentifier) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // The state vertex arrives in verify as the same object that was passed to
                    // applyVerify.
                    visitor.verify((NdPromSrlIdentifier) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 37. Sending an NdPromSrlIndex here fails the cast unless it is also an
                // NdPromSrlIndexed.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlIndexed) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // Verify binds to the overload taking NdPromSrlIndexed.
                    visitor.verify((NdPromSrlIndexed) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 38, which sits right after 37; swapping the two entries would swap which
                // class each index accepts.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlIndex) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // With a null node, verify receives null for the index.
                    visitor.verify((NdPromSrlIndex) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 39. NdPromSrlInstantiation is separate from
                // NdPromSrlInstantiationAssignment at 65 and from
                // NdModelSrlInstantiationAssignmentStatement at 66.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlInstantiation) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // Verify gets the instantiation node and both tokens unchanged.
                    visitor.verify((NdPromSrlInstantiation) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 40. An NdPromSrlIt passes the cast; every other class throws.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlIt) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // Any report from verify on this node travels through the callback, the
                    // visitor or an exception, since applyVerify returns nothing.
                    visitor.verify((NdPromSrlIt) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 41. The member-property node is forwarded without the accessor touching
                // its fields.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlMemberProperty) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // The cast binds the NdPromSrlMemberProperty overload of verify.
                    visitor.verify((NdPromSrlMemberProperty) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 42. The token flowFunc returns for a method node is the return value of
                // applyFlow.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlMethod) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // Verify on a method node receives the callback unchanged.
                    visitor.verify((NdPromSrlMethod) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 43. NdPromSrlNew at 43 and NdPromSrlOld at 44 are adjacent slots with
                // different casts.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlNew) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // A mismatched node stops at the cast, so verify is never called with the
                    // wrong type.
                    visitor.verify((NdPromSrlNew) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 44. Only NdPromSrlOld objects, or subclasses of it, are accepted here.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlOld) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // tprev and t reach verify in their incoming order.
                    visitor.verify((NdPromSrlOld) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 45. The quantified-test node is dispatched as a whole, and its parts are
                // not visited by this accessor.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlQuantifiedTest) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // Verify binds at compile time to the NdPromSrlQuantifiedTest overload.
                    visitor.verify((NdPromSrlQuantifiedTest) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 46. NdPromSrlQuantity has its own slot, separate from the quantified test
                // at 45.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlQuantity) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // A null quantity passes the cast and reaches verify as null.
                    visitor.verify((NdPromSrlQuantity) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 47. The raw node is forwarded exactly as received.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlRaw) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // Exceptions from verify on this node reach the caller directly.
                    visitor.verify((NdPromSrlRaw) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 48. An NdPromSrlAvailable is cast and its flow token is returned
                // unchanged.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlAvailable) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // Verify receives the state vertex before the node, in the shared order.
                    visitor.verify((NdPromSrlAvailable) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 49. Only NdPromSrlBlankStringTest passes the cast here.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlBlankStringTest) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // The callback reaches this verify overload without change.
                    visitor.verify((NdPromSrlBlankStringTest) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 50. NdPromSrlNegatableUnaryExpression at 50 and NdPromSrlNot at 51 are
                // separate slots; if one class extends the other, a subclass object would pass
                // both casts, and which slot is used decides which overload runs.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlNegatableUnaryExpression) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // The cast at this slot fixes verify to the NdPromSrlNegatableUnaryExpression
                    // overload, whatever the node's runtime subclass.
                    visitor.verify((NdPromSrlNegatableUnaryExpression) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 51. An NdPromSrlNot cast here binds flowFunc to the NdPromSrlNot overload,
                // not to a less specific one.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlNot) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // A mismatched class throws before verify runs.
                    visitor.verify((NdPromSrlNot) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 52, the last of the 53 slots that come before the looping block, which
                // begins at 53.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlPlusMinusUnary) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // The plus-minus unary node reaches verify unchanged, together with both
                    // tokens.
                    visitor.verify((NdPromSrlPlusMinusUnary) currentExpression, state, t, tprev, callback);
                }
            },

            // Looping and test constructs
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 53, the first slot under this heading. Every entry up to here shifts it if
                // one is added or removed before it.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlWhile) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // Verify on a while node gets the callback and tokens as received.
                    visitor.verify((NdPromSrlWhile) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 54. NdPromSrlUntil is cast separately from NdPromSrlWhile at 53.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromSrlUntil) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // No result is returned; the verification outcome leaves through the callback,
                    // the visitor or an exception.
                    visitor.verify((NdPromSrlUntil) currentExpression, state, t, tprev, callback);
                }
            },

            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 55. Although it sits under this heading, this slot casts to NdPromFlowTest
                // from the flow package, not to NdPromSrlTest at 12.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdPromFlowTest) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // Sending an NdPromSrlTest here fails the cast unless it is also an
                    // NdPromFlowTest.
                    visitor.verify((NdPromFlowTest) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                // Index 56. NdModelSrlStatementExpression comes from the promx package and is
                // dispatched the same way as the repository node classes.
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    return visitor.flowFunc((NdModelSrlStatementExpression) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // Verify binds to the overload for NdModelSrlStatementExpression.
                    visitor.verify((NdModelSrlStatementExpression) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    // Index 57. This is a cast to an array type, which checks the array's runtime
                    // component type rather than its elements. An Object[] that holds only
                    // statements still throws ClassCastException, while an NdPromSrlStatement[]
                    // passes, and so does a zero-length one.
                    return visitor.flowFunc((NdPromSrlStatement[]) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // The same array rule applies to verify: the array object itself must have
                    // been created as NdPromSrlStatement[] or as an array of a subclass of it.
                    visitor.verify((NdPromSrlStatement[]) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    // Index 58. NdPromSrlCase is followed by NdPromSrlOtherwise at 59 and
                    // NdPromSrlSelect at 60, each with its own cast.
                    return visitor.flowFunc((NdPromSrlCase) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // A null case node reaches verify as null, because the cast does not reject
                    // null.
                    visitor.verify((NdPromSrlCase) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    // Index 59. Only NdPromSrlOtherwise objects pass the cast here.
                    return visitor.flowFunc((NdPromSrlOtherwise) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // Verify for this node gets the caller's callback, not a copy.
                    visitor.verify((NdPromSrlOtherwise) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    // Index 60. The select node is forwarded without its cases or otherwise branch
                    // being visited by this accessor.
                    return visitor.flowFunc((NdPromSrlSelect) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // Exceptions from verify on a select node propagate unchanged.
                    visitor.verify((NdPromSrlSelect) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    // Index 61. NdPromSrlLoop here and NdPromFlowLoop at 88 are different classes
                    // with different slots.
                    return visitor.flowFunc((NdPromSrlLoop) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // Verify binds at compile time to the NdPromSrlLoop overload.
                    visitor.verify((NdPromSrlLoop) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    // Index 62, the last slot before the assignment block that begins at 63.
                    return visitor.flowFunc((NdPromSrlDo) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // tprev is handed to verify without being read.
                    visitor.verify((NdPromSrlDo) currentExpression, state, t, tprev, callback);
                }
            },

            // Assignments
            new NdStateTraverser.NdStateFlowAccessor() {
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    // Index 63. NdPromSrlArithmeticAssignment has its own slot, separate from
                    // NdPromSrlAssignment at 64, so each must be sent to its own index.
                    return visitor.flowFunc((NdPromSrlArithmeticAssignment) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // A node that is only an NdPromSrlAssignment fails this cast.
                    visitor.verify((NdPromSrlArithmeticAssignment) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    // Index 64. This is the rule-language assignment; the flow-package
                    // NdPromFlowAssignment goes to 82 instead.
                    return visitor.flowFunc((NdPromSrlAssignment) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // Verify on an assignment receives the state vertex first and the node second.
                    visitor.verify((NdPromSrlAssignment) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    // Index 65. NdPromSrlInstantiationAssignment is a repository class, and its
                    // promx counterpart has the next slot, 66.
                    return visitor.flowFunc((NdPromSrlInstantiationAssignment) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // The cast binds the NdPromSrlInstantiationAssignment overload of verify.
                    visitor.verify((NdPromSrlInstantiationAssignment) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    // Index 66. NdModelSrlInstantiationAssignmentStatement comes from the promx
                    // package and fails the cast at 65 unless it also extends that class.
                    return visitor.flowFunc((NdModelSrlInstantiationAssignmentStatement) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // Verify receives this statement with both tokens and the callback unchanged.
                    visitor.verify((NdModelSrlInstantiationAssignmentStatement) currentExpression, state, t, tprev, callback);
                }
            },

            new NdStateTraverser.NdStateFlowAccessor() {
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    // Index 67. The block node is dispatched as one object, and its statements are
                    // not walked here.
                    return visitor.flowFunc((NdPromSrlBlock) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // A mismatched node throws at the cast before verify.
                    visitor.verify((NdPromSrlBlock) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    // Index 68. Only NdPromSrlCreate objects are accepted here.
                    return visitor.flowFunc((NdPromSrlCreate) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // No value is returned from the verify side for create.
                    visitor.verify((NdPromSrlCreate) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    // Index 69. NdPromSrlDelete follows create at 68; reordering the two would
                    // swap their indices.
                    return visitor.flowFunc((NdPromSrlDelete) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // Verify binds to the NdPromSrlDelete overload through the cast type.
                    visitor.verify((NdPromSrlDelete) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    // Index 70. The for-each node is forwarded whole, and its body is not iterated
                    // by this accessor.
                    return visitor.flowFunc((NdPromSrlForEach) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // Exceptions from verify on a for-each reach the caller directly.
                    visitor.verify((NdPromSrlForEach) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    // Index 71. Only an NdPromSrlIf passes the cast; its branches are left to the
                    // visitor.
                    return visitor.flowFunc((NdPromSrlIf) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // Verify gets the callback and both tokens exactly as received.
                    visitor.verify((NdPromSrlIf) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    // Index 72. This is distinct from NdPromSrlNamedObject at 19, so a local named
                    // object sent to 19 throws unless it also extends that class.
                    return visitor.flowFunc((NdPromSrlLocalNamedObject) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // A null local named object reaches verify as null.
                    visitor.verify((NdPromSrlLocalNamedObject) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    // Index 73. NdPromSrlCompositeInitializer is imported from the promx package,
                    // not from the rules package.
                    return visitor.flowFunc((NdPromSrlCompositeInitializer) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // Verify binds to the overload for NdPromSrlCompositeInitializer.
                    visitor.verify((NdPromSrlCompositeInitializer) currentExpression, state, t, tprev, callback);
                }
            },

            // Return/Throw/Finally/Catch
            new NdStateTraverser.NdStateFlowAccessor() {
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    // Index 74, the first of five slots, 74 to 78, that cover return, throw,
                    // catch, finally and try.
                    return visitor.flowFunc((NdPromSrlReturn) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // The return node reaches verify unchanged, along with the caller's callback.
                    visitor.verify((NdPromSrlReturn) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    // Index 75. The accessor only casts the NdPromSrlThrow node and forwards it;
                    // it raises nothing for the throw the node describes.
                    return visitor.flowFunc((NdPromSrlThrow) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // Any Java exception that verify itself throws is not caught here.
                    visitor.verify((NdPromSrlThrow) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    // Index 76. Only NdPromSrlCatch passes; a try node sent here fails the cast.
                    return visitor.flowFunc((NdPromSrlCatch) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // Verify gets the catch node with the state vertex ahead of it.
                    visitor.verify((NdPromSrlCatch) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    // Index 77. NdPromSrlFinally is cast on its own, separate from the try slot at
                    // 78.
                    return visitor.flowFunc((NdPromSrlFinally) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // The cast binds the NdPromSrlFinally overload of verify at compile time.
                    visitor.verify((NdPromSrlFinally) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    // Index 78, the last of the 74 to 78 group and the slot just before the flow
                    // block that starts at 79.
                    return visitor.flowFunc((NdPromSrlTry) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // Verify on a try node returns nothing; the outcome leaves through the
                    // callback, the visitor or an exception.
                    visitor.verify((NdPromSrlTry) currentExpression, state, t, tprev, callback);
                }
            },

            // Flow
            new NdStateTraverser.NdStateFlowAccessor() {
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    // Index 79, the first flow-package slot. NdPromFlowVariable is distinct from
                    // NdPromSrlVariable at 9.
                    return visitor.flowFunc((NdPromFlowVariable) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // An NdPromSrlVariable sent here fails the cast unless it also extends
                    // NdPromFlowVariable.
                    visitor.verify((NdPromFlowVariable) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    // Index 80. The flow condition node is forwarded with the token unchanged.
                    return visitor.flowFunc((NdPromFlowCondition) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // Verify binds to the NdPromFlowCondition overload.
                    visitor.verify((NdPromFlowCondition) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    // Index 81. Only NdPromFlowInput objects are accepted here.
                    return visitor.flowFunc((NdPromFlowInput) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // A null input reaches verify as null.
                    visitor.verify((NdPromFlowInput) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    // Index 82. This slot takes a single NdPromFlowAssignment; the array form has
                    // its own slot at 83.
                    return visitor.flowFunc((NdPromFlowAssignment) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // Handing an NdPromFlowAssignment[] here throws, because an array is never an
                    // NdPromFlowAssignment.
                    visitor.verify((NdPromFlowAssignment) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    // Index 83. This array cast accepts only arrays created as
                    // NdPromFlowAssignment[] or as an array of a subclass of it; an Object[]
                    // holding assignments throws ClassCastException.
                    return visitor.flowFunc((NdPromFlowAssignment[]) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // The verify overload for the array type is separate from the
                    // single-assignment overload called at 82.
                    visitor.verify((NdPromFlowAssignment[]) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    // Index 84. This slot takes a single NdPromFlowEvent; an array of events goes
                    // to 86.
                    return visitor.flowFunc((NdPromFlowEvent) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // Verify receives the single event and both tokens unchanged.
                    visitor.verify((NdPromFlowEvent) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    // Index 85. NdPromFlowEventset is its own class and is not interchangeable
                    // with the event array at 86.
                    return visitor.flowFunc((NdPromFlowEventset) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // The cast binds the NdPromFlowEventset overload of verify.
                    visitor.verify((NdPromFlowEventset) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    // Index 86. The array cast requires the runtime type NdPromFlowEvent[], or an
                    // array of a subclass of it; a zero-length array of that type passes.
                    return visitor.flowFunc((NdPromFlowEvent[]) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // As with 83, an Object[] whose elements are all events still fails here,
                    // because the cast checks the array's own type.
                    visitor.verify((NdPromFlowEvent[]) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    // Index 87. NdPromFlowFlow objects only; the token returned by flowFunc is
                    // passed straight back.
                    return visitor.flowFunc((NdPromFlowFlow) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // Exceptions from verify on a flow node propagate unchanged.
                    visitor.verify((NdPromFlowFlow) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    // Index 88. This is the flow-package loop, distinct from NdPromSrlLoop at 61.
                    return visitor.flowFunc((NdPromFlowLoop) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // An NdPromSrlLoop sent here fails the cast unless it also extends
                    // NdPromFlowLoop.
                    visitor.verify((NdPromFlowLoop) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    // Index 89. The subprocess node is forwarded as one object, and the accessor
                    // does not enter what it refers to.
                    return visitor.flowFunc((NdPromFlowSubprocess) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // Verify receives the callback and tokens as given.
                    visitor.verify((NdPromFlowSubprocess) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    // Index 90. NdPromFlowDecisionBranch has its own slot, separate from the
                    // decision at 92 and the branch condition at 91.
                    return visitor.flowFunc((NdPromFlowDecisionBranch) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // A null branch reaches verify as null.
                    visitor.verify((NdPromFlowDecisionBranch) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    // Index 91. NdPromFlowBranchTestCondition is imported from the promx package
                    // even though its name has the NdPromFlow prefix.
                    return visitor.flowFunc((NdPromFlowBranchTestCondition) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // Verify binds at compile time to the NdPromFlowBranchTestCondition overload.
                    visitor.verify((NdPromFlowBranchTestCondition) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    // Index 92. Only NdPromFlowDecision objects pass; its branches are dispatched
                    // through their own slot at 90.
                    return visitor.flowFunc((NdPromFlowDecision) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // Verify on a decision returns nothing to the caller.
                    visitor.verify((NdPromFlowDecision) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    // Index 93. The task node is cast and forwarded with the incoming token.
                    return visitor.flowFunc((NdPromFlowTask) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // A mismatched node throws at the cast before verify runs.
                    visitor.verify((NdPromFlowTask) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    // Index 94. NdPromFlowRuleflow objects only; the flowFunc result is returned
                    // unchanged.
                    return visitor.flowFunc((NdPromFlowRuleflow) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // Verify gets the ruleflow node, the state vertex and the caller's callback.
                    visitor.verify((NdPromFlowRuleflow) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    // Index 95. NdPromRulesProject comes from the repository package itself, not
                    // from the flow or rules subpackages.
                    return visitor.flowFunc((NdPromRulesProject) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // Verify binds to the NdPromRulesProject overload.
                    visitor.verify((NdPromRulesProject) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    // Index 96. This starts the promx model slots, which run from 96 to 101.
                    return visitor.flowFunc((NdModelDecisionDAG) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // A null DAG passes the cast and reaches verify as null.
                    visitor.verify((NdModelDecisionDAG) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    // Index 97. A DAG node and the whole DAG at 96 are separate casts, so one
                    // cannot be sent to the other's slot.
                    return visitor.flowFunc((NdModelDecisionDAGNode) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // Exceptions from verify on a DAG node are not caught.
                    visitor.verify((NdModelDecisionDAGNode) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    // Index 98. NdModelDecisionTree is separate from NdModelDecisionDAG at 96.
                    return visitor.flowFunc((NdModelDecisionTree) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // The cast binds the NdModelDecisionTree overload of verify.
                    visitor.verify((NdModelDecisionTree) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    // Index 99. A tree node has its own slot apart from the tree at 98.
                    return visitor.flowFunc((NdModelDecisionTreeNode) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // Verify receives the tree node and both tokens unchanged.
                    visitor.verify((NdModelDecisionTreeNode) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    // Index 100. Only NdModelDecisionTable objects are accepted here.
                    return visitor.flowFunc((NdModelDecisionTable) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // Verify on a decision table returns nothing to the caller.
                    visitor.verify((NdModelDecisionTable) currentExpression, state, t, tprev, callback);
                }
            },
            new NdStateTraverser.NdStateFlowAccessor() {
                public NdToken applyFlow(NdStrategyVisitor visitor, Object currentExpression, NdStateVertex state, NdToken t) {
                    // Index 101, the last valid index; appending an entry after it would occupy
                    // 102 and leave every earlier index unchanged.
                    return visitor.flowFunc((NdModelScoreModel) currentExpression, state, t);
                }

                public void applyVerify(NdVerifierVisitor visitor, NdStateVertex state, Object currentExpression, NdToken t, NdToken tprev, NdVerifierCallback callback) {
                    // A mismatched node throws at the cast before the NdModelScoreModel overload
                    // of verify is reached.
                    visitor.verify((NdModelScoreModel) currentExpression, state, t, tprev, callback);
                }
            }


    };
}
