// Stand-in for the rule engine's NdDefJDBCClassProviderResource: its lines name database tables; it keeps them, and
// its class provider imports none. The stand-in reads no connections from its lines.
package com.quarilix.engines.rules.jdbc;

import com.quarilix.engines.rules.NdAdvisorExternalClassProvider;
import com.quarilix.engines.rules.NdDefClassProviderResource;
import com.quarilix.objects.base.NdExternalClassProvider;
import com.quarilix.objects.jdbc.NdDbConnectionInfo;

public class NdDefJDBCClassProviderResource extends NdDefClassProviderResource implements NdJDBCClassProviderResource
{
    public NdDefJDBCClassProviderResource()
    {
    }

    public NdDbConnectionInfo[] getConnectionInfos()
    {
        return new NdDbConnectionInfo[0];
    }

    protected NdExternalClassProvider createClassProvider()
    {
        return new JdbcClassProvider();
    }

    public Class getClassProviderTag()
    {
        return loadTag("com.quarilix.objects.jdbc.NdExternalJDBCClassProvider");
    }

    static class JdbcClassProvider extends NdAdvisorExternalClassProvider
        implements com.quarilix.objects.jdbc.NdExternalJDBCClassProvider
    {
    }
}
