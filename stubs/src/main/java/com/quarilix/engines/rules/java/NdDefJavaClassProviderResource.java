// Stand-in for the rule engine's NdDefJavaClassProviderResource: its lines name Java classes; it keeps them and the
// classpath entries it is given, and its class provider imports none.
package com.quarilix.engines.rules.java;

import com.quarilix.engines.rules.NdAdvisorExternalClassProvider;
import com.quarilix.engines.rules.NdDefClassProviderResource;
import com.quarilix.objects.base.NdExternalClassProvider;

public class NdDefJavaClassProviderResource extends NdDefClassProviderResource implements NdJavaClassProviderResource
{
    static final String PROVIDER_TAG = "com.quarilix.objects.java.NdExternalJavaClassProvider";

    private String[] additionalClasspathEntries = new String[0];

    public NdDefJavaClassProviderResource()
    {
    }

    public void setAdditionalClasspathEntries(String[] entries)
    {
        additionalClasspathEntries = entries == null ? new String[0] : entries;
    }

    public String[] getJavaClassNames()
    {
        return getNamedLines();
    }

    /**
     * The stand-in's lines name classes only, so no package is imported as a whole.
     */
    public String[] getAutoImportPackageList()
    {
        return new String[0];
    }

    protected NdExternalClassProvider createClassProvider()
    {
        return new JavaClassProvider();
    }

    public Class getClassProviderTag()
    {
        return loadTag(PROVIDER_TAG);
    }

    static class JavaClassProvider extends NdAdvisorExternalClassProvider
        implements com.quarilix.objects.java.NdExternalJavaClassProvider
    {
    }
}
