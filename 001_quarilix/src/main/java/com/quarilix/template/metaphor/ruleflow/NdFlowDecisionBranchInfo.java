/*
 * Holds one branch of a flow decision: a test string, the flow it leads to and a diff type, and
 * turns it into a depth-tagged string and back. The string constructor splits its input on the key
 * from getSeparator and passes the fields to initialize. serialize writes a level prefix and then
 * calls serializeValue. Both sides must agree on field order, and subclasses extend the format by
 * overriding those methods and appending fields after the base ones.
 */
package com.quarilix.template.metaphor.ruleflow;

public class NdFlowDecisionBranchInfo implements NdMetaphorFlowDecisionBranch,
                                                 NdFlowGenericDecisionBranchInfo {
   // ------------------------------------------------------------------------
   // Constants

   static final String CLASS_ID_KEY = "__ND_DECISION_BRANCH_CLASS__";
   private static final String SEPARATOR_KEY = "__ND_DECISION_BRANCH_SEP__";

   // ------------------------------------------------------------------------
   // Data - serializable members

   NdFlowInfo flow;
   String test;
   int diffType;

   // ------------------------------------------------------------------------
   // Transient members

   private NdFlowDecisionInfo containingFlowDecision;

   // ------------------------------------------------------------------------
   // Constructors

   NdFlowDecisionBranchInfo(NdFlowDecisionInfo containingFlowDecision) {
      this.containingFlowDecision = containingFlowDecision;

      // A branch built in memory starts with diffType -1; the deserializing constructor takes it
      // from the third field instead.
      diffType = -1;
   }

   public NdFlowDecisionBranchInfo(String serializedFlowDecisionBranch,
                                   NdFlowDecisionInfo containingFlowDecision) {
      this.containingFlowDecision = containingFlowDecision;

      // getSeparator and initialize are resolved on the runtime subclass before that subclass's
      // constructor body runs. Subclass fields set in initialize must therefore have no
      // initializers, or those would overwrite the parsed values.
      String[] fields = NdInfoSerializationSupport.splitDepthTokens
                                                    (serializedFlowDecisionBranch,
                                                     getSeparator());
      initialize(fields);
   }

   // ------------------------------------------------------------------------
   // NdMetaphorFlowDecisionBranch implementation

   public NdMetaphorFlow getFlow() {
      return flow;
   }

   void setFlow(NdFlowInfo flow) {
      this.flow = flow;
   }

   public String getTest() {
      return test;
   }

   void setTest(String test) {
      this.test = test;
   }

   public int getDiffType() {
      return diffType;
   }

   public NdMetaphorFlowDecision getContainingFlowDecision() {
      return containingFlowDecision;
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
      int offset = 0;

      // Reads in the order serializeValue writes: test, nested flow, diffType. The returned value
      // is 3, the index where a subclass continues reading.
      test = fields[offset++];
      flow = new NdFlowInfo(fields[offset++], this);
      diffType = Integer.parseInt(fields[offset++]);

      return offset++;
   }

   String serialize(int level) {
      String separator = getSeparator() + level + "__";
      StringBuffer buffer = new StringBuffer();
      buffer.append(level);
      buffer.append("__DEPTH__");
      serializeValue(buffer, level, separator);

      return buffer.toString();
   }

   protected void serializeValue(StringBuffer buffer, int level,
                                 String separator) {
      buffer.append(test);
      buffer.append(separator);
      // The nested flow is written one level deeper. A branch at level 2 joins its own fields with
      // __ND_DECISION_BRANCH_SEP__2__, while the flow inside it is serialized at level 3.
      buffer.append(flow.serialize(++level));
      buffer.append(separator);
      buffer.append(diffType);
   }
}
