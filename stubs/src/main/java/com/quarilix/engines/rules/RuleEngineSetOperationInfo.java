// Stand-in for the rule engine's RuleEngineSetOperationInfo: the set-operation engine info of an application
// environment; it keeps the engine info it is given.
package com.quarilix.engines.rules;

import com.quarilix.objects.base.EngineInfo;
import com.quarilix.objects.base.NdSetOperationEngineInfo;

public class RuleEngineSetOperationInfo implements NdSetOperationEngineInfo
{
    private EngineInfo engineInfo;

    public RuleEngineSetOperationInfo(EngineInfo engineInfo)
    {
        this.engineInfo = engineInfo;
    }

    public String toString()
    {
        return String.valueOf(engineInfo);
    }
}
