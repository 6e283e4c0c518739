/*
 * Common base for the repository's configuration factories, adding resource reading and writing to
 * the dyn-obj factory. Both directions hand this factory to the default repository config loader
 * or writer derived from the one supplied, so every subclass shares the same serialization path.
 * Checked exceptions are wrapped in NdRepositoryRuntimeException because neither method declares
 * them, and runtime exceptions are rethrown unchanged.
 */
package com.quarilix.repository.config;

import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.NdDynObjConfigWriter;
import com.quarilix.dynobj.NdDynObjFactory;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.repository.base.NdRepositoryRuntimeException;

public class NdRepositoryConfigFactoryBase
    extends NdDynObjFactory
{
    ////////////////////////////////////////////////////////////////////////////
    //
    //  Public Constructors                     
    //
    ////////////////////////////////////////////////////////////////////////////
    public NdRepositoryConfigFactoryBase()
    {
    }

    public NdRepositoryConfigFactoryBase(String classname)
    {
        super(classname);
    }

    public NdRepositoryConfigFactoryBase(String classname, Object[] args)
    {
        super(classname, args);
    }

    /**
     * Copy constructor; the base class decides what is copied from the source factory.
     */
    public NdRepositoryConfigFactoryBase(NdRepositoryConfigFactoryBase that)
    {
        super(that);
    }
    

    public void readResource(NdDynObjConfigLoader loader, NdDynObjObject obj)
    {
        try
        {
            NdRepositoryConfigLoader.getDefaultRepositoryConfigLoader(loader).readResource(this, obj);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new NdRepositoryRuntimeException(e);
        }
    }
    
    public NdDynObjObject writeResource(NdDynObjConfigWriter writer)
    {
        try
        {
            return NdRepositoryConfigWriter.getDefaultRepositoryConfigWriter(writer).writeResource(this);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new NdRepositoryRuntimeException(e);
        }
    }
}
