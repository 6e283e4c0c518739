/*
 * Configuration item holding the ROM admin extension factory array, persisted through the
 * inherited loader and writer; the indexed accessors read or replace one element and require the
 * array to be set and the index in range.
 */
package com.quarilix.template.repository.admin;

public class NdRomAdminConfig extends NdAbstractRomAdminConfigItem {

    private NdRomAdminExtensionFactory[] extensionFactories;

    public NdRomAdminExtensionFactory[] getRomAdminExtensionFactory() {
        return extensionFactories;
    }

    public void setRomAdminExtensionFactory(NdRomAdminExtensionFactory[] extensionFactories) {
        this.extensionFactories = extensionFactories;
    }

    public NdRomAdminExtensionFactory getRomAdminExtensionFactory(int index) {
        return extensionFactories[index];
    }

    public void setRomAdminExtensionFactory(int index, NdRomAdminExtensionFactory extensionFactory) {
        this.extensionFactories[index] = extensionFactory;
    }
}
