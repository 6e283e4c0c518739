// Stand-in for the rule engine's NdURLJavaClassProviderResource: a Java class provider resource read from a URL.
package com.quarilix.engines.rules.java;

public class NdURLJavaClassProviderResource extends NdDefJavaClassProviderResource
{
}
