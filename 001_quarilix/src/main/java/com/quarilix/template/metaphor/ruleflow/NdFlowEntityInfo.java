/*
 * Abstract base for flow nodes that carry a name, comment and diff type. One constructor parses a
 * separated string and serialize writes one. Subclasses supply the separator key and class id, and
 * extend initialize and serializeValue, reading and appending their own fields after these three
 * in the same order.
 */
package com.quarilix.template.metaphor.ruleflow;

public abstract class NdFlowEntityInfo implements NdMetaphorFlowEntity,
                                                  NdFlowNodeInfo {
   // ------------------------------------------------------------------------
   // Data - serializable members

   String name;
   String comment;
   int diffType;

   // ------------------------------------------------------------------------
   // Transient members

   private NdFlowInfo parentFlow;

   // ------------------------------------------------------------------------
   // Constructors

   NdFlowEntityInfo(NdFlowInfo parentFlow) {
      this.parentFlow = parentFlow;

      diffType = -1;
   }

   NdFlowEntityInfo(String serializedFlowEntity, NdFlowInfo parentFlow) {
      this.parentFlow = parentFlow;

      // getSeparator and initialize resolve to the subclass before its constructor has run.
      // Subclasses therefore keep their separators as static constants and leave their parsed
      // fields without initializers.
      String[] fields = NdInfoSerializationSupport.splitDepthTokens
                                                     (serializedFlowEntity,
                                                      getSeparator());
      initialize(fields);
   }

   // ------------------------------------------------------------------------
   // NdMetaphorFlowEntity implementation

   public String getComment() {
      return comment;
   }

   public String getName() {
      return name;
   }

   public NdMetaphorFlow getParentFlow() {
      return parentFlow;
   }

   public int getDiffType() {
      return diffType;
   }

   // ------------------------------------------------------------------------
   // Serialization

   protected abstract String getSeparator();

   protected abstract String getClassId();

   protected int initialize(String[] fields) {
      int offset = 0;

      name = fields[offset++];
      comment = fields[offset++];
      // Integer.parseInt throws NumberFormatException if the third field is not an int. The method
      // returns 3, the next unread index.
      diffType = Integer.parseInt(fields[offset++]);

      return offset++;
   }

   String serialize(int level) {
      // At level 2, a subclass key __X__ gives the separator __X__2__, and the output begins with
      // 2__DEPTH__ followed by name, comment and diffType joined by that separator.
      String separator = getSeparator() + level + "__";
      StringBuffer buffer = new StringBuffer();
      buffer.append(level);
      buffer.append("__DEPTH__");
      serializeValue(buffer, level, separator);

      return buffer.toString();
   }

   protected void serializeValue(StringBuffer buffer, int level,
                                 String separator) {
      buffer.append(name);
      buffer.append(separator);
      buffer.append(comment);
      buffer.append(separator);
      buffer.append(diffType);
   }
}
