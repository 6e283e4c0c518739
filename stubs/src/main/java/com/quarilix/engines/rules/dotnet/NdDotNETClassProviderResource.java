// Stand-in for the rule engine's NdDotNETClassProviderResource: a class provider resource of .NET classes.
package com.quarilix.engines.rules.dotnet;

import com.quarilix.engines.rules.NdClassProviderResource;

public interface NdDotNETClassProviderResource extends NdClassProviderResource
{
}
