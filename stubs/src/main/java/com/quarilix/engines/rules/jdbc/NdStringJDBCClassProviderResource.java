// Stand-in for the rule engine's NdStringJDBCClassProviderResource: a JDBC class provider resource held in memory;
// what it saves is kept by its writer.
package com.quarilix.engines.rules.jdbc;

import com.quarilix.engines.rules.ClassNameWriter;

public class NdStringJDBCClassProviderResource extends NdDefJDBCClassProviderResource
{
    public NdStringJDBCClassProviderResource()
    {
        setWriter(new ClassNameWriter());
    }
}
