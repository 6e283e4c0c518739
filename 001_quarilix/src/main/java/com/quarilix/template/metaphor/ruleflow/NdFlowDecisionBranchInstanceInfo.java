/*
 * Extends a decision branch with a parameter name, path and template descriptor, stored after the
 * base branch fields in the same string under its own separator key and class id. It can also
 * point to the instance list that contains it. That link is not serialized; the list sets it when
 * it deserializes its branches.
 */
package com.quarilix.template.metaphor.ruleflow;

public class NdFlowDecisionBranchInstanceInfo extends NdFlowDecisionBranchInfo
                                              implements NdInstanceInfo {
   // ------------------------------------------------------------------------
   // Constants

   static final String CLASS_ID_KEY2 = "__ND_DECISION_BRANCH_INST_CLASS__";
   /**
    * A static compile-time constant, so it is already available when the inherited constructor
    * calls getSeparator, before this class's constructor body runs.
    */
   private static final String SEPARATOR_KEY = "__ND_DECISION_BRANCH_INST_SEP__";

   // ------------------------------------------------------------------------
   // Data - serializable members

   String path;
   String parameterName;
   NdTemplateDescriptor templateDescriptor;

   // ------------------------------------------------------------------------
   // Transient members

   private NdFlowDecisionBranchInstanceListInfo containingInstanceListInfo;

   // ------------------------------------------------------------------------
   // Constructors

   public NdFlowDecisionBranchInstanceInfo(NdFlowDecisionInfo containingFlowDecision) {
      super(containingFlowDecision);
   }

   public NdFlowDecisionBranchInstanceInfo(String serializedFlowDecisionBranch,
                                           NdFlowDecisionInfo containingFlowDecision) {
      super(serializedFlowDecisionBranch, containingFlowDecision);
   }

   // ------------------------------------------------------------------------
   // NdInstanceInfo implementation

   public String getParameterName() {
      return parameterName;
   }

   public String getPath() {
      return path;
   }

   public NdTemplateDescriptor getTemplateDescriptor() {
      return templateDescriptor;
   }

   public NdFlowDecisionBranchInstanceListInfo getContainingInstanceListInfo() {
      return containingInstanceListInfo;
   }

   void setContainingInstanceListInfo(NdFlowDecisionBranchInstanceListInfo containingInstanceListInfo) {
      this.containingInstanceListInfo = containingInstanceListInfo;
   }

   // ------------------------------------------------------------------------
   // Serialization

   protected String getSeparator() {
      return SEPARATOR_KEY;
   }

   protected String getClassId() {
      return CLASS_ID_KEY2;
   }

   protected int initialize(String[] fields) {
      // The base fields occupy indices 0 to 2, so these reads take 3, 4 and 5, and the method
      // returns 6. The order must match serializeValue below.
      int offset = super.initialize(fields);

      parameterName = fields[offset++];
      path = fields[offset++];
      templateDescriptor = new NdTemplateDescriptor(fields[offset++]);

      return offset++;
   }

   protected void serializeValue(StringBuffer buffer, int level,
                                 String separator) {
      super.serializeValue(buffer, level, separator);

      // The extra fields reuse the level-suffixed separator passed in for the base fields, so a
      // branch at level 1 continues as diffType, then __ND_DECISION_BRANCH_INST_SEP__1__, then
      // parameterName.
      buffer.append(separator);
      buffer.append(parameterName);
      buffer.append(separator);
      buffer.append(path);
      buffer.append(separator);
      buffer.append(templateDescriptor.serialize());
   }
}
