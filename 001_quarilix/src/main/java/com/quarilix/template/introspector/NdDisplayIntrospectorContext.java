/*
 * Defines the four introspection mode codes and the two getters that every display introspection
 * context must supply.
 */
package com.quarilix.template.introspector;

public interface NdDisplayIntrospectorContext {

    public static final int MODE_FULL                   = 0;
    public static final int MODE_TOC                    = 1;
    public static final int MODE_DISPLAY_TABLE_ONLY     = 2;
    public static final int MODE_RMA_QUERY              = 3;
    
    int getIntrospectionMode();
    String getTablePath();

}
