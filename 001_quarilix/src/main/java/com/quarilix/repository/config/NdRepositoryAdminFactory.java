/*
 * Factory that creates the repository admin object through the inherited newInstance and casts it
 * to NdRepositoryAdmin. Its constructors pass their class name, arguments or source factory
 * straight to the base.
 */
package com.quarilix.repository.config;

import com.quarilix.repository.base.NdRepositoryAdmin;

public class NdRepositoryAdminFactory
    extends NdRepositoryConfigFactoryBase
{
    ////////////////////////////////////////////////////////////////////////////
    //
    //  Public Constructors                     
    //
    ////////////////////////////////////////////////////////////////////////////
    public NdRepositoryAdminFactory()
    {
    }

    public NdRepositoryAdminFactory(String classname)
    {
        super(classname);
    }

    public NdRepositoryAdminFactory(String classname, Object[] args)
    {
        super(classname, args);
    }

    public NdRepositoryAdminFactory(NdRepositoryAdminFactory that)
    {
        super(that);
    }
    

    public NdRepositoryAdmin newRepositoryAdmin()
    {
        // Throws ClassCastException if the configured class does not yield an NdRepositoryAdmin.
        return (NdRepositoryAdmin)newInstance();
    }
    
}
