// Stand-in for the rule engine's NdURLXmlClassProviderResource: an XML class provider resource read from a URL.
package com.quarilix.engines.rules.xml;

public class NdURLXmlClassProviderResource extends NdDefXmlClassProviderResource
{
}
