/*
 * Tracks the abstract state of a consistency check over a control-flow graph: a lattice mapping
 * variable names to sets of constant values, a stack of formula operands, two flags for function
 * calls and return statements, and an optional traversal error. The cloneOn hooks create the
 * tokens used on branches and loops, while join and loopJoin merge another token's lattice into
 * this one and OR in its return flag. Every clone and duplicate shares the one operand stack
 * created by the public constructor, so an operand pushed or popped through any of them is seen by
 * all. Lattices, by contrast, are copied, path-copied, shared or created afresh depending on the
 * method used. The class also declares the anomaly types that this strategy reports.
 */
package com.quarilix.verifier.cfa.consistency;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdAnomalyType;
import com.quarilix.verifier.NdAnomalyTypeImpl;
import com.quarilix.verifier.NdToken;
import com.quarilix.verifier.NdVerificationException;
import com.quarilix.verifier.NdVerificationMessage;
import com.quarilix.verifier.dfa.NdConstantSetLatticeElement;
import com.quarilix.verifier.predicate.NdConstantTerm;
import com.quarilix.verifier.predicate.NdFormula;
import com.quarilix.verifier.type.NdModelType;
import com.quarilix.verifier.util.NdNDimLattice;
import com.quarilix.verifier.util.NdStack;
import com.quarilix.verifier.util.NdVerifierLog;

import java.util.EmptyStackException;

/**
 * Token of the split consistency strategy: holds a lattice of constant
 * values assigned to variables and an operand stack of formulas, which
 * is shared between the clones of a token.
 */
public class NdSplitConsistencyToken implements NdToken {
    /**
     * Fully qualified class name, passed as the log source to NdVerifierLog.logError when an
     * operand is missing or a variable has no lattice entry.
     */
    public static final String NAME = NdSplitConsistencyToken.class.getName();
    /**
     * Each anomaly type takes three string keys (anomaly, info, message), an int and a boolean,
     * and some also take an array of related types. Constants that share the first two keys differ
     * only in the message key, as with the anonymous, plain and named always-true variants here.
     */
    public static final NdAnomalyType PROCEDURAL_TEST_CONDITION_TRUE = new NdAnomalyTypeImpl("AlwaysTrueTestConditionAnomaly", "AlwaysTrueTestConditionInfo", "AlwaysTrueAnonymousTestConditionMessage", 1, true);
    public static final NdAnomalyType TEST_CONDITION_TRUE = new NdAnomalyTypeImpl("AlwaysTrueTestConditionAnomaly", "AlwaysTrueTestConditionInfo", "AlwaysTrueTestConditionMessage", 1, true);
    public static final NdAnomalyType NAMED_TEST_CONDITION_TRUE = new NdAnomalyTypeImpl("AlwaysTrueTestConditionAnomaly", "AlwaysTrueTestConditionInfo", "AlwaysTrueNamedTestConditionMessage", 1, true);
    public static final NdAnomalyType PROCEDURAL_TEST_CONDITION_FALSE = new NdAnomalyTypeImpl("AlwaysFalseTestConditionAnomaly", "AlwaysFalseTestConditionInfo", "AlwaysFalseAnonymousTestConditionMessage", 1, true);
    public static final NdAnomalyType PROCEDURAL_LOOP_REDUNDANT = new NdAnomalyTypeImpl("RedundantProceduralLoopAnomaly", "RedundantProceduralLoopInfo", "RedundantProceduralLoopMessage", 1, true);
    public static final NdAnomalyType PROCEDURAL_LOOP_INFINITE = new NdAnomalyTypeImpl("InfiniteProceduralLoopAnomaly", "InfiniteProceduralLoopInfo", "InfiniteProceduralLoopMessage", 1, true);
    public static final NdAnomalyType RULE_DEPENDENCY_GENERATION = new NdAnomalyTypeImpl("DependentRulesReport", "DependentRulesInfo", "DependentRulesMessage", 0, true);
    /**
     * Static finals initialise in textual order, so any type listed in another's array must be
     * declared above it, as RULE_DEPENDENCY_GENERATION is on the line before. Moving a referenced
     * constant below its user would put null into the array.
     */
    public static final NdAnomalyType DEPENDENT_RULES_REPORT = new NdAnomalyTypeImpl("DependentRulesReport", "DependentRulesInfo", "DependentRulesMessage", 0, true, new NdAnomalyType[]{RULE_DEPENDENCY_GENERATION});
    public static final NdAnomalyType POSSIBLE_RULE_CIRCULARITY = new NdAnomalyTypeImpl("PossibleRulesetLoopAnomaly", "PossibleRulesetLoopInfo", "PossibleRulesetLoopMessage", 1, true);
    public static final NdAnomalyType TEST_CONDITION_FALSE = new NdAnomalyTypeImpl("AlwaysFalseTestConditionAnomaly", "AlwaysFalseTestConditionInfo", "AlwaysFalseTestConditionMessage", 1, true);
    public static final NdAnomalyType NAMED_TEST_CONDITION_FALSE = new NdAnomalyTypeImpl("AlwaysFalseTestConditionAnomaly", "AlwaysFalseTestConditionInfo", "AlwaysFalseNamedTestConditionMessage", 1, true);
    public static final NdAnomalyType PROCEDURAL_TEST_CONDITION_SELF_CONTRADICTORY = new NdAnomalyTypeImpl("SelfContradictoryTestConditionAnomaly", "SelfContradictoryTestConditionInfo", "SelfContradictoryAnonymousTestConditionMessage", 2, true);
    public static final NdAnomalyType NAMED_TEST_CONDITION_SELF_CONTRADICTORY = new NdAnomalyTypeImpl("SelfContradictoryTestConditionAnomaly", "SelfContradictoryTestConditionInfo", "SelfContradictoryNamedTestConditionMessage", 2, true);
    public static final NdAnomalyType SHADOWED_DECISION_TREE_CONDITION = new NdAnomalyTypeImpl("ShadowedDecisionTreeConditionAnomaly", "ShadowedDecisionTreeConditionInfo", "ShadowedDecisionTreeConditionMessage", 2, true);
    public static final NdAnomalyType SHADOWED_DECISION_TREE_ROOT_CONDITION = new NdAnomalyTypeImpl("ShadowedDecisionTreeConditionAnomaly", "ShadowedDecisionTreeConditionInfo", "ShadowedDecisionTreeRootConditionMessage", 2, true);
    /**
     * Groups the two shadowed-condition variants declared just above.
     * TEST_CONDITION_SELF_CONTRADICTORY lists this type in turn, so the nesting is two levels
     * deep.
     */
    public static final NdAnomalyType SELF_CONTRADICTORY_DECISION_TREE_NODE = new NdAnomalyTypeImpl("SelfContradictoryDecisionTreeNodeAnomaly", "SelfContradictoryDecisionTreeNodeInfo", "SelfContradictoryDecisionTreeNodeMessage", 2, true, new NdAnomalyType[]{SHADOWED_DECISION_TREE_CONDITION, SHADOWED_DECISION_TREE_ROOT_CONDITION});
    public static final NdAnomalyType DECISION_TABLE_CELL_CONTRADICTORY = new NdAnomalyTypeImpl("SelfContradictoryDecisionTableCellAnomaly", "SelfContradictoryDecisionTableCellInfo", "SelfContradictoryDecisionTableCellMessage", 2, true);
    public static final NdAnomalyType DECISION_TABLE_ROW_CONTRADICTORY = new NdAnomalyTypeImpl("SelfContradictoryDecisionTableCellAnomaly", "SelfContradictoryDecisionTableCellInfo", "SelfContradictoryDecisionTableRowMessage", 2, true);
    public static final NdAnomalyType DECISION_TABLE_COLUMN_CONTRADICTORY = new NdAnomalyTypeImpl("SelfContradictoryDecisionTableCellAnomaly", "SelfContradictoryDecisionTableCellInfo", "SelfContradictoryDecisionTableColumnMessage", 2, true);
    public static final NdAnomalyType DECISION_TABLE_UNKNOWN_CELL_CONTRADICTORY = new NdAnomalyTypeImpl("SelfContradictoryDecisionTableCellAnomaly", "SelfContradictoryDecisionTableCellInfo", "SelfContradictoryDecisionTableUnknownCellMessage", 2, true);
    public static final NdAnomalyType SCORE_MODEL_CHARACTERISTIC_RANGE_CONTRADICTORY = new NdAnomalyTypeImpl("SelfContradictoryScoreModelRangeAnomaly", "SelfContradictoryScoreModelRangeInfo", "SelfContradictoryScoreModelRangeMessage", 2, true);
    public static final NdAnomalyType SCORE_MODEL_UNKNOWN_RANGE_CONTRADICTORY = new NdAnomalyTypeImpl("SelfContradictoryScoreModelRangeAnomaly", "SelfContradictoryScoreModelRangeInfo", "SelfContradictoryScoreModelUnknownRangeMessage", 2, true);
    /**
     * Lists nine self-contradiction variants. All of them are declared earlier in this block, so
     * no array slot is null at class initialisation.
     */
    public static final NdAnomalyType TEST_CONDITION_SELF_CONTRADICTORY = new NdAnomalyTypeImpl("SelfContradictoryTestConditionAnomaly", "SelfContradictoryTestConditionInfo", "SelfContradictoryTestConditionMessage", 2, true, new NdAnomalyType[]{NAMED_TEST_CONDITION_SELF_CONTRADICTORY, PROCEDURAL_TEST_CONDITION_SELF_CONTRADICTORY, SELF_CONTRADICTORY_DECISION_TREE_NODE, DECISION_TABLE_CELL_CONTRADICTORY, DECISION_TABLE_ROW_CONTRADICTORY, DECISION_TABLE_COLUMN_CONTRADICTORY, DECISION_TABLE_UNKNOWN_CELL_CONTRADICTORY, SCORE_MODEL_CHARACTERISTIC_RANGE_CONTRADICTORY, SCORE_MODEL_UNKNOWN_RANGE_CONTRADICTORY});
    public static final NdAnomalyType TEST_CONDITION_SUBSUMED = new NdAnomalyTypeImpl("SubsumedTestConditionAnomaly", "SubsumedTestConditionInfo", "SubsumedTestConditionMessage", 1, true);
    public static final NdAnomalyType NAMED_TEST_CONDITION_SUBSUMED = new NdAnomalyTypeImpl("SubsumedTestConditionAnomaly", "SubsumedTestConditionInfo", "SubsumedNamedTestConditionMessage", 1, true);
    public static final NdAnomalyType NAMED_TEST_CONDITIONS_EQUIVALENT = new NdAnomalyTypeImpl("EquivalentTestConditionsAnomaly", "EquivalentTestConditionsInfo", "EquivalentNamedTestConditionsMessage", 1, true);
    public static final NdAnomalyType TEST_CONDITIONS_EQUIVALENT = new NdAnomalyTypeImpl("EquivalentTestConditionsAnomaly", "EquivalentTestConditionsInfo", "EquivalentTestConditionsMessage", 1, true);
    public static final NdAnomalyType RULE_ACTIONS_EQUIVALENT = new NdAnomalyTypeImpl("EquivalentRuleActionsAnomaly", "EquivalentRuleActionsInfo", "EquivalentRuleActionsMessage", 1, true);
    public static final NdAnomalyType RULE_EMPTY_ACTION = new NdAnomalyTypeImpl("EmptyRuleActionAnomaly", "EmptyRuleActionInfo", "EmptyRuleActionMessage", 1, true);
    public static final NdAnomalyType FLOW_BRANCH_ACTIONS_EQUIVALENT = new NdAnomalyTypeImpl("EquivalentFlowBranchActionsAnomaly", "EquivalentFlowBranchActionsInfo", "EquivalentFlowBranchActionsMessage", 1, true);
    public static final NdAnomalyType FLOW_BRANCH_EMPTY_ACTION = new NdAnomalyTypeImpl("EmptyFlowBranchActionAnomaly", "EmptyFlowBranchActionInfo", "EmptyFlowBranchActionMessage", 1, true);
    public static final NdAnomalyType RULES_EQUIVALENT = new NdAnomalyTypeImpl("EquivalentRulesAnomaly", "EquivalentRulesInfo", "EquivalentRulesMessage", 1, true);
    public static final NdAnomalyType FLOW_BRANCHES_EQUIVALENT = new NdAnomalyTypeImpl("EquivalentFlowBranchesAnomaly", "EquivalentFlowBranchesInfo", "EquivalentFlowBranchesMessage", 1, true);
    public static final NdAnomalyType DECISION_TREE_ROOT_CONDITIONS_OVERLAP = new NdAnomalyTypeImpl("OverlappedDecisionTreeNodeAnomaly", "OverlappedDecisionTreeNodeInfo", "OverlappedDecisionTreeRootNodeMessage", 1, true);
    public static final NdAnomalyType DECISION_TREE_CONDITIONS_OVERLAP = new NdAnomalyTypeImpl("OverlappedDecisionTreeNodeAnomaly", "OverlappedDecisionTreeNodeInfo", "OverlappedDecisionTreeNodeMessage", 1, true);
    public static final NdAnomalyType DECISION_TABLE_CELLS_OVERLAP = new NdAnomalyTypeImpl("OverlappingDecisionTableCellsAnomaly", "OverlappingDecisionTableCellsInfo", "OverlappingDecisionTableCellsMessage", 1, true);
    public static final NdAnomalyType DECISION_TABLE_ROWS_OVERLAP = new NdAnomalyTypeImpl("OverlappingDecisionTableCellsAnomaly", "OverlappingDecisionTableCellsInfo", "OverlappingDecisionTableRowsMessage", 1, true);
    public static final NdAnomalyType DECISION_TABLE_COLUMNS_OVERLAP = new NdAnomalyTypeImpl("OverlappingDecisionTableCellsAnomaly", "OverlappingDecisionTableCellsInfo", "OverlappingDecisionTableColumnsMessage", 1, true);
    public static final NdAnomalyType DECISION_TABLE_UNKNOWN_CELLS_OVERLAP = new NdAnomalyTypeImpl("OverlappingDecisionTableCellsAnomaly", "OverlappingDecisionTableCellsInfo", "OverlappingDecisionTableUnknownCellsMessage", 1, true);
    public static final NdAnomalyType SCORE_MODEL_CHARACTERISTIC_RANGES_OVERLAP = new NdAnomalyTypeImpl("OverlappingScoreModelRangesAnomaly", "OverlappingScoreModelRangesInfo", "OverlappingScoreModelRangesMessage", 2, true);
    public static final NdAnomalyType SCORE_MODEL_UNKNOWN_RANGES_OVERLAP = new NdAnomalyTypeImpl("OverlappingScoreModelRangesAnomaly", "OverlappingScoreModelRangesInfo", "OverlappingScoreModelUnknownRangeMessage", 2, true);
    /**
     * Eight overlap variants covering tree, table and score-model cases, all declared in the lines
     * above.
     */
    public static final NdAnomalyType TEST_CONDITIONS_OVERLAPPING = new NdAnomalyTypeImpl("OverlappingTestConditionAnomaly", "OverlappingTestConditionInfo", "OverlappingTestConditionMessage", 1, true, new NdAnomalyType[]{DECISION_TREE_CONDITIONS_OVERLAP, DECISION_TREE_ROOT_CONDITIONS_OVERLAP, DECISION_TABLE_CELLS_OVERLAP, DECISION_TABLE_COLUMNS_OVERLAP, DECISION_TABLE_ROWS_OVERLAP, DECISION_TABLE_UNKNOWN_CELLS_OVERLAP, SCORE_MODEL_CHARACTERISTIC_RANGES_OVERLAP, SCORE_MODEL_UNKNOWN_RANGES_OVERLAP});
    public static final NdAnomalyType INCOMPLETE_DECISION_TABLE = new NdAnomalyTypeImpl("IncompleteDecisionTableAnomaly", "IncompleteDecisionTableInfo", "IncompleteDecisionTableMessage", 1, true);
    public static final NdAnomalyType INCOMPLETE_DECISION_TREE_ROOT_NODE = new NdAnomalyTypeImpl("IncompleteDecisionTreeNodeAnomaly", "IncompleteDecisionTreeNodeInfo", "IncompleteDecisionTreeRootNodeMessage", 1, true);
    public static final NdAnomalyType INCOMPLETE_DECISION_TREE_NODE = new NdAnomalyTypeImpl("IncompleteDecisionTreeNodeAnomaly", "IncompleteDecisionTreeNodeInfo", "IncompleteDecisionTreeNodeMessage", 1, true, new NdAnomalyType[]{INCOMPLETE_DECISION_TREE_ROOT_NODE});
    public static final NdAnomalyType SCORE_CARD_IMPLICIT_RANGE = new NdAnomalyTypeImpl("ImplicitRangeScoreCardAnomaly", "ImplicitRangeScoreCardInfo", "ImplicitRangeScoreCardMessage", 0, true);
    public static final NdAnomalyType DECISION_TREE_NODE_IMPLICIT_CONDITION = new NdAnomalyTypeImpl("ImplicitConditionDecisionTreeNodeAnomaly", "ImplicitConditionDecisionTreeNodeInfo", "ImplicitConditionDecisionTreeNodeMessage", 0, true);
    public static final NdAnomalyType IMPLICIT_RANGE = new NdAnomalyTypeImpl("ImplicitTestConditionAnomaly", "ImplicitTestConditionInfo", "ImplicitTestConditionMessage", 0, true, new NdAnomalyType[]{DECISION_TREE_NODE_IMPLICIT_CONDITION, SCORE_CARD_IMPLICIT_RANGE});
    /**
     * Both nested types are declared above. INCOMPLETE_DECISION_TREE_NODE itself nests the
     * root-node variant, so this hierarchy is three levels deep.
     */
    public static final NdAnomalyType VARIABLE_RANGE_NOT_COVERED = new NdAnomalyTypeImpl("MissingTestConditionAnomaly", "MissingTestConditionInfo", "MissingTestConditionMessage", 1, true, new NdAnomalyType[]{INCOMPLETE_DECISION_TREE_NODE, INCOMPLETE_DECISION_TABLE});
    public static final NdAnomalyType OVERFLOW_IN_COVERAGE = new NdAnomalyTypeImpl("TooBigNumberAnomaly", "TooBigNumberInfo", "TooBigNumberMessage", 1, true);
    public static final NdAnomalyType CONSTRAINT_NOT_SUPPORTED = new NdAnomalyTypeImpl("NotSupportedTestConditionAnomaly", "NotSupportedTestConditionInfo", "NotSupportedTestConditionMessage", 1, true);
    public static final NdAnomalyType NORMALIZATION_NOT_SUPPORTED = new NdAnomalyTypeImpl("NormalizationNotSupportedAnomaly", "NormalizationNotSupportedInfo", "NormalizationToDnfNotSupportedMessage", 1, true);
    public static final NdAnomalyType NORMALIZATION_TO_CNF_NOT_SUPPORTED = new NdAnomalyTypeImpl("NormalizationNotSupportedAnomaly", "NormalizationNotSupportedInfo", "NormalizationToCnfNotSupportedMessage", 1, true);
    public static final NdAnomalyType TOO_MANY_VARIABLES = new NdAnomalyTypeImpl("ProblemSizeNotSupportedAnomaly", "ProblemSizeNotSupportedInfo", "NumberOfVariablesNotSupportedMessage", 1, true);
    public static final NdAnomalyType NAMED_CONSTRAINT_NOT_SUPPORTED = new NdAnomalyTypeImpl("NotSupportedTestConditionAnomaly", "NotSupportedTestConditionInfo", "NotSupportedNamedTestConditionMessage", 1, true);
    /**
     * The only constant in this class that passes false as its last constructor argument; all the
     * others pass true.
     */
    public static final NdAnomalyType PROCEDURAL_CONSTRAINT_NOT_SUPPORTED = new NdAnomalyTypeImpl("NotSupportedProceduralTestConditionAnomaly", "NotSupportedProceduralTestConditionInfo", "NotSupportedProceduralTestConditionMessage", 1, false);
    public static final NdAnomalyType MISSING_RETURN_STATEMENT = new NdAnomalyTypeImpl("MissingReturnStatementAnomaly", "MissingReturnStatementInfo", "MissingReturnStatementMessage", 2, true);
    public static final NdAnomalyType FUNCTIONAL_CALL_IN_ANTECEDENT = new NdAnomalyTypeImpl("FunctionalCallInPremiseAnomaly", "FunctionalCallInPremiseInfo", "FunctionalCallInPremiseMessage", 1, true);
    public static final NdAnomalyType INFEASIBLE_DECISION_TREE_ROOT_PATH = new NdAnomalyTypeImpl("InfeasibleDecisionTreePathAnomaly", "InfeasibleDecisionTreePathInfo", "InfeasibleDecisionTreeRootPathMessage", 2, true);
    public static final NdAnomalyType INFEASIBLE_DECISION_TREE_PATH = new NdAnomalyTypeImpl("InfeasibleDecisionTreePathAnomaly", "InfeasibleDecisionTreePathInfo", "InfeasibleDecisionTreePathMessage", 2, true, new NdAnomalyType[]{INFEASIBLE_DECISION_TREE_ROOT_PATH});
    public static final NdAnomalyType PARTIALLY_INFEASIBLE_DECISION_TREE_PATH = new NdAnomalyTypeImpl("PartiallyInfeasibleDecisionTreePathAnomaly", "PartiallyInfeasibleDecisionTreePathInfo", "PartiallyInfeasibleDecisionTreePathMessage", 1, true);

    // operand stack of formulas, shared between clones
    private NdStack operandStack;

    /**
     * Maps variable names to NdConstantSetLatticeElement values through setElement and getElement.
     * Depending on the clone or duplicate method, a new token gets a cloned copy, a path copy,
     * this same object or a fresh lattice.
     */
    private NdNDimLattice lattice;

    /**
     * Set by raiseFunctionCallExprEncountered and cleared by reset or
     * resetFunctionCallEncountered. Clones copy it, but join does not merge it, so a merged token
     * keeps only its own value.
     */
    private boolean functionCallEncountered;

    /**
     * Stays set across merges, because join sets it when the input has seen a return. Of the
     * methods here, only reset clears it.
     */
    private boolean returnStmtEncountered;

    /**
     * Null until setTraversingError is called. No clone or duplicate method copies it and reset
     * leaves it unchanged, so each token carries its own error.
     */
    private NdVerificationException traversingError;

    /**
     * subAlloc allocates a fresh empty lattice and clonedOperandStack a fresh stack. When either
     * is false, that field stays null and the caller must assign it before the token is used, as
     * every method here that calls this constructor does.
     */
    private NdSplitConsistencyToken(boolean subAlloc, boolean clonedOperandStack) {
        if (subAlloc) {
            lattice = new NdNDimLattice(NdConstantSetLatticeElement.makeNew());
        }

        if (clonedOperandStack) {
            operandStack = new NdStack();
        }

        functionCallEncountered = false;
        returnStmtEncountered = false;
    }

    /**
     * The only constructor that gives a token both its own lattice and its own operand stack,
     * making it the root whose stack all later clones and duplicates share.
     */
    public NdSplitConsistencyToken() {
        this(true, true);
    }

    /**
     * Pushes onto the stack shared by all clones, so every token created from the same root sees
     * the new operand too.
     */
    void pushOperand(NdFormula operand) {
        operandStack.push(operand);
    }

    /**
     * Forwards the int and the formula unchanged to NdStack.push(int, Object); package-private
     * like pushOperand.
     */
    void pushOperandAt(int size, NdFormula operand) {
        operandStack.push(size, operand);
    }

    public void raiseFunctionCallExprEncountered() {
        functionCallEncountered = true;
    }

    public void raiseReturnStmtEncountered() {
        returnStmtEncountered = true;
    }

    public boolean isReturnStmtEncountered() {
        return returnStmtEncountered;
    }

    public boolean isFunctionCallEncountered() {
        return functionCallEncountered;
    }

    /**
     * Clears only the function-call flag, leaving the return flag and the lattice untouched,
     * unlike reset.
     */
    public void resetFunctionCallEncountered() {
        functionCallEncountered = false;
    }


    /**
     * Same as join for this token.
     */
    public void meet(NdToken token) {
        join(token);
    }

    /**
     * Merges another token of this class into this one; the cast throws ClassCastException for any
     * other NdToken type. The input's lattice is folded in by NdNDimLattice.join and its return
     * flag is ORed in, while its function-call flag and traversal error are ignored.
     */
    public void join(NdToken input) {
        NdSplitConsistencyToken inputToken = (NdSplitConsistencyToken) input;

        lattice.join(inputToken.lattice);

        if (inputToken.returnStmtEncountered) {
            returnStmtEncountered = true;
        }
    }

    /**
     * Loop back edges merge exactly like ordinary joins.
     */
    public void loopJoin(NdToken loopToken) {
        join(loopToken);
    }

    /**
     * Clears the lattice and both flags. It does not touch the operand stack, which other tokens
     * share, or the traversal error.
     */
    public void reset() {
        lattice.clear();

        functionCallEncountered = false;
        returnStmtEncountered = false;
    }

    /**
     * Clears the lattice, keeping the flags.
     */
    public void resetConsequentLattice() {
        lattice.clear();
    }



    /**
     * Common body of the four cloneOn hooks that take no argument. cloneLattice chooses between
     * NdNDimLattice.clone and sharing the same lattice object. The operand stack is then set to
     * this token's stack in every case, so all clones share one. The flags are copied by value and
     * the traversal error is not copied.
     */
    private NdToken cloneToken(boolean cloneLattice, boolean clonedOperandStack) {
        NdSplitConsistencyToken clonedToken = new NdSplitConsistencyToken(false, clonedOperandStack);

        if (cloneLattice) {
            // Join and loop hooks take a clone of the lattice. Only cloneOnSplit takes the else
            // branch and shares this very lattice object, so an assignment through either token
            // changes both.
            clonedToken.lattice = (NdNDimLattice) lattice.clone();
        } else {
            clonedToken.lattice = lattice;
        }

        clonedToken.operandStack = operandStack;
        if (NdVerifierLog.isTraceEnabled("SplitConsistencyStrategy")) {
            NdVerifierLog.trace("SplitConsistencyStrategy", "Shared token stack: " + clonedToken.operandStack);
        }
        clonedToken.functionCallEncountered = functionCallEncountered;
        clonedToken.returnStmtEncountered = returnStmtEncountered;

        return clonedToken;
    }

    /**
     * cloneOnJoin and cloneOnLoopJoin build identical tokens and differ only in their trace
     * message.
     */
    public NdToken cloneOnJoin() {
        if (NdVerifierLog.isTraceEnabled("SplitConsistencyStrategy")) {
            NdVerifierLog.trace("SplitConsistencyStrategy", "Clone on join");
        }

        return cloneToken(true, false);
    }

    public NdToken cloneOnLoopJoin() {
        if (NdVerifierLog.isTraceEnabled("SplitConsistencyStrategy")) {
            NdVerifierLog.trace("SplitConsistencyStrategy", "Clone on loop join");
        }

        return cloneToken(true, false);
    }

    /**
     * Copies the lattice like cloneOnJoin; the resulting clone still works on the shared operand
     * stack.
     */
    public NdToken cloneOnLoopSplit() {
        if (NdVerifierLog.isTraceEnabled("SplitConsistencyStrategy")) {
            NdVerifierLog.trace("SplitConsistencyStrategy", "Clone on loop split");
        }

        return cloneToken(true, true);
    }

    /**
     * Unlike cloneOnJoin, cloneOnLoopJoin and cloneOnLoopSplit, this hook shares the lattice
     * instead of cloning it, so this token and the clone read and write the same variable
     * assignments.
     */
    public NdToken cloneOnSplit() {
        if (NdVerifierLog.isTraceEnabled("SplitConsistencyStrategy")) {
            NdVerifierLog.trace("SplitConsistencyStrategy", "Clone on split");
        }

        return cloneToken(false, true);
    }

    /**
     * Clones the lattice path of the given key; the operand stack
     * and the flags are shared with this token.
     */
    public NdToken cloneOnSegment(String leafKey) {
        // Built directly rather than through cloneToken because the lattice comes from
        // clonePath(leafKey) instead of clone. The stack and flags are handled as in cloneToken,
        // and the traversal error is again not copied.
        NdSplitConsistencyToken token = new NdSplitConsistencyToken(false, false);
        token.lattice = (NdNDimLattice) lattice.clonePath(leafKey);
        token.operandStack = operandStack;
        token.functionCallEncountered = functionCallEncountered;
        token.returnStmtEncountered = returnStmtEncountered;

        return token;
    }

    /**
     * Duplicates flags, sharing the lattice and the operand stack.
     */
    public NdSplitConsistencyToken duplicateFlags() {
        // Shares both the lattice and the stack, so only the two flags are separate. Raising a
        // flag on the duplicate leaves this token's flag unchanged, while variable assignments
        // affect both tokens.
        NdSplitConsistencyToken flagDuplicate = new NdSplitConsistencyToken(false, false);
        flagDuplicate.lattice = this.lattice;
        flagDuplicate.operandStack = this.operandStack;
        flagDuplicate.functionCallEncountered = functionCallEncountered;
        flagDuplicate.returnStmtEncountered = returnStmtEncountered;

        return flagDuplicate;
    }

    /**
     * Duplicates flags with an empty lattice.
     */
    public NdSplitConsistencyToken duplicateToken() {
        // The fresh lattice is built the same way as in the public constructor, so the duplicate
        // starts without this token's assignments but still pushes and pops on the shared stack.
        NdSplitConsistencyToken flagDuplicate = new NdSplitConsistencyToken(false, false);
        flagDuplicate.lattice = new NdNDimLattice(NdConstantSetLatticeElement.makeNew());
        flagDuplicate.operandStack = this.operandStack;
        flagDuplicate.functionCallEncountered = functionCallEncountered;
        flagDuplicate.returnStmtEncountered = returnStmtEncountered;

        return flagDuplicate;
    }

    /**
     * Returns false for every key.
     */
    public boolean isValid(String key) {
        return false;
    }

    public NdVerificationMessage getAnomaly(String key, Object args) {
        // this token never reports an anomaly
        return null;
    }

    /**
     * A constant hash is consistent with equals below, which reports every object as equal. As a
     * result, hashed collections keep at most one such token.
     */
    public int hashCode() {
        return 0;
    }

    /**
     * All tokens compare equal.
     */
    public boolean equals(Object o) {
        // Returns true for any argument, including null and objects that are not tokens.
        return true;
    }



    //
    // Other ad hoc methods
    //

    public NdFormula popOperand() {
        // Removes the top formula from the shared stack, so the pop affects every token that
        // shares it. On an EmptyStackException it logs under NAME and calls advAssert(false); if
        // that call returns, the caller receives null and must handle it.
        try {
            NdFormula operand = (NdFormula) operandStack.pop();
            return operand;
        } catch (EmptyStackException e) {
            NdVerifierLog.logError(NAME, "Missing operand", e);
            NdBaseObject.advAssert(false);
            return null;
        }
    }

    /**
     * Same error handling as popOperand, but the top formula stays on the stack.
     */
    public NdFormula peekOperand() {
        try {
            NdFormula operand = (NdFormula) operandStack.peek();
            return operand;
        } catch (EmptyStackException e) {
            NdVerifierLog.logError(NAME, "Missing operand", e);
            NdBaseObject.advAssert(false);
            return null;
        }
    }

    // indicates the size of the operand stack
    public int getStackDepth() {
        // Counts operands on the shared stack, so pushes and pops through any sharing token change
        // the result.
        return operandStack.size();
    }

    /**
     * Replaces the variable's lattice entry with a set built from this single constant. An empty
     * name is ignored, and a null name fails on length(). The assertion checks the constant for
     * null before anything is stored.
     */
    public void assignVar(String varName, NdConstantTerm value) {
        NdBaseObject.advAssertNonNull(value);

        if (varName.length() > 0) {
            lattice.setElement(varName, new NdConstantSetLatticeElement(value));
        }
    }

    /**
     * Same as the constant overload but stores an element built from a model type, with no null
     * check on value.
     */
    public void assignVar(String varName, NdModelType value) {
        if (varName.length() > 0) {
            lattice.setElement(varName, new NdConstantSetLatticeElement(value));
        }
    }

    /**
     * When getElement returns null, the miss is logged and BOTTOM_VALUE is returned instead, so
     * callers never receive null from this method.
     */
    public NdConstantSetLatticeElement getAssignedValues(String varname) {
        NdConstantSetLatticeElement value = (NdConstantSetLatticeElement) lattice.getElement(varname);

        if (value == null) {
            NdVerifierLog.logError(NAME, "Missing variable definition");
            value = (NdConstantSetLatticeElement) NdConstantSetLatticeElement.BOTTOM_VALUE;
        }

        return value;
    }

    /**
     * Returns the live lattice rather than a copy, so changes made through it affect every token
     * that shares the same lattice object.
     */
    public NdNDimLattice getLattice() {
        return lattice;
    }

    /**
     * True once setTraversingError has received a non-null exception; passing null makes it false
     * again.
     */
    public boolean hasTraversingError() {
        return traversingError != null;
    }

    public NdVerificationException getTraversingError() {
        return traversingError;
    }

    public void setTraversingError(NdVerificationException error) {
        traversingError = error;
    }

    /**
     * Checks the shared stack, so it can return true for a token that pushed nothing itself.
     */
    public boolean hasOperand() {
        return !operandStack.isEmpty();
    }

    /**
     * Shows the lattice and the shared stack only; the flags and the traversal error are left out.
     */
    public String toString() {
        StringBuffer strb = new StringBuffer();
        strb.append("Split Consistency Token: lattice=[").append(lattice.toString()).append("]");
        strb.append(" stack= [").append(operandStack).append("]");

        return strb.toString();
    }
}
