/*
 * Abstract base that only passes the helper to MetaphorBindingAccessor and adds no members.
 */
package com.quarilix.template.metaphor.graph;

import com.quarilix.template.metaphor.MetaphorBindingAccessor;
import com.quarilix.template.metaphor.MetaphorElementHelper;

public abstract class GraphModelBase
    extends MetaphorBindingAccessor
{
    public GraphModelBase( MetaphorElementHelper helper )
    {
        super(helper);
    }
}
