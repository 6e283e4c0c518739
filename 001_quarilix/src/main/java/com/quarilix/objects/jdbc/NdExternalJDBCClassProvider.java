package com.quarilix.objects.jdbc;

import com.quarilix.objects.base.NdDesignExternalClassProvider;

/**
 * The tag of the class providers of JDBC class provider sections ("dbcp"): the providers of the
 * classes imported from database tables are instances of it.
 */
public interface NdExternalJDBCClassProvider extends NdDesignExternalClassProvider
{
}
