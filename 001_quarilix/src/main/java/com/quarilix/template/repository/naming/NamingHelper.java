package com.quarilix.template.repository.naming;

/**
 * Holds no state. Each call asks the context for its strategy again, so a context can switch
 * strategy between calls.
 */
public class NamingHelper {

    public static final int STRATEGY_NONE = 0;
    public static final int STRATEGY_FIRST = 1;
    public static final int STRATEGY_SECOND = 2;
    public static final int STRATEGY_THIRD = 3;

    /**
     * Generates a name for the provided context using the context's naming strategy.
     *
     * @param context context for which the name has to be generated
     * @return new name
     */
    public String nameFor(NamingContext context) {
        return context.getNamingStrategy().generateName(context);
    }

    /**
     * Resolves index for provided <code>itemName</code> in provided <code>context</code>.
     *
     * @param itemName item name for which index has to be resolved
     * @param context context in which index has to be resolved
     * @return index for provided <code>itemName</code> in provided <code>context</code>
     */
    public int indexFor(String itemName, NamingContext context) {
        return context.getNamingStrategy().resolveIndex(itemName, context);
    }

    /**
     * Works like nameFor and indexFor. It throws NullPointerException if the context returns no
     * strategy.
     */
    public String formatFor(String itemName, NamingContext context) {
        return context.getNamingStrategy().formatName(itemName, context);
    }
}
