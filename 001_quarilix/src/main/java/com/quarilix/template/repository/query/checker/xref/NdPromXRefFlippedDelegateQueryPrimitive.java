/*
 * Query primitive that forwards its work to a delegate built by the subclass. It swaps target and
 * argument in execute and resetCommand so that the delegate answers the reverse relationship.
 */
package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.template.repository.query.NdRomQueryException;

public abstract class NdPromXRefFlippedDelegateQueryPrimitive extends NdPromAbstractXRefQueryPrimitive {

    private NdPromAbstractXRefQueryPrimitive delegate;

    public NdPromXRefFlippedDelegateQueryPrimitive() {

        // createDelegate runs inside this constructor, before subclass field initializers, so
        // implementations must not rely on subclass fields.
        delegate = createDelegate();
    }

    protected abstract NdPromAbstractXRefQueryPrimitive createDelegate();

    public boolean execute(Object obj, Object args) throws NdRomQueryException {

        return delegate.execute(args, obj);
    }

    protected boolean executeInternal() throws NdRomQueryException {

        return delegate.executeInternal();
    }

    protected void resetCommand(Object target, Object arg) {

        delegate.resetCommand(arg, target);
    }

    protected NdPromAbstractXRefQueryPrimitive getDelegateQueryPrimitive() {

        return delegate;
    }

    /**
     * Arguments pass through in the same order here; only execute and resetCommand swap them.
     */
    public boolean checkMatch(Object objSubject, Object objArgument) throws NdRomQueryException {

        return delegate.checkMatch(objSubject, objArgument);
    }
}
