/*
 * Adds template-instance data (parameter name, path and template descriptor) to a flow decision,
 * and can link the decision to an entity instance list, which is not serialized. These fields
 * follow the decision's branch field in the serialized string, under this class's own separator
 * key and class id.
 */
package com.quarilix.template.metaphor.ruleflow;

public class NdFlowDecisionInstanceInfo extends NdFlowDecisionInfo
                                 implements NdFlowEntityInstanceInfo {
   // ------------------------------------------------------------------------
   // Constants

   static final String CLASS_ID_KEY3 = "__ND_DECISION_INST_CLASS__";
   /**
    * Being a compile-time constant, it can be used when the inherited constructor calls
    * getSeparator before this class's constructor runs. The instance fields likewise have no
    * initializers, which would otherwise overwrite what initialize stored.
    */
   private static final String SEPARATOR_KEY2 = "__ND_DECISION_INST_SEP__";

   // ------------------------------------------------------------------------
   // Data - serializable members

   String path;
   String parameterName;
   NdTemplateDescriptor templateDescriptor;

   // ------------------------------------------------------------------------
   // Transient members

   private NdFlowEntityInstanceListInfo containingInstanceListInfo;

   // ------------------------------------------------------------------------
   // Constructors

   NdFlowDecisionInstanceInfo(NdFlowInfo parentFlow) {
      super(parentFlow);
   }

   public NdFlowDecisionInstanceInfo(String serializedNdFlowDecision,
                                     NdFlowInfo parentFlow) {
      super(serializedNdFlowDecision, parentFlow);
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

   public NdFlowEntityInstanceListInfo getContainingInstanceListInfo() {
      return containingInstanceListInfo;
   }

   public void setContainingInstanceListInfo(NdFlowEntityInstanceListInfo containingInstanceListInfo) {
      this.containingInstanceListInfo = containingInstanceListInfo;
   }

   // ------------------------------------------------------------------------
   // Serialization

   protected String getSeparator() {
      return SEPARATOR_KEY2;
   }

   protected String getClassId() {
      return CLASS_ID_KEY3;
   }

   protected int initialize(String[] fields) {
      int offset = super.initialize(fields);

      // These are indices 4, 5 and 6, after name, comment, diffType and the branch field, so the
      // method returns 7.
      parameterName = fields[offset++];
      path = fields[offset++];
      templateDescriptor = new NdTemplateDescriptor(fields[offset++]);

      return offset;
   }

   protected void serializeValue(StringBuffer buffer, int level,
                                 String separator) {
      super.serializeValue(buffer, level, separator);

      // Uses the caller's separator, not the branch separator that the superclass assigned to its
      // own copy of the parameter.
      buffer.append(separator);
      buffer.append(parameterName);
      buffer.append(separator);
      buffer.append(path);
      buffer.append(separator);
      buffer.append(templateDescriptor.serialize());
   }
}
