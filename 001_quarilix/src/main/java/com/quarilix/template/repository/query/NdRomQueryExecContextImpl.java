/*
 * Holds the query context it was built with and a cancel flag that starts false.
 * setCancelRequested can raise or clear the flag at any time, and nothing here acts on it.
 */
package com.quarilix.template.repository.query;

public class NdRomQueryExecContextImpl implements NdRomQueryExecContext {
   private NdRomQueryContext queryContext;
   private boolean cancelRequested;

   public NdRomQueryExecContextImpl(NdRomQueryContext queryContext) {
      this.queryContext = queryContext;
      this.cancelRequested = false;
   }

   public NdRomQueryContext getQueryContext() {
      return this.queryContext;
   }

   public boolean isCancelRequested() {
      return this.cancelRequested;
   }

   public void setCancelRequested(boolean cancelRequested) {
      this.cancelRequested = cancelRequested;
   }
}
