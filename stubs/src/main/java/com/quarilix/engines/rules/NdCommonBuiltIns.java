// Stand-in for the rule engine's NdCommonBuiltIns: the built-in functions common to all projects; the stand-in has none.
package com.quarilix.engines.rules;

public interface NdCommonBuiltIns
{
}
