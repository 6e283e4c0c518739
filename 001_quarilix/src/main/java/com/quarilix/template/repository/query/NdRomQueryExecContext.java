/*
 * Pairs a query context with a cancel flag that callers can set and poll.
 */
package com.quarilix.template.repository.query;

public interface NdRomQueryExecContext {
   NdRomQueryContext getQueryContext();

   boolean isCancelRequested();

   void setCancelRequested(boolean cancelRequested);
}
