package com.quarilix.objects.jdbc;

import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.java.NdExternalJavaClassProvider;

/**
 * The class provider of a JDBC class provider section ("dbcp"): it holds the external classes
 * imported from the database tables the section's connections name, which are bound to Java
 * classes at run time.
 */
public class NdExternalJDBCClassProvider extends NdExternalJavaClassProvider
{
    public NdExternalJDBCClassProvider(NdExternalClass[] classes)
    {
        super(classes);
    }
}
