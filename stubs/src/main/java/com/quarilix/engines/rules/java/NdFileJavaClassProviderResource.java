// Stand-in for the rule engine's NdFileJavaClassProviderResource: a Java class provider resource kept in a file.
package com.quarilix.engines.rules.java;

import com.quarilix.engines.rules.NdFileResource;

public class NdFileJavaClassProviderResource extends NdDefJavaClassProviderResource implements NdFileResource
{
}
