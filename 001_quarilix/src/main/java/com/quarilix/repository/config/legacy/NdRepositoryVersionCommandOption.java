/*
 * Lets a command option be loaded from and saved to a dynamic-object configuration by handing
 * itself to the default repository config loader or writer. Both directions turn the checked
 * reflection exceptions they can raise (invocation, access, instantiation, introspection, class
 * lookup) into NdRepositoryRuntimeException, so callers only ever see an unchecked error.
 */
package com.quarilix.repository.config.legacy;

import com.quarilix.dynobj.NdDynObjConfigItem;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.repository.base.NdRepositoryRuntimeException;
import com.quarilix.scm.config.NdScmCmdOption;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;

public class NdRepositoryVersionCommandOption extends NdScmCmdOption implements NdDynObjConfigItem {
    /**
     * Fills this object in place: the loader receives this as its target and source as the data to
     * read.
     */
    public void readResource(NdDynObjObject source) {
        try {
            NdBaseRepositoryConfigLoader.getDefaultRepositoryConfigLoader().readResource(this, source);
        } catch (InvocationTargetException exception) {
            throw new NdRepositoryRuntimeException(exception);
        } catch (IllegalAccessException exception) {
            throw new NdRepositoryRuntimeException(exception);
        } catch (InstantiationException exception) {
            throw new NdRepositoryRuntimeException(exception);
        } catch (IntrospectionException exception) {
            throw new NdRepositoryRuntimeException(exception);
        } catch (ClassNotFoundException exception) {
            throw new NdRepositoryRuntimeException(exception);
        }
    }

    public NdDynObjObject writeResource() {
        // Starts as null only to satisfy definite assignment; every catch throws, so the return is
        // reached only after the writer call has completed.
        NdDynObjObject target = null;
        try {
            target = NdBaseRepositoryConfigWriter.getDefaultRepositoryConfigWriter().writeResource(this);
        } catch (InvocationTargetException exception) {
            throw new NdRepositoryRuntimeException(exception);
        } catch (IllegalAccessException exception) {
            throw new NdRepositoryRuntimeException(exception);
        } catch (InstantiationException exception) {
            throw new NdRepositoryRuntimeException(exception);
        } catch (IntrospectionException exception) {
            throw new NdRepositoryRuntimeException(exception);
        } catch (ClassNotFoundException exception) {
            throw new NdRepositoryRuntimeException(exception);
        }
        return target;
    }

    /**
     * Accepts every parameter name, null included.
     */
    public boolean useInConfig(String paramName) {
        return(true);
    }

}
