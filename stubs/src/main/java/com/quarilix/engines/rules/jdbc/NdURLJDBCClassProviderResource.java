// Stand-in for the rule engine's NdURLJDBCClassProviderResource: a JDBC class provider resource read from a URL.
package com.quarilix.engines.rules.jdbc;

public class NdURLJDBCClassProviderResource extends NdDefJDBCClassProviderResource
{
}
