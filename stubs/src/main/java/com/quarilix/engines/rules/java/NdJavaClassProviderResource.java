// Stand-in for the rule engine's NdJavaClassProviderResource: a class provider resource of Java classes.
package com.quarilix.engines.rules.java;

import com.quarilix.engines.rules.NdClassProviderResource;

public interface NdJavaClassProviderResource extends NdClassProviderResource
{
    void setAdditionalClasspathEntries(String[] entries);
}
