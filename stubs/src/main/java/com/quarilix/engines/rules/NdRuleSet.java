// Stand-in for the rule engine's NdRuleSet: a shape of a compiled rule base that callers walk; the stand-in compiles
// nothing, so it makes none. Its constants name the execution modes the stand-in knows.
package com.quarilix.engines.rules;

public abstract class NdRuleSet extends NdFunctionalItem
{
    public static final String COMPILED_EXECUTION_MODE = "compiled";
    public static final String EXECUTION_MODE_COMPILED = COMPILED_EXECUTION_MODE;
    public static final String COMPILED_MODE = COMPILED_EXECUTION_MODE;
    public static final String INTERPRETED_MODE = "interpreted";
    public static final String DYNAMIC_EXECUTION_MODE = "dynamic";
    public static final String FUNCTIONAL_EXECUTION_MODE = "functional";
    public static final String SEQUENTIAL_MODE = "sequential";
    public static final String SEQUENTIAL_MODE_VARIANT = "sequential-variant";
    public static final String COMPILED_PATH = COMPILED_EXECUTION_MODE;
    public static final String INLINABLE_KIND = "inlinable";

    private static final String[] MODES = {
        COMPILED_EXECUTION_MODE, INTERPRETED_MODE, DYNAMIC_EXECUTION_MODE, FUNCTIONAL_EXECUTION_MODE,
        SEQUENTIAL_MODE, SEQUENTIAL_MODE_VARIANT
    };

    /**
     * The stand-in engine is configured with no execution mode, so this is null.
     */
    public static String getDefaultExecutionMode()
    {
        return null;
    }

    public static String getConfiguredExecutionMode()
    {
        return null;
    }

    /**
     * Returns the constant above that equals the mode, so callers may compare it by identity; any
     * other mode is returned as it is.
     */
    public static String getExecutionModeName(String mode)
    {
        for (int i = 0; i < MODES.length; i++) {
            if (MODES[i].equals(mode)) {
                return MODES[i];
            }
        }
        return mode;
    }

    public abstract NdVariable[] getVariables();

    public abstract NdStaticObjectClass[] getNamedObjects();

    public abstract NdPattern[] getPatterns();

    public abstract NdRule[] getRules();

    public abstract NdEventHandler[] getEventHandlers();
}
