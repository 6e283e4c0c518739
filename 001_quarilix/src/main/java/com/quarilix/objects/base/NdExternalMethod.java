/*
 * Adds the return type, the parameters and a run-time binding, which throws when only a model is
 * described.
 */
package com.quarilix.objects.base;

/**
 * A method of an external class.
 */
public interface NdExternalMethod extends NdExternalMember
{
    /**
     * The type of the value the method returns.
     */
    NdExternalTypeDescriptor getReturnType();

    NdExternalParameter[] getParameters();

    NdBoundExternalMethod getRuntimeBinding() throws NdObjectModelNotBoundException;
}
