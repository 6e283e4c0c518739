/*
 * Base for repository configuration items. Reading and writing a resource are both handed,
 * together with this item, to the default repository config loader or writer obtained from the
 * given one. Checked exceptions from that step are wrapped in NdRepositoryRuntimeException, and
 * runtime exceptions pass through unchanged.
 */
package com.quarilix.repository.config;

import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.NdDynObjConfigWriter;
import com.quarilix.dynobj.NdDynObjConfigurationItem;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.repository.base.NdRepositoryRuntimeException;

import java.io.Serializable;

public abstract class NdAbstractRepositoryConfigItem
    implements NdDynObjConfigurationItem, Serializable
{
    protected NdAbstractRepositoryConfigItem()
    {
    }

    public void readResource(NdDynObjConfigLoader loader, NdDynObjObject object)
    {
        try
        {
            NdRepositoryConfigLoader.getDefaultRepositoryConfigLoader(loader).readResource(this, object);
        }
        catch(RuntimeException e)
        {
            // Rethrown as is, so a runtime exception is not wrapped a second time by the catch
            // below.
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
