/*
 * Describes the setting a query runs in: its target, scope, class-loading context, owning manager,
 * category, and whether one item may yield several results.
 */
package com.quarilix.template.repository.query;

import com.quarilix.util.NdClassLoadingContext;

public interface NdRomQueryContext {
   /**
    * Codes accepted by setExecutionType and returned by getExecutionType.
    */
   int EXEC_TYPE_SYNCHRONOUS = 0;
   int EXEC_TYPE_ASYNCHRONOUS = 1;

   NdClassLoadingContext getClassLoadingContext();

   Object getTarget();

   Object getScope();

   int getExecutionType();

   NdRomQueryManager getQueryManager();

   void setExecutionType(int executionType);

   String getCategory();

   void setCategory(String category);

   boolean isMultipleResultsPerItem();

   void setMultipleResultsPerItem(boolean multipleResultsPerItem);
}
