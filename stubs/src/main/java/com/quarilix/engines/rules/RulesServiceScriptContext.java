// Stand-in for the rule engine's RulesServiceScriptContext: the context rules run in; it keeps an exit request.
package com.quarilix.engines.rules;

public class RulesServiceScriptContext
{
    private boolean exitRequested;

    public void requestExit()
    {
        exitRequested = true;
    }
}
