/*
 * Carries an introspection mode and an optional table path that display introspection reads
 * through the context interface. The constructors chain, so the one-argument form leaves the table
 * path null and the no-argument form selects MODE_FULL with no path.
 */
package com.quarilix.template.introspector;

public class NdDefaultDisplayIntrospectorContext implements NdDisplayIntrospectorContext {

    private int introspectionMode;
    private String tablePath;

    /**
     * Creates a new NdDefaultDisplayIntrospectorContext instance.
     */
    public NdDefaultDisplayIntrospectorContext(int introspectionMode, String tablePath) {
        this.introspectionMode = introspectionMode;
        this.tablePath = tablePath;
    }
    public NdDefaultDisplayIntrospectorContext(int introspectionMode) {
        this(introspectionMode,null);
    }
    public NdDefaultDisplayIntrospectorContext() {
        this(MODE_FULL);
    }

    public int getIntrospectionMode() {
        return introspectionMode;
    }

    public String getTablePath() {
        return tablePath;
    }

}
