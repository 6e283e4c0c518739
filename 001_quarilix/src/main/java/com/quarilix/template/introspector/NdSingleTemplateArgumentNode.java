package com.quarilix.template.introspector;

import com.quarilix.template.engine.NdProviderStaticSingleArg;

/**
 * NdSingleTemplateArgumentNode tracks a single template argument.
 */

public interface NdSingleTemplateArgumentNode
    extends NdInstanceElementNode
{
    /**
     * Returns the corresponding NdProviderStaticSingleArg.
     *
     * @return corresponding argument.
     *
     * @see com.quarilix.template.engine.NdProviderStaticArg
     * @see com.quarilix.template.engine.NdProviderStaticSingleArg
     */

    public NdProviderStaticSingleArg getArgument();

    /**
     * Returns the name of this single template argument.
     *
     * @return single argument name.
     */

    public String getName();

    /**
     * Returns the value assigned to this single argument.
     *
     * @return assigned value.
     */

    public String getValue();
}
