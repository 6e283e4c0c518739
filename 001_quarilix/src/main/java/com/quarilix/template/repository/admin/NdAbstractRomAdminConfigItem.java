/*
 * Routes reading and writing of a configuration item through the ROM admin config loader and
 * writer obtained from the given dynamic-object loader or writer, so subclasses only supply their
 * properties. Checked failures from either step become NdRomRuntimeException, while runtime
 * exceptions pass through unwrapped, and useInConfig accepts every resource name.
 */
package com.quarilix.template.repository.admin;

import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.NdDynObjConfigWriter;
import com.quarilix.dynobj.NdDynObjConfigurationItem;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.template.repository.NdRomRuntimeException;

import java.io.Serializable;

public abstract class NdAbstractRomAdminConfigItem implements NdDynObjConfigurationItem, Serializable {
    /**
     * Default constructor.
     */
    protected NdAbstractRomAdminConfigItem() {
    }

    /**
     * @see NdDynObjConfigurationItem#readResource
     */
    public void readResource(NdDynObjConfigLoader loader, NdDynObjObject configObject) {
        try {
            NdRomAdminConfigLoader romAdminLoader = NdRomAdminConfigLoader
                .getDefaultRomAdminConfigLoader(loader);
            romAdminLoader.readResource(this, configObject);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new NdRomRuntimeException(e);
        }
    }

    /**
     * @see NdDynObjConfigurationItem#writeResource
     */
    public NdDynObjObject writeResource(NdDynObjConfigWriter loader) {
        try {
            NdRomAdminConfigWriter romAdminWriter = NdRomAdminConfigWriter.getDefaultRomAdminConfigWriter(loader);
            return romAdminWriter.writeResource(this);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new NdRomRuntimeException(e);
        }
    }

    /**
     * @see NdDynObjConfigurationItem#useInConfig
     */
    public boolean useInConfig(String resourceName) {
        // Returning true unconditionally means this item is used in any resource.
        return true;
    }
}
