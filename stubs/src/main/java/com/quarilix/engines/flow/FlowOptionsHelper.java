// Stand-in for the rule engine's FlowOptionsHelper: the stand-in's execution mode options add no flow option, so the
// combined options are the project's flow options.
package com.quarilix.engines.flow;

import com.quarilix.engines.rules.NdExecutionModeOptions;

public final class FlowOptionsHelper
{
    private FlowOptionsHelper()
    {
    }

    public static long combineOptions(long flowOptions, NdExecutionModeOptions executionModeOptions)
    {
        return flowOptions;
    }
}
