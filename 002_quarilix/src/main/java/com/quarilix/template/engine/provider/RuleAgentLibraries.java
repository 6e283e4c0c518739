/*
 * Supplies the base support-libraries class with a class-loading context that is loaded by name
 * through reflection and instantiated on every construction. The class is not referenced directly,
 * so a failure to find it shows up only at run time, as an unchecked wrapper thrown from the
 * constructor.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.objects.base.NdSupportLibraries;
import com.quarilix.objects.base.SupportLibrariesBase;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdWrappedRuntimeException;

public class RuleAgentLibraries extends SupportLibrariesBase implements NdSupportLibraries
{
    private static final String contextClassName =
        "com.quarilix.engines.rules.NdRuleAgentExtensibleClassLoadingContext";

    /**
     * Cached after the first successful lookup, so later constructions only create a new instance.
     */
    private static Class contextClass;

    /**
     * Creates an RuleAgentLibraries
     */
    public RuleAgentLibraries()
    {
        super(createContext());
    }

    private static NdClassLoadingContext createContext()
    {
        try
        {
            if (contextClass == null)
            {
                contextClass = Class.forName(contextClassName);
            }

            return (NdClassLoadingContext) contextClass.newInstance();
        }
        catch (Exception e)
        {
            // Any failure, such as a missing class, a failed instantiation or a wrong type at the
            // cast, is wrapped unchecked, so the constructor declares no checked exceptions.
            throw new NdWrappedRuntimeException(e);
        }
    }

    /**
     * @see com.quarilix.objects.base.NdSupportLibraries#getSupportLibraryRequest
     */
    public int getSupportLibraryRequest(int id)
    {
        // Returns 0 for every id.
        return 0;
    }
}
