// Stand-in for the rule engine's NdHiddenSystemClassProviderResource: a class provider resource of system classes
// that a project does not show.
package com.quarilix.engines.rules;

public interface NdHiddenSystemClassProviderResource extends NdClassProviderResource
{
}
