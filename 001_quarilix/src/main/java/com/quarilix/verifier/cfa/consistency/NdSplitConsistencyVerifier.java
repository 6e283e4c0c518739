/*
 * Checks the guards of splits, procedural tests, pattern constraints and loop tests for
 * consistency anomalies and reports them through a verifier callback. Split branches go to
 * verifyJoinXor, which substitutes branch references, normalizes each true-part condition to CNF,
 * reports constant conditions and empty actions, then compares the remaining conditions in pairs
 * and fires grouped messages. Single conditions go to checkTestCondition and loop tests go to
 * checkLoopRedundancy. Both run an interval analyzer to find self-contradictions and turn its
 * collected exceptions into anomalies. verifyLoopBegin and the loop-test overloads share
 * stateStack, so the first test after a loop entry is analyzed and the next one only consumes the
 * marker. The context given to setContext is handed to every analyzer and normalizer these checks
 * build.
 */
package com.quarilix.verifier.cfa.consistency;

import com.quarilix.template.repository.objects.flow.NdPromFlowTest;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstraint;
import com.quarilix.template.repository.objects.rules.NdPromSrlLoopTest;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleCondition;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlTest;
import com.quarilix.template.repository.objects.rules.NdPromSrlUntil;
import com.quarilix.template.repository.objects.rules.NdPromSrlWhile;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdAnomalyType;
import com.quarilix.verifier.NdStaticVerifierParameter;
import com.quarilix.verifier.NdToken;
import com.quarilix.verifier.NdVerificationMessage;
import com.quarilix.verifier.NdVerificationMessageArg;
import com.quarilix.verifier.NdVerificationMessageArgImpl;
import com.quarilix.verifier.NdVerificationMessageImpl;
import com.quarilix.verifier.NdVerifierCallback;
import com.quarilix.verifier.cfa.NdBranchAnnotation;
import com.quarilix.verifier.cfa.NdBranchAnnotationImpl;
import com.quarilix.verifier.cfa.NdControlFlowAnomaly;
import com.quarilix.verifier.cfa.spatial.NdConstraintNotSupportedException;
import com.quarilix.verifier.cfa.spatial.NdDomain;
import com.quarilix.verifier.cfa.spatial.NdIntervalAnalyzer;
import com.quarilix.verifier.cfa.spatial.NdMaxCoverageVariablesException;
import com.quarilix.verifier.cfg.NdStateVertex;
import com.quarilix.verifier.er.NdExternalAstNode;
import com.quarilix.verifier.normalization.NdBranchPreprocessor;
import com.quarilix.verifier.normalization.NdFormulaNormalizer;
import com.quarilix.verifier.normalization.NdFormulaNormalizerImpl;
import com.quarilix.verifier.normalization.NdFormulaReferenceSubstitutor;
import com.quarilix.verifier.normalization.NdMaxTermsInNormalizedFormula;
import com.quarilix.verifier.normalization.NdNormalizationNotSupportedException;
import com.quarilix.verifier.predicate.NdConstantLogical;
import com.quarilix.verifier.predicate.NdFormulaException;
import com.quarilix.verifier.predicate.NdNotSupportedFormulaException;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;
import com.quarilix.verifier.prom.NdModelAstAbstractPromTokenFactory;
import com.quarilix.verifier.prom.NdPromAstNode;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.prom.NdVerifierAdapter;
import com.quarilix.verifier.util.NdStack;
import com.quarilix.verifier.util.NdVerifierLog;
import com.quarilix.verifier.util.NdnCk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Represents a verifier for consistency of Procedural Guards
 */
public class NdSplitConsistencyVerifier extends NdVerifierAdapter {

  /**
   * Passed as the component on every message this class fires, and used as the key for the
   * trace-log guards.
   */
  static final public String COMPONENT_ID = "SplitConsistencyVerifier";

  /**
   * Anomaly types handed out by getSupportedAnomalies. Each check is still gated separately by its
   * token's isEnabled before anything is fired.
   */
  public static final NdAnomalyType[] SUPPORTED_ANOMALIES = {

      NdSplitConsistencyToken.TEST_CONDITIONS_EQUIVALENT, 
      NdSplitConsistencyToken.RULE_ACTIONS_EQUIVALENT,    
      NdSplitConsistencyToken.RULES_EQUIVALENT,
      NdSplitConsistencyToken.RULE_EMPTY_ACTION, 
      NdSplitConsistencyToken.FLOW_BRANCHES_EQUIVALENT,
      NdSplitConsistencyToken.FLOW_BRANCH_ACTIONS_EQUIVALENT,
      NdSplitConsistencyToken.FLOW_BRANCH_EMPTY_ACTION,
      NdSplitConsistencyToken.TEST_CONDITION_SUBSUMED, 
      NdSplitConsistencyToken.PROCEDURAL_LOOP_REDUNDANT, 
      NdSplitConsistencyToken.TEST_CONDITION_FALSE,
      NdSplitConsistencyToken.TEST_CONDITION_TRUE,
      NdSplitConsistencyToken.DEPENDENT_RULES_REPORT, 
      NdSplitConsistencyToken.POSSIBLE_RULE_CIRCULARITY,
      NdSplitConsistencyToken.CONSTRAINT_NOT_SUPPORTED,
      NdSplitConsistencyToken.PROCEDURAL_CONSTRAINT_NOT_SUPPORTED,
      NdSplitConsistencyToken.TEST_CONDITION_SELF_CONTRADICTORY
      };

  /**
   * The two loop-state markers pushed on stateStack. checkLoopRedundancy compares them with ==, so
   * it relies on these exact instances being the ones pushed; an equal Integer created elsewhere
   * would not match.
   */
  private static final Integer LOOP_ENTERED = new Integer(0); 
  private static final Integer LOOP_PASSED  = new Integer(1); 

  /**
   * One limit with two uses: it caps the CNF terms in verifyJoinXor, and it caps the disjuncts per
   * formula for the interval analyzer in checkTestCondition.
   */
  static final NdMaxTermsInNormalizedFormula maxNormalizedTerms = new NdMaxTermsInNormalizedFormula();

  /**
   * Turns each AST node into the NdPromAstNode that checkTestCondition and checkLoopRedundancy use
   * as their verification context and message target.
   */
  private static final NdModelAstAbstractPromTokenFactory tokenFactory = new NdModelAstAbstractPromTokenFactory();

  /**
   * Parameters handed out by getSupportedParameters; the term limit is the only one listed here.
   */
  public static final NdStaticVerifierParameter[] SUPPORTED_PARAMETERS = 
  {
      maxNormalizedTerms
  };

  /**
   * Preprocessor given to searchSelfContradictions. It passes each branch's stored test condition
   * through unchanged and returns no domain, so the analyzer sees exactly the predicate put under
   * "Condition".
   */
  private static final NdBranchPreprocessor branchPreprocessor = new NdBranchPreprocessor() {
    public NdTopLevelPredicate preprocessBranch(NdBranchAnnotation branch) throws NdFormulaException {
      return branch.getTestCondition();
    }

    public NdDomain getDomain() {
      return null;
    }
  };

  /**
   * Replaces only the first match, so later copies of the same placeholder are kept. If pattern is
   * absent, source is returned as is. Example: ("x {1} y {1}", "{1}", "{3}") gives "x {3} y {1}".
   */
  private String replaceFirstOccurrence(String source, String pattern, String arg) {
    int start = source.indexOf(pattern);
    if (start >= 0) {
      StringBuffer sb = new StringBuffer();
      if (start > 0) {
        // if pattern starts a string we can skip copying a 0-length substring 
        sb.append(source.toCharArray(), 0, start);
      }
      sb.append(arg);
      if (start + pattern.length() < source.length()) {
        // if pattern ends with a string we can skip copying a 0-length substring 
        sb.append(source.toCharArray(),
            start + pattern.length(),
            source.length() - (start + pattern.length()));
      }
      return sb.toString();
    } else {
      return source;
    }
  }

  /**
   * Builds one grouped message from a master predicate and the set of its subordinates. It
   * rewrites the message-id format so that a single placeholder expands into a list of all
   * subordinates, and so that the container placeholder points past them. isCondition selects
   * names in doubled single quotes and makes master the head of the list; otherwise labels are
   * used and master keeps the format's own {0}.
   */
  private NdVerificationMessage makeGroupMessage(boolean isCondition, NdTopLevelPredicate master,
      Set subordinates, NdAnomalyType messageType, NdExternalAstNode actionAst, String containerName) {
    NdBaseObject.advAssertNonNull(master);
    NdBaseObject.advAssertNonNull(subordinates);
    NdBaseObject.advAssertNonNull(messageType);
    NdBaseObject.advAssertNonNull(actionAst);
    // Array layout: master at index 0, the subordinates at 1..n, and the container at n+1. When
    // containerName is null the last slot is left null.
    NdVerificationMessageArg[] messageArgs = new NdVerificationMessageArg[2 + subordinates.size()];
    StringBuffer subordinatePlaceHolder = new StringBuffer();
    int argIndex = 0;
    // In the condition style the list replaces the format's {0}, so it has to start with master's
    // own placeholder to keep master in the text.
    if (isCondition) {
      subordinatePlaceHolder.append("''{0}'', ");
    }
    if (isCondition) {
      messageArgs[argIndex++] = new NdVerificationMessageArgImpl(master.getName(), master.getExternalAstNode());
    } else {
      messageArgs[argIndex++] = new NdVerificationMessageArgImpl(master.getLabel(), master.getExternalAstNode());
    }
    // Numbering starts at 1 because index 0 already belongs to master.
    int subordinateArgNumber = 1;
    for (Iterator it = subordinates.iterator(); it.hasNext(); ) {
      NdTopLevelPredicate subordinate = (NdTopLevelPredicate)it.next();
      if (isCondition) {
        messageArgs[argIndex++] = new NdVerificationMessageArgImpl(subordinate.getName(), subordinate.getExternalAstNode());
        subordinatePlaceHolder.append("''{" + subordinateArgNumber + "}''");
      } else {
        messageArgs[argIndex++] = new NdVerificationMessageArgImpl(subordinate.getLabel(), subordinate.getExternalAstNode());
        subordinatePlaceHolder.append("{" + subordinateArgNumber + "}");
      }
      if (it.hasNext()) {
        subordinatePlaceHolder.append(", ");
      }
      subordinateArgNumber += 1;
    }
    // After the loop argIndex equals subordinates.size() + 1, which is the container's slot. With
    // two subordinates it is 3, giving "{3}".
    String actionAstPlaceHolder = "{" + argIndex + "}";
    String messageFormat = NdStrings.getMessage(messageType.getMessageId());
    // point the container placeholder at its actual argument index
    if (isCondition) {
      // The container placeholder is moved before the list is spliced in, because the list itself
      // contains {1}, {2} and so on, which a later replacement would hit. Condition example with
      // two subordinates: "{1}" becomes "{3}", then "{0}" becomes "''{0}'', ''{1}'', ''{2}''".
      messageFormat = replaceFirstOccurrence(messageFormat, "{1}", actionAstPlaceHolder);
    } else {
      messageFormat = replaceFirstOccurrence(messageFormat, "{2}", actionAstPlaceHolder);
    }

    if (isCondition) {
      messageFormat = replaceFirstOccurrence(messageFormat, "{0}", subordinatePlaceHolder.toString());
    } else {
      // Label example with three subordinates: "{2}" was already turned into "{4}", and now "{1}"
      // becomes "{1}, {2}, {3}", so the container reference is not disturbed.
      messageFormat = replaceFirstOccurrence(messageFormat, "{1}", subordinatePlaceHolder.toString());
    }

    if (containerName != null) {
      messageArgs[argIndex] = new NdVerificationMessageArgImpl(containerName, actionAst);
    }


    return new NdVerificationMessageImpl(COMPONENT_ID, messageType, messageFormat, messageArgs);
  }

  /**
   * Reports a condition whose normalized core is one of the constant logicals. Only identity with
   * the shared constant instances counts, so an expression that merely evaluates to true elsewhere
   * is not detected here.
   */
  private boolean checkConstantCondition(NdTopLevelPredicate f, NdExternalAstNode actionAst, NdVerifierCallback callback) {
    boolean foundConstantCondition = false;
    if (f.core == NdConstantLogical.trueValue) {
      foundConstantCondition = true;
      if (NdSplitConsistencyToken.TEST_CONDITION_TRUE.isEnabled()) {
        callback.fireAnomaly(NdConsistencyAnomalyHelper.makeAnomaly(
            COMPONENT_ID,
            NdSplitConsistencyToken.NAMED_TEST_CONDITION_TRUE,
            NdStrings.getMessage(NdSplitConsistencyToken.NAMED_TEST_CONDITION_TRUE.getMessageId()),
            f,
            f.getLabel(),
            actionAst,
            callback.getContainerName())
        );

      }
    } else if (f.core == NdConstantLogical.falseValue ||
        f.core == NdConstantLogical.unknownValue ||
        f.core == NdConstantLogical.unavailableValue) {
      // Unknown and unavailable constants are treated as false and reported with the same anomaly
      // type.
      foundConstantCondition = true;
      if (NdSplitConsistencyToken.TEST_CONDITION_FALSE.isEnabled()) {
        callback.fireAnomaly(NdConsistencyAnomalyHelper.makeAnomaly(
            COMPONENT_ID,
            NdSplitConsistencyToken.NAMED_TEST_CONDITION_FALSE,
            NdStrings.getMessage(NdSplitConsistencyToken.NAMED_TEST_CONDITION_FALSE.getMessageId()),
            f,
            f.getLabel(),
            actionAst,
            callback.getContainerName())
        );
      }
    }
    // Returns true for any constant, even when its anomaly type is disabled, so the caller still
    // keeps constant conditions out of the pairwise comparison.
    return foundConstantCondition;
  }

  /**
   * Fires the flow-branch or rule variant of the empty-action anomaly when the branch's action AST
   * has no content statements. It returns whether the action was empty, whether or not anything
   * was fired.
   */
  private boolean checkEmptyAction(NdBranchAnnotationImpl branch, NdExternalAstNode actionAst, NdVerifierCallback callback) {
    boolean result;
    result = !branch.getActionAst().hasContentStatements();
    if (result) {
      // The predicate is read back from the branch, so the message names the branch's stored
      // condition rather than the substituted and normalized formula the caller holds.
      NdTopLevelPredicate f = (NdTopLevelPredicate)branch.get("Condition");
          if (branch.isFlowBranch()) {
            if (NdSplitConsistencyToken.FLOW_BRANCH_EMPTY_ACTION.isEnabled()) {
              callback.fireAnomaly(NdConsistencyAnomalyHelper.makeAnomaly(
                  COMPONENT_ID,
                  NdSplitConsistencyToken.FLOW_BRANCH_EMPTY_ACTION,
                  NdStrings.getMessage(NdSplitConsistencyToken.FLOW_BRANCH_EMPTY_ACTION.getMessageId()),
                  f,
                  f.getLabel(),
                  actionAst,
                  callback.getContainerName())
              );
            }
          } else {
            if (NdSplitConsistencyToken.RULE_EMPTY_ACTION.isEnabled()) {
              callback.fireAnomaly(NdConsistencyAnomalyHelper.makeAnomaly(
                  COMPONENT_ID,
                  NdSplitConsistencyToken.RULE_EMPTY_ACTION,
                  NdStrings.getMessage(NdSplitConsistencyToken.RULE_EMPTY_ACTION.getMessageId()),
                  f,
                  f.getLabel(),
                  actionAst,
                  callback.getContainerName())
              );
            }
          }

    }
    return result;
  }

  /**
   * Turns the analyzer's collected exceptions into anomalies. Constraint, normalization-size and
   * variable-count exceptions each map to their own token; any other exception type is passed over
   * without a message.
   */
  private void reportExceptions(List exceptions, NdVerifierCallback callback, NdExternalAstNode verificationContext) {
    for (Iterator it = exceptions.iterator(); it.hasNext(); ) {
      Exception exception = (Exception)it.next();
      if (exception instanceof NdConstraintNotSupportedException) {
        NdConstraintNotSupportedException e = (NdConstraintNotSupportedException)exception;
        if (NdSplitConsistencyToken.PROCEDURAL_CONSTRAINT_NOT_SUPPORTED.isEnabled()) {
          callback.fireAnomaly(
              NdConsistencyAnomalyHelper.makeAnomalyWithFormula(
                  COMPONENT_ID,
                  NdSplitConsistencyToken.PROCEDURAL_CONSTRAINT_NOT_SUPPORTED,
                  NdStrings.getMessage(NdSplitConsistencyToken.PROCEDURAL_CONSTRAINT_NOT_SUPPORTED.getMessageId()),
                  e.getPredicate())
          );
        }
      } else if (exception instanceof NdNormalizationNotSupportedException) {
        NdNormalizationNotSupportedException e = (NdNormalizationNotSupportedException)exception;
        if (NdSplitConsistencyToken.NORMALIZATION_NOT_SUPPORTED.isEnabled()) {
          // Arguments in order: formula text with its AST node, actual size, allowed size, and the
          // context display name with its node.
          callback.fireAnomaly(
              new NdVerificationMessageImpl(
                  COMPONENT_ID,
                  NdSplitConsistencyToken.NORMALIZATION_NOT_SUPPORTED,
                  NdStrings.getMessage(NdSplitConsistencyToken.NORMALIZATION_NOT_SUPPORTED.getMessageId()),
                  new NdVerificationMessageArg[]{
                      new NdVerificationMessageArgImpl(((NdTopLevelPredicate)e.getFormula()).core.toString(),
                          ((NdTopLevelPredicate)e.getFormula()).getExternalAstNode()),
                      new NdVerificationMessageArgImpl(Long.toString(e.getActualSize())),
                      new NdVerificationMessageArgImpl(Long.toString(e.getAllowedSize())),
                      new NdVerificationMessageArgImpl(verificationContext.getDisplayName(), verificationContext)}
              )
          );
        }
      } else if (exception instanceof NdMaxCoverageVariablesException) {
        NdMaxCoverageVariablesException e = (NdMaxCoverageVariablesException)exception;
        if (NdSplitConsistencyToken.TOO_MANY_VARIABLES.isEnabled()) {
          callback.fireAnomaly(
              new NdVerificationMessageImpl(
                  COMPONENT_ID,
                  NdSplitConsistencyToken.TOO_MANY_VARIABLES,
                  NdStrings.getMessage(NdSplitConsistencyToken.TOO_MANY_VARIABLES.getMessageId()),
                  new NdVerificationMessageArg[]{
                      new NdVerificationMessageArgImpl(Long.toString(e.getActualSize())),
                      new NdVerificationMessageArgImpl(Long.toString(e.getAllowedSize())),
                      new NdVerificationMessageArgImpl(verificationContext.getDisplayName(), verificationContext)}
              )
          );
        }
      }
    }
  }

  /**
   * The cancellation message carries only the callback's container name.
   */
  private void reportCancelled(NdVerifierCallback callback, Object model) {
    callback.fireAnomaly(NdConsistencyAnomalyHelper.makeCancelledMessage(callback.getContainerName()));
  }

  /**
   * Each control-flow anomaly becomes its own message block, built against the given context.
   * Nothing is fired when the self-contradiction token is disabled.
   */
  private void reportContradictions(List anomalies, NdVerifierCallback callback, NdPromAstNode pdVerificationContext) {
    int count = 0;
    if (NdSplitConsistencyToken.TEST_CONDITION_SELF_CONTRADICTORY.isEnabled()) {
      if (anomalies.size() > 0) {
        for (Iterator it = anomalies.iterator(); it.hasNext() ; ) {
          NdControlFlowAnomaly cfAnomaly = (NdControlFlowAnomaly)it.next();
          NdVerificationMessage[] messages = cfAnomaly.toVerificationMessages(COMPONENT_ID, pdVerificationContext);
          callback.fireAnomalyBlock(messages);
          count += 1;
        }
      }
    }
  }

  /**
   * Handles the test of a While, Until or rule-flow loop. It reports a loop whose condition is the
   * constant that makes the loop redundant, then searches that condition for self-contradictions.
   */
  private void checkLoopRedundancy(String loopType, boolean isUntil, NdPromAstNode verificationContext, NdToken loopToken, NdVerifierCallback callback) {
    if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
      NdVerifierLog.trace(COMPONENT_ID, loopType + " Test Condition");
    }
    // Consumes the marker pushed by verifyLoopBegin. A LOOP_PASSED marker is popped without being
    // pushed back, so only the test straight after a loop entry is analyzed.
    Integer state = (Integer)stateStack.pop();
    if (state == LOOP_ENTERED) {
      stateStack.push(LOOP_PASSED);
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
        NdVerifierLog.trace(COMPONENT_ID, loopType + ": first test condition passed");
      }
      NdTopLevelPredicate f = (NdTopLevelPredicate)((NdSplitConsistencyToken)loopToken).peekOperand();
      //report redundant
      NdConstantLogical targetCondition = isUntil ? NdConstantLogical.trueValue : NdConstantLogical.falseValue;
      if (f.core == targetCondition) {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
          NdVerifierLog.trace(COMPONENT_ID, loopType + ": loop "
              + f.getExternalAstNode() + " is redundant");
        }

        if (NdSplitConsistencyToken.PROCEDURAL_LOOP_REDUNDANT.isEnabled()) {
          callback.fireAnomaly(NdConsistencyAnomalyHelper.makeAnomaly(
              COMPONENT_ID,
              NdSplitConsistencyToken.PROCEDURAL_LOOP_REDUNDANT,
              NdStrings.getMessage(NdSplitConsistencyToken.PROCEDURAL_LOOP_REDUNDANT.getMessageId()),
              f.getExternalAstNode())
          );
        }
      }
      //report self-contradictory condition
      NdIntervalAnalyzer coverageAnalyzer = new NdIntervalAnalyzer(verificationContext_);
      // A one-element branch array makes the analyzer look for contradictions inside this single
      // condition rather than between branches.
      NdBranchAnnotation[] branches = new NdBranchAnnotation[]{new NdBranchAnnotationImpl(true)};
      branches[0].put("Condition", f);

      List anomalies = coverageAnalyzer.searchSelfContradictions(branchPreprocessor, branches, callback);

      // Exceptions are reported before contradictions, so limit or support problems come first in
      // the callback's output.
      List exceptions = coverageAnalyzer.getExceptions();
      if (exceptions.size() > 0) {
        reportExceptions(exceptions, callback, verificationContext);
      }

      if (anomalies.size() > 0) {
        reportContradictions(anomalies, callback, verificationContext);
      }

    }
  }

  /**
   * Checks one procedural test, rule condition or pattern constraint. It reports a constant true
   * or false condition, searches the condition for self-contradictions within the configured
   * variable and disjunct limits, and ends with a cancellation notice if the callback was
   * interrupted.
   */
  private void checkTestCondition(NdPromAstNode model, NdToken conditionToken, NdToken splitToken, NdVerifierCallback callback) {
    NdTopLevelPredicate f = (NdTopLevelPredicate)((NdSplitConsistencyToken)splitToken).peekOperand();

    // Only the true and false constants are reported here; unknown and unavailable are left to the
    // self-contradiction search.
    if (f.core == NdConstantLogical.trueValue) {
      if (NdSplitConsistencyToken.TEST_CONDITION_TRUE.isEnabled()) {
        callback.fireAnomaly(NdConsistencyAnomalyHelper.makeAnomaly(
            COMPONENT_ID,
            NdSplitConsistencyToken.PROCEDURAL_TEST_CONDITION_TRUE,
            NdStrings.getMessage(NdSplitConsistencyToken.PROCEDURAL_TEST_CONDITION_TRUE.getMessageId()),
            f.getExternalAstNode())
        );
      }
    } else if (f.core == NdConstantLogical.falseValue) {
      if (NdSplitConsistencyToken.TEST_CONDITION_FALSE.isEnabled()) {
        callback.fireAnomaly(NdConsistencyAnomalyHelper.makeAnomaly(
            COMPONENT_ID,
            NdSplitConsistencyToken.PROCEDURAL_TEST_CONDITION_FALSE,
            NdStrings.getMessage(NdSplitConsistencyToken.PROCEDURAL_TEST_CONDITION_FALSE.getMessageId()),
            f.getExternalAstNode())
        );
      }
    }

    //search the condition for self-contradictions
    NdIntervalAnalyzer coverageAnalyzer = new NdIntervalAnalyzer(verificationContext_);
    // The variable limit is shared with the coverage verifier's parameter. The disjunct limit
    // reuses this class's term limit.
    coverageAnalyzer.setMaxVariablesNumber(NdSplitCoverageVerifier.maxCoverageVariables.getValue());
    coverageAnalyzer.setMaxDisjunctsPerFormula(maxNormalizedTerms.getValue());
    NdBranchAnnotation[] branches = new NdBranchAnnotation[]{new NdBranchAnnotationImpl(true)};
    branches[0].put("Condition", f);

    List anomalies = coverageAnalyzer.searchSelfContradictions(branchPreprocessor, branches, callback);

    List exceptions = coverageAnalyzer.getExceptions();
    if (exceptions.size() > 0) {
      reportExceptions(exceptions, callback, model);
    }

    if (anomalies.size() > 0) {
      reportContradictions(anomalies, callback, model);
    }

    // Checked after the analyzer's results have been reported, so a cancellation notice follows
    // whatever was already fired.
    if (callback.isInterrupted()) {
      reportCancelled(callback, model);
    }
  }

  public String getComponentName() {
    return COMPONENT_ID;
  }


  /**
   * @return array of NdAnomalyType
   */
  public NdAnomalyType[] getSupportedAnomalies() {
    return SUPPORTED_ANOMALIES;
  }

  public NdStaticVerifierParameter[] getSupportedParameters() {
    return SUPPORTED_PARAMETERS;
  }

  /**
   * Must be called before any check runs, because every normalizer and interval analyzer here is
   * built from this context.
   */
  public void setContext(NdVerificationContext environment) {
    this.verificationContext_ = environment;
  }

  private NdVerificationContext verificationContext_;
  /**
   * Holds one marker per loop entry on this instance, so nested loops each push and consume their
   * own marker.
   */
  private NdStack stateStack = new NdStack();

  /**
   * OR joins get the same checks as XOR joins. The join token is not passed on, and verifyJoinXor
   * does not read it.
   */
  public void verifyJoinOr(NdExternalAstNode model, NdToken joinToken, List labels, NdVerifierCallback callback) {
    verifyJoinXor(model, null, labels, callback);
  }

  /**
   * Runs only when at least one pairwise-comparison token is enabled and the model's id is 17 or
   * 87. It compares every normalized true-part branch condition against the others and groups the
   * findings into four kinds of messages.
   */
  public void verifyJoinXor(NdExternalAstNode model, NdToken joinToken, List labels, NdVerifierCallback callback) {

    //check enabled and token args
    if ((
        NdSplitConsistencyToken.TEST_CONDITION_SUBSUMED.isEnabled() ||
        NdSplitConsistencyToken.TEST_CONDITIONS_EQUIVALENT.isEnabled() ||
        NdSplitConsistencyToken.RULE_ACTIONS_EQUIVALENT.isEnabled() ||
        NdSplitConsistencyToken.RULES_EQUIVALENT.isEnabled() ||
        NdSplitConsistencyToken.FLOW_BRANCH_ACTIONS_EQUIVALENT.isEnabled() ||
        NdSplitConsistencyToken.FLOW_BRANCHES_EQUIVALENT.isEnabled()
    )&&

        (((NdPromAstNode)model).getId() == 17
        ||((NdPromAstNode)model).getId() == 87)
    ) {
      // Collects the normalized, non-constant conditions in branch order. Their positions are the
      // indices the pair iterator yields.
      List conditions = new ArrayList();
      NdFormulaReferenceSubstitutor formulaTransformer = new NdFormulaReferenceSubstitutor();
      NdFormulaNormalizer normalizer = new NdFormulaNormalizerImpl(verificationContext_);
      Map predicatesForSubstitution = new HashMap();
      Map nameToBranchMap = new HashMap();


      // First pass: records every true-part branch by its predicate name. Names are keys, so a
      // later branch with the same name replaces the earlier one in both maps.
      int branchCount = labels.size();
      for (int i = 0; i < branchCount; i++) {
        NdBranchAnnotationImpl branch = (NdBranchAnnotationImpl)labels.get(i);
        NdTopLevelPredicate f = (NdTopLevelPredicate)branch.get("Condition");
        //filter TRUE branches
        if (NdConstantLogical.trueValue == branch.get("IsTruePart")) {
          predicatesForSubstitution.put(f.getName(), f.core);
          nameToBranchMap.put(f.getName(), branch);
        }
      }
      try {
        for (int i = 0; i < labels.size(); i++) {
          NdBranchAnnotationImpl branch = (NdBranchAnnotationImpl)labels.get(i);

          NdTopLevelPredicate f = (NdTopLevelPredicate)branch.get("Condition");
          //filter TRUE branches
          if (NdConstantLogical.trueValue != branch.get("IsTruePart")) {
            continue;
          }
          // References to other branches' predicates are replaced with their cores before
          // normalization, so conditions that are written in terms of each other become
          // comparable.
          f = (NdTopLevelPredicate)formulaTransformer.transform(verificationContext_, f, predicatesForSubstitution, true);
          try {
            // A formula that would need more CNF terms than the limit raises
            // NdNormalizationNotSupportedException instead of being normalized.
            f = (NdTopLevelPredicate)normalizer.toCNF(f, maxNormalizedTerms.getValue());
          } catch (NdNotSupportedFormulaException nsfe) {
            if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
              NdVerifierLog.trace(COMPONENT_ID, "Ignored not supported formula " + f);
            }
            // An unsupported formula is dropped quietly. The branch takes no part in the
            // comparisons, and its empty-action check is skipped too.
            continue;
          } catch (NdNormalizationNotSupportedException e) {
            if (NdSplitConsistencyToken.NORMALIZATION_NOT_SUPPORTED.isEnabled()) {
              callback.fireAnomaly(
                  new NdVerificationMessageImpl(
                      COMPONENT_ID,
                      NdSplitConsistencyToken.NORMALIZATION_TO_CNF_NOT_SUPPORTED,
                      NdStrings.getMessage(NdSplitConsistencyToken.NORMALIZATION_TO_CNF_NOT_SUPPORTED.getMessageId()),
                      new NdVerificationMessageArg[]{
                          new NdVerificationMessageArgImpl(f.core.toString(), f.getExternalAstNode()),
                          new NdVerificationMessageArgImpl(Long.toString(e.getActualSize())),
                          new NdVerificationMessageArgImpl(Long.toString(e.getAllowedSize())),
                          new NdVerificationMessageArgImpl(callback.getContainerName(), callback.getContainer())}
                  )
              );
            }
            // A branch over the size limit is reported and then dropped in the same way.
            continue;
          }
          // A constant condition is reported but not compared, so it cannot also show up as
          // subsumed or equivalent.
          if (!checkConstantCondition(f, model, callback)) {
            conditions.add(f);
          }
          // Pattern branches are never checked for an empty action.
          if (!branch.isPattern()) {
            checkEmptyAction(branch, model, callback);
          }
        }
      } catch (NdFormulaException e) {
        NdBaseObject.advAssert(false);
      }
      // Fewer than two usable conditions leave nothing to compare.
      if (conditions.size() > 1) {
        // Maps for subsumption, shared actions under different conditions, full equivalence, and
        // equivalent conditions with different actions. Each maps a key to a sorted set of
        // predicates.
        Map nonEqualMap = new HashMap();
        Map nonEqualAreMap = new HashMap();
        Map allEqualsMap = new HashMap();
        Map areMap = new HashMap();
        // Each int[] this iterator yields supplies two indices into conditions; f and g are the
        // predicates at those positions.
        for (Iterator it = NdnCk.iterator(conditions.size(), 2); it.hasNext(); ) {
          int[] elements = (int[])it.next();
          NdTopLevelPredicate f = (NdTopLevelPredicate)conditions.get(elements[0]);
          NdTopLevelPredicate g = (NdTopLevelPredicate)conditions.get(elements[1]);
          // Branches are found again by predicate name, so this lookup depends on the names filled
          // into nameToBranchMap in the first pass.
          NdBranchAnnotation F = (NdBranchAnnotation)nameToBranchMap.get(f.getName());
          NdBranchAnnotation G = (NdBranchAnnotation)nameToBranchMap.get(g.getName());
          boolean sameActionAst = false;
          // If either branch lacks an action part, the pair is treated as having different
          // actions. The hash codes are compared first as a cheap filter before the full equals.
          if (F.hasActionPart() && G.hasActionPart()) {
            sameActionAst =
                F.getActionAst().hashCode() == G.getActionAst().hashCode() &&
                    F.getActionAst().equals(G.getActionAst());
          }

          // 2: f includes g, 1: f is part of g, 0: equal
          int c = f.compareConjuncts(g);
          // The including condition is always the key, so each message lists everything one
          // condition includes.
          if (c == 2) {
            if (NdSplitConsistencyToken.TEST_CONDITION_SUBSUMED.isEnabled()) {
              addToSortedMap(nonEqualMap, f, g);
            }
          } else if (c == 1) {
            if (NdSplitConsistencyToken.TEST_CONDITION_SUBSUMED.isEnabled()) {
              addToSortedMap(nonEqualMap, g, f);
            }
          } else if (c == 0) {
            // Equal conditions with equal actions count as duplicate branches. Equal conditions
            // with different actions only count as equivalent tests.
            if (sameActionAst) {
              if (F.isFlowBranch() && NdSplitConsistencyToken.FLOW_BRANCHES_EQUIVALENT.isEnabled()) {
                addToSortedMap(allEqualsMap, f, g);
              } else if (!F.isFlowBranch() && NdSplitConsistencyToken.RULES_EQUIVALENT.isEnabled()) {
                addToSortedMap(allEqualsMap, f, g);
              }
            } else {
              if (NdSplitConsistencyToken.TEST_CONDITIONS_EQUIVALENT.isEnabled()) {
                addToSortedMap(areMap, f, g);
              }
            }
          } else {
            // Conditions with no inclusion relation but the same action are grouped under that
            // action AST. Since both actions are equal, either branch's AST serves as the same map
            // key.
            if (sameActionAst) {
              if (F.isFlowBranch() && NdSplitConsistencyToken.FLOW_BRANCH_ACTIONS_EQUIVALENT.isEnabled()) {
                addToSortedMap(nonEqualAreMap, F.getActionAst(), f);
                addToSortedMap(nonEqualAreMap, F.getActionAst(), g);
              } else if (!F.isFlowBranch() && NdSplitConsistencyToken.RULE_ACTIONS_EQUIVALENT.isEnabled()) {
                addToSortedMap(nonEqualAreMap, F.getActionAst(), f);
                addToSortedMap(nonEqualAreMap, F.getActionAst(), g);
              }
            }
          }
        }
        // One message per including condition, all fired together as a single block. Labels are
        // used here rather than condition names.
        if (nonEqualMap.size() > 0) {
          NdVerificationMessage[] messages = new NdVerificationMessage[nonEqualMap.size()];
          int i = 0;
          for (Iterator it = nonEqualMap.entrySet().iterator(); it.hasNext(); i += 1) {
            Map.Entry entry = (Map.Entry)it.next();
            messages[i] = makeGroupMessage(false,
                (NdTopLevelPredicate)entry.getKey(),
                (Set)entry.getValue(),
                NdSplitConsistencyToken.NAMED_TEST_CONDITION_SUBSUMED,
                model,
                callback.getContainerName());


          }
          callback.fireAnomalyBlock(messages);
        }

        if (areMap.size() > 0) {
          NdVerificationMessage[] messages = new NdVerificationMessage[areMap.size()];
          int i = 0;
          for (Iterator it = areMap.entrySet().iterator(); it.hasNext(); i += 1) {
            Map.Entry entry = (Map.Entry)it.next();
            messages[i] = makeGroupMessage(true,
                (NdTopLevelPredicate)entry.getKey(),
                (Set)entry.getValue(),
                NdSplitConsistencyToken.NAMED_TEST_CONDITIONS_EQUIVALENT,
                model,
                callback.getContainerName());


          }
          callback.fireAnomalyBlock(messages);
        }

        if (nonEqualAreMap.size() > 0) {
          NdVerificationMessage[] messages = new NdVerificationMessage[nonEqualAreMap.size()];
          int i = 0;
          for (Iterator it = nonEqualAreMap.entrySet().iterator(); it.hasNext(); i += 1) {
            Map.Entry entry = (Map.Entry)it.next();
            Set targets = (Set)entry.getValue();
            // The first predicate in sort order becomes master and is removed from the group's
            // set, which changes the set stored in the map.
            NdTopLevelPredicate master = (NdTopLevelPredicate)targets.iterator().next();
            targets.remove(master);
            // The flow or rule variant is chosen once for the whole split from its first branch.
            if (((NdBranchAnnotation)labels.get(0)).isFlowBranch()) {
              messages[i] = makeGroupMessage(true,
                  master,
                  targets,
                  NdSplitConsistencyToken.FLOW_BRANCH_ACTIONS_EQUIVALENT,
                  model,
                  callback.getContainerName());
            } else {
              messages[i] = makeGroupMessage(true,
                  master,
                  targets,
                  NdSplitConsistencyToken.RULE_ACTIONS_EQUIVALENT,
                  model,
                  callback.getContainerName());
            }
          }
          callback.fireAnomalyBlock(messages);
        }


        if (allEqualsMap.size() > 0) {
          NdVerificationMessage[] messages = new NdVerificationMessage[allEqualsMap.size()];
          int i = 0;
          for (Iterator it = allEqualsMap.entrySet().iterator(); it.hasNext(); i += 1) {
            Map.Entry entry = (Map.Entry)it.next();

            // The key is the first condition of each equal pair, and the set holds every condition
            // found equal to it together with an equal action.
            NdTopLevelPredicate f = (NdTopLevelPredicate)entry.getKey();
            Set g = (Set)entry.getValue();
            if (((NdBranchAnnotation)labels.get(0)).isFlowBranch()) {
              messages[i] = makeGroupMessage(true,
                  f,
                  g,
                  NdSplitConsistencyToken.FLOW_BRANCHES_EQUIVALENT,
                  model,
                  callback.getContainerName());
            } else {
              messages[i] = makeGroupMessage(true,
                  f,
                  g,
                  NdSplitConsistencyToken.RULES_EQUIVALENT,
                  model,
                  callback.getContainerName());
            }
          }
          callback.fireAnomalyBlock(messages);
        }
      }
    }
  }

  /**
   * The sets are TreeSets with natural ordering, so the predicates must be mutually comparable. A
   * predicate found in several pairs is kept only once.
   */
  private void addToSortedMap(Map map, Object key, NdTopLevelPredicate value) {
    SortedSet values = (SortedSet)map.get(key);
    if (values == null) {
      values = new TreeSet();
      map.put(key, values);
    }
    values.add(value);
  }

  /**
   * Procedural test conditions are always checked.
   */
  public void verify(NdPromSrlTest astNode, NdStateVertex sourceVertext, NdToken sourceToken, NdToken target, NdVerifierCallback callback) {
    if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
      NdVerifierLog.trace(COMPONENT_ID, "Procedural Test Condition");
    }
    checkTestCondition(tokenFactory.getToken(astNode), sourceToken, target, callback);
  }

  public void verify(NdPromSrlRuleCondition astNode, NdStateVertex sourceVertext, NdToken sourceToken, NdToken target, NdVerifierCallback callback) {
    if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
      NdVerifierLog.trace(COMPONENT_ID, "Rule Test Condition");
    }


    // The ruleset is taken to sit three parents above the condition. When that ancestor is null,
    // the sequential mode is assumed.
    NdPromSrlRuleset ruleset = (NdPromSrlRuleset)astNode.getParent().getParent().getParent();
    String mode;
    if (ruleset != null) {
      mode = ruleset.getFunctionalExecutionMode();
    } else {
      mode = "sequential";
    }

    // Conditions in rulesets with any other execution mode are not checked.
    if (mode != null
        && (mode.equals("sequential") ||
        mode.equals("compiled sequential"))
    ) {
      checkTestCondition(tokenFactory.getToken(astNode), sourceToken, target, callback);
    }
  }

  public void verify(NdPromSrlConstraint astNode, NdStateVertex sourceVertext, NdToken sourceToken, NdToken target, NdVerifierCallback callback) {
    if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
      NdVerifierLog.trace(COMPONENT_ID, "Pattern Constraint");
    }
    checkTestCondition(tokenFactory.getToken(astNode), sourceToken, target, callback);
  }

  /**
   * Marks a new loop entry, so the next loop test handled by checkLoopRedundancy is analyzed.
   */
  public void verifyLoopBegin(NdExternalAstNode label, NdToken testToken, NdVerifierCallback callback) {
    if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
      NdVerifierLog.trace(COMPONENT_ID, "Split: on " + label);
    }
    stateStack.push(LOOP_ENTERED);
  }

  /**
   * Markers are not popped here; only checkLoopRedundancy consumes them.
   */
  public void verifyLoopEnd(NdExternalAstNode targetLabel, NdBranchAnnotation branch, NdVerifierCallback callback) {
    if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
      NdVerifierLog.trace(COMPONENT_ID, "Join: on " + targetLabel);
    }
    //nothing to do
  }

  /**
   * A While loop counts as redundant when its test is constant false.
   */
  public void verify(NdPromSrlWhile astNode, NdStateVertex sourceVertext, NdToken sourceToken, NdToken target, NdVerifierCallback callback) {
    checkLoopRedundancy("While", false, tokenFactory.getToken((NdPromSrlLoopTest)astNode), target, callback);
  }

  /**
   * An Until loop counts as redundant when its test is constant true.
   */
  public void verify(NdPromSrlUntil astNode, NdStateVertex sourceVertext, NdToken sourceToken, NdToken target, NdVerifierCallback callback) {
    checkLoopRedundancy("Until", true, tokenFactory.getToken((NdPromSrlLoopTest)astNode), target, callback);
  }


  /**
   * Rule-flow loop tests use the While rule: they count as redundant when the test is constant
   * false.
   */
  public void verify(NdPromFlowTest astNode, NdStateVertex sourceVertext, NdToken sourceToken, NdToken target, NdVerifierCallback callback) {
    checkLoopRedundancy("Rule Flow Loop", false, tokenFactory.getToken(astNode), target, callback);
  }

}
