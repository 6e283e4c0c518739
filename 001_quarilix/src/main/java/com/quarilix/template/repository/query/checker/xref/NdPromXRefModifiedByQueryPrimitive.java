/*
 * Answers the modified-by question through an NdPromXRefModifiesQueryPrimitive delegate that has
 * this primitive as parent.
 */
package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.template.repository.objects.flow.NdPromFlowVariable;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlReasonCodeList;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariable;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableDeclaration;
import com.quarilix.template.repository.query.NdPromQuerySlot;
import com.quarilix.template.repository.query.NdPromQueryUtil;
import com.quarilix.template.repository.query.NdRomQueryContext;

/**
 * Determines if the target is modified by the argument.
 *
 */
public class NdPromXRefModifiedByQueryPrimitive
  extends NdPromXRefFlippedDelegateQueryPrimitive
{
  @Override
  protected NdPromAbstractXRefQueryPrimitive createDelegate()
  {
    return new NdPromXRefModifiesQueryPrimitive(this);
  }

  @Override
  public boolean isApplicable(Object target)
  {
    // Accepts flow variables, classes that are not enumerations, SRL named objects, variables and
    // declarations, properties that are not enumeration items, reason code lists and query slots.
    return target instanceof NdPromFlowVariable
      || NdPromQueryUtil.instanceOfClassNotEnumeration(target)
      || target instanceof NdPromSrlNamedObject
      || target instanceof NdPromSrlVariable
      || target instanceof NdPromSrlVariableDeclaration
      || NdPromQueryUtil.instanceOfPropertyNotEnumerationItem(target)
      || target instanceof NdPromSrlReasonCodeList
      || target instanceof NdPromQuerySlot;
  }

  @Override
  public void resetForQuery(NdRomQueryContext queryContext)
  {
    super.resetForQuery(queryContext);

    // Forwarding the context lets the delegate reset its own SRL and flow sub-primitives for the
    // same query.
    getDelegateQueryPrimitive().resetForQuery(queryContext);
  }
}
