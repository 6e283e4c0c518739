/*
 * Runs a primitive's traversal once for each pair of primitive and target, and caches the
 * candidates it reports in the query manager's cache manager. In mode 0 (caching),
 * checkCrossReference only collects candidates. In mode 1 (checking), it tests each candidate
 * against the argument. After the traversal, the argument is matched against the collected list,
 * whether that list was just built or came from the cache.
 */
package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.template.repository.query.NdRomDefaultQueryManager;
import com.quarilix.template.repository.query.NdRomQueryException;

import java.util.Enumeration;
import java.util.Vector;

public class NdPromXRefCachingRelationshipTester extends NdPromAbstractXRefRelationshipTester {
   public static final int MODE_CACHING = 0;
   public static final int MODE_CHECKING = 1;
   private int mode;
   /**
    * Replaced on every execution, either by the cached vector or by a new vector that is then
    * stored in the cache, so it is shared with the cache.
    */
   private Vector potentialArgs = new Vector();

   public NdPromXRefCachingRelationshipTester(NdPromAbstractXRefQueryPrimitive queryPrimitive) {
      super(queryPrimitive);
   }

   public NdPromXRefCachingRelationshipTester() {
      this((NdPromAbstractXRefQueryPrimitive)null);
   }

   /**
    * Skips null values, duplicates, and every candidate when the primitive's
    * canAddPotentialArgument returns false.
    */
   private void addPotentialArgument(Object potentialArgument) {
      if(potentialArgument != null && !this.potentialArgs.contains(potentialArgument) && this.getQueryPrimitive().canAddPotentialArgument()) {
         this.potentialArgs.addElement(potentialArgument);
      }

   }

   /**
    * Returns true at the first candidate where checkMatch(candidate, argument) holds; an empty
    * list gives false.
    */
   private boolean matchesPotentialArgument(Object argument) throws NdRomQueryException {
      boolean isMatch = false;
      Enumeration potentialArgsEnum = this.potentialArgs.elements();

      while(potentialArgsEnum.hasMoreElements()) {
         Object potentialArgument = potentialArgsEnum.nextElement();
         if(this.checkMatch(potentialArgument, argument)) {
            isMatch = true;
            break;
         }
      }

      return isMatch;
   }

   public int getType() {
      return 0;
   }

   public NdPromXRefRelationshipTester makeShallowCopy(NdPromAbstractXRefQueryPrimitive queryPrimitive) {
      return new NdPromXRefCachingRelationshipTester(queryPrimitive);
   }

   /**
    * In checking mode, a true isMatch passed in is kept without calling checkMatch again.
    */
   public boolean checkCrossReference(Object possibleTarget, boolean isMatch) throws NdRomQueryException {
      if(this.mode == 1) {
         if(!isMatch) {
            isMatch = this.checkMatch(possibleTarget, this.getQueryPrimitive().getArgument());
         }
      } else {
         this.addPotentialArgument(possibleTarget);
      }

      return isMatch;
   }

   public boolean executeQueryPrimitiveInternal(Object argument) throws NdRomQueryException {
      boolean isMatch = false;
      NdPromAbstractXRefQueryPrimitive queryPrimitive = this.getQueryPrimitive();
      Object target = queryPrimitive.getTarget();
      // The query manager must be an NdRomDefaultQueryManager. A null result means this primitive
      // and target have not been traversed yet.
      this.potentialArgs = ((NdRomDefaultQueryManager)queryPrimitive.getQueryContext().getQueryManager()).getCacheManager().lookupPotentialArgs(queryPrimitive, target);
      if(this.potentialArgs == null) {
         this.mode = 0;
         this.potentialArgs = new Vector();
      } else {
         this.mode = 1;
      }

      if(this.mode == 0) {
         // The boolean result of executeInternal is not used; only the candidates collected during
         // the traversal count.
         this.getQueryPrimitive().executeInternal();
         this.mode = 1;
         ((NdRomDefaultQueryManager)queryPrimitive.getQueryContext().getQueryManager()).getCacheManager().addPotentialArgs(queryPrimitive, target, this.potentialArgs);
      }

      isMatch = this.matchesPotentialArgument(argument);
      return isMatch;
   }

   /**
    * Also true before the first execution, because mode starts at 0.
    */
   public boolean isCaching() {
      return this.mode == 0;
   }
}
