package com.quarilix.verifier.dfa;

/**
 * The constant codes indicating DFA errors.
 *
 */
public interface NdDfaStrategyErrors {
  /**
   * Cannot evaluate a formula by DFA strategy
   *
   */
  String FORMULA_EVALUATING_ERROR = "FormulaEvaluationError";
  /**
   * Cannot evaluate Metaphor by DFA strategy
   *
   */
  String METAPHOR_EVALUATING_ERROR = "MetaphorEvaluationError";
  /**
   * An AssignmentSet is not supported by this strategy
   *
   */
  String ASSIGNMENT_SET_NOT_SUPPORTED = "AssignmentSetNotSupported";
}//interface NdDfaStrategyErrors
