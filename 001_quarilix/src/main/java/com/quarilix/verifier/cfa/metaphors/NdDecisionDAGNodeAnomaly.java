/*
 * Turns one anomaly found at a decision tree or diagram node into user-facing verification
 * messages. Each constructor prints the path of intermediate node conditions and the relevant
 * condition texts into strings straight away, using the shared static formula printer, so neither
 * the graph nor the node map is kept. toVerificationMessages later reads only those strings, the
 * sort code and the branch predicate. The sort code decides both how the flat string array is laid
 * out and which message token and argument list each message gets. An empty path selects the
 * root-node variant of the incomplete, infeasible, overlap and shadowed messages.
 */
package com.quarilix.verifier.cfa.metaphors;

import com.quarilix.template.metaphor.decgraph.DecGraphNode;
import com.quarilix.template.metaphor.graph.NdGraphMetaphorModel;
import com.quarilix.test.NdAssert;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdAnomalyType;
import com.quarilix.verifier.NdVerificationMessage;
import com.quarilix.verifier.NdVerificationMessageArg;
import com.quarilix.verifier.NdVerificationMessageArgImpl;
import com.quarilix.verifier.NdVerificationMessageImpl;
import com.quarilix.verifier.cfa.NdControlFlowAnomaly;
import com.quarilix.verifier.cfa.NdDecisionDAGNodeModel;
import com.quarilix.verifier.cfa.consistency.NdSplitConsistencyToken;
import com.quarilix.verifier.cfa.spatial.formula.NdFormulaPrinter;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;
import com.quarilix.verifier.prom.NdPromAstNode;
import com.quarilix.verifier.prom.NdVerificationContext;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Abstraction for decision tree and diagram node anomalies.
 */
public class NdDecisionDAGNodeAnomaly implements NdControlFlowAnomaly {

    /**
     * Sort codes passed as the constructor's sort argument. They select the layout of _intervals,
     * with three strings per record for overlaps, two per predicate for partially infeasible paths
     * and one otherwise, and the switch branch in toVerificationMessages.
     */
    public static final int INCOMPLETE_NODE              = 1;
    public static final int INFEASIBLE_PATH              = 2;
    public static final int PARTIALLY_INFEASIBLE_PATH    = 3;
    public static final int SELF_CONTRADICTORY_NODE      = 4;
    public static final int OVERLAPPED_NODE              = 5;
    public static final int DEFAULT_RANGE                = 6;

    /**
     * Static, so shared by every instance and thread. NdDecisionTreeNodeAnomaly sets it to the
     * first "otherwise" label it prints, and it is never reset.
     */
    protected static String shadowedConditionText;
    /**
     * Branch predicate of the anomaly. Its external AST node is attached to every message argument
     * built from a condition string, so each message can point back at the source.
     */
    protected final NdTopLevelPredicate _branch;
    protected final int _sort;
    /**
     * Conditions of the intermediate nodes joined by "->". It is empty when there is at most one
     * intermediate node, and that empty case is what marks a root-level anomaly.
     */
    protected final String _path;
    /**
     * Flat array of printed conditions, read in groups whose size depends on _sort. For example,
     * two overlap records give six entries: first, second and formula for record 0, then the same
     * three for record 1.
     */
    protected final String [] _intervals;
    /**
     * One printer shared by every instance of this class and its subclasses. Subclass overrides of
     * _printCondition print through it as well.
     */
    protected static NdFormulaPrinter _formulaPrinter = new NdDecisionTreeNodeFormulaPrinter();

    /**
     * Single-interval form: the only interval is the printed branch condition, so
     * toVerificationMessages produces exactly one message. buildPath calls the overridable
     * _printCondition before any subclass constructor body runs, so an override must not depend on
     * subclass fields.
     */
    NdDecisionDAGNodeAnomaly(NdVerificationContext context,
                             NdGraphMetaphorModel graph,
                             Map nodeMap, int sort, List intermediateNodes,
                             NdTopLevelPredicate branch) {
        NdAssert.assertNotNull(context);
        NdAssert.assertNotNull(graph);
        NdAssert.assertNotNull(nodeMap);
        NdAssert.assertNotNull(branch);
        _sort = sort;
        _path = buildPath(graph, nodeMap, intermediateNodes);
        _branch = branch;
        _intervals = new String[1];
        _intervals[0] = _printCondition(graph, nodeMap, branch);
    }

    NdDecisionDAGNodeAnomaly(NdVerificationContext context,
                             NdGraphMetaphorModel graph,
                             Map nodeMap, int sort, List intermediateNodes,
                             NdTopLevelPredicate branch,
                             Collection intervals) {
        NdAssert.assertNotNull(context);
        NdAssert.assertNotNull(graph);
        NdAssert.assertNotNull(nodeMap);
        NdAssert.assertNotNull(branch);
        _branch = branch;
        _path = buildPath(graph, nodeMap, intermediateNodes);
        _sort = sort;
        // The array is sized from the collection before the loop fills it. Each overlap record
        // takes three slots, each partially infeasible predicate takes two, and every other
        // element takes one. An empty collection leaves a zero-length array and later yields no
        // messages.
        if (_sort == OVERLAPPED_NODE)
            _intervals = new String[3 * intervals.size()];
        else if (_sort == PARTIALLY_INFEASIBLE_PATH)
            _intervals = new String[2 * intervals.size()];
        else
            _intervals = new String[intervals.size()];
        int j = 0;
        // The element type must match the sort: OverlapRecord items for OVERLAPPED_NODE and
        // NdTopLevelPredicate items otherwise. Any other type makes the cast throw
        // ClassCastException.
        for (Iterator i = intervals.iterator(); i.hasNext();) {
            if (_sort == OVERLAPPED_NODE) {
                OverlapRecord rec = (OverlapRecord) i.next();
                _intervals[j++] = _printCondition(graph, nodeMap, rec.firstPredicate);
                _intervals[j++] = _printCondition(graph, nodeMap, rec.secondPredicate);
                _intervals[j++] = _formulaPrinter.print(rec.formula);
            } else if (_sort == PARTIALLY_INFEASIBLE_PATH) {
                // For partially infeasible paths the branch condition is repeated in front of each
                // predicate, so every pair can be reported on its own as (branch, predicate).
                _intervals[j++] = _printCondition(graph, nodeMap, _branch);
                NdTopLevelPredicate pred = (NdTopLevelPredicate)i.next();
                _intervals[j++] = _printCondition(graph, nodeMap, pred);
            } else {
                NdTopLevelPredicate pred = (NdTopLevelPredicate)i.next();
                _intervals[j++] = _printCondition(graph, nodeMap, pred);
            }
        }
    }

    /**
     * Prints the predicate's core formula with the shared printer. The lookup in nodeMap by
     * predicate name does not change the text returned.
     */
    protected String _printCondition(NdGraphMetaphorModel graph, Map nodeMap, NdTopLevelPredicate pred) {
        DecGraphNode node = (DecGraphNode) nodeMap.get(pred.getName());
        return node == null ? _formulaPrinter.print(pred.core) :
                _formulaPrinter.print(pred.core);
    }

    /**
     * Skips index 0 and joins the conditions of the remaining nodes. A list of nodes [n0, n1, n2]
     * with conditions c1 and c2 on n1 and n2 gives "c1->c2". Lists of size 0 or 1 give "", which
     * later selects the root-level messages.
     */
    private String buildPath(NdGraphMetaphorModel graph, Map nodeMap, List intermediateNodes) {
        StringBuffer result = new StringBuffer();
        int n = intermediateNodes.size();
        for (int j = 1; j < n; j++) {
            NdDecisionDAGNodeModel ip = (NdDecisionDAGNodeModel) intermediateNodes.get(j);
            NdTopLevelPredicate pred = ip.getCondition();
            if (j == 1) result.append(_printCondition(graph, nodeMap, pred));
            else        result.append("->").append(_printCondition(graph, nodeMap, pred));
        }
        return result.toString();
    }

    public NdVerificationMessage[] toVerificationMessages(String module, NdPromAstNode decisionTreeMetaphorRootNode) {
        // Reverses the grouping used by the constructor. Six overlap strings give 6/3 = 2
        // messages, four partially infeasible strings give 4/2 = 2 messages, and every other sort
        // gives one message per string.
        int n;
        if (_intervals == null)                       n = 1;
        else if (_sort == OVERLAPPED_NODE)            n = _intervals.length / 3;
        else if (_sort == PARTIALLY_INFEASIBLE_PATH)  n = _intervals.length / 2;
        else                                          n = _intervals.length;
        NdVerificationMessage[] ret = new NdVerificationMessage[n];
        for (int j = 0; j < n; j++) {
            NdVerificationMessageArg[] args;
            NdAnomalyType tt;
            int k;
            switch (_sort) {
                case INCOMPLETE_NODE :
                    // An empty path means the anomaly sits at the root. The path argument is then
                    // dropped and the root-level token is used.
                    if (_path.length() == 0) {
                        args = new NdVerificationMessageArg[1];
                        args[0] = new NdVerificationMessageArgImpl(_intervals[j], _branch.getExternalAstNode());
                        tt = NdSplitConsistencyToken.INCOMPLETE_DECISION_TREE_ROOT_NODE;
                    } else {
                        args = new NdVerificationMessageArg[2];
                        args[0] = new NdVerificationMessageArgImpl(_intervals[j], _branch.getExternalAstNode());
                        args[1] = new NdVerificationMessageArgImpl(_path);
                        tt = NdSplitConsistencyToken.INCOMPLETE_DECISION_TREE_NODE;
                    }
                    break;

                case INFEASIBLE_PATH :
                    if (_path.length() == 0) {
                        args = new NdVerificationMessageArg[1];
                        args[0] = new NdVerificationMessageArgImpl(_intervals[j], _branch.getExternalAstNode());
                        tt = NdSplitConsistencyToken.INFEASIBLE_DECISION_TREE_ROOT_PATH;
                    } else {
                        args = new NdVerificationMessageArg[2];
                        args[0] = new NdVerificationMessageArgImpl(_intervals[j], _branch.getExternalAstNode());
                        args[1] = new NdVerificationMessageArgImpl(_path);
                        tt = NdSplitConsistencyToken.INFEASIBLE_DECISION_TREE_PATH;
                    }
                    break;

                case OVERLAPPED_NODE :
                    // k is the start of this message's group of three: the first condition, the
                    // second condition and the overlap formula.
                    k = j*3;
                    if (_path.length() == 0) {
                        args = new NdVerificationMessageArg[3];
                        args[0] = new NdVerificationMessageArgImpl(_intervals[k], _branch.getExternalAstNode());
                        args[1] = new NdVerificationMessageArgImpl(_intervals[k+1], _branch.getExternalAstNode());
                        args[2] = new NdVerificationMessageArgImpl(_intervals[k+2], _branch.getExternalAstNode());
                        tt = NdSplitConsistencyToken.DECISION_TREE_ROOT_CONDITIONS_OVERLAP;
                    } else {
                        args = new NdVerificationMessageArg[4];
                        args[0] = new NdVerificationMessageArgImpl(_intervals[k], _branch.getExternalAstNode());
                        args[1] = new NdVerificationMessageArgImpl(_intervals[k+1], _branch.getExternalAstNode());
                        args[2] = new NdVerificationMessageArgImpl(_intervals[k+2], _branch.getExternalAstNode());
                        args[3] = new NdVerificationMessageArgImpl(_path);
                        tt = NdSplitConsistencyToken.DECISION_TREE_CONDITIONS_OVERLAP;
                    }
                    break;

                case PARTIALLY_INFEASIBLE_PATH :
                    // This sort has no root variant. The path always goes between the branch
                    // condition at k and the conflicting predicate at k+1.
                    k = j*2;
                    args = new NdVerificationMessageArg[3];
                    args[0] = new NdVerificationMessageArgImpl(_intervals[k], _branch.getExternalAstNode());
                    args[1] = new NdVerificationMessageArgImpl(_path);
                    args[2] = new NdVerificationMessageArgImpl(_intervals[k+1], _branch.getExternalAstNode());
                    tt = NdSplitConsistencyToken.PARTIALLY_INFEASIBLE_DECISION_TREE_PATH;
                    break;

                case SELF_CONTRADICTORY_NODE:
                    String s = _intervals[j];
                    // A match with the static text recorded elsewhere turns the self-contradiction
                    // into a shadowed-condition message. Because that text is shared and never
                    // reset, the result depends on what was printed earlier in the same JVM.
                    if (s.equals(shadowedConditionText)) {
                        if (_path.length() == 0) {
                            args = new NdVerificationMessageArg[1];
                            args[0] = new NdVerificationMessageArgImpl(s, _branch.getExternalAstNode());
                            tt = NdSplitConsistencyToken.SHADOWED_DECISION_TREE_ROOT_CONDITION;
                        }else {
                            args = new NdVerificationMessageArg[2];
                            args[0] = new NdVerificationMessageArgImpl(s, _branch.getExternalAstNode());
                            args[1] = new NdVerificationMessageArgImpl(_path);
                            tt = NdSplitConsistencyToken.SHADOWED_DECISION_TREE_CONDITION;
                        }
                    } else {
                        args = new NdVerificationMessageArg[2];
                        args[0] = new NdVerificationMessageArgImpl(s, _branch.getExternalAstNode());
                        args[1] = new NdVerificationMessageArgImpl(_path);
                        tt = NdSplitConsistencyToken.SELF_CONTRADICTORY_DECISION_TREE_NODE;
                    }
                    break;

                case DEFAULT_RANGE :
                    args = new NdVerificationMessageArg[2];
                    args[0] = new NdVerificationMessageArgImpl(_intervals[j], _branch.getExternalAstNode());
                    args[1] = new NdVerificationMessageArgImpl(_path);
                    tt = NdSplitConsistencyToken.DECISION_TREE_NODE_IMPLICIT_CONDITION;
                    break;

                // Any sort outside the six constants reaches advAssert(false) with neither a token
                // nor arguments.
                default:
                    NdBaseObject.advAssert(false);
                    tt = null;
                    args = null;
            }
            // Message text is looked up from the token's message id. The module name is passed
            // through to every message unchanged.
            ret[j] = new NdVerificationMessageImpl(module, tt, NdStrings.getText(tt.getMessageId()), args);
        }
        return ret;
    }
}
