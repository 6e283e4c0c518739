/*
 * Repository-specific base for factories: it passes construction through to NdFactoryBase and adds
 * DynObj reading and writing. Like NdRepositoryConfig, it delegates both directions to the shared
 * NdBaseRepositoryConfigLoader and NdBaseRepositoryConfigWriter. It turns their reflective checked
 * exceptions into NdRepositoryRuntimeException.
 */
package com.quarilix.repository.config.legacy;

import com.quarilix.dynobj.NdDynObjConfigItem;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.dynobj.NdFactoryBase;
import com.quarilix.repository.base.NdRepositoryRuntimeException;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;

public class NdRepositoryConfigFactoryBase extends NdFactoryBase
            implements NdDynObjConfigItem {

    public NdRepositoryConfigFactoryBase() {
    }

    /**
     * The factory class name is handed to NdFactoryBase unchanged.
     */
    public NdRepositoryConfigFactoryBase(
            String factoryClassName) {
        super(factoryClassName);
    }

    /**
     * The class name and the parameter array go to NdFactoryBase as given.
     */
    public NdRepositoryConfigFactoryBase(
            String factoryClassName, Object[] factoryUsingClassParams) {
        super(factoryClassName, factoryUsingClassParams);
    }

    /**
     * Copy construction is left to NdFactoryBase.
     */
    public NdRepositoryConfigFactoryBase(NdRepositoryConfigFactoryBase other) {
        super(other);
    }

    /**
     * Fills this factory's properties from the DynObj through the shared base loader. Any of the
     * five reflective exceptions becomes an unchecked NdRepositoryRuntimeException.
     */
    public void readResource(NdDynObjObject dynObjObject) {
        try {
            NdBaseRepositoryConfigLoader.getDefaultRepositoryConfigLoader().readResource(this, dynObjObject);
        }
        catch (InvocationTargetException invocationTargetException) {
            throw new NdRepositoryRuntimeException(invocationTargetException);
        }
        catch (IllegalAccessException illegalAccessException) {
            throw new NdRepositoryRuntimeException(illegalAccessException);
        }
        catch (InstantiationException instantiationException) {
            throw new NdRepositoryRuntimeException(instantiationException);
        }
        catch (IntrospectionException introspectionException) {
            throw new NdRepositoryRuntimeException(introspectionException);
        }
        catch (ClassNotFoundException classNotFoundException) {
            throw new NdRepositoryRuntimeException(classNotFoundException);
        }
    }

    public NdDynObjObject writeResource() {
        NdDynObjObject dynObjObject = null;
        // Convert this object into a DynObj.
        try {
            // The result comes straight from the base writer; only failures are handled here.
            return NdBaseRepositoryConfigWriter.getDefaultRepositoryConfigWriter().writeResource(this);
        }
        catch (InvocationTargetException invocationTargetException) {
            throw new NdRepositoryRuntimeException(invocationTargetException);
        }
        catch (IllegalAccessException illegalAccessException) {
            throw new NdRepositoryRuntimeException(illegalAccessException);
        }
        catch (InstantiationException instantiationException) {
            throw new NdRepositoryRuntimeException(instantiationException);
        }
        catch (IntrospectionException introspectionException) {
            throw new NdRepositoryRuntimeException(introspectionException);
        }
        catch (ClassNotFoundException classNotFoundException) {
            throw new NdRepositoryRuntimeException(classNotFoundException);
        }
    }

    /**
     * Keeps NdFactoryBase's choice of properties, unlike NdRepositoryConfig, which accepts every
     * name.
     */
    public boolean useInConfig(String propertyName) {
        return super.useInConfig(propertyName);
    }
}
