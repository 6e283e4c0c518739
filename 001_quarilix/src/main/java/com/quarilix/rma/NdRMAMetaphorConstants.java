/*
 * Session attribute key prefixes for six editor kinds: decision table, score model, decision tree,
 * decision graph, code editor and ruleflow. Each kind has one key for its instance and one
 * read-only key, and every key ends with a colon.
 */
package com.quarilix.rma;

public interface  NdRMAMetaphorConstants {

  /**
   * These strings are the attribute names themselves, so changing one makes attributes stored
   * under the old value unreachable through this constant.
   */
  public static final String DECTABLE_INSTANCE_ATTRIBUTE_KEY = "com.quarilix.application.decTableInstance:";
  public static final String DECTABLE_INSTANCE_READ_ONLY_ATTRIBUTE_KEY = "com.quarilix.application.decTableInstance.readOnly:";

  public static final String SCOREMODEL_INSTANCE_ATTRIBUTE_KEY = "com.quarilix.application.ScoreModelInstance:";
  public static final String SCOREMODEL_INSTANCE_READ_ONLY_ATTRIBUTE_KEY = "com.quarilix.application.ScoreModelInstance.readOnly:";

  public static final String DECTREE_INSTANCE_ATTRIBUTE_KEY = "com.quarilix.application.decTreeInstance:";
  public static final String DECTREE_INSTANCE_READ_ONLY_ATTRIBUTE_KEY = "com.quarilix.application.decTreeInstance.readOnly:";
      
  public static final String DECGRAPH_INSTANCE_ATTRIBUTE_KEY = "com.quarilix.application.decGraphInstance:";
  public static final String DECGRAPH_INSTANCE_READ_ONLY_ATTRIBUTE_KEY = "com.quarilix.application.decGraphInstance.readOnly:";

  public static final String CODEEDITOR_INSTANCE_ATTRIBUTE_KEY = "com.quarilix.application.codeEditorInstance:";
  public static final String CODEEDITOR_INSTANCE_READ_ONLY_ATTRIBUTE_KEY = "com.quarilix.application.codeEditorInstance.readOnly:";

  public static final String RULEFLOW_INSTANCE_ATTRIBUTE_KEY = "com.quarilix.application.ruleflowInstance:";
  public static final String RULEFLOW_INSTANCE_READ_ONLY_ATTRIBUTE_KEY = "com.quarilix.application.ruleflowInstance.readOnly:";

}
