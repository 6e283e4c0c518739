// Stand-in for the rule engine's NdClassEventHandler: a shape of a compiled rule base that callers walk; the stand-in compiles nothing, so it makes none.
package com.quarilix.engines.rules;

public abstract class NdClassEventHandler extends NdEventHandler
{
}
