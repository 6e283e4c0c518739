/*
 * Checked syntax error that builds its text once, at construction. Callers read that text through
 * getFormattedMessage, because getMessage is not overridden and so stays null.
 */
package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdRepositoryItemReference;

public class NdIllegalSyntaxException extends Exception {

  private String formattedMessage;


  NdIllegalSyntaxException (String message, NdRepositoryItemReference template, String partialExpr) {
    // For example, message "Bad", template T and expression "x +" give "Bad[T[x +]]".
    this.formattedMessage = message + "[" + template + "[" + partialExpr + "]]";
  }

  /**
   * Here the entity name and the template sit inside one bracket pair, separated by a colon.
   */
  NdIllegalSyntaxException (String message, String entityName, NdRepositoryItemReference template) {
    this.formattedMessage = message + "[" + entityName + ":" + template + "]";
  }

  String getFormattedMessage () {
    return this.formattedMessage;
  }
}
