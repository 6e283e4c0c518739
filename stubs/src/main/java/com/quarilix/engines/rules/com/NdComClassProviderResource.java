// Stand-in for the rule engine's NdComClassProviderResource: a class provider resource of COM classes.
package com.quarilix.engines.rules.com;

import com.quarilix.engines.rules.NdClassProviderResource;

public interface NdComClassProviderResource extends NdClassProviderResource
{
}
