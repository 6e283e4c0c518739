// Stand-in for the rule engine's NdFileJDBCClassProviderResource: a JDBC class provider resource kept in a file.
package com.quarilix.engines.rules.jdbc;

import com.quarilix.engines.rules.NdFileResource;

public class NdFileJDBCClassProviderResource extends NdDefJDBCClassProviderResource implements NdFileResource
{
}
