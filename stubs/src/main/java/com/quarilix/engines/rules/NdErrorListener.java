// Stand-in for the rule engine's NdErrorListener: told of errors while rules run.
package com.quarilix.engines.rules;

public interface NdErrorListener
{
    void errorEvent(NdErrorEvent event);
}
