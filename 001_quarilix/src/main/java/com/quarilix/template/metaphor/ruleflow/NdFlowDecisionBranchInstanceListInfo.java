/*
 * Groups decision branch instances under one parameter, together with count, minimum and maximum
 * values and a set of allowed template descriptors, and turns the whole group into a string and
 * back. The string constructor parses seven fields, rebuilds each branch instance through
 * NdInfoSerializationSupport and points each one back to this list. serialize writes the same
 * seven fields in the same order. Unlike the single-branch classes, this format is written out
 * directly instead of through overridable getSeparator and initialize methods.
 */
package com.quarilix.template.metaphor.ruleflow;

import com.quarilix.util.hmi.NdHmiSerializer;

public class NdFlowDecisionBranchInstanceListInfo implements NdFlowGenericDecisionBranchInfo,
                                                             NdInstanceInfo {
   // ------------------------------------------------------------------------
   // Constants

   static final String CLASS_ID_KEY = "__ND_DECISION_BRANCH_INST_LIST_CLASS__";
   private static final String LIST_SEPARATOR_KEY = "__ND_DECISION_BRANCH_INST_LIST__";
   private static final String BRANCH_INSTANCE_SEPARATOR_KEY = "__BRANCH_INST__";
   private static final String TEMPLATE_SEPARATOR_KEY = "__TEMPLATE__";

   // ------------------------------------------------------------------------
   // Data - serializable members

   NdFlowDecisionBranchInstanceInfo[] branchInstances;

   /**
    * Stored and serialized as given; nothing here ties count to the length of branchInstances.
    */
   int count;
   int minimum;
   int maximum;
   String path;
   String parameterName;
   NdTemplateDescriptor[] allowedTemplateDescriptors;

   // ------------------------------------------------------------------------
   // Transient members

   private NdFlowDecisionInfo containingFlowDecision;

   // ------------------------------------------------------------------------
   // Constructors

   NdFlowDecisionBranchInstanceListInfo(NdFlowDecisionInfo containingFlowDecision) {
      this.containingFlowDecision = containingFlowDecision;
   }

   public NdFlowDecisionBranchInstanceListInfo(String serializedBranchInstanceList,
                                               NdFlowDecisionInfo containingFlowDecision) {
      // deserialize receives the decision as a parameter because the field is only assigned on the
      // next line.
      deserialize(serializedBranchInstanceList, containingFlowDecision);
      this.containingFlowDecision = containingFlowDecision;
   }

   // ------------------------------------------------------------------------
   // NdFlowGenericDecisionBranchInfo implementation

   public NdFlowDecisionBranchInstanceInfo[] getFlowDecisionBranches() {
      // Returns a new array, so callers cannot replace or reorder the stored entries, though the
      // branch objects themselves are shared. branchInstances must already be set, and here only
      // the deserializing constructor sets it.
      NdFlowDecisionBranchInstanceInfo[] values = new NdFlowDecisionBranchInstanceInfo[branchInstances.length];
      System.arraycopy(branchInstances, 0, values, 0, branchInstances.length);

      return values;
   }

   // ------------------------------------------------------------------------
   // NdInstanceInfo implementation

   public String getPath() {
      return path;
   }

   public String getParameterName() {
      return parameterName;
   }

   public NdTemplateDescriptor getTemplateDescriptor() {
      // Always null for a list; the permitted templates are available from
      // getAllowedTemplateDescriptors.
      return null;
   }

   public NdTemplateDescriptor[] getAllowedTemplateDescriptors() {
      NdTemplateDescriptor[] values = new NdTemplateDescriptor[allowedTemplateDescriptors.length];
      System.arraycopy(allowedTemplateDescriptors, 0, values, 0,
                       allowedTemplateDescriptors.length);

      return values;
   }

   public int getCount() {
      return count;
   }

   public int getMinimum() {
      return minimum;
   }

   public int getMaximum() {
      return maximum;
   }

   public NdMetaphorFlowDecision getContainingFlowDecision() {
      return containingFlowDecision;
   }

   // ------------------------------------------------------------------------
   // Helper methods

   private void deserialize(String serializedBranchInstanceList,
                            NdFlowDecisionInfo containingDecision) {
      String[] listFields = NdInfoSerializationSupport.splitDepthTokens
                                                          (serializedBranchInstanceList,
                                                           LIST_SEPARATOR_KEY);
      NdHmiSerializer serializer = new NdHmiSerializer();
      // Fields 0 to 4 are count, minimum, maximum, path and parameterName. Field 5 holds every
      // branch instance and field 6 every template descriptor, matching the order serialize
      // writes.
      count = serializer.deserializeInteger(listFields[0]);
      minimum = serializer.deserializeInteger(listFields[1]);
      maximum = serializer.deserializeInteger(listFields[2]);
      path = listFields[3];
      parameterName = listFields[4];

      // Generate array of NdFlowDecisionBranchInstanceInfo elements
      String[] branchInstanceStrings = NdInfoSerializationSupport.splitDepthTokens
                                    (listFields[5], BRANCH_INSTANCE_SEPARATOR_KEY);
      branchInstances = new NdFlowDecisionBranchInstanceInfo[branchInstanceStrings.length];
      for(int i = 0; i < branchInstanceStrings.length; i++) {
         // The cast requires each restored branch to be an NdFlowDecisionBranchInstanceInfo; any
         // other branch type throws ClassCastException.
         branchInstances[i] = (NdFlowDecisionBranchInstanceInfo)NdInfoSerializationSupport.restoreDecisionBranch
                                                             (branchInstanceStrings[i],
                                                              containingDecision);
         branchInstances[i].setContainingInstanceListInfo(this);
      }

      // Generate array of NdTemplateDescriptor elements.
      String[] templateStrings = serializer.tokenizeString
                                  (listFields[6], TEMPLATE_SEPARATOR_KEY, true);
      allowedTemplateDescriptors = new NdTemplateDescriptor[templateStrings.length];
      for(int i = 0; i < templateStrings.length; i++) {
         allowedTemplateDescriptors[i] = new NdTemplateDescriptor(templateStrings[i]);
      }
   }

   // ------------------------------------------------------------------------
   // Serialization

   String serialize(int level) {
      String separator = LIST_SEPARATOR_KEY + level + "__";
      StringBuffer buffer = new StringBuffer();
      buffer.append(level);
      buffer.append("__DEPTH__");

      buffer.append(count);
      buffer.append(separator);
      buffer.append(minimum);
      buffer.append(separator);
      buffer.append(maximum);
      buffer.append(separator);
      buffer.append(path);
      buffer.append(separator);
      buffer.append(parameterName);
      buffer.append(separator);

      // Serialize generic decision branch instances
      buffer.append(level);
      buffer.append("__DEPTH__");

      // The branch field gets its own depth prefix, and its entries are joined with a
      // level-suffixed key. At level 0, three branches become
      // 0__DEPTH__b1__BRANCH_INST__0__b2__BRANCH_INST__0__b3.
      String branchSeparator = BRANCH_INSTANCE_SEPARATOR_KEY + level + "__";
      for (int i = 0; i < branchInstances.length; i++) {
         if (i > 0) {
            buffer.append(branchSeparator);
         }

         // Each branch is encoded at the list's own level, not one deeper.
         buffer.append(NdInfoSerializationSupport.encodeDecisionBranch
                                                                (branchInstances[i],
                                                                 level));
      }
      // This separator is written even with no branches or templates, so serialize always emits
      // six list separators and therefore seven fields.
      buffer.append(separator);

      // Serialize allowed templates
      for (int i = 0; i < allowedTemplateDescriptors.length; i++) {
         if (i > 0) {
            buffer.append(TEMPLATE_SEPARATOR_KEY);
         }

         buffer.append(allowedTemplateDescriptors[i].serialize());
      }

      return buffer.toString();
   }
}
