package com.quarilix.template.repository.admin;

import com.quarilix.engines.rules.NdClassMappingInfo;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.bom.NdPromBomContent;
import com.quarilix.template.repository.objects.bom.ExternalBomClassesHelper;

/**
 * BOM manipulation help class
 */
public class NdPromBomAdmin {

    // External BOM class administration helper
    private ExternalBomClassesHelper bomOperations = new ExternalBomClassesHelper();

    /**
     * Gets classes mapping info for the given BOM content.
     *
     * @return classes mapping info
     * @throws NdRomException on failure
     */
    public NdClassMappingInfo getClassesMappingInfo(NdPromBomContent content) throws NdRomException {
        // Each method delegates to the single helper created with this admin object, so all calls
        // on one instance share it.
        return bomOperations.getClassesMappingInfo (content);
    }

    /**
     * Add imported object instances to BOM content.
     *
     * @param content BOM content
     * @param info object instances mapping info
     * @throws NdRomException on failure
     */
    public void addImportedClasses(NdPromBomContent content, NdClassMappingInfo info) throws NdRomException {
        // Adds the imported classes described by info into the content passed in.
        bomOperations.addImportedClasses (content, info);
    }

    /**
     * Remove imported object instances from BOM content.
     *
     * @param content BOM content
     * @param info object instances mapping info
     * @throws NdRomException on failure
     */
    public void removeImportedClasses(NdPromBomContent content, NdClassMappingInfo info) throws
        NdRomException {
        // Removes the imported classes described by info from the content passed in.
        bomOperations.removeImportedClasses (content, info);
    }

    /**
     * Customize imported object instances info for BOM content.
     *
     * @param content BOM content
     * @param info imported classes mapping info
     * @throws NdRomException on failure
     */
    public void customizeImportedClasses(NdPromBomContent content, NdClassMappingInfo info) throws
            NdRomException {
        // Applies the customization in info to the content passed in.
        bomOperations.customizeImportedClasses (content, info);
    }

    /**
     * Gets the BOM object content for the item at the given location in the project.
     *
     * @param bomItemLocation BOM item location
     * @return BOM object content
     * @throws com.quarilix.template.repository.NdRomException on failure
     */
    public NdPromBomContent getPromBomContent(NdPromProject project, NdLocation bomItemLocation) throws
            NdRomException {
        // The returned content comes from the helper's load of the external BOM item at this
        // location.
        return bomOperations.loadExternalBomItem (project, bomItemLocation);
    }

    /**
     * Creates new class mapping info.
     *
     * @param infoType needed mapping info type
     * @return new class mapping info instance.
     * @throws NdRomException on error
     */
    public NdClassMappingInfo newClassMappingInfo(int infoType) throws NdRomException {
        return bomOperations.createMappingInfo (infoType);
    }
}
