/*
 * Asks the inherits question through a delegate from createDelegate: an
 * NdPromXRefInheritsQueryPrimitive given this primitive as parent; only rules are applicable
 * targets.
 */
package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.template.repository.objects.rules.NdPromSrlRule;

/**
 * Determines if the target rule is inherited by the argument.
 *
 */
public class NdPromXRefInheritedByQueryPrimitive
        extends NdPromXRefFlippedDelegateQueryPrimitive
{

    protected NdPromAbstractXRefQueryPrimitive createDelegate()
    {
        return new NdPromXRefInheritsQueryPrimitive( this );
    }

    public boolean isApplicable(Object target)
    {
        return target instanceof NdPromSrlRule;
    }
}
