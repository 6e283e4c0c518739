// Stand-in for the rule engine's NdFileXmlClassProviderResource: an XML class provider resource kept in a file.
package com.quarilix.engines.rules.xml;

public class NdFileXmlClassProviderResource extends NdDefXmlClassProviderResource
{
}
