// Stand-in for the rule engine's NdFileResource: a resource kept in a file.
package com.quarilix.engines.rules;

public interface NdFileResource extends NdResource
{
}
