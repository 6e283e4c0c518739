/*
 * Base for primitives made of one SRL sub-primitive and one flow sub-primitive. Both constructors
 * call initialize(), which must set both sub-primitives, or the other methods fail on null.
 * initialize() runs from this constructor, before the subclass's own field initializers.
 * resetCommand gives both sub-primitives the same target and argument. executeInternal tries the
 * SRL side first, and isApplicable accepts a target that either side accepts.
 */
package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.template.repository.query.NdRomQueryException;

public abstract class NdPromXRefCompositeQueryPrimitive extends NdPromAbstractXRefQueryPrimitive {
   private NdPromAbstractXRefQueryPrimitive subSrlQueryPrimitive;
   private NdPromAbstractXRefQueryPrimitive subFlowQueryPrimitive;

   public NdPromXRefCompositeQueryPrimitive() {
      this.initialize();
   }

   public NdPromXRefCompositeQueryPrimitive(NdPromAbstractXRefQueryPrimitive anotherQueryPrimitive) {
      super(anotherQueryPrimitive);
      this.initialize();
   }

   protected abstract void initialize();

   /**
    * The sub-primitives need their own copies, because executeInternal runs them directly and does
    * not go through their execute.
    */
   protected void resetCommand(Object target, Object argument) {
      super.resetCommand(target, argument);
      this.subSrlQueryPrimitive.resetCommand(target, argument);
      this.subFlowQueryPrimitive.resetCommand(target, argument);
   }

   protected boolean executeInternal() throws NdRomQueryException {
      byte result = 0;
      // The flow sub-primitive runs only when the SRL sub-primitive reports no match.
      boolean isMatch = this.subSrlQueryPrimitive.executeInternal();
      if(!isMatch) {
         isMatch = this.subFlowQueryPrimitive.executeInternal();
      }

      return isMatch;
   }

   protected void setSubSrlQueryPrimitive(NdPromAbstractXRefQueryPrimitive subSrlQueryPrimitive) {
      this.subSrlQueryPrimitive = subSrlQueryPrimitive;
   }

   protected NdPromAbstractXRefQueryPrimitive getSubSrlQueryPrimitive() {
      return this.subSrlQueryPrimitive;
   }

   protected void setSubFlowQueryPrimitive(NdPromAbstractXRefQueryPrimitive subFlowQueryPrimitive) {
      this.subFlowQueryPrimitive = subFlowQueryPrimitive;
   }

   protected NdPromAbstractXRefQueryPrimitive getSubFlowQueryPrimitive() {
      return this.subFlowQueryPrimitive;
   }

   public boolean isApplicable(Object target) {
      return this.subSrlQueryPrimitive.isApplicable(target) || this.subFlowQueryPrimitive.isApplicable(target);
   }
}
