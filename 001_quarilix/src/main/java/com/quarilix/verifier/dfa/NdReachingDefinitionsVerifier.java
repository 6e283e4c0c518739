package com.quarilix.verifier.dfa;

import com.quarilix.template.repository.objects.flow.NdPromFlowAssignment;
import com.quarilix.template.repository.objects.flow.NdPromFlowTask;
import com.quarilix.template.repository.objects.flow.NdPromFlowTest;
import com.quarilix.template.repository.objects.flow.NdPromFlowVariable;
import com.quarilix.template.repository.objects.rules.NdPromSrlArg;
import com.quarilix.template.repository.objects.rules.NdPromSrlArithmetic;
import com.quarilix.template.repository.objects.rules.NdPromSrlArithmeticAssignment;
import com.quarilix.template.repository.objects.rules.NdPromSrlAssignment;
import com.quarilix.template.repository.objects.rules.NdPromSrlAvailable;
import com.quarilix.template.repository.objects.rules.NdPromSrlBetween;
import com.quarilix.template.repository.objects.rules.NdPromSrlBinaryExpression;
import com.quarilix.template.repository.objects.rules.NdPromSrlBlankStringTest;
import com.quarilix.template.repository.objects.rules.NdPromSrlCase;
import com.quarilix.template.repository.objects.rules.NdPromSrlCollection;
import com.quarilix.template.repository.objects.rules.NdPromSrlComparison;
import com.quarilix.template.repository.objects.rules.NdPromSrlConcat;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstraint;
import com.quarilix.template.repository.objects.rules.NdPromSrlIndexed;
import com.quarilix.template.repository.objects.rules.NdPromSrlLogical;
import com.quarilix.template.repository.objects.rules.NdPromSrlMemberProperty;
import com.quarilix.template.repository.objects.rules.NdPromSrlNot;
import com.quarilix.template.repository.objects.rules.NdPromSrlNegatableUnaryExpression;
import com.quarilix.template.repository.objects.rules.NdPromSrlPlusMinusUnary;
import com.quarilix.template.repository.objects.rules.NdPromSrlQuantifiedTest;
import com.quarilix.template.repository.objects.rules.NdPromSrlReturn;
import com.quarilix.template.repository.objects.rules.NdPromSrlSelect;
import com.quarilix.template.repository.objects.rules.NdPromSrlTest;
import com.quarilix.template.repository.objects.rules.NdPromSrlUnaryExpression;
import com.quarilix.template.repository.objects.rules.NdPromSrlUntil;
import com.quarilix.template.repository.objects.rules.NdPromSrlWhile;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableDeclaration;
import com.quarilix.verifier.NdAnomalyType;
import com.quarilix.verifier.NdToken;
import com.quarilix.verifier.NdVerificationMessage;
import com.quarilix.verifier.NdVerifierCallback;
import com.quarilix.verifier.cfa.NdModelVariable;
import com.quarilix.verifier.cfg.NdStateVertex;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.prom.NdVerifierAdapter;
import com.quarilix.verifier.promx.NdPromFlowBranchTestCondition;
import com.quarilix.verifier.util.NdVerifierLog;

/**
 * Verification against data flow anomalies using reaching definitions algorithm.
 */
public class NdReachingDefinitionsVerifier extends NdVerifierAdapter {
  /** Component identifier for logging */
  public static final String COMPONENT_ID = "ReachingDefinitionsVerifier";

  /**
   * Default constructor does nothing.
   */
  public NdReachingDefinitionsVerifier() {
  }

  /**
   * Set verification context; does nothing.
   * @param context verification context
   */
  public void setContext(NdVerificationContext context) {
  }

  /**
   * Get list of anomalies detected by this class.
   * @return array of anomalies
   */
  public NdAnomalyType[] getSupportedAnomalies() {
    // The same static array is returned on every call. It holds the two use-before-definition
    // kinds declared at the bottom of the class.
    return SUPPORTED_ANOMALIES;
  }

  /**
   * Get the name of the component.
   * @return component name
   */
  public String getComponentName() {
    // COMPONENT_ID is also the key that every trace check in this class passes to NdVerifierLog.
    return COMPONENT_ID;
  }

  /**
   * Raise an anomaly if a variable is used before definition.
   *
   * @param token       generic token
   * @param variable    model variable
   * @param vertex      state vertex
   * @param callback    verification callback
   */
  private void reportVariableAnomaly(
    NdToken token,
    NdModelVariable variable,
    NdStateVertex vertex,
    NdVerifierCallback callback) {
    // The variable must be non-null, because its name is read before any other check.
    String name = variable.getName();
    // Empty names and temporary variables are never reported. Any other name can only produce an
    // anomaly when the token does not report it as valid at this point.
    if (name.length() > 0 &&
      !variable.isTemporary() &&
      !token.isValid(name)) {
      // A dot anywhere in the name marks it as qualified. For example, "a.b" gives true and "b"
      // gives false. The flag is handed to getAnomaly unchanged.
      boolean qualified = variable.getName().indexOf('.') != -1;
      // The cast is reached only for a name that failed the validity check. A token of another
      // type therefore gets past a valid name and throws ClassCastException only here.
      NdReachingDefinitionsToken reachingDefinitionsToken =
        (NdReachingDefinitionsToken) token;
      NdVerificationMessage message = reachingDefinitionsToken.getAnomaly(
        name,
        vertex.getAstToken(),
        qualified);
      // getAnomaly may return null, and then nothing is traced or fired.
      if (message != null) {
        // The trace text is built only when tracing is on for this component, so the untraced path
        // allocates no buffer.
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
          StringBuffer traceMessage = new StringBuffer();
          traceMessage.append("Added anomaly ").append(message);
          String traceString = traceMessage.toString();
          NdVerifierLog.trace(COMPONENT_ID, traceString);
        }
        // Each call fires at most one anomaly, for the single variable it was given.
        callback.fireAnomaly(message);
      }
    }
  }

  /**
   * Check every operand of an arithmetic binary expression state object.
   * @param expression arithmetic binary expression state object
   * @param vertex     state vertex
   * @param token      verification token
   * @param callback   verification callback data interface
   */
  public void verify(
    NdPromSrlArithmetic expression,
    NdStateVertex vertex,
    NdToken token,
    NdToken incomingToken,
    NdVerifierCallback callback) {
    // Every verify overload tests the trace flag first for the same reason, and then delegates or
    // checks directly.
    if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
      NdVerifierLog.trace(COMPONENT_ID, "Arithmetic binary expression");
    }
    // Arithmetic, logical and relational expressions share checkBinaryExpression, so all three
    // read model variables 0 and 1.
    checkBinaryExpression(expression, vertex, token, callback);
  }

  /**
   * Check for quantified expressions.
   * @param quantified arithmetic quantified statement object
   * @param vertex     state vertex
   * @param token      verification token
   * @param callback   verification callback data interface
   */
  public void verify(
    NdPromSrlQuantifiedTest quantified,
    NdStateVertex vertex,
    NdToken token,
    NdToken incomingToken,
    NdVerifierCallback callback) {
    if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
      NdVerifierLog.trace(COMPONENT_ID, "Quantified expression");
    }
    // The token must be a reaching-definitions token; the cast throws ClassCastException
    // otherwise. Only model variable 0 is checked for a quantified test.
    NdReachingDefinitionsToken reachingDefinitionsToken =
      (NdReachingDefinitionsToken) token;
    reportVariableAnomaly(
      reachingDefinitionsToken,
      reachingDefinitionsToken.getModelVariable(0),
      vertex,
      callback);
  }


  /**
   * Check every operand of an arithmetic logical expression state object.
   * @param expression arithmetic logical expression state object
   * @param vertex     state vertex
   * @param token      verification token
   * @param callback   verification callback data interface
   */
  public void verify(
    NdPromSrlLogical expression,
    NdStateVertex vertex,
    NdToken token,
    NdToken incomingToken,
    NdVerifierCallback callback) {
    if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
      NdVerifierLog.trace(COMPONENT_ID, "Arithmetic logical expression");
    }
    checkBinaryExpression(expression, vertex, token, callback);
  }

  /**
   * Check every operand of a relational expression state object.
   * @param expression relational expression state object
   * @param vertex     state vertex
   * @param token      verification token
   * @param callback   verification callback data interface
   */
  public void verify(
    NdPromSrlComparison expression,
    NdStateVertex vertex,
    NdToken token,
    NdToken incomingToken,
    NdVerifierCallback callback) {
    if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
      NdVerifierLog.trace(COMPONENT_ID, "Relational expression");
    }
    checkBinaryExpression(expression, vertex, token, callback);
  }

  /**
   * Check every operand of a concatenation expression state object.
   * @param expression concatenation expression state object
   * @param vertex     state vertex
   * @param token      verification token
   * @param callback   verification callback data interface
   */
  public void verify(
    NdPromSrlConcat expression,
    NdStateVertex vertex,
    NdToken token,
    NdToken incomingToken,
    NdVerifierCallback callback) {
    if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
      NdVerifierLog.trace(COMPONENT_ID, "Concatenation expression");
    }
    NdReachingDefinitionsToken reachingDefinitionsToken =
      (NdReachingDefinitionsToken) token;
    // The post-increment yields index 0 for the first call and 1 for the second. This is the same
    // pair checkBinaryExpression reads.
    int i = 0;
    reportVariableAnomaly(
      reachingDefinitionsToken,
      reachingDefinitionsToken.getModelVariable(i++),
      vertex,
      callback);
    reportVariableAnomaly(
      reachingDefinitionsToken,
      reachingDefinitionsToken.getModelVariable(i),
      vertex,
      callback);
  }

  /**
   * Check operand of an unary expression state object.
   * @param expression unary expression state object
   * @param vertex     state vertex
   * @param token      verification token
   * @param callback   verification callback data interface
   */
  public void verify(
    NdPromSrlPlusMinusUnary expression,
    NdStateVertex vertex,
    NdToken token,
    NdToken incomingToken,
    NdVerifierCallback callback) {
    if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
      NdVerifierLog.trace(COMPONENT_ID, "Arithmetic unary expression");
    }
    // Plus/minus, not, available, blank-string and negatable unary tests all go through
    // checkUnaryExpression, so each reads only model variable 0.
    checkUnaryExpression(expression, vertex, token, callback);
  }

  /**
   * Check operand of a not expression state object.
   * @param notExpression not expression state object
   * @param vertex    state vertex
   * @param token     verification token
   * @param callback  verification callback data interface
   */
  public void verify(
    NdPromSrlNot notExpression,
    NdStateVertex vertex,
    NdToken token,
    NdToken incomingToken,
    NdVerifierCallback callback) {
    if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
      NdVerifierLog.trace(COMPONENT_ID, "Boolean negation expression");
    }
    checkUnaryExpression(notExpression, vertex, token, callback);
  }

    /**
   * Check operand of a AvailableExpression expression state object.
   * @param availableExpression available expression state object
   * @param vertex    state vertex
   * @param token     verification token
   * @param callback  verification callback data interface
   */
  public void verify(
    NdPromSrlAvailable availableExpression,
    NdStateVertex vertex,
    NdToken token,
    NdToken incomingToken,
    NdVerifierCallback callback) {
    if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
      NdVerifierLog.trace(COMPONENT_ID, "Boolean negation expression");
    }
    checkUnaryExpression(availableExpression, vertex, token, callback);
  }

  /**
   * Check operand of a blank string test expression state object.
   * @param testExpression blank string test expression state object
   * @param vertex    state vertex
   * @param token     verification token
   * @param callback  verification callback data interface
   */
  public void verify(
    NdPromSrlBlankStringTest testExpression,
    NdStateVertex vertex,
    NdToken token,
    NdToken incomingToken,
    NdVerifierCallback callback) {
    if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
      NdVerifierLog.trace(COMPONENT_ID, "Blank String Test expression");
    }
    checkUnaryExpression(testExpression, vertex, token, callback);
  }

    /**
   * Check operand of a Empty Collection test expression state object.
   * @param testExpression empty collection test expression state object
   * @param vertex    state vertex
   * @param token     verification token
   * @param callback  verification callback data interface
   */
  public void verify(
    NdPromSrlNegatableUnaryExpression testExpression,
    NdStateVertex vertex,
    NdToken token,
    NdToken incomingToken,
    NdVerifierCallback callback) {
    if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
      NdVerifierLog.trace(COMPONENT_ID, "Empty Collection test expression");
    }
    checkUnaryExpression(testExpression, vertex, token, callback);
  }

  /**
   * Check every operand state object of a binary expression.
   * @param expression binary expression state object
   * @param vertex     state vertex
   * @param token      verification token
   * @param callback   verification callback data interface
   */
  private void checkBinaryExpression(
    NdPromSrlBinaryExpression expression,
    NdStateVertex vertex,
    NdToken token,
    NdVerifierCallback callback) {

    // Both operands are reported independently, in order 0 then 1, so one call can fire two
    // anomalies. The token must hold at least two model variables.
    NdReachingDefinitionsToken reachingDefinitionsToken =
      (NdReachingDefinitionsToken) token;
    reportVariableAnomaly(
      reachingDefinitionsToken,
      reachingDefinitionsToken.getModelVariable(0),
      vertex,
      callback);
    reportVariableAnomaly(
      reachingDefinitionsToken,
      reachingDefinitionsToken.getModelVariable(1),
      vertex,
      callback);
  }

  /**
   * Check every operand state object of an unary expression.
   *
   * @param expression unary expression state object
   * @param vertex state vertex
   * @param token   verification token
   * @param callback verification callback data interface
   */
  private void checkUnaryExpression(
    NdPromSrlUnaryExpression expression,
    NdStateVertex vertex,
    NdToken token,
    NdVerifierCallback callback) {
    // Only model variable 0 is read. Any further variables on the token are ignored for unary
    // forms.
    NdReachingDefinitionsToken reachingDefinitionsToken =
      (NdReachingDefinitionsToken) token;
    reportVariableAnomaly(
      reachingDefinitionsToken,
      reachingDefinitionsToken.getModelVariable(0),
      vertex,
      callback);
  }

  /**
   * Check array state object.
   *
   * @param expression array access state object
   * @param vertex state vertex
   * @param token   verification token
   * @param callback verification callback data interface
   */
  public void verify(
    NdPromSrlIndexed expression,
    NdStateVertex vertex,
    NdToken token,
    NdToken incomingToken,
    NdVerifierCallback callback) {
    if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
      NdVerifierLog.trace(COMPONENT_ID, "Array access expression");
    }
    // An array access checks only model variable 0, like the unary forms.
    NdReachingDefinitionsToken reachingDefinitionsToken =
      (NdReachingDefinitionsToken) token;
    reportVariableAnomaly(
      reachingDefinitionsToken,
      reachingDefinitionsToken.getModelVariable(0),
      vertex,
      callback);
  }

  /**
   * Check assign statement.
   *
   * @param assignment assignment statement state object
   * @param vertex state vertex
   * @param token   verification token
   * @param callback verification callback data interface
   */
  public void verify(
    NdPromSrlAssignment assignment,
    NdStateVertex vertex,
    NdToken token,
    NdToken incomingToken,
    NdVerifierCallback callback) {
    if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
      NdVerifierLog.trace(COMPONENT_ID, "Assign statement");
    }
    // The cast here serves only to reach getModelVariable. The uncast token is what gets passed
    // on.
    NdReachingDefinitionsToken reachingDefinitionsToken =
      (NdReachingDefinitionsToken) token;
    // Only model variable 1 is checked, and variable 0 is never reported for a plain assignment.
    // The arithmetic assignment below checks both.
    reportVariableAnomaly(
      token, reachingDefinitionsToken.getModelVariable(1), vertex, callback);
  }

  /**
   * Check arithmetic assign statement.
   *
   * @param arithmeticAssignment arithmetic assignment statement state object
   * @param vertex state vertex
   * @param token   verification token
   * @param callback verification callback data interface
   */
   public void verify(
    NdPromSrlArithmeticAssignment arithmeticAssignment,
    NdStateVertex vertex,
    NdToken token,
    NdToken incomingToken,
    NdVerifierCallback callback) {
    if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
      NdVerifierLog.trace(COMPONENT_ID, "Arithmetic Assign statement");
    }
    NdReachingDefinitionsToken reachingDefinitionsToken =
      (NdReachingDefinitionsToken) token;
    // Both model variables are checked, 0 before 1, so either or both can fire in one call.
    reportVariableAnomaly(
      token, reachingDefinitionsToken.getModelVariable(0), vertex, callback);
    reportVariableAnomaly(
      token, reachingDefinitionsToken.getModelVariable(1), vertex, callback);
   }

  /**
   * Check local variable declaration statement.
   * @param statement local variable declaration statement state object.
   * @param vertex state vertex.
   * @param token analysis token.
   * @param callback anomalies verifier.
   */
  public void verify(
    NdPromSrlVariableDeclaration statement,
    NdStateVertex vertex,
    NdToken token,
    NdToken incomingToken,
    NdVerifierCallback callback) {
    if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
      NdVerifierLog.trace(COMPONENT_ID, "Local variable declaration "+
              " statement");
    }
    NdReachingDefinitionsToken reachingDefinitionsToken =
      (NdReachingDefinitionsToken) token;
    // A declaration without an initial value checks nothing and never reports. With one, only
    // model variable 0 is checked.
    if (statement.getSrlInitialValue() != null) {
      reportVariableAnomaly(
        reachingDefinitionsToken,
        reachingDefinitionsToken.getModelVariable(0),
        vertex,
        callback);
    }
  }

  /**
   * Check between statement state object.
   *
   * @param between between statement state object
   * @param vertex state vertex
   * @param token   verification token
   * @param callback verification callback data interface
   */
  public void verify(
    NdPromSrlBetween between,
    NdStateVertex vertex,
    NdToken token,
    NdToken incomingToken,
    NdVerifierCallback callback) {
    if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
      NdVerifierLog.trace(COMPONENT_ID, "Between expression");
    }
    NdReachingDefinitionsToken reachingDefinitionsToken =
      (NdReachingDefinitionsToken) token;
    // A between expression checks only model variable 0.
    reportVariableAnomaly(
      reachingDefinitionsToken,
      reachingDefinitionsToken.getModelVariable(0),
      vertex,
      callback);
  }

  /**
   * Check flow variable declaration statement.
   * @param flowVariable flow variable declaration statement state object.
   * @param vertex state vertex.
   * @param token analysis token.
   * @param callback anomalies verifier.
   */
  public void verify(
    NdPromFlowVariable flowVariable,
    NdStateVertex vertex,
    NdToken token,
    NdToken incomingToken,
    NdVerifierCallback callback) {
    if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
      NdVerifierLog.trace(COMPONENT_ID, "Flow variable declaration");
    }
    NdReachingDefinitionsToken reachingDefinitionsToken =
      (NdReachingDefinitionsToken) token;
    // This guard skips the check when the token carries no model variables, so getModelVariable(0)
    // is not called on an empty token.
    if (reachingDefinitionsToken.hasModelVariables()) {
      reportVariableAnomaly(
        reachingDefinitionsToken,
        reachingDefinitionsToken.getModelVariable(0),
        vertex,
        callback);
    }
  }

  /**
   * Check flow assignment statement.
   *
   * @param assignment assignment statement state object
   * @param vertex  state vertex
   * @param token   verification token
   * @param callback verification callback data interface
   */
  public void verify(
    NdPromFlowAssignment assignment,
    NdStateVertex vertex,
    NdToken token,
    NdToken incomingToken,
    NdVerifierCallback callback) {
    if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
      NdVerifierLog.trace(COMPONENT_ID, "Flow Assign statement");
    }
    NdReachingDefinitionsToken reachingDefinitionsToken =
      (NdReachingDefinitionsToken) token;
    // A flow assignment checks only model variable 0. Plain assignment checks index 1 instead.
    reportVariableAnomaly(
      token, reachingDefinitionsToken.getModelVariable(0), vertex, callback);
  }

  /**
   * Check flow task call statement.
   *
   * @param task  task call statement state object
   * @param vertex  state vertex
   * @param token   verification token
   * @param callback verification callback data interface
   */
  public void verify(NdPromFlowTask task,
                     NdStateVertex vertex,
                     NdToken token,
                     NdToken incomingToken,
                     NdVerifierCallback callback) {
    if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
      NdVerifierLog.trace(COMPONENT_ID, "Flow task call statement");
    }
    NdReachingDefinitionsToken reachingDefinitionsToken =
      (NdReachingDefinitionsToken) token;
    // There is one check per flow input, using model variables 0 to insCount - 1 in input order.
    // The token must hold at least that many variables, and a task with no inputs checks nothing.
    int insCount = task.getFlowInputs().length;
    for (int i = 0 ; i < insCount ; i++) {
      // Each input is reported on its own, so a task with three undefined inputs fires three
      // anomalies.
      reportVariableAnomaly(
        token, reachingDefinitionsToken.getModelVariable(i), vertex, callback);
    }
  }

  /**
   * Check return statement state object.
   * @param statement return statement state object
   * @param vertex  state vertex
   * @param token    verification token
   * @param callback verification callback data interface
   */
  public void verify(
    NdPromSrlReturn statement,
    NdStateVertex vertex,
    NdToken token,
    NdToken incomingToken,
    NdVerifierCallback callback) {
    if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
      NdVerifierLog.trace(COMPONENT_ID, "Return statement");
    }
    NdReachingDefinitionsToken reachingDefinitionsToken =
      (NdReachingDefinitionsToken) token;
    // This is the same guard as for flow variables: a token without model variables is passed over
    // silently.
    if (reachingDefinitionsToken.hasModelVariables()) {
      reportVariableAnomaly(
        reachingDefinitionsToken,
        reachingDefinitionsToken.getModelVariable(0),
        vertex,
        callback);
    }
  }

  /**
   * Check select expression state object.
   * @param select select statement state object
   * @param vertex state vertex
   * @param token verification token
   * @param callback verification callback data interface
   */
  public void verify(
    NdPromSrlSelect select,
    NdStateVertex vertex,
    NdToken token,
    NdToken incomingToken,
    NdVerifierCallback callback) {
    if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
      NdVerifierLog.trace(COMPONENT_ID, "Select statement");
    }
    NdReachingDefinitionsToken reachingDefinitionsToken =
      (NdReachingDefinitionsToken) token;
    // A select statement checks only model variable 0. The case overload below does the same.
    reportVariableAnomaly(
      reachingDefinitionsToken,
      reachingDefinitionsToken.getModelVariable(0),
      vertex,
      callback);
  }

   /**
   * Check case expression state object.
   * @param caseState case statement  state object
   * @param vertex    state vertex
   * @param token     verification token
   * @param callback verification callback data interface
   */
  public void verify(
    NdPromSrlCase caseState,
    NdStateVertex vertex,
    NdToken token,
    NdToken incomingToken,
    NdVerifierCallback callback) {
    if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
      NdVerifierLog.trace(COMPONENT_ID, "Select case statement");
    }
    NdReachingDefinitionsToken reachingDefinitionsToken =
      (NdReachingDefinitionsToken) token;
    reportVariableAnomaly(
      reachingDefinitionsToken,
      reachingDefinitionsToken.getModelVariable(0),
      vertex,
      callback);
  }

  /**
   * Check test condition state object.
   *
   * @param test test condition state object
   * @param vertex state vertex
   * @param token   verification token
   * @param callback verification callback data interface
   */
  public void verify(
    NdPromSrlTest test,
    NdStateVertex vertex,
    NdToken token,
    NdToken incomingToken,
    NdVerifierCallback callback) {
    if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
      NdVerifierLog.trace(COMPONENT_ID, "Test Condition");
    }
    NdReachingDefinitionsToken reachingDefinitionsToken =
      (NdReachingDefinitionsToken) token;
    // A test condition checks only model variable 0. Constraint, collection, while, until, flow
    // test and flow branch test follow the identical pattern.
    reportVariableAnomaly(
      reachingDefinitionsToken,
      reachingDefinitionsToken.getModelVariable(0),
      vertex, callback);
  }

  /**
    * Check pattern, quantified predicate and foreach constraint state object.
   *
   * @param test test condition state object
   * @param vertex state vertex
   * @param token   verification token
   * @param callback verification callback data interface
   */
  public void verify(
    NdPromSrlConstraint test,
    NdStateVertex vertex,
    NdToken token,
    NdToken incomingToken,
    NdVerifierCallback callback) {
    if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
      NdVerifierLog.trace(COMPONENT_ID,
        "Pattern, Quantified predicate or Foreach constraint");
    }
    NdReachingDefinitionsToken reachingDefinitionsToken =
      (NdReachingDefinitionsToken) token;
    // Constraint and collection objects both check model variable 0, whichever of pattern,
    // quantified predicate or foreach they come from.
    reportVariableAnomaly(
      reachingDefinitionsToken,
      reachingDefinitionsToken.getModelVariable(0),
      vertex, callback);
  }

  /**
   * Check pattern, quantified predicate and foreach collection state object.
   *
   * @param test test collection state object
   * @param vertex state vertex
   * @param token   verification token
   * @param callback verification callback data interface
   */
  public void verify(
    NdPromSrlCollection test,
    NdStateVertex vertex,
    NdToken token,
    NdToken incomingToken,
    NdVerifierCallback callback) {
    if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
      NdVerifierLog.trace(COMPONENT_ID,
        "Pattern, Quantified predicate or Foreach collection");
    }
    NdReachingDefinitionsToken reachingDefinitionsToken =
      (NdReachingDefinitionsToken) token;
    reportVariableAnomaly(
      reachingDefinitionsToken,
      reachingDefinitionsToken.getModelVariable(0),
      vertex, callback);
  }

  /**
   * Check while statement state object.
   *
   * @param whileExpression while statement state object
   * @param vertex state vertex
   * @param token   verification token
   * @param callback verification callback data interface
   */
  public void verify(
    NdPromSrlWhile whileExpression,
    NdStateVertex vertex,
    NdToken token,
    NdToken incomingToken,
    NdVerifierCallback callback) {
    if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
      NdVerifierLog.trace(COMPONENT_ID, "While Loop Test Condition");
    }
    NdReachingDefinitionsToken reachingDefinitionsToken =
      (NdReachingDefinitionsToken) token;
    // Loop conditions are checked at each vertex where they occur, so a condition re-read on each
    // pass is checked against the token at that vertex.
    reportVariableAnomaly(
      reachingDefinitionsToken,
      reachingDefinitionsToken.getModelVariable(0),
      vertex, callback);
  }

   /**
   * Check until statement state object.
   *
   * @param untilExpression until statement state object
   * @param vertex state vertex
   * @param token   verification token
   * @param callback verification callback data interface
   */
  public void verify(
    NdPromSrlUntil untilExpression,
    NdStateVertex vertex,
    NdToken token,
    NdToken incomingToken,
    NdVerifierCallback callback) {
    if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
      NdVerifierLog.trace(COMPONENT_ID, "Until Loop Test Condition");
    }
    NdReachingDefinitionsToken reachingDefinitionsToken =
      (NdReachingDefinitionsToken) token;
    reportVariableAnomaly(
      reachingDefinitionsToken,
      reachingDefinitionsToken.getModelVariable(0),
      vertex, callback);
  }

  /**
   * Check flow test condition state object.
   * @param test flow test state object
   * @param vertex state vertex
   * @param token token
   * @param callback verification callback data interface
   */
  public void verify(NdPromFlowTest test,
                     NdStateVertex vertex,
                     NdToken token,
                     NdToken incomingToken,
                     NdVerifierCallback callback) {
    if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
      NdVerifierLog.trace(COMPONENT_ID, "Flow Loop Test Condition");
    }
    NdReachingDefinitionsToken reachingDefinitionsToken =
      (NdReachingDefinitionsToken) token;
    reportVariableAnomaly(
      reachingDefinitionsToken,
      reachingDefinitionsToken.getModelVariable(0),
      vertex, callback);
  }

  /**
   * Check flow branch test condition state object.
   * @param test flow branch test condition state object
   * @param vertex state vertex
   * @param token  token
   * @param callback verification callback data interface
   */
  public void verify(NdPromFlowBranchTestCondition test,
                     NdStateVertex vertex,
                     NdToken token,
                     NdToken incomingToken,
                     NdVerifierCallback callback) {
    if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
      NdVerifierLog.trace(COMPONENT_ID, "Flow Branch Test Condition");
    }
    NdReachingDefinitionsToken reachingDefinitionsToken =
      (NdReachingDefinitionsToken) token;
    reportVariableAnomaly(
      reachingDefinitionsToken,
      reachingDefinitionsToken.getModelVariable(0),
      vertex, callback);
  }

  /**
   * Check actual state object for a variable definition.
   * @param arg actual state object
   * @param vertex state vertex
   * @param token verification token
   * @param callback anomaly collector
   */
  public void verify(NdPromSrlArg arg,
                     NdStateVertex vertex,
                     NdToken token,
                     NdToken incomingToken,
                     NdVerifierCallback callback) {
    if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
       NdVerifierLog.trace(COMPONENT_ID, "Actual parameter");
    }
    NdReachingDefinitionsToken reachingDefinitionsToken =
      (NdReachingDefinitionsToken) token;
    // An actual argument checks only model variable 0. Whether the name contains a dot only
    // changes the qualified flag given to getAnomaly.
    reportVariableAnomaly(
      reachingDefinitionsToken,
      reachingDefinitionsToken.getModelVariable(0),
      vertex, callback);
  }

  /**
   * Check property state object for a variable read.
   * @param property property state object
   * @param vertex state vertex
   * @param token verification token
   * @param callback anomaly collector
   */
  public void verify(NdPromSrlMemberProperty property,
                     NdStateVertex vertex,
                     NdToken token,
                     NdToken incomingToken,
                     NdVerifierCallback callback) {
    if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
      NdVerifierLog.trace(COMPONENT_ID, "Property");
    }
    NdReachingDefinitionsToken reachingDefinitionsToken =
      (NdReachingDefinitionsToken) token;
    // A property read checks model variable 0 like an argument. A dotted name such as "a.b" is
    // reported as qualified.
    reportVariableAnomaly(
      reachingDefinitionsToken,
      reachingDefinitionsToken.getModelVariable(0),
      vertex, callback);
  }

  /** All anomalies in this class */
  public static final NdAnomalyType[] SUPPORTED_ANOMALIES =
    {NdReachingDefinitionsToken.VARIABLE_USE_BEFORE_DEF,
     NdReachingDefinitionsToken.VARIABLE_POSSIBLE_USE_BEFORE_DEF};
}
