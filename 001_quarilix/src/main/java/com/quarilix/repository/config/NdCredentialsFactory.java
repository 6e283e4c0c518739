/*
 * Factory that creates credentials objects through the inherited newInstance and casts the result
 * to NdBaseCredentials. Its constructors only pass the class name, constructor arguments or source
 * factory up to the base.
 */
package com.quarilix.repository.config;

import com.quarilix.util.credentials.NdBaseCredentials;
import com.quarilix.util.credentials.NdBaseCredentialsFactory;

public class NdCredentialsFactory
    extends NdRepositoryConfigFactoryBase
    implements NdBaseCredentialsFactory
{
    ////////////////////////////////////////////////////////////////////////////
    //
    //  Public Constructors                     
    //
    ////////////////////////////////////////////////////////////////////////////
    public NdCredentialsFactory()
    {
    }

    public NdCredentialsFactory(String classname)
    {
        super(classname);
    }

    public NdCredentialsFactory(String classname, Object[] args)
    {
        super(classname, args);
    }

    public NdCredentialsFactory(NdCredentialsFactory that)
    {
        super(that);
    }
    

    public NdBaseCredentials newCredentials()
    {
        // Throws ClassCastException if the created object is not an NdBaseCredentials.
        return (NdBaseCredentials)newInstance();
    }
    
}
