// Stand-in for the rule engine's NdURLClassProviderContainerResource: a class provider container read by the
// project as a url resource.
package com.quarilix.engines.rules;

public class NdURLClassProviderContainerResource extends NdDefClassProviderContainerResource
{
}
