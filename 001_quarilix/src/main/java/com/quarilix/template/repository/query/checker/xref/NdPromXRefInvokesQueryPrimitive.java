/*
 * Reports that the target invokes the argument when the calls primitive matches, or otherwise when
 * the triggers primitive does. Both sub-primitives take this one as parent, and resetCommand and
 * resetForQuery forward to both so they share target, argument and context.
 */
package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.template.repository.query.NdRomQueryContext;
import com.quarilix.template.repository.query.NdRomQueryException;

/**
 * Determines if the target invokes the argument, either by calling it or by triggering it.
 *
 */
public class NdPromXRefInvokesQueryPrimitive extends NdPromAbstractXRefQueryPrimitive
{
    private NdPromAbstractXRefQueryPrimitive callsPrimitive = new NdPromXRefCallsQueryPrimitive(
            this );
    private NdPromAbstractXRefQueryPrimitive triggersPrimitive = new NdPromXRefTriggersQueryPrimitive(
            this );

    protected void resetCommand(Object target, Object argument)
    {
        super.resetCommand( target, argument );

        callsPrimitive.resetCommand( target, argument );
        triggersPrimitive.resetCommand( target, argument );
    }

    protected boolean executeInternal() throws NdRomQueryException
    {
        int index = 0;

        Object target = getTarget();
        // The triggers check runs only when the calls check returns false.
        boolean result = callsPrimitive.execute( target, getArgument() );
        if( !result )
        {
            result = triggersPrimitive.execute( target, getArgument() );
        }

        return result;
    }

    public void replaceRelationshipTester(NdPromXRefRelationshipTester replacement)
    {
        // The calls primitive uses the two-argument form, which also receives that same primitive,
        // while triggers uses the one-argument form.
        callsPrimitive.replaceRelationshipTester( replacement, callsPrimitive );
        triggersPrimitive.replaceRelationshipTester( replacement );
    }

    public void resetForQuery(NdRomQueryContext context)
    {
        super.resetForQuery( context );

        callsPrimitive.resetForQuery( context );
        triggersPrimitive.resetForQuery( context );
    }

    public boolean isApplicable(Object target)
    {
        // A target qualifies if either sub-primitive accepts it.
        return callsPrimitive.isApplicable( target ) || triggersPrimitive.isApplicable( target );
    }

    public boolean checkMatch(Object arg, Object potentialArg) throws NdRomQueryException
    {
        return false;
    }
}
