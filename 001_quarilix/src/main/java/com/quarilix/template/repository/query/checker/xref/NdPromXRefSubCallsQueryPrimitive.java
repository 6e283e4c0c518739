/*
 * Base for the calls cross-reference primitives. It keeps a hasCrossRef flag that
 * checkCrossReference updates by passing each candidate and the current flag to the relationship
 * tester and storing the value that comes back. Construction and each resetCommand clear both the
 * flag and the tester, so each run starts with no reference found. Applicability accepts flow and
 * SRL entities, and matching is left to the parent primitive.
 */
package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.template.repository.objects.flow.NdPromFlowParameter;
import com.quarilix.template.repository.query.NdRomQueryException;

import java.util.Enumeration;
import java.util.Vector;

public abstract class NdPromXRefSubCallsQueryPrimitive extends NdPromAbstractXRefQueryPrimitive
{
   protected boolean hasCrossRef;

   public NdPromXRefSubCallsQueryPrimitive(NdPromAbstractXRefQueryPrimitive parentQueryPrimitive)
   {
      super(parentQueryPrimitive);
      resetState();
   }

   private void resetState()
   {
      hasCrossRef = false;
      setRelationshipTester(null);
   }

   protected void resetCommand(Object lowerLevel, Object upperLevel)
   {
      super.resetCommand(lowerLevel, upperLevel);
      resetState();
   }

   protected void checkCrossReference(Object object) throws NdRomQueryException
   {
      // The tester gets the flag so far and returns the new one, so the tester decides whether a
      // later miss clears an earlier hit.
      hasCrossRef = getRelationshipTester().checkCrossReference(object, hasCrossRef);
   }

   protected void checkCrossReferences(Object[] objects) throws NdRomQueryException
   {
       for (int i = 0, size = objects != null ? objects.length : 0; i < size; i++)
       {
           checkCrossReference(objects[i]);
       }
   }

   /**
    * Unlike the array overload, this one needs a non-null Vector.
    */
   protected void checkCrossReferences(Vector objects) throws NdRomQueryException
   {
      Enumeration elements = objects.elements();

      while (elements.hasMoreElements())
      {
         checkCrossReference(elements.nextElement());
      }
   }

   /**
    * Resolves each flow parameter's generic type name and records the result. A null array counts
    * as none.
    */
   protected void tryFindCallFromTypes(NdPromFlowParameter[] types) throws NdRomQueryException
   {
      for (int i = 0, length = types != null ? types.length : 0; i < length; i++)
      {
         NdPromFlowParameter type = types[i];
         checkCrossReference(lookupElement(type.getSrlGenericType()));
      }
   }

   public boolean isApplicable(Object target)
   {
      return NdPromXRefFlowCallsQueryPrimitive.isFlowEntity(target) || NdPromXRefSRLCallsQueryPrimitive.isSrlEntity(target);
   }

   public boolean checkMatch(Object upper, Object lower) throws NdRomQueryException
   {
     return getParentQueryPrimitive().checkMatch(upper, lower);
   }
}
