/*
 * Base for relationship testers: it keeps the query primitive it serves and sends checkMatch to
 * that primitive, so subclasses only decide which candidates to test and when.
 */
package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.template.repository.query.NdRomQueryException;

public abstract class NdPromAbstractXRefRelationshipTester implements NdPromXRefRelationshipTester {
   private NdPromAbstractXRefQueryPrimitive queryPrimitive;

   public NdPromAbstractXRefRelationshipTester(NdPromAbstractXRefQueryPrimitive aQueryPrimitive) {
      this.queryPrimitive = aQueryPrimitive;
   }

   public NdPromAbstractXRefQueryPrimitive getQueryPrimitive() {
      return this.queryPrimitive;
   }

   public boolean checkMatch(Object target, Object arg) throws NdRomQueryException {
      boolean isMatch = false;
      isMatch = this.getQueryPrimitive().checkMatch(target, arg);
      return isMatch;
   }
}
