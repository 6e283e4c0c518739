/*
 * Checks the test conditions on the branches of a split node and reports problems through the
 * callback, firing only anomaly types that are enabled. verifyJoinOr and verifyJoinXor each
 * compute three flags and hand off to verifyJoin. verifyJoin maps each condition name to its core
 * predicate, then picks an analysis path by the node's id. Ids 98 and 96 go to a DAG interval
 * analyzer, with a tree or a graph anomaly factory. Every other id goes to an interval analyzer
 * that returns coverage anomalies, fills overlap and self-contradiction lists, and collects
 * exceptions, which become messages. Every analyzer and preprocessor receives the context stored
 * by setContext, and a cancellation message follows whenever the callback reports an interruption.
 */
package com.quarilix.verifier.cfa.consistency;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdAnomalyType;
import com.quarilix.verifier.NdStaticVerifierParameter;
import com.quarilix.verifier.NdToken;
import com.quarilix.verifier.NdVerificationException;
import com.quarilix.verifier.NdVerificationMessage;
import com.quarilix.verifier.NdVerificationMessageArg;
import com.quarilix.verifier.NdVerificationMessageArgImpl;
import com.quarilix.verifier.NdVerificationMessageImpl;
import com.quarilix.verifier.NdVerifierCallback;
import com.quarilix.verifier.cfa.NdBranchAnnotation;
import com.quarilix.verifier.cfa.NdControlFlowAnomaly;
import com.quarilix.verifier.cfa.metaphors.NdDecisionDAGIntervalAnalyzer;
import com.quarilix.verifier.cfa.metaphors.NdDecisionDAGNodeAnomaly;
import com.quarilix.verifier.cfa.metaphors.NdDecisionGraphAnomalyFactory;
import com.quarilix.verifier.cfa.metaphors.NdDecisionTableIntervalAnalyzer;
import com.quarilix.verifier.cfa.metaphors.NdDecisionTreeAnomalyFactory;
import com.quarilix.verifier.cfa.metaphors.NdScoreCardIntervalAnalyzer;
import com.quarilix.verifier.cfa.spatial.NdConstraintNotSupportedException;
import com.quarilix.verifier.cfa.spatial.NdIntervalAnalyzer;
import com.quarilix.verifier.cfa.spatial.NdMaxCoverageVariablesException;
import com.quarilix.verifier.cfa.spatial.NdMaxCoverageVariablesParameter;
import com.quarilix.verifier.cfa.spatial.formula.NdFormulaPrinter;
import com.quarilix.verifier.cfa.spatial.formula.NdSrlAnalyticFormulaPrinter;
import com.quarilix.verifier.cfa.spatial.polyhedra.NdOverflowException;
import com.quarilix.verifier.er.NdExternalAstNode;
import com.quarilix.verifier.normalization.NdBranchPreprocessor;
import com.quarilix.verifier.normalization.NdDecisionDAGBranchPreprocessor;
import com.quarilix.verifier.normalization.NdNormalizationNotSupportedException;
import com.quarilix.verifier.normalization.NdPlainBranchPreprocessor;
import com.quarilix.verifier.predicate.NdConstantLogical;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;
import com.quarilix.verifier.prom.NdPromAstNode;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.prom.NdVerifierAdapter;
import com.quarilix.verifier.util.NdVerifierLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NdSplitCoverageVerifier extends NdVerifierAdapter {
  public static final String COMPONENT_ID = "SplitCoverageVerifier"; // NOI18N
  /**
   * Anomaly types returned by getSupportedAnomalies; verifyJoin gates each report on one of these
   * tokens being enabled.
   */
  public static final NdAnomalyType[] SUPPORTED_ANOMALIES =
          new NdAnomalyType[]
          {
            NdSplitConsistencyToken.VARIABLE_RANGE_NOT_COVERED,
            NdSplitConsistencyToken.CONSTRAINT_NOT_SUPPORTED,
            NdSplitConsistencyToken.NORMALIZATION_NOT_SUPPORTED,
            NdSplitConsistencyToken.TOO_MANY_VARIABLES,
            NdSplitConsistencyToken.TEST_CONDITION_SELF_CONTRADICTORY,
            NdSplitConsistencyToken.INCOMPLETE_DECISION_TREE_NODE,
            NdSplitConsistencyToken.TEST_CONDITIONS_OVERLAPPING,
            NdSplitConsistencyToken.INFEASIBLE_DECISION_TREE_PATH,
            NdSplitConsistencyToken.PARTIALLY_INFEASIBLE_DECISION_TREE_PATH,
            NdSplitConsistencyToken.SELF_CONTRADICTORY_DECISION_TREE_NODE,
            NdSplitConsistencyToken.IMPLICIT_RANGE
          };
  /**
   * Shared by every instance because it is static; its current value is read on each verifyJoin
   * call and becomes the interval analyzer's variable limit.
   */
  static final NdMaxCoverageVariablesParameter maxCoverageVariables = new NdMaxCoverageVariablesParameter();
  
  /**
   * Exposes the coverage-variable limit as the one parameter this verifier accepts.
   */
  public static final NdStaticVerifierParameter[] SUPPORTED_PARAMETERS = 
        new NdStaticVerifierParameter[] {maxCoverageVariables};
  /**
   * Null until setContext is called; verifyJoin passes it to every preprocessor and analyzer it
   * creates.
   */
  private NdVerificationContext context;
  /**
   * Builds a cancellation message from the container name and fires it as a single anomaly rather
   * than as a block.
   */
  private void reportCancellation(NdVerifierCallback callback, Object ast){
    NdVerificationMessage message = NdConsistencyAnomalyHelper.makeCancelledMessage(callback.getContainerName());
    callback.fireAnomaly(message);
  }
  public NdStaticVerifierParameter[] getSupportedParameters(){
    return SUPPORTED_PARAMETERS;
  }
  public void setContext(NdVerificationContext context) {
    this.context = context;
  }
  public static String getStaticName(){
    return COMPONENT_ID;
  }
  /**
   * Coverage is checked only when VARIABLE_RANGE_NOT_COVERED or one of its children is enabled;
   * unlike verifyJoinXor, IMPLICIT_RANGE alone does not turn it on.
   */
  public void verifyJoinOr(NdExternalAstNode ast, NdToken splitToken, List annotations, NdVerifierCallback callback) {
      verifyJoin(ast, splitToken, annotations, 
              NdSplitConsistencyToken.VARIABLE_RANGE_NOT_COVERED.isAnomalyOrChildEnabled(),
              NdSplitConsistencyToken.TEST_CONDITION_SELF_CONTRADICTORY.isAnomalyOrChildEnabled(),
              NdSplitConsistencyToken.TEST_CONDITIONS_OVERLAPPING.isAnomalyOrChildEnabled(),
              callback);
  }
  // Fires only the messages whose anomaly type is enabled, as one block.
  private void fireEnabledMessages(NdDecisionDAGNodeAnomaly anomaly, NdPromAstNode ast, NdVerifierCallback callback){
    // Makes two passes: the first counts enabled messages and the second copies them into an array
    // of exactly that size, in their original order. For example, with three messages where only
    // the second is disabled, the count is 2 and the block is [m0, m2].
    NdVerificationMessage[] realMessages = anomaly.toVerificationMessages(getStaticName(), ast);
    int enabledMessagesNumber = 0;
    for (int i = 0; i < realMessages.length; i++) {
      NdVerificationMessage realMessage = realMessages[i];
      if (realMessage.getAnomaly().isEnabled()){
        enabledMessagesNumber++;
      }
    }
    // When no message is enabled, nothing is fired, so the callback never receives an empty block.
    if (enabledMessagesNumber > 0){
      NdVerificationMessage[] shortMessages = new NdVerificationMessage[enabledMessagesNumber];
      int index = 0;
      for (int i = 0; i < realMessages.length; i++) {
        NdVerificationMessage realMessage = realMessages[i];
        if (realMessage.getAnomaly().isEnabled()){
          shortMessages[index++] = realMessage;
        }
      }
      callback.fireAnomalyBlock(shortMessages);
    }
  }
  /**
   * Coverage is turned on when either VARIABLE_RANGE_NOT_COVERED or IMPLICIT_RANGE is enabled,
   * because verifyJoin fires the coverage results if either of these types is enabled.
   */
  public void verifyJoinXor(NdExternalAstNode ast, 
          NdToken splitToken, 
          List annotations, 
          NdVerifierCallback callback) {
    verifyJoin(ast, splitToken, annotations, 
            NdSplitConsistencyToken.VARIABLE_RANGE_NOT_COVERED.isAnomalyOrChildEnabled()
            ||NdSplitConsistencyToken.IMPLICIT_RANGE.isAnomalyOrChildEnabled(),
            NdSplitConsistencyToken.TEST_CONDITION_SELF_CONTRADICTORY.isAnomalyOrChildEnabled(),
            NdSplitConsistencyToken.TEST_CONDITIONS_OVERLAPPING.isAnomalyOrChildEnabled(),
            callback);
  }
  /**
   * The three boolean flags decide which checks the analyzers run, but the results are fired only
   * if the matching token's isEnabled is true. A flag set only because a child type is enabled can
   * therefore run a check whose results are then dropped.
   */
  protected void verifyJoin(NdExternalAstNode ast, 
          NdToken split, 
          List annotations, 
          boolean verifyCoverage,
          boolean verifyContradictions,
          boolean verifyOverlaps,
          NdVerifierCallback callback) {
    int size = annotations.size();
    // Skips all analysis when there are no branches, or when no flag and no tree-path or
    // implicit-range type is enabled. The interruption check at the end still runs in that case.
    if (size > 0 
      && (verifyContradictions 
              || verifyCoverage 
              || verifyOverlaps
              || NdSplitConsistencyToken.INFEASIBLE_DECISION_TREE_PATH.isEnabled()
              || NdSplitConsistencyToken.PARTIALLY_INFEASIBLE_DECISION_TREE_PATH.isEnabled()
              || NdSplitConsistencyToken.IMPLICIT_RANGE.isEnabled()))
    {
      // Keyed by condition name, so two branches whose conditions share a name leave only the
      // later core in the table.
      Map predicatesTable = new HashMap();
      // Keeps the annotation order; every list element must be an NdBranchAnnotation, otherwise
      // the cast throws ClassCastException.
      NdBranchAnnotation[] branches = new NdBranchAnnotation[annotations.size()];
      for (int i = 0; i < size; i++) {
        NdBranchAnnotation annotation = (NdBranchAnnotation) annotations.get(i);
        NdTopLevelPredicate condition = annotation.getTestCondition();
        predicatesTable.put(condition.getName(), condition.core);
        branches[i] = annotation;
      }
      // Used only to print the formula in a NORMALIZATION_NOT_SUPPORTED message.
      NdFormulaPrinter printer = new NdSrlAnalyticFormulaPrinter();
      NdPromAstNode promAst = (NdPromAstNode) ast;
      NdBranchPreprocessor branchAnalizer;
      // Ids 96 and 98 get the DAG preprocessor and all others get the plain one. Only the interval
      // path below uses branchAnalizer, because both DAG paths build their own DAG preprocessor.
      if (promAst.getId() == 96
              || promAst.getId() == 98)
      {
        branchAnalizer = new NdDecisionDAGBranchPreprocessor(context, predicatesTable);
      } else {
        branchAnalizer = new NdPlainBranchPreprocessor(context, predicatesTable, true);
      }
      // Id 98 uses the tree anomaly factory and id 96 the graph factory; the two paths are
      // otherwise identical.
      if (promAst.getId() == 98) {
        try {
            NdDecisionTreeAnomalyFactory anomalyFactory = new NdDecisionTreeAnomalyFactory();
            NdDecisionDAGIntervalAnalyzer treeAnalyzer = new NdDecisionDAGIntervalAnalyzer(context, anomalyFactory);
            // The coverage flag is passed negated, so a verifier with coverage disabled passes
            // true here.
            List anomalies = treeAnalyzer.verifyDAG((NdPromAstNode)ast, 
                                       new NdDecisionDAGBranchPreprocessor(context, predicatesTable), 
                                       !verifyCoverage, 
                                       branches, 
                                       callback);
            // Each node anomaly goes through fireEnabledMessages, so disabled message types are
            // filtered out one message at a time.
            for (int i = 0, n = anomalies.size(); i < n; i++) {
              NdDecisionDAGNodeAnomaly anomaly = (NdDecisionDAGNodeAnomaly)anomalies.get(i);
              fireEnabledMessages(anomaly, (NdPromAstNode)ast, callback);
            }
        } catch (NdVerificationException ex) {
          ex.printStackTrace();
          NdVerifierLog.logError(COMPONENT_ID, "Unexpected exception ", ex); // NOI18N
          NdBaseObject.advAssert(false);
        }
      } else if (promAst.getId() == 96) {
        try {
            NdDecisionGraphAnomalyFactory anomalyFactory = new NdDecisionGraphAnomalyFactory();
            NdDecisionDAGIntervalAnalyzer treeAnalyzer = new NdDecisionDAGIntervalAnalyzer(context, anomalyFactory);
            List anomalies = treeAnalyzer.verifyDAG((NdPromAstNode)ast, 
                                       new NdDecisionDAGBranchPreprocessor(context, predicatesTable), 
                                       !verifyCoverage, 
                                       branches, 
                                       callback);
            for (int i = 0, n = anomalies.size(); i < n; i++) {
              NdDecisionDAGNodeAnomaly anomaly = (NdDecisionDAGNodeAnomaly)anomalies.get(i);
              fireEnabledMessages(anomaly, (NdPromAstNode)ast, callback);
            }
        } catch (NdVerificationException ex) {
          ex.printStackTrace();
          NdVerifierLog.logError(COMPONENT_ID, "Unexpected exception ", ex); // NOI18N
          NdBaseObject.advAssert(false);
        }
      } else {
        // Id 100 selects the decision-table analyzer and id 101 the scorecard analyzer; any other
        // id uses the base NdIntervalAnalyzer.
        NdIntervalAnalyzer analyzer;
        if (promAst.getId() == 100) {
          analyzer = new NdDecisionTableIntervalAnalyzer(context);
        } else if (promAst.getId() == 101) {
          analyzer = new NdScoreCardIntervalAnalyzer(context);
        } else {
          analyzer = new NdIntervalAnalyzer(context);
        }
        // Both limits come from static parameters read on each call, and the disjunct limit
        // belongs to NdSplitConsistencyVerifier, so changing it affects that verifier too.
        analyzer.setMaxVariablesNumber(maxCoverageVariables.getValue());
        analyzer.setMaxDisjunctsPerFormula(NdSplitConsistencyVerifier.maxNormalizedTerms.getValue());
        // Output lists that testBranchConditions fills; coverage anomalies come back as its return
        // value instead.
        List selfContradictory = new ArrayList();
        List overlappings = new ArrayList();
        List coverageAnomalies = analyzer.testBranchConditions(branchAnalizer, 
                                               branches, 
                                               verifyOverlaps,
                                               verifyCoverage,
                                               overlappings,
                                               selfContradictory,
                                               analyzer.getDefaultLinearPrecision(),
                                               callback);
        // Each coverage anomaly's whole block is fired or dropped based only on its first
        // message's type. This differs from the per-message filtering in fireEnabledMessages, and
        // it assumes every block has at least one message.
        if ((NdSplitConsistencyToken.VARIABLE_RANGE_NOT_COVERED.isEnabled()
                        || NdSplitConsistencyToken.IMPLICIT_RANGE.isEnabled())
                && coverageAnomalies.size() > 0) {
          for (int i = 0, n = coverageAnomalies.size(); i < n; i++) {
            NdControlFlowAnomaly anomaly = (NdControlFlowAnomaly) coverageAnomalies.get(i);
            NdVerificationMessage[] messages = anomaly.toVerificationMessages(
                            getStaticName(), (NdPromAstNode)ast);
            if (messages[0].getAnomaly().isEnabled()){
              callback.fireAnomalyBlock(messages);
            }
          }
        }
        // Overlap blocks are fired whole, without per-message filtering, once
        // TEST_CONDITIONS_OVERLAPPING itself is enabled.
        if (NdSplitConsistencyToken.TEST_CONDITIONS_OVERLAPPING.isEnabled() 
                && overlappings.size() > 0) {
          for (int i = 0, n = overlappings.size(); i < n; i++) {
            NdControlFlowAnomaly anomaly = (NdControlFlowAnomaly) overlappings.get(i);
            NdVerificationMessage[] messages = anomaly.toVerificationMessages(
                            getStaticName(), (NdPromAstNode)ast);
            callback.fireAnomalyBlock(messages);
          }
        }
        // Self-contradiction blocks are likewise fired whole once
        // TEST_CONDITION_SELF_CONTRADICTORY is enabled.
        if (NdSplitConsistencyToken.TEST_CONDITION_SELF_CONTRADICTORY.isEnabled() 
                && selfContradictory.size() > 0) {
          for (int i = 0, n = selfContradictory.size(); i < n; i++) {
            NdControlFlowAnomaly anomaly = (NdControlFlowAnomaly) selfContradictory.get(i);
            NdVerificationMessage[] messages = anomaly.toVerificationMessages(
                            getStaticName(), (NdPromAstNode)ast);
            callback.fireAnomalyBlock(messages);
          }
        }
        // The analyzer gathers problems as exceptions instead of throwing them. Each one is turned
        // into a message by its type and gated by its own token, so one unsupported condition does
        // not stop the others from being reported.
        for (Iterator it = analyzer.getExceptions().iterator(); it.hasNext();) {
          Exception e = (Exception) it.next();
          if (e instanceof NdConstraintNotSupportedException){
            NdConstraintNotSupportedException exception = (NdConstraintNotSupportedException)e;
            if (NdSplitConsistencyToken.CONSTRAINT_NOT_SUPPORTED.isEnabled()){
              NdTopLevelPredicate predicate = exception.getPredicate();
              // The predicate is reported only when its node id is not 20 and its core is neither
              // the constant true nor the constant false.
              if (((NdPromAstNode)predicate.getExternalAstNode()).getId() != 20 
                       && predicate.core != NdConstantLogical.trueValue 
                       && predicate.core != NdConstantLogical.falseValue){
                // Message arguments are the predicate label linked to its node, the core's text,
                // and the split node.
                callback.fireAnomaly(new NdVerificationMessageImpl(getStaticName(), 
                                                           NdSplitConsistencyToken.CONSTRAINT_NOT_SUPPORTED,
                                                           NdStrings.getMessage(NdSplitConsistencyToken.CONSTRAINT_NOT_SUPPORTED.getMessageId()),
                                                           new NdVerificationMessageArg[]{
                                                             new NdVerificationMessageArgImpl(predicate.getLabel(), 
                                                                                       predicate.getExternalAstNode()),
                                                             new NdVerificationMessageArgImpl(predicate.core.toString()),
                                                             new NdVerificationMessageArgImpl(ast)
                                                           }));
              }
            }
          } else if (e instanceof NdNormalizationNotSupportedException){
            NdNormalizationNotSupportedException exception = (NdNormalizationNotSupportedException)e;
            if (NdSplitConsistencyToken.NORMALIZATION_NOT_SUPPORTED.isEnabled()){
              // Message arguments are the formula printed by the analytic printer, the actual and
              // allowed sizes as decimal strings, and the callback's container.
              callback.fireAnomaly(new NdVerificationMessageImpl(getStaticName(), 
                                                         NdSplitConsistencyToken.NORMALIZATION_NOT_SUPPORTED,
                                                         NdStrings.getMessage(NdSplitConsistencyToken.NORMALIZATION_NOT_SUPPORTED.getMessageId()),
                                                         new NdVerificationMessageArg[]{
                                                             new NdVerificationMessageArgImpl(printer.print(exception.getFormula())),
                                                             new NdVerificationMessageArgImpl(Long.toString(exception.getActualSize())),
                                                             new NdVerificationMessageArgImpl(Long.toString(exception.getAllowedSize())),
                                                             new NdVerificationMessageArgImpl(callback.getContainer())
                                                         }));
            }
          } else if (e instanceof NdMaxCoverageVariablesException) {
            NdMaxCoverageVariablesException exception = (NdMaxCoverageVariablesException)e;
            if (NdSplitConsistencyToken.TOO_MANY_VARIABLES.isEnabled()){
              // Message arguments are the actual and allowed variable counts as decimal strings,
              // plus the container.
              callback.fireAnomaly(new NdVerificationMessageImpl(getStaticName(), 
                                                         NdSplitConsistencyToken.TOO_MANY_VARIABLES,
                                                         NdStrings.getMessage(NdSplitConsistencyToken.TOO_MANY_VARIABLES.getMessageId()),
                                                         new NdVerificationMessageArg[]{
                                                             new NdVerificationMessageArgImpl(Long.toString(exception.getActualSize())),
                                                             new NdVerificationMessageArgImpl(Long.toString(exception.getAllowedSize())),
                                                             new NdVerificationMessageArgImpl(callback.getContainer())
                                                         }));
            }
          } else if (e instanceof NdOverflowException){
            NdOverflowException exception = (NdOverflowException)e;
            // Message arguments are the overflowing formula's text and the split node.
            if (NdSplitConsistencyToken.OVERFLOW_IN_COVERAGE.isEnabled()){
              callback.fireAnomaly(new NdVerificationMessageImpl(getStaticName(), 
                                                         NdSplitConsistencyToken.OVERFLOW_IN_COVERAGE,
                                                         NdStrings.getMessage(NdSplitConsistencyToken.OVERFLOW_IN_COVERAGE.getMessageId()),
                                                         new NdVerificationMessageArg[]{
                                                             new NdVerificationMessageArgImpl(exception.getFormula().toString()),
                                                             new NdVerificationMessageArgImpl(ast)
                                                         }));
            }
          } else {
            // Any other exception type is logged as unexpected and advAssert(false) is called; no
            // anomaly message is fired for it.
            NdVerifierLog.logError(COMPONENT_ID, "Unexpected exception ", e); // NOI18N
            NdBaseObject.advAssert(false);
          }
        }
      }
    }
    // Runs even when the analysis was skipped, so an interrupted callback always receives a
    // cancellation message.
    if (callback.isInterrupted())
    {
      reportCancellation(callback, ast);
    }
  }
  /**
   * Returns the same id that getStaticName stamps on every message fired above.
   */
  public String getComponentName() {
    return getStaticName();
  }
  public NdAnomalyType[] getSupportedAnomalies() {
    return SUPPORTED_ANOMALIES;
  }
}
