// Stand-in for the rule engine's TemplateEngineUnavailableException: thrown when the licence check refuses a feature.
package com.quarilix.engines.rules;

import com.quarilix.util.NdWrappedRuntimeException;

public class TemplateEngineUnavailableException extends NdWrappedRuntimeException
{
    public TemplateEngineUnavailableException()
    {
    }
}
