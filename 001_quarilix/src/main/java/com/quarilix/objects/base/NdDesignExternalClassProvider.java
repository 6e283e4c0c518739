/*
 * Adds to lookup by name a listing of every class the provider holds and their count, the
 * subclasses and implementing classes of a given class, and per-class flags marking support,
 * system, builtin, hidden and expert classes.
 */
package com.quarilix.objects.base;

import java.util.Enumeration;

/**
 * A class provider that lists its classes and tells how each is to be shown while rules are
 * written.
 */
public interface NdDesignExternalClassProvider extends NdExternalClassProvider
{
    /**
     * An enumeration of the {@link NdExternalClass}es this provider holds.
     */
    Enumeration getExternalClasses();

    int getNumExternalClasses();

    NdExternalClass[] getSubclasses(NdExternalClass cls);

    NdExternalClass[] getImplementingClasses(NdExternalClass cls);

    boolean isSupportClass(NdExternalClass cls);

    boolean isSystemClass(NdExternalClass cls);

    boolean isBuiltinClass(NdExternalClass cls);

    boolean isHiddenClass(NdExternalClass cls);

    boolean isExpertClass(NdExternalClass cls);
}
