package com.quarilix.template.repository.naming;

/**
 * Strategy supplied by a NamingContext. NamingHelper sends every naming call to it.
 */
public interface NamingStrategy {

    /**
     * Generates a name for the provided context.
     *
     * @param context context for which the name has to be generated
     * @return new name
     */
    public String generateName(NamingContext context);

    /**
     * Resolves index for provided <code>itemName</code> in provided <code>context</code>.
     *
     * @param itemName item name for which index has to be resolved
     * @param context context in which index has to be resolved
     * @return index for provided <code>itemName</code> in provided <code>context</code>
     */
    public int resolveIndex(String itemName, NamingContext context);

    /**
     * Formats itemName for the given context. NamingHelper.formatFor delegates here.
     */
    public String formatName(String itemName, NamingContext context);
}
