/*
 * Probes for optional components by looking a class up through this class's own loader without
 * initializing it; a missing class and a linkage failure both count as absent.
 */
package com.quarilix.util;

/**
 * Tells whether the smart forms support is part of the program (its classes can be loaded).
 */
public class NdSmartFormsSupportUtil
{
    public static boolean isSmartFormSupportAvailable()
    {
        return isLoadable("com.quarilix.smartforms.config.NdSmartFormsApplicationConfigLoader");
    }

    static boolean isLoadable(String className)
    {
        try
        {
            // Passing false for initialize means no static initializer of the probed class runs.
            Class.forName(className, false, NdSmartFormsSupportUtil.class.getClassLoader());
            return true;
        }
        catch (ClassNotFoundException e)
        {
            return false;
        }
        catch (LinkageError e)
        {
            return false;
        }
    }
}
