// Stand-in for the rule engine's NdCobolXmlClassProviderResource: a class provider resource of COBOL definitions
// described in XML.
package com.quarilix.engines.rules.cobol;

import com.quarilix.engines.rules.NdClassProviderResource;

public interface NdCobolXmlClassProviderResource extends NdClassProviderResource
{
}
