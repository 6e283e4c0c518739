// Stand-in for the rule engine's NdFileClassProviderContainerResource: a class provider container read by the
// project as a file resource.
package com.quarilix.engines.rules;

public class NdFileClassProviderContainerResource extends NdDefClassProviderContainerResource implements NdFileResource
{
}
