// Stand-in for the rule engine's NdURLComClassProviderResource: a Com class provider resource read from a URL.
package com.quarilix.engines.rules.com;

public class NdURLComClassProviderResource extends NdDefComClassProviderResource
{
}
