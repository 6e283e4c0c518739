/*
 * Holds a display name and the project templates grouped under it. The getter returns the same
 * array that was passed to the package-private constructor.
 */
package com.quarilix.rma;

public class ProjectTemplateCategory implements NdRmaProjectTemplateCategory {
    
    private String displayName;
    private NdRmaProjectTemplate[] projectTemplates;
    
    ProjectTemplateCategory(String displayName, NdRmaProjectTemplate[] projectTemplates) {
        this.displayName = displayName;
        this.projectTemplates = projectTemplates;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public NdRmaProjectTemplate[] getProjectTemplates() {
        return this.projectTemplates;
    }
}
