/*
 * Holds the settings of one project template: config location, display name, description, BOM
 * location, whether a BOM is required, and configuration page names. Only classes in this package
 * can construct it. Each getter returns the stored value as is, so callers of
 * getConfigurationPages share the array given to the constructor.
 */
package com.quarilix.rma;

import com.quarilix.repository.naming.NdLocation;

public class ProjectTemplateImpl implements NdRmaProjectTemplate{
    
    private String displayName;
    private String description;
    private NdLocation configLocation;
    private NdLocation bomLocation;
    private boolean bomRequired;
    private String[] configurationPages;
    
    ProjectTemplateImpl(NdLocation configLocation, String displayName, String description,
            NdLocation bomLocation, boolean bomRequired, String[] configurationPages){
            this.configLocation = configLocation;
            this.displayName = displayName;
            this.description = description;
            this.bomLocation = bomLocation;
            this.bomRequired = bomRequired;
            this.configurationPages = configurationPages;
    }
    
    public String getDescription() {
        return this.description;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public NdLocation getBomLocation() {
        return this.bomLocation;
    }
    
    public NdLocation getConfigLocation() {
        return this.configLocation;
    }
    
    public boolean isBomRequired() {
        return this.bomRequired;
    }
    
    public String[] getConfigurationPages(){
        return this.configurationPages;
    }
}
