/*
 * Models a flow decision node: the common entity fields plus an array of generic decision
 * branches, where each entry may be a single branch or a branch instance list. It reuses the base
 * entity's separator-driven parsing and appends one field holding all branches.
 * NdInfoSerializationSupport restores and encodes those branches one by one, with this decision as
 * their container.
 */
package com.quarilix.template.metaphor.ruleflow;

public class NdFlowDecisionInfo extends NdFlowEntityInfo
                                 implements NdMetaphorFlowDecision {
   // ------------------------------------------------------------------------
   // Constants

   static final String CLASS_ID_KEY = "__ND_DECISION_CLASS__";
   private static final String SEPARATOR_KEY = "__ND_DECISION_SEP__";
   private static final String GENERIC_BRANCH_SEPARATOR_KEY = "__GENERIC_BRANCH__";

   // ------------------------------------------------------------------------
   // Data - serializable members

   NdFlowGenericDecisionBranchInfo[] decisionBranches;

   // ------------------------------------------------------------------------
   // Constructors

   NdFlowDecisionInfo(NdFlowInfo parentFlow) {
      super(parentFlow);
   }

   public NdFlowDecisionInfo(String serializedNdFlowDecision, NdFlowInfo parentFlow) {
      super(serializedNdFlowDecision, parentFlow);
   }

   // ------------------------------------------------------------------------
   // NdMetaphorFlowDecision implementation

   public NdMetaphorFlowGenericDecisionBranch[] getDecisionBranches() {
      NdMetaphorFlowGenericDecisionBranch[] values = new NdMetaphorFlowGenericDecisionBranch[decisionBranches.length];
      System.arraycopy(decisionBranches, 0, values, 0, decisionBranches.length);

      return values;
   }

   // ------------------------------------------------------------------------
   // Serialization

   protected String getSeparator() {
      return SEPARATOR_KEY;
   }

   protected String getClassId() {
      return CLASS_ID_KEY;
   }

   protected int initialize(String[] fields) {
      int offset = super.initialize(fields);

      // The fourth field, index 3 after name, comment and diffType, holds all branches. Returning
      // offset 4 lets a subclass continue reading from there.
      String[] branchStrings = NdInfoSerializationSupport.splitDepthTokens
                                                    (fields[offset++],
                                                     GENERIC_BRANCH_SEPARATOR_KEY);
      decisionBranches = new NdFlowGenericDecisionBranchInfo[branchStrings.length];
      for(int i = 0; i < branchStrings.length; i++) {
         decisionBranches[i] = NdInfoSerializationSupport.restoreDecisionBranch
                                                                 (branchStrings[i],
                                                                  this);
      }

      return offset;
   }

   protected void serializeValue(StringBuffer buffer, int level, String separator) {
      super.serializeValue(buffer, level, separator);

      // The branch field carries its own level__DEPTH__ prefix, like the other nested strings in
      // this package.
      buffer.append(separator);
      buffer.append(level);
      buffer.append("__DEPTH__");

      // Serialize generic decision branches
         separator = GENERIC_BRANCH_SEPARATOR_KEY + level + "__";
         // Reassigning the parameter changes only this method's copy, so a subclass that calls
         // super.serializeValue still holds the decision-level separator afterwards. At level 1,
         // branches are joined with __GENERIC_BRANCH__1__.
         for (int i = 0; i < decisionBranches.length; i++) {
            if (i > 0) {
               buffer.append(separator);
            }

            // Branches are encoded at the decision's own level rather than one deeper.
            buffer.append(NdInfoSerializationSupport.encodeDecisionBranch
                                                            (decisionBranches[i],
                                                             level));
         }
   }
}
