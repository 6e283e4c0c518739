/*
 * Dynamic-object factory whose configuration is read and written by the default ROM admin config
 * loader and writer derived from the supplied ones, the same delegation the config item base class
 * uses; the constructors only forward their arguments to NdDynObjFactory.
 */
package com.quarilix.template.repository.admin;

import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.NdDynObjConfigWriter;
import com.quarilix.dynobj.NdDynObjFactory;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.template.repository.NdRomRuntimeException;

public class NdRomAdminConfigFactoryBase extends NdDynObjFactory {

    /**
     * Default constructor.
     */
    public NdRomAdminConfigFactoryBase() {
    }

    /**
     * Named constructor.
     *
     * @param name for instance
     */
    public NdRomAdminConfigFactoryBase(String name) {
        super(name);
    }

    /**
     * Named constructor with context path.
     * 
     * @param name name of new context
     * @param contextPath references to contexts
     */
    public NdRomAdminConfigFactoryBase(String name, Object[] contextPath) {
        super(name, contextPath);
    }

    /**
     * Object copy constructor.
     *
     * @param source source factory object
     */
    public NdRomAdminConfigFactoryBase(NdRomAdminConfigFactoryBase source) {
        super(source);
    }

    /**
     * @see com.quarilix.dynobj.NdDynObjFactory#readResource
     */
    public void readResource(NdDynObjConfigLoader loader, NdDynObjObject configObject) {
        try {
            NdRomAdminConfigLoader romAdminLoader = NdRomAdminConfigLoader
                .getDefaultRomAdminConfigLoader(loader);
            // The ROM admin loader fills this factory's properties from configObject.
            romAdminLoader.readResource(this, configObject);
        } catch (RuntimeException e) {
            // Runtime exceptions are rethrown as they are; only checked exceptions get wrapped
            // below.
            throw e;
        } catch (Exception e) {
            throw new NdRomRuntimeException(e);
        }
    }

    /**
     * @see com.quarilix.dynobj.NdDynObjFactory#writeResource
     */
    public NdDynObjObject writeResource(NdDynObjConfigWriter loader) {
        try {
            NdRomAdminConfigWriter romAdminWriter = NdRomAdminConfigWriter.getDefaultRomAdminConfigWriter(loader);
            // The writer builds and returns the configuration object representing this factory.
            return romAdminWriter.writeResource(this);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            // Wrapping in NdRomRuntimeException lets this method, which declares no checked
            // exceptions, still report checked failures from the writer.
            throw new NdRomRuntimeException(e);
        }
    }
}
