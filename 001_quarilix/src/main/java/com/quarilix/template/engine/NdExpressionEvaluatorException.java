/*
 * Wraps a failure raised while evaluating an expression. The message joins the expression text
 * with the cause's own message, so cause must be non-null by the time getMessage runs.
 */
package com.quarilix.template.engine;

public class NdExpressionEvaluatorException extends NdTemplateException {

  /**
   * @serial
   */
  private Throwable cause;

  /**
   * @serial
   */
  private String expression;

  NdExpressionEvaluatorException (Throwable cause, String expression) {
    this.cause = cause;
    this.expression = expression;
  }

  public String getMessage () {
    return NdStrings.format2("ErrorCompilingConditionalBlock", this.expression, this.cause.getMessage());
  }

}
