package com.quarilix.template.introspector;

import com.quarilix.template.engine.NdTemplateDefItemTypes;

/**
 * Introspect Instantiation Elements and returns annotated elements that can be
 * used to drive a generic user interface.
 * 
 */
public interface NdDisplayIntrospector extends NdTemplateDefItemTypes {

    boolean hasDisplay();

    /**
     * NdDisplayIntrospectorUtil scans these elements and looks only at NdAbstractInstanceNode
     * entries; it skips any others.
     */
    Object[] getDisplayElements();

} // NdDisplayIntrospector
