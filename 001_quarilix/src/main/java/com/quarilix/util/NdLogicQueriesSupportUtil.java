/*
 * Reports whether the query interpreter class can be found by this package's class loader, using
 * the shared probe in NdSmartFormsSupportUtil, which does not initialize the class.
 */
package com.quarilix.util;

/**
 * Tells whether the logic queries support (the verifier's query language) is part of the
 * program (its classes can be loaded).
 */
public class NdLogicQueriesSupportUtil
{
    public static boolean isLogicQueriesSupportAvailable()
    {
        return NdSmartFormsSupportUtil.isLoadable("com.quarilix.verifier.query.interpreter.QueryInterpreter2");
    }
}
