// Stand-in for the rule engine's NdJDBCClassProviderResource: a class provider resource of database classes.
package com.quarilix.engines.rules.jdbc;

import com.quarilix.engines.rules.NdClassProviderResource;

public interface NdJDBCClassProviderResource extends NdClassProviderResource
{
}
