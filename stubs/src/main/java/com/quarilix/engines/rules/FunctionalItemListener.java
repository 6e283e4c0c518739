// Stand-in for the rule engine's FunctionalItemListener: told of what the functions of running rules do.
package com.quarilix.engines.rules;

public interface FunctionalItemListener
{
    void functionalItemEvent(NdFunctionalItemEvent event);
}
