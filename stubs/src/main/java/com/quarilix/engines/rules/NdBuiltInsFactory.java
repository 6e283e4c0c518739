// Stand-in for the rule engine's NdBuiltInsFactory: the factory of a project's built-in functions.
package com.quarilix.engines.rules;

public interface NdBuiltInsFactory
{
}
