// Stand-in for the rule engine's NdXmlClassProviderResource: a class provider resource of XML schema classes.
package com.quarilix.engines.rules.xml;

import com.quarilix.engines.rules.NdClassProviderResource;

public interface NdXmlClassProviderResource extends NdClassProviderResource
{
}
