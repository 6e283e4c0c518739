// Stand-in for the rule engine's NdFileComClassProviderResource: a Com class provider resource kept in a file.
package com.quarilix.engines.rules.com;

import com.quarilix.engines.rules.NdFileResource;

public class NdFileComClassProviderResource extends NdDefComClassProviderResource implements NdFileResource
{
}
